/*
 * Walks a logged-in user through editing their profile and checks what the stub server stored and
 * what the screens show afterwards. The first test reaches the profile screen through the home
 * screen's settings menu, changes names, email and photo, saves, then rebuilds the screen from the
 * same intent to see the reloaded values. The second test opens the profile screen directly and
 * changes only the outlet name. Each save is asynchronous, so every step after a click waits for a
 * dialog or for session state before asserting.
 */
package com.fenmemex.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.fenmemex.R;
import com.fenmemex.activity.MenuProfileActivity;
import com.fenmemex.activity.UserProfileActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.Activities;
import com.fenmemex.testing.FreshApp;
import com.imagepicker.ImagePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.State;

/**
 * Edit profile from the home screen's profile menu, with a new photo from the image picker: the
 * server keeps the change and the screen shows it again when reopened.
 */
@RunWith(AppTestRunner.class)
public class ProfileTest extends FreshApp {

    @Test
    public void updatedProfileIsShownAgainAfterReload() {
        // The returned stub user is the server's own record, so later assertions on its fields
        // show what the server actually saved.
        State.User u = Users.add("prof", "Prof@1234", "APPROVED");
        AppSession session = Sessions.login(u.username, "Prof@1234");
        MenuProfileActivity menu = Screens.open(MenuProfileActivity.class, Screens.homeButton(Screens.home(), R.id.settings));
        menu.findViewById(R.id.profile_title).performClick();
        // The intent the menu fired is kept so that the screen can be rebuilt later from exactly
        // the same launch.
        Intent open = Activities.nextIntent();
        UserProfileActivity screen = Screens.open(UserProfileActivity.class, open);
        // The seeded user starts with the first name Asha, which proves the screen filled itself
        // from the session before anything is edited.
        assertEquals("Asha", text(screen, R.id.input_first));
        ((EditText) screen.findViewById(R.id.input_first)).setText("Nisha");
        ((EditText) screen.findViewById(R.id.input_last)).setText("Rao");
        ((EditText) screen.findViewById(R.id.input_email)).setText("nisha.rao@example.com");
        // The photo must be handed to the picker before the button is pressed, because pressing it
        // makes the picker return whatever it was given.
        ImagePicker.provideImage(photo(screen));
        screen.findViewById(R.id.fab_add_photo).performClick();
        Ui.waitFor("the picked photo", () -> screen.selectedBitmap != null);
        screen.findViewById(R.id.btn_reg).performClick();
        Ui.waitFor("the saved message", () -> Dialogs.dialogText().contains("Profile updated successfully."));
        // The server joins the two edited fields with a space: "Nisha" and "Rao" give "Nisha Rao".
        assertEquals("Nisha Rao", u.name);
        Dialogs.press("OK");
        // Pressing OK starts a fresh read of the profile into the session, and the rebuilt screen
        // below depends on that read having finished.
        Ui.waitFor("the profile read again", () -> session.getFirstName().equals("Nisha"));
        screen.finish();

        UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        assertEquals("Nisha", text(again, R.id.input_first));
        assertEquals("Rao", text(again, R.id.input_last));
        assertEquals("nisha.rao@example.com", text(again, R.id.input_email));
        // The date of birth was never edited, so this shows that saving keeps it as it was.
        assertEquals("15-08-1990", text(again, R.id.input_dbo));
        // The stored picture path is built from the user id, for example id 7 gives
        // "/Uploads/KYC/7_profileimage.jpg".
        assertEquals("/Uploads/KYC/" + u.userid + "_profileimage.jpg", session.getKycSettings().getProfilepicturepath());
    }

    @Test
    public void editedOutletNameIsSaved() {
        State.User u = Users.add("outl", "Outl@1234", "APPROVED");
        AppSession session = Sessions.login(u.username, "Outl@1234");
        // The screen is built with no intent and still fills itself from the logged-in session.
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("Asha Store", text(screen, R.id.input_outletname));
        ((EditText) screen.findViewById(R.id.input_outletname)).setText("Nisha Mobiles");
        screen.findViewById(R.id.btn_reg).performClick();
        Ui.waitFor("the saved message", () -> Dialogs.dialogText().contains("Profile updated successfully."));
        assertEquals("Nisha Mobiles", u.outletname);
        Dialogs.press("OK");
        Ui.waitFor("the profile read again", () -> session.getOutletName().equals("Nisha Mobiles"));
    }

    /**
     * A photo as the picker hands it over: a picture of the app's own resources (a file Uri
     * would need java.io opened to Robolectric's file descriptors on this JVM).
     */
    private static Uri photo(UserProfileActivity screen) {
        return Uri.parse("android.resource://" + screen.getPackageName() + "/" + R.drawable.reg_bearded_man);
    }

    private static String text(UserProfileActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }
}
