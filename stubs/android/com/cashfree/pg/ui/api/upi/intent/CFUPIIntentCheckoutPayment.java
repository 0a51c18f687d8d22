// Stand-in for Cashfree PG (not served by the registries here): a UPI intent checkout of one session.
package com.cashfree.pg.ui.api.upi.intent;

import com.cashfree.pg.core.api.CFSession;

/**
 * Keeps only the session; unlike Cashfree, the UPI app order and theme are ignored.
 */
public class CFUPIIntentCheckoutPayment {

    private final CFSession session;

    private CFUPIIntentCheckoutPayment(CFSession session) {
        this.session = session;
    }

    public CFSession getSession() {
        return session;
    }

    public static class CFUPIIntentPaymentBuilder {

        private CFSession session;

        public CFUPIIntentPaymentBuilder setSession(CFSession session) {
            this.session = session;
            return this;
        }

        public CFUPIIntentPaymentBuilder setCfUPIIntentCheckout(CFUPIIntentCheckout checkout) {
            return this;
        }

        public CFUPIIntentPaymentBuilder setCfIntentTheme(CFIntentTheme theme) {
            return this;
        }

        public CFUPIIntentCheckoutPayment build() {
            return new CFUPIIntentCheckoutPayment(session);
        }
    }
}
