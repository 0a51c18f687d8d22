package com.fenmemex.secure;

/**
 * Receives the PIN entered in PinCodeDialog.
 */
public interface PinCodeCallback {
    void onPinEntered(String code,String op, String amt);

}
