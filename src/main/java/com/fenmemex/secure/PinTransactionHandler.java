package com.fenmemex.secure;

import com.fenmemex.appsession.AppSession;

import java.util.Map;

/**
 * Told the final status and remark of a finished transaction.
 * One name for the callback: onTransactionComplete.
 */
public interface PinTransactionHandler {

    void onTransactionComplete(AppSession appSession, String status, String remark, Map dataMap);
}
