package com.fenmemex.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenmemex.R;
import com.fenmemex.activity.AboutCompanyActivity;
import com.fenmemex.activity.AppPolicyActivity;
import com.fenmemex.activity.ContactDetailsActivity;
import com.fenmemex.activity.HelplineActivity;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Activities;
import com.fenmemex.testing.FreshApp;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.State;

/** The info pages of the home drawer: help and support with the server's contacts, policies, about and helplines. */
@RunWith(AppTestRunner.class)
public class InfoPagesTest extends FreshApp {

    @Test
    public void eachInfoPageOpensOnItsPage() throws Exception {
        State.User u = Users.add("info", "Info@1234", "APPROVED");
        Sessions.login(u.username, "Info@1234");
        MainGateActivity home = Screens.home();

        // Each number passed to Screens.drawer selects the entry that should open the page
        // asserted next; the numbers must follow the drawer's order.
        AboutCompanyActivity about = Screens.open(AboutCompanyActivity.class, Screens.drawer(home, 11));
        assertEquals(ApiConfig.baseHost + "/about-us", loaded(about.findViewById(R.id.content)));

        assertPolicy(Screens.drawer(home, 13), R.string.title_nav_term, "/terms-conditions");
        assertPolicy(Screens.drawer(home, 14), R.string.title_nav_privacy_policy, "/privacy-policy");
        assertPolicy(Screens.drawer(home, 15), R.string.title_nav_refund_policy, "/refund-policy");
        assertPolicy(Screens.drawer(home, 18), R.string.title_nav_delete_policy, "/deletemyaccount");

        ContactDetailsActivity help = Screens.open(ContactDetailsActivity.class, Screens.drawer(home, 12));
        // The care number comes from the seed data the server answers with, so the check follows
        // that data.
        String careNumber = Seed.read().getJSONObject("settings").getString("customercarenumber");
        TextView care = help.findViewById(R.id.customer_care_no);
        // The contacts arrive after the screen opens, so the test waits until the text matches.
        Ui.waitFor("the server's contacts", () -> care.getText().toString().equals(careNumber));
        help.findViewById(R.id.btn_com).performClick();
        // This button opens the policy screen with the app name as title and the bare base host,
        // an empty path, as URL.
        assertPolicy(Activities.nextIntent(), R.string.app_name, "");

        HelplineActivity helpline = Screens.open(HelplineActivity.class, Screens.drawer(home, 7));
        helpline.findViewById(R.id.dishtv_one).performClick();
        // getNextStartedActivity returns the next intent the screen started and removes it from
        // the queue.
        Intent dial = shadowOf(helpline).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:18602583474"), dial.getData());
    }

    /**
     * Checks both the toolbar title and the URL the page's WebView was given.
     */
    private static void assertPolicy(Intent opened, int title, String path) {
        AppPolicyActivity page = Screens.open(AppPolicyActivity.class, opened);
        assertEquals(page.getString(title), ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(ApiConfig.baseHost + path, loaded(page.findViewById(R.id.content)));
    }

    private static String loaded(WebView view) {
        // Under Robolectric no page is fetched; the shadow only records the last URL passed to
        // loadUrl.
        return shadowOf(view).getLastLoadedUrl();
    }
}
