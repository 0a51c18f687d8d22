/*
 * Opens the Eko money screen as a user whose Eko KYC is not done, so the screen asks for the OTP
 * the server sent to the user's mobile. A wrong code brings the dialog back saying Invalid OTP,
 * and the right one completes the KYC and starts KycUpdateActivity.
 */
package com.fenmemex.ekoclare;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.fenmemex.R;
import com.fenmemex.activity.KycUpdateActivity;
import com.fenmemex.ekodmr.eko.EkoMoneyActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Opening Eko before its KYC asks for the OTP sent to the user; a wrong one is asked again. */
@RunWith(AppTestRunner.class)
public class EkoKycTest {

    @Test
    public void ekoKycIsCompletedWithTheUsersOtp() {
        State.User u = EkoClare.user(5000, false);
        EkoClare.login(u);
        EkoMoneyActivity money = Robolectric.buildActivity(EkoMoneyActivity.class).setup().get();

        String otp = TestUsers.state().lastOtp(u.mobile);
        // The first entry uses a code guaranteed to differ from the real OTP (222222 if the real
        // one is 111111).
        enterOtp(money, "complete the Eko KYC", otp.equals("111111") ? "222222" : "111111");
        enterOtp(money, "Invalid OTP.", otp);
        Activities.started(money, KycUpdateActivity.class);
        assertEquals("Eko KYC completed.", ShadowToast.getTextOfLatestToast());
        assertEquals("1290", EkoClare.post(u, "/ws/ekokyc/RequestOTP").get("response_type_id").getAsString());
    }

    /** Waits for the OTP dialog saying text, types the OTP and submits it. */
    static void enterOtp(EkoMoneyActivity money, String text, String otp) {
        // The dialog may show after background work, so this polls for it. The second call's
        // expected text also proves the wrong OTP was rejected.
        Ui.waitFor("the OTP dialog saying " + text, () -> Dialogs.dialog() != null
                && Dialogs.texts(Dialogs.dialog().getWindow().getDecorView()).contains(text));
        Dialog d = Dialogs.dialog();
        ((EditText) d.findViewById(R.id.input_otp)).setText(otp);
        d.findViewById(R.id.btn_submit).performClick();
    }
}
