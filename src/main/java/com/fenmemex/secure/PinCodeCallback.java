package com.fenmemex.secure;

/**
 * Receives the PIN entered in PinCodeDialog.
 * One name for the callback: onPinEntered.
 */
public interface PinCodeCallback {
    void onPinEntered(String code,String op, String amt);

}
