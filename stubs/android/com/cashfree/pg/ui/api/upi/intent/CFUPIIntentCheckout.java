// Stand-in for Cashfree PG (not served by the registries here): the UPI apps a UPI intent checkout offers.
package com.cashfree.pg.ui.api.upi.intent;

import java.util.List;

public class CFUPIIntentCheckout {

    public enum CFUPIApps {
        BHIM,
        PHONEPE,
        YES_BANK,
        IDFC_BANK,
        AMAZON_PAY,
        GOOGLE_PAY,
        ICICI_IMOBILE,
        AXIS_PAY,
        CRED
    }

    public static class CFUPIIntentBuilder {

        /**
         * The order is dropped here; the SDK lists the UPI apps in it.
         */
        public CFUPIIntentBuilder setOrder(List<CFUPIApps> order) {
            return this;
        }

        public CFUPIIntentCheckout build() {
            return new CFUPIIntentCheckout();
        }
    }
}
