package com.fenmemex.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.R;
import com.fenmemex.activity.AllReportsActivity;
import com.fenmemex.activity.CommListViewActivity;
import com.fenmemex.activity.FundRecActivity;
import com.fenmemex.activity.FundTransferActivity;
import com.fenmemex.activity.GetDmtHistActivity;
import com.fenmemex.activity.LoginDeviceHistoryActivity;
import com.fenmemex.activity.RechReportsActivity;
import com.fenmemex.activity.ReportBalActivity;
import com.fenmemex.activity.TransactionNumberActivity;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.micro.AepsMatmReportActivity;
import com.fenmemex.model.MenuTabBean;
import com.fenmemex.payment.HistoryActivity;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.FreshApp;
import com.fenmemex.testing.Sessions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stubserver.State;

/**
 * The reports over what the server recorded: transactions, search, fund statements, AEPS and mATM,
 * commission, logins.
 */
@RunWith(AppTestRunner.class)
public class ReportsTest {

    /**
     * The class does not extend FreshApp, so it clears ApiConfig's statics itself.
     */
    @Before
    public void freshStart() {
        FreshApp.clearAppStatics();
    }

    @Test
    public void reportsHubOpensTodaysSummaryOfTheWallet() {
        State.User dealer = Wallets.user("Dealer", "mdealer1", 10000);
        State.User shop = Wallets.user("Vendor", dealer.username, 100);
        // The dealer starts at 10000 and moves 1500 to the vendor, then recharges 239 for itself.
        Wallets.post(dealer, "addbalance", "uid", shop.username, "amt", "1500", "paymentmodeid", "1",
                "paymentinfo", "Cash", "type", "main");
        Wallets.post(dealer, "recharge", "mn", "9812345621", "op", "RJ", "amt", "239", "custmn", "", "reqid", "");
        // Two iPay transfers with their charge of Rs 10: the second fails at the bank and stays debited.
        transfer(dealer, "30001234567", "200");
        transfer(dealer, "0123456789012", "300");
        // The login also fetches the settings, because the DMT tile checked below is added from
        // the settings' flags.
        Sessions.loginWithSettings(dealer.username, dealer.password);

        AllReportsActivity hub = Robolectric.buildActivity(AllReportsActivity.class).setup().get();
        GridView tiles = hub.findViewById(R.id.gridview_list);
        // Idles so the grid lays out its tiles before getChildAt is used for the clicks.
        shadowOf(Looper.getMainLooper()).idle();
        // The last tile, which the settings' DMT flags add, opens the DMT history.
        int last = tiles.getAdapter().getCount() - 1;
        tiles.performItemClick(tiles.getChildAt(last), last, 0);
        // getNextStartedActivity consumes the intent it returns, so the next call sees only the
        // intent from the tile clicked after this one.
        assertEquals(GetDmtHistActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(ReportBalActivity.class.getName(), opened.getComponent().getClassName());

        // The hub's intent is passed on so ReportBalActivity gets the extras the tile click set.
        ReportBalActivity today = Robolectric.buildActivity(ReportBalActivity.class, opened).setup().get();
        TextView closing = today.findViewById(R.id.main_closingbalance);
        // Worked total: the debits are 239 + 200 + 300 = 739 and the charges are 2 × 10 = 20, so
        // 10000 − 1500 − 739 − 20 = 7741.00.
        Ui.waitFor("today's summary", () -> closing.getText().toString().equals("7741.00"));
        assertEquals("10000.00", ((TextView) today.findViewById(R.id.main_openingbal)).getText().toString());
        assertEquals("1500.00", ((TextView) today.findViewById(R.id.main_baltransfer)).getText().toString());
        assertEquals("739.00", ((TextView) today.findViewById(R.id.main_totalrecharge)).getText().toString());
        assertEquals("20.00", ((TextView) today.findViewById(R.id.main_surcharge)).getText().toString());
        // The lines add up: opening + credits - debits = closing.
        assertEquals(7741.00, line(today, R.id.main_openingbal) + line(today, R.id.main_addbalance)
                - line(today, R.id.main_baltransfer) - line(today, R.id.main_totalrecharge)
                + line(today, R.id.main_addoldrefund) + line(today, R.id.main_commission)
                - line(today, R.id.main_surcharge), 0.001);

        // The dates picked show in From and To, and the summary of that day (yesterday) precedes
        // today's movements.
        Calendar yesterday = Calendar.getInstance();
        // The From and To dates are both set to one day back, formatted with ApiConfig.dateFormat
        // as the screen shows them.
        yesterday.add(Calendar.DATE, -1);
        String picked = new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(yesterday.getTime());
        pick(today, R.id.date1, yesterday);
        pick(today, R.id.date2, yesterday);
        // shown returns "" for a view with no width, so this checks that the date is both set and
        // visible.
        assertEquals(picked, shown(today, R.id.dt1));
        assertEquals(picked, shown(today, R.id.dt2));
        today.findViewById(R.id.btn_view).performClick();
        // Closing and opening are both 10000.00, so none of today's transfers, recharges or
        // charges count for yesterday.
        Ui.waitFor("yesterday's summary", () -> closing.getText().toString().equals("10000.00"));
        assertEquals("10000.00", ((TextView) today.findViewById(R.id.main_openingbal)).getText().toString());
    }

    @Test
    public void transactionReportListsBothRechargesAndTakesOneComplaint() {
        State.User shop = Wallets.user("Vendor", "dealer1", 2000);
        recharge(shop, "9812345601", "149");
        String second = recharge(shop, "9812345602", "299");
        Wallets.login(shop);

        // The "main" type selects the main wallet, which the toolbar title confirms.
        RechReportsActivity report = Robolectric.buildActivity(RechReportsActivity.class,
                new Intent().putExtra(ApiConfig.typeKey, "main")).setup().get();
        assertEquals("Main Wallet Transaction Report", ((Toolbar) report.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = report.findViewById(R.id.activity_listview);
        Ui.waitFor("both recharges listed", () -> Wallets.row(list, "9812345601") != null
                && Wallets.row(list, "9812345602") != null);

        // The invoice opens on the server's invoice page.
        View row = rowOf(list, "9812345602");
        row.findViewById(R.id.pdf).performClick();
        // The invoice button starts an activity whose data is ApiConfig.invoiceUrl, then the
        // transaction id, then ApiConfig.pdfTypeQuery.
        assertEquals(Uri.parse(ApiConfig.invoiceUrl + second + ApiConfig.pdfTypeQuery),
                shadowOf(report).getNextStartedActivity().getData());

        // A complaint can be raised once the recharge is more than five minutes old.
        State.Txn txn = TestUsers.state().txn(second);
        // txn is the server's own record, so moving its time back six minutes changes what later
        // answers report.
        txn.millis -= 6 * 60_000;
        ((Spinner) report.findViewById(R.id.date)).setSelection(2);
        // Position 2 of the date spinner is the last 7 days; choosing it loads the list again,
        // this time with the aged transaction.
        Ui.waitFor("report of the last 7 days", () -> Wallets.row(list, "9812345602") != null);
        // The refund request is confirmed, then the reason is typed into the form dialog that
        // follows and submitted.
        rowOf(list, "9812345602").findViewById(R.id.request_refund).performClick();
        Dialogs.tap(report.getString(R.string.positive));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reason)).setText("Balance not received");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        Ui.waitFor("the complaint stored", () -> "Balance not received".equals(txn.extra.get("complaint")));
        // The newest row of "wallet.complaints" holds the id that the confirmation dialog must
        // quote.
        Object complaint = TestUsers.state().table("wallet.complaints").get(TestUsers.state().table("wallet.complaints").size() - 1).get("id");
        Dialogs.dialogShowing("Complaint " + complaint + " registered for transaction " + second + ".");
    }

    @Test
    public void theTransactionReportsSecondPageStaysThroughASearch() {
        State.User shop = Wallets.user("Vendor", "dealer1", 10000);
        // 51 recharges in all. The oldest has number 9812345700, and the loop adds 9812345701 (i =
        // 1, "%02d" → "01") through 9812345750 (i = 50).
        String oldest = recharge(shop, "9812345700", "149");
        for (int i = 1; i <= 50; i++) {
            recharge(shop, "98123457" + String.format("%02d", i), "149");
        }
        Wallets.login(shop);

        RechReportsActivity report = Robolectric.buildActivity(RechReportsActivity.class,
                new Intent().putExtra(ApiConfig.typeKey, "main")).setup().get();
        RecyclerView list = report.findViewById(R.id.activity_listview);
        // The adapter is null until the first answer arrives; the first page holds 50 rows, which
        // leaves the oldest recharge off it.
        Ui.waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);
        // Showing the last row loads the next page, which holds the oldest recharge.
        list.scrollToPosition(49);
        Ui.waitFor("the second page", () -> list.getAdapter().getItemCount() == 51);

        EditText search = report.findViewById(R.id.search_field);
        // Searches by the oldest recharge's closing balance, formatted with State.money; its row
        // must be found even though it came with the second page.
        search.setText(State.money(TestUsers.state().txn(oldest).closing));
        assertNotNull(Wallets.row(list, "9812345700"));
        search.setText("");
        // Clearing the search brings back all 51 rows, so the second page was kept through the
        // search.
        assertEquals(51, list.getAdapter().getItemCount());
    }

    @Test
    public void memberHistoryListsTheMembersRecharge() {
        // A member whose second argument is "admin"; its recharge must appear in HistoryActivity's
        // list.
        State.User member = Wallets.user("Member", "admin", 500);
        recharge(member, "9812345641", "49");
        Wallets.login(member);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.activity_listview);
        Ui.waitFor("the member's recharge", () -> Wallets.row(list, "9812345641") != null);
    }

    @Test
    public void searchByNumberFindsOnlyThatNumbersTransactions() {
        State.User shop = Wallets.user("Vendor", "dealer1", 2000);
        String wanted = recharge(shop, "9812345611", "199");
        recharge(shop, "9812345612", "99");
        Wallets.login(shop);

        TransactionNumberActivity search = Robolectric.buildActivity(TransactionNumberActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_trans)).setText("9812345611");
        search.findViewById(R.id.btn_search).performClick();
        RecyclerView list = search.findViewById(R.id.activity_listview);
        Ui.waitFor("the transaction found", () -> Wallets.row(list, wanted) != null);
        // The wait above guarantees the answer has arrived, so a missing row here means the search
        // filtered out the other number.
        assertNull(Wallets.row(list, "9812345612"));
    }

    @Test
    public void fundTransferAndReceivedStatementsShowTheCredit() {
        State.User dealer = Wallets.user("Dealer", "mdealer1", 10000);
        State.User shop = Wallets.user("Vendor", dealer.username, 100);
        String done = Wallets.post(dealer, "addbalance", "uid", shop.username, "amt", "1500", "paymentmodeid", "4",
                "paymentinfo", "UPI ref 42", "type", "main").getAsJsonObject().get("status").getAsString();
        // The id is cut from the last "FT" in the status text up to, but not including, its final
        // character: a status ending "… FT42." would give "FT42".
        String txnId = done.substring(done.lastIndexOf("FT"), done.length() - 1);

        Wallets.login(dealer);
        FundTransferActivity sent = Robolectric.buildActivity(FundTransferActivity.class,
                new Intent().putExtra(ApiConfig.typeKey, "main")).setup().get();
        RecyclerView sentList = sent.findViewById(R.id.activity_listview);
        Ui.waitFor("the transfer in the statement", () -> Wallets.row(sentList, txnId) != null);
        View row = rowOf(sentList, txnId);
        // The sender's row shows the vendor, the amount as 1500.0 and the dealer's balance after
        // the transfer, 10000 − 1500 = 8500.00.
        assertNotNull(Dialogs.find(row, shop.username));
        assertNotNull(Dialogs.find(row, ApiConfig.rupeeSymbolPrefix + "1500.0"));
        assertNotNull(Dialogs.find(row, ApiConfig.rupeeSymbolPrefix + "8500.00"));

        Wallets.login(shop);
        FundRecActivity received = Robolectric.buildActivity(FundRecActivity.class,
                new Intent().putExtra(ApiConfig.typeKey, "main")).setup().get();
        RecyclerView receivedList = received.findViewById(R.id.activity_listview);
        Ui.waitFor("the credit in the statement", () -> Wallets.row(receivedList, txnId) != null);
        row = rowOf(receivedList, txnId);
        assertNotNull(Dialogs.find(row, dealer.username));
        assertNotNull(Dialogs.find(row, "UPI ref 42"));
        // The vendor's balance after the credit: 100 + 1500 = 1600.00.
        assertNotNull(Dialogs.find(row, ApiConfig.rupeeSymbolPrefix + "1600.00"));
    }

    @Test
    public void theFundReceivedStatementsSecondPageStaysThroughASearch() {
        State.User dealer = Wallets.user("Dealer", "mdealer1", 10000);
        State.User shop = Wallets.user("Vendor", dealer.username, 100);
        String done = Wallets.post(dealer, "addbalance", "uid", shop.username, "amt", "10", "paymentmodeid", "1",
                "paymentinfo", "Cash", "type", "main").getAsJsonObject().get("status").getAsString();
        // The id of the first credit, which comes out on the second page after the 50 credits made
        // below.
        String oldest = done.substring(done.lastIndexOf("FT"), done.length() - 1);
        for (int i = 0; i < 50; i++) {
            Wallets.post(dealer, "addbalance", "uid", shop.username, "amt", "10", "paymentmodeid", "1",
                    "paymentinfo", "Cash", "type", "main");
        }
        Wallets.login(shop);

        FundRecActivity received = Robolectric.buildActivity(FundRecActivity.class,
                new Intent().putExtra(ApiConfig.typeKey, "main")).setup().get();
        RecyclerView list = received.findViewById(R.id.activity_listview);
        Ui.waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);
        // Showing the last row loads the next page, which holds the oldest credit.
        list.scrollToPosition(49);
        Ui.waitFor("the second page", () -> list.getAdapter().getItemCount() == 51);

        EditText search = received.findViewById(R.id.search_field);
        // Searches for the oldest credit's id, which only the second page brought.
        search.setText(oldest);
        assertNotNull(Wallets.row(list, oldest));
        search.setText("");
        assertEquals(51, list.getAdapter().getItemCount());
    }

    @Test
    public void commissionShowsTheRatesByServiceAndSlabs() {
        State.User shop = Wallets.user("Vendor", "dealer1", 100);
        Wallets.login(shop);
        CommListViewActivity screen = Robolectric.buildActivity(CommListViewActivity.class).setup().get();
        ExpandableListView list = screen.findViewById(R.id.expandable_lv_social_list_view);
        Ui.waitFor("service groups", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() > 0);
        // shown scrolls through every position, so groups outside the first screenful are found
        // too.
        assertNotNull(shown(list, "Prepaid"));
        assertNotNull(shown(list, "Electricity"));

        clickGroup(list, "Prepaid");
        Ui.waitFor("operators of the group", () -> shown(list, "Airtel") != null);
        // The rate text begins with a space, exactly as the row shows it.
        assertNotNull(shown(list, " % 2.50"));
        // Clicking Prepaid again toggles it closed before Electricity is opened.
        clickGroup(list, "Prepaid");
        clickGroup(list, "Electricity");
        Ui.waitFor("slab operators", () -> shown(list, "MSEDCL Maharashtra") != null);
        // The operator's text view shares its parent with the row's slab spinner. The spinner's
        // item 1 is the first slab, with two spaces before the rupee sign.
        Spinner slabs = (Spinner) ((View) shown(list, "MSEDCL Maharashtra").getParent()).findViewById(R.id.list_slab);
        assertEquals("1 to 1000 =  \u20B9 2.00", slabs.getItemAtPosition(1));
    }

    @Test
    public void loginHistoryShowsTheLoginsTheServerSaw() throws Exception {
        State.User shop = Wallets.user("Vendor", "dealer1", 100);
        Wallets.login(shop);
        // Two logins, so the server records two rows for this vendor.
        Wallets.login(shop);
        LoginDeviceHistoryActivity screen = Robolectric.buildActivity(LoginDeviceHistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        Ui.waitFor("two logins", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Sessions.login sends the manufacturer and model as the device name, so the row is found
        // by that text.
        View row = Wallets.row(list, android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        // The row shows the IP the logins sent, as the server kept it: an address of this machine.
        String ip = ((TextView) row.findViewById(R.id.ip_address)).getText().toString();
        assertFalse(ip.isEmpty());
        // getByInetAddress finds an interface only for an address of this machine.
        assertNotNull(java.net.NetworkInterface.getByInetAddress(java.net.InetAddress.getByName(ip)));
        java.util.List<stubserver.routes.WalletReportRoutes.Login> logins = TestUsers.state().part("wallet.logins", java.util.ArrayList::new);
        for (stubserver.routes.WalletReportRoutes.Login l : logins) {
            // Every login the server stored for this vendor carries the IP that the row shows.
            if (l.username.equals(shop.username)) assertEquals(ip, l.ip);
        }
    }

    @Test
    public void aepsAndMatmReportsOfTheSeedRetailerListEachItsOwnWithdrawals() {
        // The seed gives retailer1 the AEPS and mATM services and the transactions made at its
        // AEPS device and micro ATM (seed.json "transactions", by RRN), today and on earlier days.
        Sessions.login("retailer1", "Rt@12345");
        AllReportsActivity hub = Robolectric.buildActivity(AllReportsActivity.class).setup().get();

        // Tile id 7 opens the AEPS report and id 8 the mATM report; both are
        // AepsMatmReportActivity.
        AepsMatmReportActivity aeps = report(hub, 7);
        RecyclerView aepsList = aeps.findViewById(R.id.activity_listview);
        Ui.waitFor("today's AEPS withdrawal", () -> Wallets.row(aepsList, "RRN : 409604821197") != null);
        // Its time shows as the other reports show theirs: the day, then the 12-hour time.
        State.Txn seeded = TestUsers.state().txns("retailer1").stream()
                .filter(t -> "409604821197".equals(t.extra.get("rrn"))).findFirst().get();
        assertNotNull(Dialogs.find(Wallets.row(aepsList, "RRN : 409604821197"),
                new SimpleDateFormat("dd-MM-yyyy\nhh:mm aa", Locale.ENGLISH).format(seeded.millis)));
        // The mATM withdrawal must not appear in the AEPS list, and the reverse is checked below.
        assertNull(Wallets.row(aepsList, "RRN : 409606624853"));
        ((Spinner) aeps.findViewById(R.id.date)).setSelection(2);
        // The wider date range brings back an earlier failed withdrawal.
        Ui.waitFor("the AEPS withdrawal that failed two days ago",
                () -> Wallets.row(aepsList, "RRN : 409805096332") != null);
        RecyclerView matmList = report(hub, 8).findViewById(R.id.activity_listview);
        Ui.waitFor("today's mATM withdrawal", () -> Wallets.row(matmList, "RRN : 409606624853") != null);
        assertNull(Wallets.row(matmList, "RRN : 409604821197"));
    }

    /** Taps the report tile with this id and opens the report it starts. */
    private static AepsMatmReportActivity report(AllReportsActivity hub, int id) {
        GridView tiles = hub.findViewById(R.id.gridview_list);
        int position = 0;
        // The loop has no bound of its own: it stops only at an entry whose id matches. Its index
        // is the tile position, because the grid shows buildReportMenu's entries in order.
        while (((MenuTabBean) hub.buildReportMenu().get(position)).getId() != id) {
            position++;
        }
        // Passes no view: only the position decides which report the hub starts.
        tiles.performItemClick(null, position, 0);
        return Robolectric.buildActivity(AepsMatmReportActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    /** An iPay transfer to the seed remitter's beneficiary with this account, made through the server. */
    private static void transfer(State.User as, String account, String amount) {
        String remitter = "9812345670";
        String id = null;
        // Takes the id of the beneficiary whose account matches the seed remitter's details from
        // the server.
        for (JsonElement b : TestUsers.post(as, "/ws/ipaydmrv2/remitter_details", "mobile", remitter)
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("beneficiary")) {
            if (b.getAsJsonObject().get("account").getAsString().equals(account)) {
                id = b.getAsJsonObject().get("id").getAsString();
            }
        }
        // The beneficiary id is sent as JSON in field1, and the transfer mode in field2.
        Wallets.post(as, "rechargeipay", "mn", remitter, "op", "503", "amt", amount, "field1", "{\"id\":\"" + id + "\"}",
                "field2", "IMPS", "reqid", "");
    }

    /** The amount a line of Today's Report shows. */
    private static double line(ReportBalActivity screen, int id) {
        // Parses the line's text as a number; a text that is not numeric throws
        // NumberFormatException.
        return Double.parseDouble(((TextView) screen.findViewById(id)).getText().toString());
    }

    /** The text of a view as the user sees it: none where the row leaves the view no width. */
    private static String shown(ReportBalActivity screen, int id) {
        TextView view = screen.findViewById(id);
        // A view the row gives no width counts as showing nothing.
        return view.getWidth() > 0 ? view.getText().toString() : "";
    }

    /** Taps a date row of Today's Report and picks the day in its date picker. */
    private static void pick(ReportBalActivity screen, int row, Calendar day) {
        screen.findViewById(row).performClick();
        // The newest dialog is the date picker that the row click opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the positive button's date callback runs before the caller reads From and To.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A recharge made through the server, as the recharge screen makes it; returns its transaction id. */
    private static String recharge(State.User as, String number, String amount) {
        Wallets.post(as, "recharge", "mn", number, "op", "AT", "amt", amount, "custmn", "", "reqid", "");
        // Takes the user's first listed transaction as the recharge just made.
        return TestUsers.state().txns(as.username).get(0).id;
    }

    private static View rowOf(RecyclerView list, String text) {
        View row = Wallets.row(list, text);
        // Fails with the text searched for, instead of a NullPointerException later on.
        assertNotNull("no row shows " + text, row);
        return row;
    }

    /** The view of the list that shows this text, scrolled into view; null when none does. */
    private static View shown(ExpandableListView list, String text) {
        for (int p = 0; p < list.getCount(); p++) {
            // Only visible rows exist as children, so each position is scrolled to and laid out
            // before its children are searched.
            list.setSelection(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View found = Dialogs.find(list.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null once no position, scrolled into view, shows the text.
        return null;
    }

    private static void clickGroup(ExpandableListView list, String name) {
        View group = shown(list, name);
        assertNotNull("no group " + name, group);
        // Climbs from the text view to the list's direct child, which getPositionForView and
        // performItemClick take.
        while (group.getParent() != list) {
            group = (View) group.getParent();
        }
        list.performItemClick(group, list.getPositionForView(group), 0);
        // Idles 300 ms of looper time so the work the click posted runs before the list is
        // searched again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }
}
