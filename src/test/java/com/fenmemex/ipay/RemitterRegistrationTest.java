/*
 * Drives the iPay money-transfer flow for a remitter mobile through the app's own activities under
 * Robolectric, with the stub server's state supplying users, OTPs and field rules. Each test logs
 * a user in, opens the money-transfer screen, types a mobile and taps validate. It then follows
 * the chain of screens by fetching each next activity from the one that started it. The sendOtp
 * helper fills the three registration fields and returns the OTP the stub state recorded for that
 * mobile, so it must run before any OTP is typed. The field-rule test adds a row to a stub table
 * and clears the table in a finally block.
 */
package com.fenmemex.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmemex.R;
import com.fenmemex.ipaydmr.activity.IPayCreateSenderActivity;
import com.fenmemex.ipaydmr.activity.IPayTabsActivity;
import com.fenmemex.ipaydmr.activity.MoneyIPayActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Activities;
import com.lordafen.scandata.ScanFingerprintDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.State;

/**
 * An unknown remitter is looked up, registered with the OTP the server sends (a wrong one refused
 * first); the seed's eKYC mobile goes on to the biometric eKYC.
 */
@RunWith(AppTestRunner.class)
public class RemitterRegistrationTest {

    @Test
    public void unknownRemitterRegistersWithTheServersOtp() {
        State.User u = Ipay.user(5000);
        Ipay.login(u);
        MoneyIPayActivity money = Ipay.openMoneyTransfer();
        // The header states the per-remitter monthly limit, and the same 25000 is checked again on
        // the tabs screen once the remitter is registered.
        assertEquals("Monthly limit per remitter ₹ 25000", ((TextView) money.findViewById(R.id.dmr)).getText().toString());
        String mobile = Ipay.newMobile();

        ((EditText) money.findViewById(R.id.customer_no)).setText(mobile);
        money.findViewById(R.id.validate).performClick();
        IPayCreateSenderActivity register = Activities.next(money, IPayCreateSenderActivity.class);

        assertTrue(register.findViewById(R.id.field1).getVisibility() == View.VISIBLE);
        String otp = sendOtp(register, mobile);

        EditText otpInput = register.findViewById(R.id.input_otp);
        // Picks an OTP that can never equal the real one: if the server sent 000000 the test types
        // 111111, otherwise 000000. The server must answer Invalid OTP and leave the screen open
        // for the second try.
        otpInput.setText(otp.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.btn_add).performClick();
        Dialogs.answer("Invalid OTP.", "OK");

        // The same input field is reused, and the real OTP now registers the remitter.
        otpInput.setText(otp);
        register.findViewById(R.id.btn_add).performClick();
        Dialogs.answer("Remitter registered successfully.", "OK");

        IPayTabsActivity tabs = Activities.next(register, IPayTabsActivity.class);
        // The header fills in asynchronously, so the test polls until the names typed by sendOtp
        // appear.
        Ui.waitFor("the remitter's header", () -> Dialogs.texts(tabs.findViewById(R.id.sendername)).contains("Ravi Kumar"));
        assertTrue(Dialogs.texts(tabs.getWindow().getDecorView()).contains("25000"));
    }

    @Test
    public void theSeedsEkycMobileRegistersThroughTheBiometricEkyc() {
        Ipay.login(Ipay.user(5000));
        MoneyIPayActivity money = Ipay.openMoneyTransfer();
        ((EditText) money.findViewById(R.id.customer_no)).setText("9812345699");
        money.findViewById(R.id.validate).performClick();
        IPayCreateSenderActivity register = Activities.next(money, IPayCreateSenderActivity.class);
        ((EditText) register.findViewById(R.id.input_otp)).setText(sendOtp(register, "9812345699"));
        register.findViewById(R.id.btn_add).performClick();

        // The server asks for the remitter's eKYC: the fingerprint capture goes to the server.
        Intent capture = Activities.started(register, ScanFingerprintDataActivity.class);
        ScanFingerprintDataActivity scan = Robolectric.buildActivity(ScanFingerprintDataActivity.class, capture).setup().get();
        // Hands the capture activity's own result code and data back to the registration screen as
        // if the capture had returned, which is what sends the fingerprint data on to the server.
        shadowOf(register).receiveResult(capture, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Ui.waitFor("the eKYC", () -> "KYC_UPDATE = Remitter eKYC completed.".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike the first test, the tabs screen here is looked up as started from the money
        // screen, not from the registration screen.
        IPayTabsActivity tabs = Activities.next(money, IPayTabsActivity.class);
        Ui.waitFor("the remitter's header", () -> Dialogs.texts(tabs.findViewById(R.id.sendername)).contains("Ravi Kumar"));
    }

    @Test
    public void aFieldRuleWithMaximumZeroTakesAPlainValue() {
        // The Last Name rule comes with min 1 and max 0: no upper limit.
        TestUsers.state().table("ipay.maxlength").add(Map.of("name", "field2", "maxlength", 0));
        try {
            Ipay.login(Ipay.user(5000));
            MoneyIPayActivity money = Ipay.openMoneyTransfer();
            String mobile = Ipay.newMobile();
            ((EditText) money.findViewById(R.id.customer_no)).setText(mobile);
            money.findViewById(R.id.validate).performClick();
            // The only check is sendOtp reaching the OTP-sent dialog with "Kumar" in field2 while
            // the rule with maximum 0 is in the table.
            sendOtp(Activities.next(money, IPayCreateSenderActivity.class), mobile);
        } finally {
            // Clearing in finally removes the added rule even when the flow fails, so it does not
            // reach other tests that share the stub state.
            TestUsers.state().table("ipay.maxlength").clear();
        }
    }

    /** Fills the registration fields and asks for the OTP; returns the OTP the server sent. */
    private static String sendOtp(IPayCreateSenderActivity register, String mobile) {
        ((EditText) register.findViewById(R.id.input_field1)).setText("Ravi");
        ((EditText) register.findViewById(R.id.input_field2)).setText("Kumar");
        ((EditText) register.findViewById(R.id.input_field3)).setText("380015");
        register.findViewById(R.id.btn_sendotp).performClick();
        // The dialog text names the mobile, which confirms that the OTP went to the number typed.
        // The OTP is then read back from the stub state's record for that mobile.
        Dialogs.answer("OTP sent to the remitter's mobile number " + mobile, "OK");
        return TestUsers.state().lastOtp(mobile);
    }
}
