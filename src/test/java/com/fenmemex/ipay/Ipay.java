package com.fenmemex.ipay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenmemex.R;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.fragment.HomeFragment;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.ipaydmr.activity.IPayTabsActivity;
import com.fenmemex.ipaydmr.activity.MoneyIPayActivity;
import com.fenmemex.model.MenuTabBean;
import com.fenmemex.service.LocationUpdatesService;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.Activities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.State;

/** This part's own users and remitters on the server stand-in, and its way into the screens. */
final class Ipay {
    static final String PASSWORD = "Ip@12345";
    /**
     * Shared by every call in the test run, so two users or mobiles made in the same instant still
     * differ.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    private Ipay() {
    }

    /** A new retailer with this main balance. */
    static State.User user(double balance) {
        int n = NEXT.incrementAndGet();
        State.User u = new State.User();
        // Counter plus the last five digits of nanoTime: call 3 at a nanoTime ending 12345 gives
        // "ipay3r12345".
        u.username = "ipay" + n + "r" + System.nanoTime() % 100000;
        // "96" plus eight zero-padded digits of the microsecond clock, so always 10 digits:
        // 1234567 µs gives "9601234567".
        u.mobile = String.format("96%08d", System.nanoTime() / 1000 % 100_000_000L);
        u.name = "Isha Pandey";
        u.outletname = "Isha Money Point";
        u.role = "Vendor";
        u.parent = "dealer1";
        u.password = PASSWORD;
        u.mpin = "135790";
        u.kycstatus = "APPROVED";
        u.balance = balance;
        return TestUsers.state().addUser(u);
    }

    /** A 10-digit mobile number no remitter has yet. */
    static String newMobile() {
        // The "95" prefix keeps these apart from retailer mobiles, which start "96". Adding the
        // counter before the modulo keeps two calls in the same microsecond apart and the result
        // at eight digits.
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
        // lastOtp is read only after the remitter post, which has the server send the OTP; reading
        // it earlier would get none or a stale one.
        post(u, "remitter_validate", "mobile", mobile, "remitter_id", id, "otp", TestUsers.state().lastOtp(mobile));
        // Arguments come in threes (account, bank id, name); a count that is not a multiple of 3
        // overruns the array, and none gives a remitter with no beneficiaries.
        for (int i = 0; i < beneficiaries.length; i += 3) {
            // The beneficiary takes the remitter's mobile, and its IFSC is fetched from the server
            // so it matches the bank id.
            JsonObject b = post(u, "beneficiary_register", "mobile", mobile, "bankid", beneficiaries[i + 1],
                    "benificiary_name", beneficiaries[i + 2], "benificiary_mobile", mobile,
                    "benificiary_account_no", beneficiaries[i], "benificiary_ifsc", ifsc(u, beneficiaries[i + 1]));
            // Each beneficiary is validated before the next is registered, since only the latest
            // OTP for the mobile can be read back.
            post(u, "beneficiary_register_validate", "remitter_id", id,
                    "beneficiary_id", b.getAsJsonObject("data").getAsJsonObject("beneficiary").get("id").getAsString(),
                    "otp", TestUsers.state().lastOtp(mobile));
        }
        return mobile;
    }

    /** The bank's IFSC, as the server's IFSC lookup gives it. */
    static String ifsc(State.User u, String bankid) {
        return post(u, "getifsc", "bank_code", bankid).get("masterIfscCode").getAsString();
    }

    /** Posts form fields to one of the server's iPay endpoints as u; returns the JSON answer. */
    static JsonObject post(State.User u, String endpoint, String... fields) {
        JsonObject o = TestUsers.post(u, "/ws/ipaydmrv2/" + endpoint, fields).getAsJsonObject();
        // The whole status code must be TXN or OTP; steps that send an OTP answer OTP. Anything
        // else fails the test with the server's answer.
        if (!o.get("statuscode").getAsString().matches("TXN|OTP")) {
            throw new AssertionError(endpoint + " refused: " + o);
        }
        return o;
    }

    /** Logs u in as the app does, then fetches the settings as the login screen does. */
    static AppSession login(State.User u) {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted before any screen asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The screens bind the location service; the bound one is the app's own.
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        // Binding the service hands the screens this real instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                service.onBind(new Intent(app, LocationUpdatesService.class)));
        return Sessions.loginWithSettings(u.username, PASSWORD);
    }

    /** Opens the home screen and taps its money transfer tile, then the iPay service in its dialog. */
    static MoneyIPayActivity openMoneyTransfer() {
        return openMoneyTransfer(MoneyIPayActivity.class);
    }

    /** As above; type is the screen the tile is expected to open (the outlet KYC while it is pending). */
    static <T extends Activity> T openMoneyTransfer(Class<T> type) {
        MainGateActivity home = Robolectric.buildActivity(MainGateActivity.class).setup().get();
        // The home fragment is added after setup, so it is polled for.
        Ui.waitFor("the home screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.rootLayout) != null);
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        GridView tiles = fragment.rootView.findViewById(R.id.gridviewtab_rech);
        Ui.waitFor("the tiles", () -> tiles.getAdapter() != null);
        // The last tile with id 904 wins; with none, position stays -1 and getView fails.
        int position = -1;
        for (int i = 0; i < fragment.getMenuTabs().size(); i++) {
            if (((MenuTabBean) fragment.getMenuTabs().get(i)).getId() == 904) {
                position = i;
            }
        }
        tiles.performItemClick(tiles.getAdapter().getView(position, null, tiles), position, position);
        Ui.waitFor("the money transfer services", () -> Dialogs.dialog() != null && Dialogs.dialog().findViewById(R.id.gridview) != null);
        GridView services = Dialogs.dialog().findViewById(R.id.gridview);
        // The first service in the dialog is the one tapped.
        services.performItemClick(services.getAdapter().getView(0, null, services), 0, 0);
        return Activities.next(home, type);
    }

    /** Looks the remitter up on the money transfer screen; a known one opens the remitter's tabs. */
    static IPayTabsActivity lookUp(MoneyIPayActivity money, String mobile) {
        ((EditText) money.findViewById(R.id.customer_no)).setText(mobile);
        money.findViewById(R.id.validate).performClick();
        return Activities.next(money, IPayTabsActivity.class);
    }

    /** Shows the tab at index (0 beneficiaries, 1 transactions, 2 add) and returns its page's view. */
    static View page(IPayTabsActivity tabs, int index, Class<? extends Fragment> type) {
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(index);
        // A one-slot array, because the lambda can only capture effectively final locals.
        Fragment[] found = new Fragment[1];
        Ui.waitFor(type.getSimpleName() + " to show", () -> {
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                // Other instances of the type may sit in the manager; only one with a view that is
                // resumed counts, and the last such wins.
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
            // page is called again on each poll, which selects the tab again; the list appears
            // only once the data has loaded.
            found[0] = page(tabs, index, type).findViewById(R.id.activity_listview);
            return found[0] != null && found[0].getAdapter() != null;
        });
        return found[0];
    }
}
