package com.fenmemex.listener;

/**
 * Receives the reply of a server request: a result code (or a tag such as "ERROR") and the
 * message or raw response that goes with it.
 * <p>
 * One name for the callback: {@code onResult}. Every request class calls it and every screen,
 * adapter and fragment implements it under this name.
 */
public interface ResponseListener {

    /**
     * code may be a result code or a tag such as "ERROR"; check it before reading message.
     */
    void onResult(String code, String message);
}
