/*
 * Holds process-wide static payment state: one shared ConnectivityChecker, a PaymentCallback that
 * starts as null, and three request-key strings.
 */
package com.fenmemex.payment;

import com.fenmemex.network.ConnectivityChecker;

public abstract class PaymentExtras {

    public static ConnectivityChecker connectivityChecker = new ConnectivityChecker();

    public static PaymentCallback callback = null;

    public static String upiPgTypeKey = "upi_pg_type";
    public static String typeKey = "type";
    public static String amountKey = "amt";
}
