package com.fenmemex.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.State;

/** An unknown remitter is looked up, registered with the OTP the server sends (a wrong one refused first). */
@RunWith(AppTestRunner.class)
public class RemitterRegistrationTest {

    @Test
    public void unknownRemitterRegistersWithTheServersOtp() {
        State.User u = Ipay.user(5000);
        Ipay.login(u);
        MoneyIPayActivity money = Ipay.openMoneyTransfer();
        assertEquals("Monthly limit per remitter ₹ 25000", ((TextView) money.findViewById(R.id.dmr)).getText().toString());
        String mobile = Ipay.newMobile();

        ((EditText) money.findViewById(R.id.customer_no)).setText(mobile);
        money.findViewById(R.id.validate).performClick();
        IPayCreateSenderActivity register = Activities.next(money, IPayCreateSenderActivity.class);

        assertTrue(register.findViewById(R.id.field1).getVisibility() == View.VISIBLE);
        ((EditText) register.findViewById(R.id.input_field1)).setText("Ravi");
        ((EditText) register.findViewById(R.id.input_field2)).setText("Kumar");
        ((EditText) register.findViewById(R.id.input_field3)).setText("380015");
        register.findViewById(R.id.btn_sendotp).performClick();
        Dialogs.answer("OTP sent to the remitter's mobile number " + mobile, "OK");
        String otp = TestUsers.state().lastOtp(mobile);

        EditText otpInput = register.findViewById(R.id.input_otp);
        otpInput.setText(otp.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.btn_add).performClick();
        Dialogs.answer("Invalid OTP.", "OK");

        otpInput.setText(otp);
        register.findViewById(R.id.btn_add).performClick();
        Dialogs.answer("Remitter registered successfully.", "OK");

        IPayTabsActivity tabs = Activities.next(register, IPayTabsActivity.class);
        Ui.waitFor("the remitter's header", () -> Dialogs.texts(tabs.findViewById(R.id.sendername)).contains("Ravi Kumar"));
        assertTrue(Dialogs.texts(tabs.getWindow().getDecorView()).contains("25000"));
    }
}
