package com.fenmemex.account;

import com.fenmemex.config.ApiConfig;

import org.junit.Before;

/**
 * Each test is a new start of the app; the screens of earlier tests in this JVM are gone, so
 * none of them may still listen through ApiConfig's static listeners (as in a new process).
 */
abstract class FreshApp {

    @Before
    public void noEarlierScreenListens() {
        ApiConfig.primaryListener = null;
        ApiConfig.secondaryListener = null;
        ApiConfig.tertiaryListener = null;
        ApiConfig.eventListener = null;
        ApiConfig.secureHelper = null;
    }
}
