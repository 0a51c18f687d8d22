/*
 * Callback that EkoTransactionsFragment implements to reload its history when notified.
 */
package com.fenmemex.ekodmr.ekolistener;

public interface EkoEventListener {
     void onEvent(String response, String code, String message);
}
