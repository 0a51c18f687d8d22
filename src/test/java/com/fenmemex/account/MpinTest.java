/*
 * Drives the MPIN screens through three flows against the server state held by TestUsers.state(),
 * reading OTPs and the stored MPIN straight from that state. Each test creates or looks up a user
 * and signs in through Sessions or the Pins helper. It then opens each next screen from the intent
 * the previous one started, using Screens.open and Activities.nextIntent. Ui.waitFor polls until
 * the server's replies have reached the views or dialogs, and Dialogs reads and dismisses the
 * alerts. Assertions check both the screen and the user record, so a change that updates only one
 * side fails.
 */
package com.fenmemex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmemex.R;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.activity.SplashScreenActivity;
import com.fenmemex.secure.ForgotMpinActivity;
import com.fenmemex.secure.PinActivity;
import com.fenmemex.secure.PinEnableDisActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Activities;
import com.fenmemex.testing.FreshApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.State;

/**
 * MPIN jobs: reset by OTP from the MPIN screen (a wrong OTP refused first, then the new MPIN
 * unlocks) and from the app's start when the server asks for it, and the MPIN lock switched on
 * by OTP (PinEnableDisActivity, which no menu tile opens).
 */
@RunWith(AppTestRunner.class)
public class MpinTest extends FreshApp {

    @Test
    public void resetFromPinScreenRefusesWrongOtpThenNewMpinUnlocks() {
        // A new Vendor user whose MPIN is 1234; pinenabled is set before signing in because
        // Pins.signIn asserts that the settings fetch reports the same lock state.
        State.User u = Users.add("mpin", "Mpin@1234", "APPROVED");
        u.pinenabled = true;
        Pins.signIn(u, "Mpin@1234");
        PinActivity pin = Pins.open();
        pin.findViewById(R.id.title_resetpin).performClick();
        // The reset link starts the forgot-MPIN screen, and Screens.open asserts that the started
        // intent names that class.
        ForgotMpinActivity screen = Screens.open(ForgotMpinActivity.class, Activities.nextIntent());

        ((EditText) screen.findViewById(R.id.input_pin)).setText("4321");
        screen.findViewById(R.id.btn_forgot).performClick();
        Ui.waitFor("the OTP step", () -> screen.findViewById(R.id.otp_verify).getVisibility() == View.VISIBLE);
        String otp = TestUsers.state().lastOtp(u.mobile);

        EditText otpInput = screen.findViewById(R.id.input_otp);
        // Picks an OTP that is sure to differ from the real one: if the server issued 000000 the
        // wrong guess is 111111, otherwise it is 000000.
        otpInput.setText(otp.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.btn_verify).performClick();
        Ui.waitFor("the refusal", () -> Dialogs.dialogText().contains("Invalid OTP."));
        // The refused OTP leaves the stored MPIN at the 1234 given by Users.add.
        assertEquals("1234", u.mpin);
        Dialogs.press("OK");

        otpInput.setText(otp);
        screen.findViewById(R.id.btn_verify).performClick();
        Ui.waitFor("the success message", () -> Dialogs.dialogText().contains("MPIN changed successfully."));
        assertEquals("4321", u.mpin);
        Dialogs.press("OK");
        // Pressing OK on the success dialog closes the reset screen.
        assertTrue(screen.isFinishing());

        // Back on the MPIN screen opened earlier, the new digits are tapped one key at a time, and
        // a match starts the home shell.
        Pins.enter(pin, "4321");
        assertEquals(MainGateActivity.class.getName(), Activities.nextIntent().getComponent().getClassName());
    }

    @Test
    public void resetAskedForByTheServerOpensFromTheAppsStart() {
        // This user comes from the server's seed data, not from Users.add, and its settings ask
        // for an MPIN reset.
        State.User u = TestUsers.state().user("dealer2");
        // The login, and the settings the home screen fetches: the server asks dealer2 for a reset.
        Sessions.loginWithSettings(u.username, "Dl@12345");
        // The splash screen starts the home shell, and the home shell's start opens the reset
        // screen because of that flag; each screen is built from the intent its predecessor
        // queued.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Screens.open(MainGateActivity.class, Activities.nextIntent());
        ForgotMpinActivity screen = Screens.open(ForgotMpinActivity.class, Activities.nextIntent());

        ((EditText) screen.findViewById(R.id.input_pin)).setText("8642");
        screen.findViewById(R.id.btn_forgot).performClick();
        Ui.waitFor("the OTP step", () -> screen.findViewById(R.id.otp_verify).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.input_otp)).setText(TestUsers.state().lastOtp(u.mobile));
        screen.findViewById(R.id.btn_verify).performClick();
        Dialogs.press(Dialogs.dialogShowing("MPIN changed successfully."), "OK");
        assertEquals("8642", u.mpin);

        // The next start from the launcher opens home without asking for the reset again.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Screens.open(MainGateActivity.class, Activities.nextIntent());
        // A condition that is true at once only lets queued work run before the check that no
        // further screen was started.
        Ui.waitFor("the app to settle", () -> true);
        assertNull(Activities.startedScreen());
    }

    @Test
    public void enableMpinLockByOtp() {
        State.User u = Users.add("lock", "Lock@1234", "APPROVED");
        Sessions.login(u.username, "Lock@1234");
        // Built directly rather than reached through the UI; the new user's lock starts OFF.
        PinEnableDisActivity screen = Robolectric.buildActivity(PinEnableDisActivity.class).setup().get();
        TextView pinSwitch = screen.findViewById(R.id.switch_btn);
        assertEquals("OFF", pinSwitch.getText().toString());

        pinSwitch.performClick();
        Ui.waitFor("the OTP field", () -> screen.findViewById(R.id.otp_screen).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.input_otp)).setText(TestUsers.state().lastOtp(u.mobile));
        screen.findViewById(R.id.btn_verify).performClick();

        // Waits for both the server's flag and the hidden OTP panel, so the label check below runs
        // only after the reply has been applied.
        Ui.waitFor("the switch to follow the server", () -> u.pinenabled
                && screen.findViewById(R.id.otp_screen).getVisibility() == View.GONE);
        assertEquals("ON", pinSwitch.getText().toString());
        assertTrue(Dialogs.dialogText().contains("MPIN enabled successfully."));
    }
}
