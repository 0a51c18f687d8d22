/*
 * Drives the Eko money screen for a number the server has never seen. The lookup sends it to
 * registration, and the filled form leads to the OTP screen. A wrong code is refused first, then
 * the real one verifies the customer and opens the recipient tabs. A final server query confirms
 * the registration from the server's side as well as from the screens.
 */
package com.fenmemex.ekoclare;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.fenmemex.R;
import com.fenmemex.ekodmr.eko.AddBeneMain;
import com.fenmemex.ekodmr.eko.CreateCustomerActivity;
import com.fenmemex.ekodmr.eko.EkoMoneyActivity;
import com.fenmemex.ekodmr.eko.OTCActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Views;
import com.fenmemex.testing.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.State;

/** An unknown customer number leads to the registration, which the customer's OTP completes. */
@RunWith(AppTestRunner.class)
public class EkoCustomerTest {

    @Test
    public void newCustomerIsRegisteredWithTheOtpAndReachesTheRecipientTabs() {
        // The Eko KYC is done beforehand (second argument true), so the money screen skips the KYC
        // OTP dialog that EkoKycTest exercises.
        State.User u = EkoClare.user(5000, true);
        EkoClare.login(u);
        // A fresh number is unknown to the server, which is why validate leads to
        // CreateCustomerActivity instead of the recipient tabs.
        String mobile = EkoClare.newMobile();
        EkoMoneyActivity money = Robolectric.buildActivity(EkoMoneyActivity.class).setup().get();
        assertEquals("Monthly limit per remitter₹ 25000", Dialogs.texts(money.findViewById(R.id.dmr)).trim());
        Views.type(money.getWindow().getDecorView(), R.id.customer_no, mobile);
        money.findViewById(R.id.validate).performClick();

        CreateCustomerActivity create = Activities.next(money, CreateCustomerActivity.class);
        View form = create.getWindow().getDecorView();
        assertEquals(mobile, Dialogs.texts(form.findViewById(R.id.inputCust_No)).trim());
        int[] ids = {R.id.inputName, R.id.inputAddress, R.id.inputCity, R.id.inputState, R.id.inputDistrict,
                R.id.inputArea, R.id.inputPincode};
        String[] values = {"Kiran Rao", "12 Lake Road", "Pune", "Maharashtra", "Pune", "Kothrud", "411038"};
        for (int i = 0; i < ids.length; i++) {
            Views.type(form, ids[i], values[i]);
        }
        create.findViewById(R.id.btn_reg_cust).performClick();

        OTCActivity otc = Activities.next(create, OTCActivity.class);
        String otp = TestUsers.state().lastOtp(mobile);
        // Chooses a code that can never equal the real OTP: 222222 when the real one is 111111,
        // otherwise 111111.
        Views.type(otc.getWindow().getDecorView(), R.id.input_otc, otp.equals("111111") ? "222222" : "111111");
        otc.findViewById(R.id.btn_otc).performClick();
        Dialogs.answer("Invalid OTP.", "OK");
        Views.type(otc.getWindow().getDecorView(), R.id.input_otc, otp);
        otc.findViewById(R.id.btn_otc).performClick();
        Dialogs.answer("Customer Kiran Rao verified successfully.", "OK");
        Activities.next(otc, AddBeneMain.class);
        // Once verified, the number must be known to GetCustomers; the test expects status 0 for
        // it.
        assertEquals("0", EkoClare.post(u, "/ws/ekodmr/GetCustomers", "cust_id", mobile).get("status").getAsString());
    }
}
