/*
 * Robolectric tests that sign a user in with Sessions, build MainGateActivity, and drive its home
 * fragment, drawer grid and dialogs the way a user would. Each test then checks the screen the app
 * started and the records the server's State holds. The helpers at the end carry most of the work:
 * homeFragment waits for the fragment in rootLayout, ids turns tile beans into ids, and tap and
 * opened click grid items and read the started screen. dragToAndTap opens the drawer and scrolls
 * it with synthetic touches until a tile shows whole. user, nextScreen and app come from
 * StartAndLoginTest. Every test signs in before it builds the activity.
 */
package com.fenmemex.start;

import static com.fenmemex.start.StartAndLoginTest.app;
import static com.fenmemex.testing.Activities.startedScreen;
import static com.fenmemex.testing.Dialogs.dialogText;
import static com.fenmemex.start.StartAndLoginTest.nextScreen;
import static com.fenmemex.start.StartAndLoginTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fenmemex.R;
import com.fenmemex.activity.LoginPageActivity;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.activity.MoreServiceActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.fragment.HomeFragment;
import com.fenmemex.fragment.HomeFragment2;
import com.fenmemex.model.MenuTabBean;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Ui;
import com.fenmemex.utils.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.State;

/**
 * The home shell (MainGateActivity) and the two home screens against the server stand-in: the
 * balance the server holds, the home and drawer of each role, the screen of every tile, add money,
 * logout and account deletion.
 */
@RunWith(AppTestRunner.class)
public class HomeTest {

    /**
     * The server's shared State; tests change users, credits and tables through it directly and
     * read tokens and rows back from it, apart from the app.
     */
    private final State state = AppTestRunner.server().state();

    @Test
    public void homeShowsTheBalanceTheServerHolds() {
        // A fresh Dealer at 1500. After the credit of 250.75 the server holds 1750.75, which the
        // screen must show as "₹ 1750.75" and the session must store as the bare "1750.75".
        State.User u = user("Dealer", 1500);
        Sessions.login(u.username, u.password);
        // The credit comes after the login, so 1750.75 can only reach the screen through a fetch
        // made after signing in.
        state.credit(u.username, 250.75);
        // Resets the static banner list so the wait below counts only banners this activity loads,
        // not ones an earlier test left behind.
        AppData.bannerList = new ArrayList<>();

        MainGateActivity home = Robolectric.buildActivity(MainGateActivity.class).setup().get();
        TextView balance = home.findViewById(R.id.main_bal);
        Ui.waitFor("the server's balance", () -> balance.getText().toString().equals("₹ 1750.75"));
        assertEquals("1750.75", new AppSession(home).getMainBalance());
        // The first slider's banners, as the server lists them.
        Ui.waitFor("the banners", () -> AppData.bannerList.size() == 2);
        assertTrue(AppData.bannerList.get(0).getBannerurl().endsWith("/images/banners/recharge.png"));
        // The slider's first child holds the pages; its first child is the first banner's page,
        // and Ui.picture is polled on it until it holds a loaded picture.
        ViewGroup pages = (ViewGroup) ((HomeFragment) homeFragment(home)).bannerSlider1.getChildAt(0);
        Ui.waitFor("the first banner's picture", () -> Ui.picture(pages.getChildAt(0)));
    }

    @Test
    public void dealerAndMemberSeeTheirOwnHome() {
        // The seeded dealer gets HomeFragment and drawer tiles 100 and 6, which open
        // CreateAccountActivity and BankAccountDetailsActivity in the table of the tile test.
        Sessions.login("dealer1", "Dl@12345");
        MainGateActivity home = Robolectric.buildActivity(MainGateActivity.class).setup().get();
        assertTrue(homeFragment(home) instanceof HomeFragment);
        List<Integer> drawer = ids(home.getMenuItems());
        assertTrue(drawer.contains(100));
        assertTrue(drawer.contains(6));

        // Signing in again replaces the session, so the next activity built shows the member's
        // home. That is HomeFragment2, with drawer tile 19 but neither 100 nor 6, and recharge
        // tiles that include 111.
        Sessions.login("member1", "Mb@12345");
        home = Robolectric.buildActivity(MainGateActivity.class).setup().get();
        assertTrue(homeFragment(home) instanceof HomeFragment2);
        drawer = ids(home.getMenuItems());
        assertTrue(drawer.contains(19));
        assertTrue(!drawer.contains(100) && !drawer.contains(6));
        assertTrue(ids(((HomeFragment2) homeFragment(home)).getRechargeMenuItems()).contains(111));
    }

    /**
     * The fixed 360 by 640 dp xhdpi screen gives the drawer grid a known size for the touch-driven
     * scrolling in dragToAndTap.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void logoutEndsTheSessionAndReturnsToLogin() {
        // Two logins of the same user give two server tokens; the home runs on the second, token,
        // while other stays live.
        State.User u = user("Vendor", 10);
        String other = Sessions.login(u.username, u.password).getApiToken();
        String token = Sessions.login(u.username, u.password).getApiToken();
        MainGateActivity home = Robolectric.buildActivity(MainGateActivity.class).setup().get();

        // Tile 19 ends only this session: the app's token becomes empty and the server forgets
        // token, but other still maps to the user.
        dragToAndTap(home, 19);
        assertEquals(LoginPageActivity.class, nextScreen());
        assertEquals("", new AppSession(home).getApiToken());
        assertNull(state.userByToken(token));
        assertEquals(u, state.userByToken(other));

        String third = Sessions.login(u.username, u.password).getApiToken();
        home = Robolectric.buildActivity(MainGateActivity.class).setup().get();
        // Tile 20 ends every session of the user: afterwards both other and the new third token
        // are unknown to the server.
        dragToAndTap(home, 20);
        assertEquals(LoginPageActivity.class, nextScreen());
        assertNull(state.userByToken(other));
        assertNull(state.userByToken(third));
    }

    @Test
    public void everyTileOpensTheScreenTheCodeNames() {
        // A seeded user whose home is HomeFragment, as the cast below requires.
        Sessions.login("sdealer1", "Sd@12345");
        MainGateActivity home = Robolectric.buildActivity(MainGateActivity.class).setup().get();
        HomeFragment fragment = (HomeFragment) homeFragment(home);

        Map<Integer, String> homeScreens = new HashMap<>();
        // Six recharge ids share the operator picker; with 101, 905 and 9999 the map holds nine
        // ids.
        for (int id : new int[]{117, 102, 110, 106, 107, 108}) {
            homeScreens.put(id, "OperatorsSelectActivity");
        }
        homeScreens.put(101, "MobileRechActivity");
        homeScreens.put(905, "GetDmtHistActivity");
        homeScreens.put(9999, "MoreServiceActivity");
        // opened returns how many tiles it tapped, so 9 means all nine mapped ids appear in the
        // home's tile list.
        assertEquals(9, opened(fragment.rootView.findViewById(R.id.gridviewtab_rech), ids(fragment.getMenuTabs()), homeScreens));

        // The social tiles: WhatsApp to the number of the settings, and a call back the server keeps.
        GridView social = fragment.rootView.findViewById(R.id.gridviewtab_soical);
        // Tile 801 starts a view intent, possibly after other started screens; the loop below
        // takes started intents until the first with ACTION_VIEW.
        tap(social, ids(fragment.getSocialTabs()), 801);
        Intent whatsapp;
        do {
            whatsapp = shadowOf(app()).getNextStartedActivity();
        } while (whatsapp != null && !Intent.ACTION_VIEW.equals(whatsapp.getAction()));
        // The WhatsApp link carries the phone number from the settings and an empty text.
        assertEquals("https://api.whatsapp.com/send?phone=919000000000&text=", whatsapp.getDataString());
        // The number of callme rows before the tap, so the check below proves tile 803 added
        // exactly one row on the server.
        int calls = state.table("callme").size();
        tap(social, ids(fragment.getSocialTabs()), 803);
        Ui.waitFor("the call back", () -> dialogText().contains("will call you"));
        assertEquals(calls + 1, state.table("callme").size());

        Map<Integer, String> drawerScreens = new HashMap<>();
        // Each entry is "id screen", split on the space below. Several ids share a screen: 103 to
        // 105 open UsersListActivity, and 13, 14, 15 and 18 open AppPolicyActivity. Ids with no
        // entry, among them 19, 20 and 23, are never tapped here.
        String[] screens = {"100 CreateAccountActivity", "101 BalanceTransferActivity", "103 UsersListActivity",
                "104 UsersListActivity", "105 UsersListActivity", "106 UserPaymentRequestActivity",
                "107 DownLineUsersActivity", "1 TransactionNumberActivity", "2 AllReportsActivity",
                "3 CommListViewActivity", "5 PaymentReqActivity", "6 BankAccountDetailsActivity", "7 HelplineActivity",
                "8 UpdatePasswordActivity", "10 LoginDeviceHistoryActivity", "11 AboutCompanyActivity",
                "12 ContactDetailsActivity", "13 AppPolicyActivity", "14 AppPolicyActivity", "15 AppPolicyActivity",
                "16 ReferActivity", "18 AppPolicyActivity", "17 AppSettingActivity"};
        for (String screen : screens) {
            drawerScreens.put(Integer.valueOf(screen.split(" ")[0]), screen.split(" ")[1]);
        }
        // These taps go through performItemClick, not touches, so the drawer need not be open; a
        // count of 23 means every listed id is in the drawer.
        assertEquals(screens.length, opened(home.findViewById(R.id.gridviewmenu), ids(home.getMenuItems()), drawerScreens));

        // opened uses each id's index in the list it gets as the adapter position, so it is given
        // the list from buildMenuTabs in the grid's order.
        MoreServiceActivity more = Robolectric.buildActivity(MoreServiceActivity.class).setup().get();
        Map<Integer, String> moreScreens = new HashMap<>();
        for (Integer id : ids(more.buildMenuTabs())) {
            // Id 101 opens mobile recharge and every other id the operator picker; 107 is removed
            // below, so it is neither tapped nor counted.
            moreScreens.put(id, id == 101 ? "MobileRechActivity" : "OperatorsSelectActivity");
        }
        moreScreens.remove(107);
        assertEquals(moreScreens.size(), opened(more.findViewById(R.id.gridviewtab_more), ids(more.buildMenuTabs()), moreScreens));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deleteAccountRemovesTheUserAfterConfirming() {
        // A fresh Member with nothing in the wallet. Tile 23 asks for confirmation, and OK removes
        // the user on the server and returns to login.
        State.User u = user("Member", 0);
        Sessions.login(u.username, u.password);
        MainGateActivity home = Robolectric.buildActivity(MainGateActivity.class).setup().get();

        dragToAndTap(home, 23);
        Ui.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // button searches the dialog's decor view depth-first and ignores case, so a button
        // labelled "Ok" also matches.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        assertEquals(LoginPageActivity.class, nextScreen());
        assertNull(state.user(u.username));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aSidewaysSwipeOnTheTilesClosesTheDrawerAndOpensNothing() {
        State.User u = user("Vendor", 10);
        Sessions.login(u.username, u.password);
        MainGateActivity home = Robolectric.buildActivity(MainGateActivity.class).setup().get();
        // The swipe runs leftward along the first row, from just inside the third tile's right
        // edge to the first tile's centre, with y held still.
        GridView grid = openDrawer(home);
        // From the right edge of the first row's third tile to the middle of its first one.
        Rect from = new Rect();
        Rect to = new Rect();
        grid.getChildAt(2).getGlobalVisibleRect(from);
        grid.getChildAt(0).getGlobalVisibleRect(to);
        long down = SystemClock.uptimeMillis();
        touch(home, down, MotionEvent.ACTION_DOWN, from.right - 1, from.centerY());
        for (int step = 1; step <= 10; step++) {
            // Ten moves step x evenly. With right - 1 = 300 and a target centre of 60, the moves
            // go to 276, 252 and on down to 60; multiplying before dividing keeps the integer
            // steps exact.
            touch(home, down, MotionEvent.ACTION_MOVE, from.right - 1 - step * (from.right - 1 - to.centerX()) / 10, from.centerY());
        }
        touch(home, down, MotionEvent.ACTION_UP, to.centerX(), from.centerY());
        // Robolectric draws no frames: the drawer's settle, timed out by now, ends in the next one drawn.
        View decor = home.getWindow().getDecorView();
        // The bitmap only matches the decor's size to give the draw a canvas; its pixels are
        // thrown away. The idle then runs what the frame posted.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        // The swipe must close the drawer and start no screen: it is taken as a drawer gesture,
        // not as a tap on a tile.
        assertTrue(!((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertNull(startedScreen());
    }

    @Test
    public void addMoneyOffersTheGatewayTheServerEnables() {
        Sessions.login("dealer1", "Dl@12345");
        MainGateActivity home = Robolectric.buildActivity(MainGateActivity.class).setup().get();
        HomeFragment fragment = (HomeFragment) homeFragment(home);
        AppSession session = new AppSession(home);

        // The first tap fetches the gateway settings; the dialog lists what the session held then.
        fragment.rootView.findViewById(R.id.add_money).performClick();
        // isQrProvider("payumoneypg") turning true marks that the settings fetched by the first
        // click have reached the session.
        Ui.waitFor("the gateway settings", () -> session.isQrProvider("payumoneypg"));
        // The second click builds the dialog from the settings now held. It must list one option,
        // PayU with its description, and choosing it starts LoadMoneyPActivity.
        fragment.rootView.findViewById(R.id.add_money).performClick();
        GridView options = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        assertEquals(1, options.getAdapter().getCount());
        View tile = options.getAdapter().getView(0, null, options);
        assertEquals("PayU", ((TextView) tile.findViewById(R.id.android_gridview_text)).getText().toString());
        assertEquals("Add money by card, net banking or UPI", ((TextView) tile.findViewById(R.id.android_gridview_des)).getText().toString());
        options.performItemClick(tile, 0, 0);
        assertEquals("LoadMoneyPActivity", nextScreen().getSimpleName());
    }

    @Test
    public void addMoneyOffersUpiWhenOnlyUpiIsEnabled() {
        // The member's home (HomeFragment2) and the dealer's (HomeFragment).
        for (String role : new String[]{"Member", "Dealer"}) {
            // For each role a fresh user gets the gateway flag off and native UPI on in its server
            // profile. After loginWithSettings, one click on add_money already shows the dialog
            // with the single UPI option.
            State.User u = user(role, 100);
            TestUsers.profileFlag(u, "enablepg", false);
            TestUsers.profileFlag(u, "enableupinative", true);
            Sessions.loginWithSettings(u.username, u.password);
            MainGateActivity home = Robolectric.buildActivity(MainGateActivity.class).setup().get();
            // requireView works on the Fragment base type, so the same line serves HomeFragment2
            // for the member and HomeFragment for the dealer.
            homeFragment(home).requireView().findViewById(R.id.add_money).performClick();
            GridView options = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
            // The role is the assertion's message, so a failure tells which home broke.
            assertEquals(role, 1, options.getAdapter().getCount());
            View tile = options.getAdapter().getView(0, null, options);
            assertEquals("Add Money by UPI", ((TextView) tile.findViewById(R.id.android_gridview_text)).getText().toString());
            options.performItemClick(tile, 0, 0);
            assertEquals("UsingUPIActivity", nextScreen().getSimpleName());
        }
    }

    @Test
    public void memberAddMoneyTileShowsTheGatewaysTitle() {
        // A Member whose profile flags are left untouched; the first option of its add-money
        // dialog shows PayU with the same title and description as the dealer's.
        State.User u = user("Member", 100);
        Sessions.loginWithSettings(u.username, u.password);
        MainGateActivity home = Robolectric.buildActivity(MainGateActivity.class).setup().get();
        homeFragment(home).requireView().findViewById(R.id.add_money).performClick();
        GridView options = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        View tile = options.getAdapter().getView(0, null, options);
        assertEquals("PayU", ((TextView) tile.findViewById(R.id.android_gridview_text)).getText().toString());
        assertEquals("Add money by card, net banking or UPI", ((TextView) tile.findViewById(R.id.android_gridview_des)).getText().toString());
    }

    // ---- helpers -------------------------------------------------------------------------------

    static Fragment homeFragment(MainGateActivity home) {
        // Polls until a fragment sits in the rootLayout container, then returns it; callers cast
        // it to the home they expect.
        Ui.waitFor("the home screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.rootLayout) != null);
        return home.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
    }

    /** The ids of a list of tiles, in order. */
    static List<Integer> ids(List<?> tiles) {
        // Each element must be a MenuTabBean, or the cast throws ClassCastException; an empty list
        // gives an empty result.
        List<Integer> ids = new ArrayList<>();
        for (Object tile : tiles) {
            ids.add(((MenuTabBean) tile).getId());
        }
        return ids;
    }

    /** Taps the tile with the given id in a grid that shows the given tiles. */
    static void tap(GridView grid, List<Integer> tiles, int id) {
        // The tile's index in tiles is used as the adapter position, so tiles must be in the
        // adapter's order. The view from getView is built fresh for the click, and the position
        // doubles as the item id.
        Ui.waitFor("the tiles", () -> grid.getAdapter() != null);
        int position = tiles.indexOf(id);
        assertTrue("no tile " + id, position >= 0);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * Opens home's drawer, drags up on its tiles as a finger does, each drag slipping a little
     * sideways first, until the tile with this id shows whole on screen, and taps it there.
     */
    static void dragToAndTap(MainGateActivity home, int id) {
        GridView grid = openDrawer(home);
        // The index in getMenuItems is the tile's adapter position in the drawer grid.
        int position = ids(home.getMenuItems()).indexOf(id);
        assertTrue("no tile " + id, position >= 0);
        Rect shown = new Rect();
        Rect tile = new Rect();
        for (int drags = 0; ; drags++) {
            // Child views are indexed from the first visible position: with 6 first visible and
            // position 8 the tile is child 2; the child is null while the tile is scrolled out of
            // view.
            View view = grid.getChildAt(position - grid.getFirstVisiblePosition());
            // A tile counts as shown only when its visible rect has its full width and height; a
            // clipped tile means another drag.
            if (view != null && view.getGlobalVisibleRect(tile) && tile.width() == view.getWidth() && tile.height() == view.getHeight()) {
                break;
            }
            // Gives up after ten drags without the tile showing whole.
            assertTrue("tile " + id + " not reached by dragging", drags < 10);
            grid.getGlobalVisibleRect(shown);
            long down = SystemClock.uptimeMillis();
            // Drags start a fifth of the grid's height above its bottom. With a height of 500 and
            // a bottom of 900 they start at 800, move in ten steps of 25 px up to 550 and lift
            // there.
            int y = shown.bottom - shown.height() / 5;
            touch(home, down, MotionEvent.ACTION_DOWN, shown.centerX(), y);
            // A finger slips first: 6 px right and 2 px up, more sideways than up, within the slop.
            touch(home, down, MotionEvent.ACTION_MOVE, shown.centerX() + 6, y - 2);
            for (int step = 1; step <= 10; step++) {
                touch(home, down, MotionEvent.ACTION_MOVE, shown.centerX(), y - step * shown.height() / 20);
            }
            touch(home, down, MotionEvent.ACTION_UP, shown.centerX(), y - shown.height() / 2);
        }
        // The tap goes down and up at the tile's centre through the window, so the grid's own
        // touch handling decides the click.
        long down = SystemClock.uptimeMillis();
        touch(home, down, MotionEvent.ACTION_DOWN, tile.centerX(), tile.centerY());
        touch(home, down, MotionEvent.ACTION_UP, tile.centerX(), tile.centerY());
    }

    /** Opens home's drawer once its tiles are there; returns the grid of tiles. */
    static GridView openDrawer(MainGateActivity home) {
        GridView grid = home.findViewById(R.id.gridviewmenu);
        // Opening before the adapter exists would leave the drawer without tiles to scroll or tap.
        Ui.waitFor("the tiles", () -> grid.getAdapter() != null);
        // Not animated: Robolectric draws no frames, so the drawer's slide would never move.
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Runs what the opening posted on the main looper so the drawer's layout is done before
        // callers measure tiles.
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    /** Sends a touch event to the screen's window; idles 100 ms, or a second once the finger lifts. */
    private static void touch(MainGateActivity screen, long down, int action, int x, int y) {
        // Every event of one gesture shares the down time; the event time is the clock now, and
        // idleFor advances that clock, so the moves of a gesture lie 100 ms apart.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        screen.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event is returned to the pool once dispatched and is not used again.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_UP ? 1000 : 100));
    }

    /**
     * Taps each tile of the grid that has an expected screen and checks the screen it starts;
     * returns how many were tapped.
     */
    static int opened(GridView grid, List<Integer> tiles, Map<Integer, String> expected) {
        // Tiles without an expected screen are skipped. Each tapped tile must start a screen, and
        // nextScreen reads that screen before the next tile is tapped.
        int count = 0;
        for (int id : tiles) {
            if (expected.containsKey(id)) {
                tap(grid, tiles, id);
                Ui.waitFor("the screen of tile " + id, () -> startedScreen() != null);
                assertEquals("tile " + id, expected.get(id), nextScreen().getSimpleName());
                count++;
            }
        }
        return count;
    }

    /** The button with the given text in a view tree. */
    static Button button(View root, String text) {
        // The first match in depth-first order wins; the result is null when no button in the tree
        // carries the text.
        if (root instanceof Button && ((Button) root).getText().toString().equalsIgnoreCase(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
