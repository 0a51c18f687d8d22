/*
 * Walks a Member whose KYC is REQUIRED through the B2C KYC page. The steps are the Aadhaar number
 * and OTP request, a wrong OTP that must be refused, the right OTP, and then the PAN. Status is
 * checked both on the server's user record and in the page's views. kycstatus only turns APPROVED
 * after the PAN step.
 */
package com.fenmemex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmemex.R;
import com.fenmemex.payment.KycPageActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.State;

/** B2C KYC: Aadhaar by OTP (a wrong OTP refused), then PAN; both verified approve the KYC. */
@RunWith(AppTestRunner.class)
public class KycB2cTest {

    @Test
    public void aadhaarOtpAndPanApproveTheKyc() {
        State.User u = Payments.user("Member", 0);
        // Payments.user creates users with APPROVED status, so it is reset here for the KYC page
        // to have work to do.
        u.kycstatus = "REQUIRED";
        Sessions.login(u.username, Payments.PASSWORD);
        KycPageActivity kyc = Robolectric.buildActivity(KycPageActivity.class).setup().get();

        ((EditText) kyc.findViewById(R.id.input_adhaarnumnber)).setText("345678901234");
        kyc.findViewById(R.id.btn_aadhaar_verify_otp).performClick();
        // The dialog shows the Aadhaar number masked to its last four digits.
        Dialogs.dialogShowing("OTP sent to the mobile number linked with Aadhaar XXXXXXXX1234.");
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.aadhaar_otp).getVisibility());
        // The Aadhaar OTP is kept in the test state under "aadhaar:" plus the number, not under a
        // mobile.
        String otp = TestUsers.state().lastOtp("aadhaar:345678901234");

        EditText otpInput = kyc.findViewById(R.id.input_aadhaar_otp);
        // The wrong code is picked so it can never equal the real one: 111111 when the real OTP is
        // 000000, otherwise 000000.
        otpInput.setText(otp.equals("000000") ? "111111" : "000000");
        kyc.findViewById(R.id.btn_aadhaar_verify).performClick();
        Dialogs.dialogShowing("Invalid OTP.");
        // A refused OTP must leave the server-side status unapproved.
        assertNotEquals("APPROVED", u.kycstatus);

        otpInput.setText(otp);
        kyc.findViewById(R.id.btn_aadhaar_verify).performClick();
        Dialogs.dialogShowing("Aadhaar verified successfully.");
        // Verified Aadhaar shows its mark and brings up the PAN button; the test waits for both
        // views.
        Ui.waitFor("Aadhaar shown verified", () -> kyc.findViewById(R.id.aadhaar_verify).getVisibility() == View.VISIBLE
                && kyc.findViewById(R.id.btn_pan_verify).getVisibility() == View.VISIBLE);

        ((EditText) kyc.findViewById(R.id.input_pancardno)).setText("ABCPE1234F");
        kyc.findViewById(R.id.btn_pan_verify).performClick();
        // The server's message carries the user's name in upper case.
        Dialogs.dialogShowing("PAN verified successfully. Name: " + u.name.toUpperCase() + ". Your KYC is approved.");
        assertEquals("APPROVED", u.kycstatus);
        TextView status = kyc.findViewById(R.id.status_msg);
        Ui.waitFor("the approval shown", () -> status.getVisibility() == View.VISIBLE);
        // The status text is passed as the failure message so a mismatch shows what was displayed.
        assertTrue(status.getText().toString(), status.getText().toString().contains("your KYC verification has been successfully approved"));
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.pancard_verify).getVisibility());
    }
}
