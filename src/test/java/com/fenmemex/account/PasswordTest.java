/*
 * Changes a password through UpdatePasswordActivity and checks the result both on screen and in
 * the user record in the server state. The fill helper types the old, new and confirmation fields
 * and submits, and each outcome is awaited with Ui.waitFor on the dialog text. After a success the
 * session token is emptied and the login screen is started. Sessions.login is then called again to
 * show which password the server now accepts.
 */
package com.fenmemex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenmemex.R;
import com.fenmemex.activity.LoginPageActivity;
import com.fenmemex.activity.UpdatePasswordActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.Activities;
import com.fenmemex.testing.FreshApp;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.State;

/** Change password from the home drawer: a wrong old password is refused; a good change sends the user to log in with the new one. */
@RunWith(AppTestRunner.class)
public class PasswordTest extends FreshApp {

    @Test
    public void wrongOldPasswordRefusedThenNewPasswordLogsIn() {
        State.User u = Users.add("pw", "Old@1234", "APPROVED");
        AppSession session = Sessions.login(u.username, "Old@1234");
        // 8 is the menu item id that Screens.drawer matches, not a grid position; Screens.open
        // asserts that this screen was started.
        UpdatePasswordActivity screen = Screens.open(UpdatePasswordActivity.class, Screens.drawer(Screens.home(), 8));

        fill(screen, "Wrong@123", "New@12345");
        Ui.waitFor("the refusal", () -> Dialogs.dialogText().contains("Old password is incorrect."));
        // A refused change leaves the stored password as it was.
        assertEquals("Old@1234", u.password);
        Dialogs.press("OK");

        fill(screen, "Old@1234", "New@12345");
        Ui.waitFor("the success message", () -> Dialogs.dialogText().contains("Password changed successfully."));
        Dialogs.press("OK");
        assertEquals(LoginPageActivity.class.getName(), Activities.nextIntent().getComponent().getClassName());
        // The token is emptied as part of sending the user back to the login screen.
        assertTrue(session.getApiToken().isEmpty());
        assertTrue(screen.isFinishing());

        // Sessions.login fails with an AssertionError when the server refuses the old password.
        assertThrows(AssertionError.class, () -> Sessions.login(u.username, "Old@1234"));
        Sessions.login(u.username, "New@12345");
    }

    /**
     * The confirmation field always gets the same value as the new field, so only the old-password
     * check can refuse a submit here.
     */
    private static void fill(UpdatePasswordActivity screen, String old, String changed) {
        ((EditText) screen.findViewById(R.id.input_old)).setText(old);
        ((EditText) screen.findViewById(R.id.input_new)).setText(changed);
        ((EditText) screen.findViewById(R.id.input_conf)).setText(changed);
        screen.findViewById(R.id.btn_submit).performClick();
    }
}
