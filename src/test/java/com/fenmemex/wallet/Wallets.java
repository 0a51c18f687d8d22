package com.fenmemex.wallet;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;

import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.State;

/** Users of this part's tests (their own, so other tests' changes don't meet them) and dialog taps. */
final class Wallets {
    static final String PASSWORD = "Wt@12345";
    static final String PIN = "246810";
    private static final AtomicInteger NEXT = new AtomicInteger(10);

    private Wallets() {
    }

    static State state() {
        return AppTestRunner.server().state();
    }

    /** A new user with a 10-digit username (its mobile), under parent, with this main balance. */
    static State.User user(String role, String parent, double balance) {
        State.User u = new State.User();
        u.username = "97" + String.format("%08d", (System.nanoTime() / 1000 % 1_000_000) * 100 + NEXT.getAndIncrement() % 100);
        u.mobile = u.username;
        u.name = role + " " + u.username.substring(6);
        u.outletname = u.name + " Store";
        u.role = role;
        u.parent = parent;
        u.password = PASSWORD;
        u.mpin = PIN;
        u.kycstatus = "APPROVED";
        u.balance = balance;
        return state().addUser(u);
    }

    /** The app's request classes this part's screens use: each keeps its first Context in statics. */
    private static final String[] REQUESTS = {"PaymentModeRequest", "BankListRequest", "PayRequest",
            "MyRequestsRequest", "StatusRequest5", "PackageListRequest", "ResultRequest", "UserListRequest",
            "UserListRequest2", "UnlockRequest", "SendStatusRequest", "BalanceRequest", "GenericRequestHandler",
            "PaymentRequestsListRequest", "AcceptRequest", "StatusRequest3", "StatusRequest4", "DownLineRequest",
            "DownLineUserRequest", "MainReportRequest", "DmrReportRequest", "HistoryRequestHandler",
            "DmrHistoryRequest", "FundTransferRequest", "FundReceivedRequest", "TransactionListRequest",
            "CommissionRequest", "LastLoginRequest", "UserProfileRequest", "W2WRequestHandler", "LoginHandler"};

    /**
     * The app as a new process starts it. Its request singletons keep the Application (and a
     * session on it) they were first made with, and some screens turn static flags; the app has one
     * Application for its life, but each test has its own. So those statics start over here.
     */
    static void freshStart() {
        try {
            for (String name : REQUESTS) {
                Class<?> c = Class.forName("com.fenmemex.request." + name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && (f.getType() == c || f.getType() == AppSession.class)) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ApiConfig.isPrimaryEnabled = true;
        ApiConfig.isSecondaryEnabled = true;
        ApiConfig.eventListener = null;
    }

    /** Logs the user in through the app's login request (testing.Sessions). */
    static AppSession login(State.User u) {
        return Sessions.login(u.username, u.password);
    }

    /**
     * Posts form fields to one of the server's /ws/mobile/v5 endpoints as the given user, the way
     * another device of the app would (for a test's set-up), and returns the JSON answer.
     */
    static JsonElement post(State.User as, String endpoint, String... fields) {
        try {
            StringBuilder body = new StringBuilder("format=json&apiToken=" + state().newToken(as.username));
            for (int i = 0; i < fields.length; i += 2) {
                body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.server().baseUrl() + "/ws/mobile/v5/" + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a showing dialog whose views show text, then returns it (the newest such). */
    static Dialog dialogShowing(String text) {
        Dialog[] found = new Dialog[1];
        Ui.waitFor("a dialog showing " + text, () -> {
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the view of the latest dialog that shows this text (a button). */
    static void tap(String text) {
        View button = find(dialogShowing(text).getWindow().getDecorView(), text);
        assertNotNull(button);
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The row of the list that shows this text, scrolled into view; null when no row does. */
    static View row(RecyclerView list, String text) {
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int p = 0; p < count; p++) {
            list.scrollToPosition(p);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
