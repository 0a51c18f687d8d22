package com.fenmemex.testing;

import android.content.Context;
import android.os.Build;

import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.request.LoginHandler;
import com.fenmemex.request.SessionRequest;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs a user in the way the app does: LoginPageActivity's password login request, sent through
 * request.LoginHandler to the server stand-in, so the session holds what a real login stores
 * (token, balances, role, service flags...). Returns once the token is stored.
 */
public final class Sessions {
    private Sessions() {
    }

    /** Logs uid in with its password; fails the test with the server's answer when refused. */
    public static AppSession login(String uid, String password) {
        Context context = RuntimeEnvironment.getApplication();
        AppSession session = new AppSession(context);
        session.setUsername(uid);
        Map<String, String> params = new HashMap<>();
        params.put(ApiConfig.uidKey, uid);
        params.put(ApiConfig.passwordKey, password);
        // ip, location and regId are whatever a fresh session holds, as on a first login.
        params.put(ApiConfig.ipKey, session.getIp());
        params.put(ApiConfig.locationKey, session.getLocation());
        params.put(ApiConfig.regIdKey, session.getRegId());
        params.put(ApiConfig.versionKey, ApiConfig.appVersion);
        params.put(ApiConfig.deviceNameKey, Build.MANUFACTURER + " " + Build.MODEL);
        params.put(ApiConfig.typeKey, "android");
        params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
        // A null answer[0] means no answer yet; waitFor polls until the callback fills it.
        String[] answer = new String[2];
        LoginHandler.getInstance(context).sendRequest((code, message) -> {
            answer[0] = code;
            answer[1] = message;
        }, "0", ApiConfig.loginUrl, params);
        Ui.waitFor("the login of " + uid, () -> answer[0] != null);
        // Any code but SUCCESS fails the test with both code and message, including an unexpected
        // code.
        if (!"SUCCESS".equals(answer[0])) {
            throw new AssertionError("login of " + uid + " refused: " + answer[0] + " " + answer[1]);
        }
        // As LoginPageActivity does on SUCCESS.
        session.setLoggedIn(true);
        return session;
    }

    /** Logs uid in as login() does, then fetches the settings as the login and home screens do. */
    public static AppSession loginWithSettings(String uid, String password) {
        AppSession session = login(uid, password);
        Map<String, String> params = new HashMap<>();
        params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
        String[] code = new String[1];
        // Only the answer's arrival is awaited. Its code is not checked, so a refused settings
        // request still returns the session.
        SessionRequest.getInstance(RuntimeEnvironment.getApplication())
                .sendRequest((c, m) -> code[0] = c, ApiConfig.settingsUrl, params);
        Ui.waitFor("the settings", () -> code[0] != null);
        return session;
    }
}
