package com.fenmemex.service;

/**
 * A hook run before every channel creation in the messaging service.
 */
public abstract class ChannelSupport {

    // Called right before a notification channel is created; does nothing.
    public static void prepare() {
    }

}
