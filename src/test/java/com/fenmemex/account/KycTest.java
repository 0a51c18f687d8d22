package com.fenmemex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmemex.R;
import com.fenmemex.activity.KycUpdateActivity;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.activity.MenuProfileActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.fragment.HomeFragment;
import com.fenmemex.model.MenuTabBean;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Activities;
import com.fenmemex.testing.FreshApp;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.State;

/**
 * KYC from the home screen's profile menu: upload is held back until the required items are verified (mobile
 * and Aadhaar by OTP, PAN at once); then the upload moves the KYC status, which the home screen's
 * KYC gate reads, to SCREENING.
 */
@RunWith(AppTestRunner.class)
public class KycTest extends FreshApp {

    @Test
    public void verifyItemsThenUploadMovesStatusToScreening() {
        // The user starts at KYC status REQUIRED, which the wallet gate and the upload check below
        // depend on.
        State.User u = Users.add("kyc", "Kyc@12345", "REQUIRED");
        AppSession session = Sessions.loginWithSettings(u.username, "Kyc@12345");
        MainGateActivity home = Screens.home();
        // The settings make the wallet tile need KYC: until it is approved, the tile opens the KYC update.
        Ui.waitFor("the home screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.rootLayout) != null);
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        GridView tiles = fragment.rootView.findViewById(R.id.gridviewtab_rech);
        int wallet = 0;
        // Finds the wallet tile by its menu id 110. If the settings have no such tile, the loop
        // runs past the end and the test fails with IndexOutOfBoundsException.
        while (((MenuTabBean) fragment.getMenuTabs().get(wallet)).getId() != 110) {
            wallet++;
        }
        Screens.forget();
        // The view comes from the grid's own adapter, and position and id are equal, as the
        // adapter gives them.
        tiles.performItemClick(tiles.getAdapter().getView(wallet, null, tiles), wallet, wallet);
        assertEquals(KycUpdateActivity.class.getName(), Activities.nextIntent().getComponent().getClassName());

        MenuProfileActivity menu = Screens.open(MenuProfileActivity.class, Screens.homeButton(home, R.id.settings));
        menu.findViewById(R.id.kyc_title).performClick();
        KycUpdateActivity screen = Screens.open(KycUpdateActivity.class, Activities.nextIntent());
        // The status label ends with the status word, so only the suffix is compared.
        Ui.waitFor("the status", () -> text(screen, R.id.kyc_status).endsWith("REQUIRED"));
        assertEquals("Aadhaar Card (front)", text(screen, R.id.text1));

        // An upload before verification only marks the mobile field with the verify error; the
        // server record must stay REQUIRED.
        screen.findViewById(R.id.btn_upload).performClick();
        assertEquals(screen.getString(R.string.verify),
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.input_layout_mobile)).getError()));
        // u is the server's own record, so this checks the server side, not the screen.
        assertEquals("REQUIRED", u.kycstatus);

        screen.findViewById(R.id.verify_mob).performClick();
        // The mobile OTP is stored under the mobile number, and the Aadhaar OTP under "aadhaar:"
        // plus the number.
        enterOtp(u.mobile);
        Ui.waitFor("the mobile number verified", () -> visible(screen, R.id.mob_verify));

        ((EditText) screen.findViewById(R.id.input_aadhaarnumber)).setText("234567890123");
        screen.findViewById(R.id.verify_aadhaar).performClick();
        enterOtp("aadhaar:234567890123");
        Ui.waitFor("Aadhaar verified", () -> visible(screen, R.id.aadhaar_verify));

        ((EditText) screen.findViewById(R.id.input_pan)).setText("ABCPK1234L");
        screen.findViewById(R.id.verify_pan).performClick();
        // PAN is verified at once, without an OTP, and a dialog follows that needs OK.
        Ui.waitFor("PAN verified", () -> visible(screen, R.id.pan_verify));
        Dialogs.press("OK");

        screen.findViewById(R.id.btn_upload).performClick();
        Ui.waitFor("the upload answer", () -> Dialogs.dialogText().contains("under screening"));
        Ui.waitFor("the new status", () -> text(screen, R.id.kyc_status).endsWith("SCREENING"));
        // Both the server record and the local session must move to SCREENING. The session also
        // keeps the verified Aadhaar number and the PAN flag.
        assertEquals("SCREENING", u.kycstatus);
        assertEquals("SCREENING", session.getKycStatus());
        assertEquals("234567890123", session.getKycSettings().Aadhaarverify.Value);
        assertTrue(session.getKycSettings().Pancardverify.Isverified);
    }

    /** Types the OTP the server sent to key into the OTP dialog the screen shows, and submits it. */
    private static void enterOtp(String key) {
        // Waits for a dialog that has the OTP field, so another dialog showing first is not
        // mistaken for it.
        Ui.waitFor("the OTP dialog", () -> Dialogs.dialog() != null && Dialogs.dialog().findViewById(R.id.input_otp) != null);
        Dialog d = Dialogs.dialog();
        ((EditText) d.findViewById(R.id.input_otp)).setText(TestUsers.state().lastOtp(key));
        d.findViewById(R.id.btn_submit).performClick();
    }

    private static boolean visible(KycUpdateActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(KycUpdateActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
