package com.fenmemex.ekoclare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Dialogs;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.State;

/** This part's own users, customers and remitters on the server stand-in, and taps on screens and dialogs. */
final class EkoClare {
    /**
     * Every user made by user() gets this password, and login() always sends it, so a user made
     * with another password cannot log in here.
     */
    static final String PASSWORD = "Ek@12345";
    private static final AtomicInteger NEXT = new AtomicInteger();

    private EkoClare() {
    }

    /** A new retailer with this main balance, whose Eko KYC is done unless said otherwise. */
    static State.User user(double balance, boolean ekoKycDone) {
        State.User u = new State.User();
        // Counter plus five digits of the clock, e.g. eko3r41275, so users from other runs on the
        // same state do not clash.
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
        TestUsers.state().addUser(u);
        // The OTP must be requested before lastOtp can return it for u's mobile.
        if (ekoKycDone) {
            post(u, "/ws/ekokyc/RequestOTP");
            post(u, "/ws/ekokyc/VerifyUser", "otp", TestUsers.state().lastOtp(u.mobile));
        }
        return u;
    }

    /** A 10-digit mobile number no one has yet. */
    static String newMobile() {
        // "93" plus eight digits taken from microseconds plus the counter. For 1234567890123 µs
        // and counter 5 this is 9367890128. The counter keeps two calls in the same microsecond
        // apart.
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
        // Sends PASSWORD, not u.password.
        return Sessions.loginWithSettings(u.username, PASSWORD);
    }

    /** Posts form fields to an endpoint of the server as u (a test's set-up); returns the JSON answer. */
    static JsonObject post(State.User u, String path, String... fields) {
        return TestUsers.post(u, path, fields).getAsJsonObject();
    }

    /**
     * Registers and verifies an Eko customer for u, with recipients given as (recipient_id, name)
     * pairs, as another device of the app would; returns the customer's mobile number.
     */
    static String customer(State.User u, String... recipients) {
        String mobile = newMobile();
        // The otp_ref_id from this answer must go with the Verification call below.
        String ref = post(u, "/ws/ekodmr/CreateCustomer", "cust_id", mobile, "name", "Kiran Rao")
                .getAsJsonObject("data").get("otp_ref_id").getAsString();
        post(u, "/ws/ekodmr/Verification", "cust_id", mobile, "otp_ref_id", ref, "otp", TestUsers.state().lastOtp(mobile));
        // Recipients come in (id, name) pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < recipients.length; i += 2) {
            // Each recipient gets a fresh mobile. The bank is sent empty, so it rests on the id
            // alone.
            post(u, "/ws/ekodmr/AddReceipent", "cust_id", mobile, "recipient_name", recipients[i + 1],
                    "recipient_mobile", newMobile(), "recipient_id", recipients[i], "bank_id", "");
        }
        return mobile;
    }

    /** Shows the tab at index of a tabs screen and returns its page's view once shown. */
    static View page(FragmentActivity tabs, int index, Class<? extends Fragment> type) {
        // A one-slot array, because the lambda cannot assign a local.
        Fragment[] found = new Fragment[1];
        Ui.waitFor(type.getSimpleName() + " to show", () -> {
            ViewPager pager = tabs.findViewById(R.id.viewpager);
            // The tab is switched only once the pager has an adapter; each poll tries again until
            // then.
            if (pager.getAdapter() != null && pager.getCurrentItem() != index) {
                pager.setCurrentItem(index);
            }
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                // Only a resumed fragment with a view counts. If several match, the last one wins.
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
            // Each poll looks the page up again, so it never keeps a list from a page that is no
            // longer shown.
            found[0] = page(tabs, index, type).findViewById(R.id.activity_listview);
            // Needs exactly count rows; more keeps it waiting, like fewer.
            return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getItemCount() == count;
        });
        return found[0];
    }

    /** In the bank list dialog showing now, taps the bank and Done. */
    static void pickBank(String bank) {
        Dialog d = Dialogs.dialog();
        ListView banks = d.findViewById(R.id.banklist);
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            // Every row equal to bank is clicked. With no match nothing is chosen, but Done is
            // still pressed.
            if (banks.getAdapter().getItem(i).equals(bank)) {
                banks.performItemClick(null, i, i);
            }
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
