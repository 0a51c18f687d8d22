package com.fenmemex.account;

import static org.junit.Assert.assertEquals;

import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.introscreen.IntroActivity;
import com.fenmemex.secure.PinActivity;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Activities;

import org.robolectric.Robolectric;

import stubserver.State;

/** The MPIN lock screen as the app reaches it: a signed-in user who has seen the intro. */
final class Pins {
    private Pins() {
    }

    /**
     * Logs in, fetches the settings as the home screen does (they tell the app the MPIN lock is
     * on) and marks the intro as seen, as its get-started button does.
     */
    static AppSession signIn(State.User u, String password) {
        AppSession session = Sessions.loginWithSettings(u.username, password);
        // Stops early if the settings don't report the lock as the user has it; otherwise later
        // steps would test the wrong screen.
        assertEquals(u.pinenabled, session.isPinEnabled());
        session.setIntroSeen(true);
        return session;
    }

    /** Starts the app's intro screen, which sends a returning user to the MPIN screen. */
    static PinActivity open() {
        // Drops earlier starts, so the next intent is the one the intro sends.
        Screens.forget();
        Robolectric.buildActivity(IntroActivity.class).setup();
        return Screens.open(PinActivity.class, Activities.nextIntent());
    }

    /**
     * Presses one key per digit. Only '0' to '9' are allowed: any other character gives an index
     * outside keys and throws.
     */
    static void enter(PinActivity pin, String digits) {
        int[] keys = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
                R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
        for (char c : digits.toCharArray()) {
            pin.findViewById(keys[c - '0']).performClick();
        }
    }
}
