/*
 * Drives money transfer through the iPay outlet KYC for a user whose profile flag marks that KYC
 * mandatory. The KYC form is filled and submitted, and the OTP the server recorded for the user's
 * mobile is read back from the test state and entered. The completion dialog is then answered. The
 * test waits for the app session to report the KYC done, with an outlet id built from the user id.
 * It then reopens money transfer to check that it now lands on the remitter lookup and not on the
 * KYC screen.
 */
package com.fenmemex.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.ipaydmr.activity.MoneyIPayActivity;
import com.fenmemex.ipaykyc.KYCIPayActivity;
import com.fenmemex.ipaykyc.KycOtpIPayActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Views;
import com.fenmemex.testing.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/**
 * With the iPay outlet KYC required and not done, money transfer opens the outlet KYC: it starts
 * with the outlet's details, the OTP the server sends completes it, and money transfer then opens
 * the remitter lookup.
 */
@RunWith(AppTestRunner.class)
public class OutletKycTest {

    @Test
    public void outletKycByOtpThenMoneyTransferOpens() {
        State.User u = Ipay.user(5000);
        TestUsers.profileFlag(u, "ipaydmrkycmandatory", true);
        AppSession session = Ipay.login(u);
        // The GPS provider is switched on in Robolectric's shadow before the KYC screen is built.
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        KYCIPayActivity kyc = Ipay.openMoneyTransfer(KYCIPayActivity.class);
        View form = kyc.getWindow().getDecorView();
        Views.type(form, R.id.input_pancard, "ABCPE1234K");
        Views.type(form, R.id.input_aadhaar, "234512345678");
        Views.type(form, R.id.input_email, "isha@example.com");
        Views.type(form, R.id.input_acnumber, "30001234567");
        Views.type(form, R.id.input_ifsc, "SBIN0000001");
        kyc.findViewById(R.id.btn_reg).performClick();
        KycOtpIPayActivity otp = Activities.next(kyc, KycOtpIPayActivity.class);
        // The code is not read from the UI: the test state keeps the last OTP sent to each mobile,
        // here the user's own.
        String code = TestUsers.state().lastOtp(u.mobile);

        Views.type(otp.getWindow().getDecorView(), R.id.input_otp, code);
        otp.findViewById(R.id.btn_reg).performClick();
        // The expected text embeds the outlet id "OUT" + userid, the same value the session must
        // hold afterwards.
        Dialogs.answer("Outlet KYC completed. Outlet id OUT" + u.userid + ".", "OK");
        assertTrue(otp.isFinishing());
        // The session may be updated after the dialog closes, so this polls instead of asserting
        // once; the done flag and the exact outlet id must both match.
        Ui.waitFor("the session to hold the outlet KYC", () -> session.isIpayKycDone()
                && session.getOutletId().equals("OUT" + u.userid));

        // With the KYC recorded, the no-argument openMoneyTransfer must reach MoneyIPayActivity,
        // where a visible customer_no field shows the remitter lookup.
        MoneyIPayActivity money = Ipay.openMoneyTransfer();
        assertEquals(View.VISIBLE, money.findViewById(R.id.customer_no).getVisibility());
    }
}
