/*
 * Robolectric tests that drive the dealer's downline screens against the stub server, whose shared
 * State holds users, balances, fund records and passwords. Each test seeds users with Wallets,
 * logs the dealer in, builds an activity, acts on its views, then waits for the State objects or
 * the screen to change before asserting. The waits are needed because the screens reach the server
 * asynchronously. The helper transfer fills and submits the credit/debit form, and lastFund reads
 * the id of the newest wallet fund record for the expected dialog text.
 */
package com.fenmemex.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.R;
import com.fenmemex.activity.BalanceTransferActivity;
import com.fenmemex.activity.CreateAccountActivity;
import com.fenmemex.activity.DownLineUsersActivity;
import com.fenmemex.activity.UsersListActivity;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Views;
import com.fenmemex.testing.FreshApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.State;

/** Downline management by a dealer: create a user, credit and debit a user's wallet, the users list. */
@RunWith(AppTestRunner.class)
public class DownlineTest {

    @Before
    public void freshStart() {
        // Runs before every test so app statics such as a logged-in session left by one test are
        // cleared before the next.
        FreshApp.clearAppStatics();
    }

    @Test
    public void dealerCreatesRetailerWhoCanThenLogIn() {
        State.User dealer = Wallets.user("Dealer", "mdealer1", 10000);
        Wallets.login(dealer);
        CreateAccountActivity screen = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        Spinner role = screen.findViewById(R.id.role);
        // Index 1 is the role the server stores as "Vendor", as the assertion after creation
        // checks.
        role.setSelection(1);
        Spinner packages = screen.findViewById(R.id.packages);
        // The package list loads from the server after setup, so selecting an entry before this
        // wait would act on an empty spinner.
        Ui.waitFor("packages", () -> packages.getCount() > 1);
        packages.setSelection(2);
        // Idling the main looper lets the spinner's selection listeners run before the text fields
        // are filled.
        shadowOf(Looper.getMainLooper()).idle();
        // Swaps the username's first two characters for "96", giving a mobile number no seeded
        // user has yet, which the null lookup below relies on.
        String mobile = "96" + dealer.username.substring(2);
        Views.type(screen, R.id.input_number, mobile);
        Views.type(screen, R.id.input_first, "Kiran Stores");
        Views.type(screen, R.id.input_email, "kiran@example.com");
        Views.type(screen, R.id.input_district, "Pune");
        Views.type(screen, R.id.input_pincode, "411002");
        Views.type(screen, R.id.input_address, "5 Camp Road");
        Views.type(screen, R.id.input_aadhaar, "123412341234");
        // Without a PAN the form asks for one and sends nothing.
        screen.findViewById(R.id.btn_add).performClick();
        TextView panError = screen.findViewById(R.id.errorinputpancard);
        assertEquals(View.VISIBLE, panError.getVisibility());
        assertEquals(screen.getString(R.string.err_msg_pan), panError.getText().toString());
        // The lookup by mobile is null, so the refused submit never reached the server.
        assertNull(TestUsers.state().user(mobile));
        Views.type(screen, R.id.input_pancard, "ABCPK1234F");
        screen.findViewById(R.id.btn_add).performClick();

        // The success dialog quotes the mobile number, because that number is the new user's
        // login.
        Dialogs.dialogShowing("User created successfully. Login details have been sent to " + mobile + ".");
        State.User created = TestUsers.state().user(mobile);
        assertEquals("Vendor", created.role);
        assertEquals(dealer.username, created.parent);
        // The new retailer signs in with the password the server sent by SMS.
        assertEquals(created.username, Wallets.login(created).getUsername());
    }

    @Test
    public void creditThenDebitMovesMoneyBetweenDealerAndRetailer() {
        State.User dealer = Wallets.user("Dealer", "mdealer1", 10000);
        State.User shop = Wallets.user("Vendor", dealer.username, 500);
        Wallets.login(dealer);
        BalanceTransferActivity screen = Robolectric.buildActivity(BalanceTransferActivity.class,
                new Intent().putExtra(ApiConfig.usernameKey, shop.username)).setup().get();
        Spinner modes = screen.findViewById(R.id.select_paymentmode);
        Ui.waitFor("payment modes", () -> modes.getCount() > 1);

        // The username is passed as null here because the activity was opened with the retailer's
        // username in its intent. The credit moves 500 + 2000 = 2500 into the retailer and takes
        // 10000 - 2000 = 8000 from the dealer.
        transfer(screen, modes, null, "2000");
        // Polls the shared State user until the asynchronous request has applied the credit.
        Ui.waitFor("the credit recorded", () -> shop.balance == 2500.0);
        Dialogs.dialogShowing("Rs. 2000.00 credited to " + shop.name + " (" + shop.username + "). Txn id " + lastFund() + ".");
        assertEquals(2500.0, shop.balance, 0.001);
        assertEquals(8000.0, dealer.balance, 0.001);
        TextView mine = screen.findViewById(R.id.bal_current);
        Ui.waitFor("dealer balance shown", () -> mine.getText().toString().endsWith("8000.00"));

        // A debit past the retailer's balance is refused and moves nothing.
        ((RadioButton) screen.findViewById(R.id.debit)).performClick();
        // A debit of 3000 exceeds the retailer's 2500, so it must be refused and neither balance
        // may change.
        transfer(screen, modes, shop.username, "3000");
        Dialogs.dialogShowing("Insufficient balance in " + shop.name + "'s wallet. The balance is Rs. 2500.00.");
        // A debit of 700 leaves the retailer 2500 - 700 = 1800 and returns it to the dealer: 8000
        // + 700 = 8700.
        transfer(screen, modes, shop.username, "700");
        Ui.waitFor("the debit recorded", () -> shop.balance == 1800.0);
        Dialogs.dialogShowing("Rs. 700.00 debited from " + shop.name + " (" + shop.username + "). Txn id " + lastFund() + ".");
        assertEquals(1800.0, shop.balance, 0.001);
        assertEquals(8700.0, dealer.balance, 0.001);
        Ui.waitFor("dealer balance shown", () -> mine.getText().toString().endsWith("8700.00"));
    }

    @Test
    public void usersListResetsPasswordAndUnlocks() {
        State.User dealer = Wallets.user("Dealer", "mdealer1", 10000);
        State.User shop = Wallets.user("Vendor", dealer.username, 500);
        // A locked retailer is what makes the row's unlock control visible.
        shop.locked = true;
        Wallets.login(dealer);
        UsersListActivity screen = Robolectric.buildActivity(UsersListActivity.class,
                new Intent().putExtra(ApiConfig.roleKey, "Vendor")).setup().get();
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        Ui.waitFor("the retailer listed", () -> Wallets.row(list, "User ID : " + shop.username) != null);

        View unlock = list.findViewById(R.id.list_unlock);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        // Both unlock and password reset ask for confirmation; tapping the positive button sends
        // the request.
        Dialogs.tap(screen.getString(R.string.positive));
        Dialogs.dialogShowing(shop.username + " unlocked successfully.");
        assertFalse(shop.locked);

        list.findViewById(R.id.list_forgot).performClick();
        Dialogs.tap(screen.getString(R.string.positive));
        // The reset replaces the seeded Wallets.PASSWORD in State, so waiting for a different
        // value shows the server handled it.
        Ui.waitFor("new password", () -> !shop.password.equals(Wallets.PASSWORD));
        // The message masks all but the digits from index 6 on; a 10-digit mobile shows its last
        // four digits.
        assertNotNull(Dialogs.dialogShowing("New password has been sent to your registered mobile number XXXXXX"
                + shop.mobile.substring(6) + "."));
        assertNotEquals(Wallets.PASSWORD, shop.password);
    }

    @Test
    public void downlineTransactionsShowTheRetailersRecharges() {
        // retailer1's upline, whose downline holds its seeded AePS cash withdrawal.
        State.User dealer = TestUsers.state().user("dealer1");
        State.User shop = Wallets.user("Vendor", dealer.username, 1000);
        // This retailer sits under another dealer, so its recharge must not appear in this
        // dealer's downline list.
        State.User other = Wallets.user("Vendor", "dealer2", 1000);
        Wallets.post(shop, "recharge", "mn", "9812345631", "op", "VI", "amt", "155", "custmn", "", "reqid", "");
        Wallets.post(other, "recharge", "mn", "9812345632", "op", "VI", "amt", "155", "custmn", "", "reqid", "");
        Wallets.login(dealer);

        DownLineUsersActivity screen = Robolectric.buildActivity(DownLineUsersActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        Ui.waitFor("the retailer's recharge", () -> Wallets.row(list, "9812345631") != null);
        assertNotNull(Dialogs.find(Wallets.row(list, "9812345631"), shop.name));
        assertNull(Wallets.row(list, "9812345632"));
        // Charged is what the row took from the wallet: the recharge its amount, the withdrawal nothing.
        assertEquals(ApiConfig.rupeeSymbolPrefix + "155.0",
                ((TextView) Wallets.row(list, "9812345631").findViewById(R.id.list_charged)).getText().toString());
        // The seeded withdrawal row is found by its masked number and may arrive after the
        // recharges.
        Ui.waitFor("retailer1's AePS withdrawal", () -> Wallets.row(list, "XXXXXXXX4821") != null);
        assertEquals(ApiConfig.rupeeSymbolPrefix + "0.0",
                ((TextView) Wallets.row(list, "XXXXXXXX4821").findViewById(R.id.list_charged)).getText().toString());
    }

    /**
     * Fills the form only as far as each call needs: the username when given, then payment mode
     * index 1 and the amount. The looper is idled after the mode selection so its listener runs
     * before the amount is typed, then the form is submitted.
     */
    private static void transfer(BalanceTransferActivity screen, Spinner modes, String username, String amount) {
        if (username != null) {
            Views.type(screen, R.id.input_username, username);
        }
        modes.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Views.type(screen, R.id.input_amount, amount);
        Views.type(screen, R.id.input_info, "Cash at counter");
        screen.findViewById(R.id.btn_credit_debit).performClick();
    }

    private static String lastFund() {
        // Reads the server's fund list, creating it empty if absent. The id of the last appended
        // record is the newest transaction, and "" is returned when there are none.
        java.util.List<?> funds = TestUsers.state().part("wallet.funds", java.util.ArrayList::new);
        return funds.isEmpty() ? "" : ((stubserver.routes.WalletReportRoutes.Fund) funds.get(funds.size() - 1)).id;
    }
}
