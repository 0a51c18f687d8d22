/*
 * Callback that hands back an operation's status, a message and the raw JSON reply.
 */
package com.fenmemex.clare.clarelistener;

public interface ClareListener {

    void onResult(String status, String message, String jsonResponse);

}
