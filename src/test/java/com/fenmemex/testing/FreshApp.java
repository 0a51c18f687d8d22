package com.fenmemex.testing;

import com.fenmemex.config.ApiConfig;

import org.junit.Before;

/**
 * Each test is a new start of the app; the screens of earlier tests in this JVM are gone, so
 * none of them may still listen through ApiConfig's static listeners, and the static flags some
 * screens turn start over (as in a new process). AppTestRunner clears the app's singletons; these
 * statics hold neither a Context nor a session, so they are cleared here.
 */
public abstract class FreshApp {

    @Before
    public void noEarlierScreenListens() {
        clearAppStatics();
    }

    /** Sets ApiConfig's static listeners and flags as a new process has them. */
    public static void clearAppStatics() {
        ApiConfig.primaryListener = null;
        ApiConfig.secondaryListener = null;
        ApiConfig.tertiaryListener = null;
        ApiConfig.eventListener = null;
        ApiConfig.secureHelper = null;
        // Both flags go back to true, so a test that turned one off leaves nothing behind for the
        // next.
        ApiConfig.isPrimaryEnabled = true;
        ApiConfig.isSecondaryEnabled = true;
    }
}
