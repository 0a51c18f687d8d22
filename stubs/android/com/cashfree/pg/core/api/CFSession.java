// Stand-in for Cashfree PG (not served by the registries here): one order's payment session.
package com.cashfree.pg.core.api;

/**
 * Keeps only the order id; unlike Cashfree's session, the environment and payment session id are
 * dropped.
 */
public class CFSession {

    public enum Environment {
        SANDBOX,
        PRODUCTION
    }

    private final String orderId;

    private CFSession(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public static class CFSessionBuilder {

        private String orderId = "";

        public CFSessionBuilder setEnvironment(Environment environment) {
            return this;
        }

        public CFSessionBuilder setPaymentSessionID(String paymentSessionId) {
            return this;
        }

        public CFSessionBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public CFSession build() {
            return new CFSession(orderId);
        }
    }
}
