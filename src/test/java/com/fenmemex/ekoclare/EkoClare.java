package com.fenmemex.ekoclare;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.request.SessionRequest;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.State;

/** This part's own users, customers and remitters on the server stand-in, and taps on screens and dialogs. */
final class EkoClare {
    static final String PASSWORD = "Ek@12345";
    private static final AtomicInteger NEXT = new AtomicInteger();

    private EkoClare() {
    }

    static State state() {
        return AppTestRunner.server().state();
    }

    /** A new retailer with this main balance, whose Eko KYC is done unless said otherwise. */
    static State.User user(double balance, boolean ekoKycDone) {
        State.User u = new State.User();
        u.username = "eko" + NEXT.incrementAndGet() + "r" + System.nanoTime() % 100000;
        u.mobile = newMobile();
        u.name = "Esha Kulkarni";
        u.outletname = "Esha Money Point";
        u.role = "Vendor";
        u.parent = "dealer1";
        u.password = PASSWORD;
        u.mpin = "246810";
        u.kycstatus = "APPROVED";
        u.balance = balance;
        state().addUser(u);
        if (ekoKycDone) {
            post(u, "/ws/ekokyc/RequestOTP");
            post(u, "/ws/ekokyc/VerifyUser", "otp", state().lastOtp(u.mobile));
        }
        return u;
    }

    /** A 10-digit mobile number no one has yet. */
    static String newMobile() {
        return String.format("93%08d", (System.nanoTime() / 1000 + NEXT.incrementAndGet()) % 100_000_000L);
    }

    /**
     * Logs u in as the app does and fetches the settings as the login screen does; the device
     * has granted the location permission and has location on.
     */
    static AppSession login(State.User u) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppSession session = Sessions.login(u.username, PASSWORD);
        Map<String, String> params = new HashMap<>();
        params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
        String[] code = new String[1];
        SessionRequest.getInstance(app).sendRequest((c, m) -> code[0] = c, ApiConfig.settingsUrl, params);
        Ui.waitFor("the settings", () -> code[0] != null);
        return session;
    }

    /** Posts form fields to an endpoint of the server as u (a test's set-up); returns the JSON answer. */
    static JsonObject post(State.User u, String path, String... fields) {
        try {
            StringBuilder body = new StringBuilder("format=json&apiToken=" + state().newToken(u.username));
            for (int i = 0; i < fields.length; i += 2) {
                body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.server().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers and verifies an Eko customer for u, with recipients given as (recipient_id, name)
     * pairs, as another device of the app would; returns the customer's mobile number.
     */
    static String customer(State.User u, String... recipients) {
        String mobile = newMobile();
        String ref = post(u, "/ws/ekodmr/CreateCustomer", "cust_id", mobile, "name", "Kiran Rao")
                .getAsJsonObject("data").get("otp_ref_id").getAsString();
        post(u, "/ws/ekodmr/Verification", "cust_id", mobile, "otp_ref_id", ref, "otp", state().lastOtp(mobile));
        for (int i = 0; i < recipients.length; i += 2) {
            post(u, "/ws/ekodmr/AddReceipent", "cust_id", mobile, "recipient_name", recipients[i + 1],
                    "recipient_mobile", newMobile(), "recipient_id", recipients[i], "bank_id", "");
        }
        return mobile;
    }

    /** The screen that from started next, once it has started one. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The intent of the screen that from started next, which must be of this type. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Ui.waitFor(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return intent;
    }

    /** Shows the tab at index of a tabs screen and returns its page's view once shown. */
    static View page(FragmentActivity tabs, int index, Class<? extends Fragment> type) {
        Fragment[] found = new Fragment[1];
        Ui.waitFor(type.getSimpleName() + " to show", () -> {
            ViewPager pager = tabs.findViewById(R.id.viewpager);
            if (pager.getAdapter() != null && pager.getCurrentItem() != index) {
                pager.setCurrentItem(index);
            }
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && f.isResumed()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0].getView();
    }

    /** The list of the tab at index once it holds count rows. */
    static RecyclerView list(FragmentActivity tabs, int index, Class<? extends Fragment> type, int count) {
        RecyclerView[] found = new RecyclerView[1];
        Ui.waitFor(type.getSimpleName() + "'s list of " + count, () -> {
            found[0] = page(tabs, index, type).findViewById(R.id.activity_listview);
            return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getItemCount() == count;
        });
        return found[0];
    }

    /** The row of the list at position, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** In the bank list dialog showing now, taps the bank and Done. */
    static void pickBank(String bank) {
        Dialog d = dialog();
        ListView banks = d.findViewById(R.id.banklist);
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            if (banks.getAdapter().getItem(i).equals(bank)) {
                banks.performItemClick(null, i, i);
            }
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types text into the EditText of the view with this id. */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The dialog shown last, while it is showing; else null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for a dialog that shows text, then presses its button that reads label. */
    static void answer(String text, String label) {
        Ui.waitFor("a dialog saying " + text, () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text));
        press(dialog(), label);
    }

    /** Presses the button of dialog d that reads label. */
    static void press(Dialog d, String label) {
        assertNotNull("no dialog shows", d);
        Button[] found = new Button[1];
        collect(d.getWindow().getDecorView(), new StringBuilder(), found, label);
        if (found[0] == null) {
            throw new AssertionError("no button " + label + " in: " + texts(d.getWindow().getDecorView()));
        }
        found[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every visible text under root, joined by newlines. */
    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb, new Button[1], null);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb, Button[] found, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
            if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
                found[0] = (Button) v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb, found, label);
            }
        }
    }
}
