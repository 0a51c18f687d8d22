package com.fenmemex.ipay;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenmemex.R;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.fragment.HomeFragment;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.activity.IPayTabsActivity;
import com.fenmemex.ipaydmr.activity.MoneyIPayActivity;
import com.fenmemex.model.MenuTabBean;
import com.fenmemex.request.SessionRequest;
import com.fenmemex.service.LocationUpdatesService;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

/** This part's own users and remitters on the server stand-in, its way into the screens, and dialog taps. */
final class Ipay {
    static final String PASSWORD = "Ip@12345";
    private static final AtomicInteger NEXT = new AtomicInteger();

    private Ipay() {
    }

    static State state() {
        return AppTestRunner.server().state();
    }

    /** A new retailer with this main balance. */
    static State.User user(double balance) {
        int n = NEXT.incrementAndGet();
        State.User u = new State.User();
        u.username = "ipay" + n + "r" + System.nanoTime() % 100000;
        u.mobile = String.format("96%08d", System.nanoTime() / 1000 % 100_000_000L);
        u.name = "Isha Pandey";
        u.outletname = "Isha Money Point";
        u.role = "Vendor";
        u.parent = "dealer1";
        u.password = PASSWORD;
        u.mpin = "135790";
        u.kycstatus = "APPROVED";
        u.balance = balance;
        return state().addUser(u);
    }

    /**
     * Sets one of u's own profile flags (sent at login). Reflection, since the server's Gson
     * classes are not the sandbox's.
     */
    static void profileFlag(State.User u, String name, boolean value) {
        try {
            Object profile = State.User.class.getField("profile").get(u);
            profile.getClass().getMethod("addProperty", String.class, Boolean.class).invoke(profile, name, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A 10-digit mobile number no remitter has yet. */
    static String newMobile() {
        return String.format("95%08d", (System.nanoTime() / 1000 + NEXT.incrementAndGet()) % 100_000_000L);
    }

    /**
     * Registers a remitter for u on the server, as another device of the app would (a test's
     * set-up), with confirmed beneficiaries given as (account, bank id, name) triples; returns
     * its mobile number.
     */
    static String remitter(State.User u, String... beneficiaries) {
        String mobile = newMobile();
        JsonObject r = post(u, "remitter", "mobile", mobile, "firstname", "Meera", "lastname", "Shah", "pincode", "380001");
        String id = r.getAsJsonObject("data").getAsJsonObject("remitter").get("id").getAsString();
        post(u, "remitter_validate", "mobile", mobile, "remitter_id", id, "otp", state().lastOtp(mobile));
        for (int i = 0; i < beneficiaries.length; i += 3) {
            JsonObject b = post(u, "beneficiary_register", "mobile", mobile, "bankid", beneficiaries[i + 1],
                    "benificiary_name", beneficiaries[i + 2], "benificiary_mobile", mobile,
                    "benificiary_account_no", beneficiaries[i], "benificiary_ifsc", ifsc(u, beneficiaries[i + 1]));
            post(u, "beneficiary_register_validate", "remitter_id", id,
                    "beneficiary_id", b.getAsJsonObject("data").getAsJsonObject("beneficiary").get("id").getAsString(),
                    "otp", state().lastOtp(mobile));
        }
        return mobile;
    }

    /** The bank's IFSC, as the server's IFSC lookup gives it. */
    static String ifsc(State.User u, String bankid) {
        return post(u, "getifsc", "bank_code", bankid).get("masterIfscCode").getAsString();
    }

    /** Posts form fields to one of the server's iPay endpoints as u; returns the JSON answer. */
    static JsonObject post(State.User u, String endpoint, String... fields) {
        try {
            StringBuilder body = new StringBuilder("format=json&apiToken=" + state().newToken(u.username));
            for (int i = 0; i < fields.length; i += 2) {
                body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.server().baseUrl() + "/ws/ipaydmrv2/" + endpoint)
                    .openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!o.get("statuscode").getAsString().matches("TXN|OTP")) {
                    throw new AssertionError(endpoint + " refused: " + o);
                }
                return o;
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs u in as the app does, then fetches the settings as the login screen does. */
    static AppSession login(State.User u) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The screens bind the location service; the bound one is the app's own.
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                service.onBind(new Intent(app, LocationUpdatesService.class)));
        AppSession session = Sessions.login(u.username, PASSWORD);
        Map<String, String> params = new HashMap<>();
        params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
        String[] code = new String[1];
        SessionRequest.getInstance(RuntimeEnvironment.getApplication())
                .sendRequest((c, m) -> code[0] = c, ApiConfig.settingsUrl, params);
        Ui.waitFor("the settings", () -> code[0] != null);
        return session;
    }

    /** Opens the home screen and taps its money transfer tile, then the iPay service in its dialog. */
    static MoneyIPayActivity openMoneyTransfer() {
        return openMoneyTransfer(MoneyIPayActivity.class);
    }

    /** As above; type is the screen the tile is expected to open (the outlet KYC while it is pending). */
    static <T extends Activity> T openMoneyTransfer(Class<T> type) {
        MainGateActivity home = Robolectric.buildActivity(MainGateActivity.class).setup().get();
        Ui.waitFor("the home screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.rootLayout) != null);
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        GridView tiles = fragment.rootView.findViewById(R.id.gridviewtab_rech);
        Ui.waitFor("the tiles", () -> tiles.getAdapter() != null);
        int position = -1;
        for (int i = 0; i < fragment.getMenuTabs().size(); i++) {
            if (((MenuTabBean) fragment.getMenuTabs().get(i)).getId() == 904) {
                position = i;
            }
        }
        tiles.performItemClick(tiles.getAdapter().getView(position, null, tiles), position, position);
        Ui.waitFor("the money transfer services", () -> dialog() != null && dialog().findViewById(R.id.gridview) != null);
        GridView services = dialog().findViewById(R.id.gridview);
        services.performItemClick(services.getAdapter().getView(0, null, services), 0, 0);
        return next(home, type);
    }

    /** Looks the remitter up on the money transfer screen; a known one opens the remitter's tabs. */
    static IPayTabsActivity lookUp(MoneyIPayActivity money, String mobile) {
        ((EditText) money.findViewById(R.id.customer_no)).setText(mobile);
        money.findViewById(R.id.validate).performClick();
        return next(money, IPayTabsActivity.class);
    }

    /** Shows the tab at index (0 beneficiaries, 1 transactions, 2 add) and returns its page's view. */
    static View page(IPayTabsActivity tabs, int index, Class<? extends Fragment> type) {
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(index);
        Fragment[] found = new Fragment[1];
        Ui.waitFor(type.getSimpleName() + " to show", () -> {
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && f.isResumed()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0].getView();
    }

    /** The list on the tab at index, once the tab shows one (it shows an empty page before its data). */
    static RecyclerView list(IPayTabsActivity tabs, int index, Class<? extends Fragment> type) {
        RecyclerView[] found = new RecyclerView[1];
        Ui.waitFor(type.getSimpleName() + "'s list", () -> {
            found[0] = page(tabs, index, type).findViewById(R.id.activity_listview);
            return found[0] != null && found[0].getAdapter() != null;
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

    /** Types text into the EditText of the view with this id. */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The screen that from started next, once it has started one. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Ui.waitFor(type.getSimpleName() + " to start", () -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                // A permission request, not a screen of the app.
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return started != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The dialog shown last, while it is showing; else null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Every text of the dialog shown last, joined by newlines ("" when none shows). */
    static String dialogText() {
        Dialog d = dialog();
        StringBuilder sb = new StringBuilder();
        if (d != null) {
            collect(d.getWindow().getDecorView(), sb, null);
        }
        return sb.toString();
    }

    /** Waits for a dialog that shows text, then presses its button that reads label. */
    static void answer(String text, String label) {
        Ui.waitFor("a dialog saying " + text, () -> dialogText().contains(text));
        press(label);
    }

    /** Presses the button of the showing dialog that reads label. */
    static void press(String label) {
        press(dialog(), label);
    }

    /** Presses the button of dialog d that reads label. */
    static void press(Dialog d, String label) {
        assertNotNull("no dialog shows", d);
        Button[] found = new Button[1];
        collect(d.getWindow().getDecorView(), new StringBuilder(), b -> {
            if (b.getText().toString().equals(label)) {
                found[0] = b;
            }
        });
        if (found[0] == null) {
            throw new AssertionError("no button " + label + " in: " + texts(d.getWindow().getDecorView()));
        }
        found[0].performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Every visible text under root, joined by newlines. */
    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb, null);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb, java.util.function.Consumer<Button> buttons) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
            if (v instanceof Button && buttons != null) {
                buttons.accept((Button) v);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb, buttons);
            }
        }
    }
}
