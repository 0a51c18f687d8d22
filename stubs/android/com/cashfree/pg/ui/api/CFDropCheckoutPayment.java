// Stand-in for Cashfree PG (not served by the registries here): a drop-in checkout of one session.
package com.cashfree.pg.ui.api;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;

/**
 * Keeps only the session; unlike Cashfree, which styles its checkout with it, the theme is
 * ignored.
 */
public class CFDropCheckoutPayment {

    private final CFSession session;

    private CFDropCheckoutPayment(CFSession session) {
        this.session = session;
    }

    public CFSession getSession() {
        return session;
    }

    public static class CFDropCheckoutPaymentBuilder {

        private CFSession session;

        public CFDropCheckoutPaymentBuilder setSession(CFSession session) {
            this.session = session;
            return this;
        }

        public CFDropCheckoutPaymentBuilder setCFNativeCheckoutUITheme(CFTheme theme) {
            return this;
        }

        public CFDropCheckoutPayment build() {
            return new CFDropCheckoutPayment(session);
        }
    }
}
