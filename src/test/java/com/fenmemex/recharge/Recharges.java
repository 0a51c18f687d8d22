package com.fenmemex.recharge;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.request.GenericRequest;
import com.fenmemex.request.SessionRequest;
import com.fenmemex.request.SessionSaveRequest;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.utils.AppData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.State;

/** This part's users, the sync the home screen makes after login, and the screens' dialogs. */
final class Recharges {
    static final String PASSWORD = "Rc@12345";
    private static final AtomicInteger NEXT = new AtomicInteger();

    private Recharges() {
    }

    static State state() {
        return AppTestRunner.server().state();
    }

    /** A new retailer (Dealer role) of its own, with this main balance. */
    static State.User user(double balance) {
        State.User u = new State.User();
        u.username = "96" + String.format("%08d", (System.nanoTime() / 1000 % 1_000_000) * 100 + NEXT.getAndIncrement() % 100);
        u.mobile = u.username;
        u.name = "Retailer " + u.username.substring(6);
        u.role = "Dealer";
        u.parent = "mdealer1";
        u.password = PASSWORD;
        u.mpin = "135790";
        u.kycstatus = "APPROVED";
        u.balance = balance;
        return state().addUser(u);
    }

    /**
     * Logs the user in, then syncs what MainGateActivity fetches after a login: the settings
     * (SessionRequest), the operators (GenericRequest) and the provider types (SessionSaveRequest).
     */
    static AppSession signIn(State.User u) {
        AppSession session = Sessions.login(u.username, PASSWORD);
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<>();
        params.put(ApiConfig.apiTokenKey, session.getApiToken());
        params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
        AppData.operatorList.clear();
        AppData.providerTypesList.clear();
        SessionRequest.getInstance(context).sendRequest(null, ApiConfig.settingsUrl, params);
        GenericRequest.getInstance(context).sendRequest(null, ApiConfig.operatorsUrl, params);
        SessionSaveRequest.getInstance(context).sendRequest(null, ApiConfig.providerTypesUrl, params);
        Ui.waitFor("settings, operators and provider types", () -> !session.getRofferUrl().isEmpty()
                && !AppData.operatorList.isEmpty() && !AppData.providerTypesList.isEmpty());
        return session;
    }

    /** The activity that screen started last, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity screen, Class<T> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for a dialog that shows this text among its texts, and returns all its texts. */
    static String dialogShowing(String text) {
        Ui.waitFor("a dialog showing " + text, () -> dialogText().contains(text));
        return dialogText();
    }

    /** Every text of the dialog shown last, joined by newlines ("" when none shows). */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb, null);
        return sb.toString();
    }

    /** Presses the button of the showing dialog that reads label. */
    static void press(String label) {
        dialogShowing(label);
        Dialog d = ShadowDialog.getLatestDialog();
        Button[] found = new Button[1];
        collect(d.getWindow().getDecorView(), new StringBuilder(), b -> {
            if (b.getText().toString().equals(label)) {
                found[0] = b;
            }
        });
        assertNotNull("no button " + label, found[0]);
        found[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The transactions the server recorded for the user, newest first. */
    static List<State.Txn> txns(State.User u) {
        return state().txns(u.username);
    }

    private interface ButtonVisitor {
        void visit(Button b);
    }

    private static void collect(View v, StringBuilder sb, ButtonVisitor buttons) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
            if (v instanceof Button && buttons != null) {
                buttons.visit((Button) v);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb, buttons);
            }
        }
    }
}
