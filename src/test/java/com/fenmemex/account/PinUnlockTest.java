package com.fenmemex.account;

import static org.junit.Assert.assertEquals;

import com.fenmemex.R;
import com.fenmemex.activity.LoginPageActivity;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.activity.SplashScreenActivity;
import com.fenmemex.introscreen.IntroActivity;
import com.fenmemex.secure.PinActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Activities;
import com.fenmemex.testing.FreshApp;

import co.infinum.goldfinger.Goldfinger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/**
 * The MPIN lock: a first start leaves the intro for the login; later a signed-in user with the
 * MPIN lock on is asked for the MPIN: a wrong one is refused by the server, the right one opens
 * the home screen, and a matching fingerprint hands over to the splash screen.
 */
@RunWith(AppTestRunner.class)
public class PinUnlockTest extends FreshApp {

    @Test
    public void introLeadsToPinScreenWhichChecksMpinWithServer() {
        // Clears earlier starts so the next intent checked is the one the intro sends.
        Screens.forget();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // With the intro not yet seen, getting started leads to the login screen.
        intro.findViewById(R.id.tv_skip).performClick();
        intro.findViewById(R.id.btn_get_started).performClick();
        assertEquals(LoginPageActivity.class.getName(), Activities.nextIntent().getComponent().getClassName());

        State.User u = Users.add("unlock", "Unlock@123", "APPROVED");
        u.pinenabled = true;
        // Marks the intro seen, so the next intro start leads to the MPIN screen instead of the
        // login.
        Pins.signIn(u, "Unlock@123");

        PinActivity pin = Pins.open();
        // The server checks the MPIN; its refusal arrives later as a toast, so the test waits for
        // it.
        Pins.enter(pin, "9999");
        Ui.waitFor("the refusal", () -> "Pin validation error".equals(ShadowToast.getTextOfLatestToast()));
        // The same screen must still accept the right MPIN after a refusal; new users here unlock
        // with "1234".
        Pins.enter(pin, "1234");
        assertEquals(MainGateActivity.class.getName(), Activities.nextIntent().getComponent().getClassName());

        // The reader is plugged in before the screen opens, so the screen finds it; finally
        // unplugs it so no later test sees a reader.
        Goldfinger.Reader.plugIn();
        try {
            Pins.open();
            Goldfinger.Reader.touch(true);
            // A matching fingerprint leads to the splash screen, not straight to home.
            assertEquals(SplashScreenActivity.class.getName(), Activities.nextIntent().getComponent().getClassName());
        } finally {
            Goldfinger.Reader.unplug();
        }
    }
}
