package com.fenmemex.recharge;

import android.content.Context;

import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.request.GenericRequest;
import com.fenmemex.request.SessionRequest;
import com.fenmemex.request.SessionSaveRequest;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.utils.AppData;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Dialogs;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.State;

/** This part's users, the sync the home screen makes after login, and its dialogs' texts. */
final class Recharges {
    static final String PASSWORD = "Rc@12345";
    private static final AtomicInteger NEXT = new AtomicInteger();

    private Recharges() {
    }

    /** A new retailer (Dealer role) of its own, with this main balance. */
    static State.User user(double balance) {
        State.User u = new State.User();
        // "96" plus eight digits: a microsecond count kept to six digits, times 100, plus a
        // counter kept to two. With 123456 µs and counter 7 this gives "9612345607". The counter
        // separates users made within the same microsecond.
        u.username = "96" + String.format("%08d", (System.nanoTime() / 1000 % 1_000_000) * 100 + NEXT.getAndIncrement() % 100);
        u.mobile = u.username;
        // The last four digits of the ten-digit username.
        u.name = "Retailer " + u.username.substring(6);
        u.role = "Dealer";
        u.parent = "mdealer1";
        u.password = PASSWORD;
        u.mpin = "135790";
        u.kycstatus = "APPROVED";
        u.balance = balance;
        return TestUsers.state().addUser(u);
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
        // Emptied first so the wait below sees this login's operators and types, not those left by
        // an earlier test.
        AppData.operatorList.clear();
        AppData.providerTypesList.clear();
        SessionRequest.getInstance(context).sendRequest(null, ApiConfig.settingsUrl, params);
        GenericRequest.getInstance(context).sendRequest(null, ApiConfig.operatorsUrl, params);
        SessionSaveRequest.getInstance(context).sendRequest(null, ApiConfig.providerTypesUrl, params);
        // A non-empty R-offer URL shows that the settings reply has been stored in the session.
        Ui.waitFor("settings, operators and provider types", () -> !session.getRofferUrl().isEmpty()
                && !AppData.operatorList.isEmpty() && !AppData.providerTypesList.isEmpty());
        return session;
    }

    /** Waits for a dialog that shows this text among its texts, and returns all its texts. */
    static String dialogShowing(String text) {
        Ui.waitFor("a dialog showing " + text, () -> Dialogs.dialogText().contains(text));
        // Read again after the wait, so all texts of the matching dialog are returned.
        return Dialogs.dialogText();
    }

    /** The transactions the server recorded for the user, newest first. */
    static List<State.Txn> txns(State.User u) {
        // Newest first, as the recharge tests rely on when they index it.
        return TestUsers.state().txns(u.username);
    }
}
