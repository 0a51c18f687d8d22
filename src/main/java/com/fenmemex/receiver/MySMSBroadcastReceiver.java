/*
 * Receives SMS Retriever broadcasts and hands the result to the OtpListener set through
 * setListener. On success it searches the message for the first run of pinLength digits and passes
 * that run, or null when there is none; on timeout it calls onTimeout. Other status codes, missing
 * extras, a missing status or a null message produce no callback. With no listener set, every
 * result is dropped.
 */
package com.fenmemex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.fenmemex.config.ApiConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Broadcast receiver to wait for SMS messages. If the message body
 * contains a 6- or 8-digit OTP, extract it and send it back to the caller
 * through the listener.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    public interface OtpListener {
        public void onOTPReceived(String otp);

        public void onTimeout();
    }

    public OtpListener listener;

    public void setListener(OtpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras == null)
                return;

            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status == null)
                return;

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    String smsMessage = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    if (smsMessage != null) {
                        Pattern p;
                        // Any pinLength other than 8 searches for 6 digits.
                        if (ApiConfig.pinLength == 8) {
                            p = Pattern.compile("(\\d{8})");
                        } else
                            p = Pattern.compile("(\\d{6})");
                        Matcher m = p.matcher(smsMessage);
                        // find returns the first match anywhere, even inside a longer number: with
                        // a 6-digit pin, "ref 12345678" yields "123456".
                        if (m.find()) {
                            String otp = m.group(0);
                            if (listener != null) {
                                listener.onOTPReceived(otp);
                            }
                        } else {
                            if (listener != null) {
                                listener.onOTPReceived(null);
                            }

                        }
                    }

                    break;

                case CommonStatusCodes.TIMEOUT:
                    if (listener != null) {
                        listener.onTimeout();
                    }
                    break;
            }
        }

    }


}
