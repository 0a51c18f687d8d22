// Stand-in for PayU CheckoutPro (not served by the registries here): a checkout that answers unpaid.
package com.payu.checkoutpro;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.models.PayUCheckoutProConfig;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows no payment page. As the gateway would, it posts the outcome to the payment's failure URL
 * (furl) and then reports {@code onPaymentFailure} with the merchant server's answer, on the main
 * thread. Only after a test's own call to {@link #payNextForTest()} does the next checkout answer
 * paid: it posts to the success URL (surl) and reports {@code onPaymentSuccess}.
 */
public final class PayUCheckoutPro {

    private static volatile boolean nextPaid;

    private PayUCheckoutPro() {
    }

    /** Test hook: the next checkout opened answers paid. Nothing in the app calls it. */
    public static void payNextForTest() {
        nextPaid = true;
    }

    /**
     * The activity and config are ignored and listener.generateHash is never called, unlike PayU
     * CheckoutPro, which opens its own checkout screen and asks the merchant for hashes before it
     * pays.
     */
    public static void open(Activity activity, PayUPaymentParams params, PayUCheckoutProConfig config,
                            PayUCheckoutProListener listener) {
        final boolean paid = nextPaid;
        nextPaid = false;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("key", params.getKey());
            form.put("txnid", params.getTransactionId());
            form.put("amount", params.getAmount());
            form.put("productinfo", params.getProductInfo());
            form.put("firstname", params.getFirstName());
            form.put("email", params.getEmail());
            form.put("phone", params.getPhone());
            form.put("mode", "UPI");
            form.put("status", paid ? "success" : "failure");
            form.put("mihpayid", paid ? String.valueOf(100000000L + new SecureRandom().nextInt(900000000)) : "");
            try {
                String answer = post(paid ? params.getSurl() : params.getFurl(), form);
                main.post(() -> {
                    if (paid) {
                        listener.onPaymentSuccess(answer);
                    } else {
                        listener.onPaymentFailure(answer);
                    }
                });
            } catch (IOException e) {
                main.post(() -> listener.onError(new ErrorResponse(e.toString())));
            }
        }, "payu-checkout").start();
    }

    private static String post(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setConnectTimeout(30000);
        c.setReadTimeout(30000);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while (in != null && (n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
