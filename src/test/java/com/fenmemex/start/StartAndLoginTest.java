/*
 * Robolectric tests of the launch and login screens. Each builds a real activity, types into its
 * fields and clicks, then checks the class of the next started activity, the AppSession kept in
 * preferences, and the server State's users, tokens and OTPs. The helpers at the end are shared
 * with HomeTest: user adds a fresh user with random numbers, loginScreen runs the first step of
 * login and waits for its outcome, and nextScreen turns the next started intent into a class.
 * Seeded users such as dealer1 and retailer3 are also signed in with fixed credentials.
 */
package com.fenmemex.start;

import static com.fenmemex.testing.Activities.nextIntent;
import static com.fenmemex.testing.Activities.startedScreen;
import static com.fenmemex.testing.Dialogs.dialogText;
import static com.fenmemex.testing.Views.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenmemex.R;
import com.fenmemex.activity.LoginPageActivity;
import com.fenmemex.activity.MainGateActivity;
import com.fenmemex.activity.OtpPageActivity;
import com.fenmemex.activity.OtpPageHashActivity;
import com.fenmemex.activity.RegisterPageActivity;
import com.fenmemex.activity.SplashScreenActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/**
 * The start path through the real screens against the server stand-in: the launcher's routing,
 * password login, its refusal, OTP login, the second factor after a password, sign-up by OTP from a
 * referral link and forgot password.
 */
@RunWith(AppTestRunner.class)
public class StartAndLoginTest {

    /**
     * The server's shared State, where tests read tokens and OTPs and change users.
     */
    private final State state = AppTestRunner.server().state();

    @Test
    public void splashOpensLoginWithoutTokenHomeWithOneAndLoginOnceTheServerDropsIt() {
        // With no token stored the splash routes to login; once Sessions.login has stored one, it
        // routes to home.
        assertEquals(LoginPageActivity.class, startFrom(SplashScreenActivity.class));

        State.User u = user("Dealer", 100);
        Sessions.login(u.username, u.password);
        assertEquals(MainGateActivity.class, startFrom(SplashScreenActivity.class));

        // The next launch, after the server dropped the user's sessions: home ends the session.
        state.dropTokens(u.username);
        // The splash's started intent is then used to build the home, which finds its token
        // refused, returns to login and toasts "LOGIN FAILED".
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Robolectric.buildActivity(MainGateActivity.class, nextIntent()).setup();
        assertEquals(LoginPageActivity.class, nextScreen());
        assertEquals("LOGIN FAILED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordLoginStoresTheServersProfileAndOpensHome() {
        State.User u = user("Dealer", 4321.5);
        // loginScreen returns once btn_login is visible, which here means the server chose
        // password login for this id.
        LoginPageActivity login = loginScreen(u.username);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());

        type(login, R.id.input_password, u.password);
        login.findViewById(R.id.btn_login).performClick();

        assertEquals(MainGateActivity.class, nextScreen());
        AppSession session = new AppSession(login);
        assertEquals(u, state.userByToken(session.getApiToken()));
        // The balance of 4321.5 is stored as a string with two decimals, "4321.50".
        assertEquals("4321.50", session.getMainBalance());
        assertEquals("Dealer", session.getUserRole());
    }

    @Test
    public void loginKeepsEachRolesMenuNameApart() throws Exception {
        State.User u = user("Dealer", 10);
        // By reflection, as TestUsers.profileFlag: Gson's classes stay outside the test sandbox.
        Object profile = State.User.class.getField("profile").get(u);
        String[] names = {"dealermenuname", "Distributor", "sdealermenuname", "Super Distributor",
                "apimembermenuname", "API Partner", "membermenuname", "Customer"};
        // The array holds key and value pairs, so it is read two items at a time.
        for (int i = 0; i < names.length; i += 2) {
            profile.getClass().getMethod("addProperty", String.class, String.class).invoke(profile, names[i], names[i + 1]);
        }
        Sessions.login(u.username, u.password);
        SharedPreferences prefs = app().getSharedPreferences(AppSession.PREFS_NAME, Context.MODE_PRIVATE);
        // Each profile key lands under its own camel-case preference key, for example
        // "sdealermenuname" under "sDealerMenuName".
        assertEquals("Distributor", prefs.getString("dealerMenuName", null));
        assertEquals("Super Distributor", prefs.getString("sDealerMenuName", null));
        assertEquals("API Partner", prefs.getString("apiMemberMenuName", null));
        assertEquals("Customer", prefs.getString("memberMenuName", null));
    }

    @Test
    public void refusedLoginsShowTheServersMessageAndStay() {
        // dealer1 with a wrong password, then retailer3, which the server refuses as locked; each
        // refusal shows the server's own message in a dialog, and no screen starts.
        LoginPageActivity login = loginScreen("dealer1");
        type(login, R.id.input_password, "wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        Ui.waitFor("the refusal", () -> dialogText().contains("Invalid username or password."));
        assertNull(startedScreen());
        assertEquals("", new AppSession(login).getApiToken());

        login = loginScreen("retailer3");
        type(login, R.id.input_password, "Rt@12345");
        login.findViewById(R.id.btn_login).performClick();
        Ui.waitFor("the refusal", () -> dialogText().contains("Your account is locked."));
        assertNull(startedScreen());
    }

    @Test
    public void otpLoginWithTheServersOtpOpensHome() {
        State.User u = user("Vendor", 100);
        // With otplogin set, continue starts OtpPageHashActivity, and loginScreen returns because
        // a screen was started.
        u.otplogin = true;
        LoginPageActivity login = loginScreen(u.mobile);
        Intent otpPage = nextIntent();
        assertEquals(OtpPageHashActivity.class.getName(), otpPage.getComponent().getClassName());

        OtpPageHashActivity page = Robolectric.buildActivity(OtpPageHashActivity.class, otpPage).setup().get();
        // wrong changes only the first digit, so the length is right and only the value fails.
        type(page, R.id.firstPinView, wrong(state.lastOtp(u.mobile)));
        page.findViewById(R.id.btn_otp).performClick();
        Ui.waitFor("the refusal", () -> dialogText().contains("Invalid OTP."));
        assertNull(startedScreen());

        type(page, R.id.firstPinView, state.lastOtp(u.mobile));
        page.findViewById(R.id.btn_otp).performClick();
        assertEquals(MainGateActivity.class, nextScreen());
        // An AppSession built on the login screen reads the token the OTP page stored, and the
        // server maps that token to this user.
        assertEquals(u, state.userByToken(new AppSession(login).getApiToken()));
        assertEquals("100.00", new AppSession(login).getMainBalance());
    }

    @Test
    public void otpLoginByAShortUserIdOpensTheOtpPage() {
        // A user id of seven characters, as short ids like dealer1 are.
        State.User shortId = new State.User();
        // "97" plus eight digits is ten characters; the username takes the last five, e.g. mobile
        // 9712345678 gives "ot45678".
        shortId.mobile = "97" + State.randomDigits(8);
        shortId.username = "ot" + shortId.mobile.substring(5);
        shortId.role = "Vendor";
        shortId.kycstatus = "APPROVED";
        shortId.otplogin = true;
        state.addUser(shortId);
        LoginPageActivity login = loginScreen(shortId.username);

        OtpPageHashActivity page = Robolectric.buildActivity(OtpPageHashActivity.class, nextIntent()).setup().get();
        type(page, R.id.firstPinView, state.lastOtp(shortId.mobile));
        page.findViewById(R.id.btn_otp).performClick();
        assertEquals(MainGateActivity.class, nextScreen());
        assertEquals(shortId, state.userByToken(new AppSession(login).getApiToken()));
    }

    @Test
    public void passwordLoginWithSecondFactorAsksForTheOtp() {
        State.User u = user("Vendor", 250);
        // With passwordotp set, a correct password leads to OtpPageActivity and stores no token
        // until the OTP is given.
        u.passwordotp = true;
        LoginPageActivity login = loginScreen(u.username);
        type(login, R.id.input_password, u.password);
        login.findViewById(R.id.btn_login).performClick();
        Intent otpPage = nextIntent();
        assertEquals(OtpPageActivity.class.getName(), otpPage.getComponent().getClassName());
        assertEquals("", new AppSession(login).getApiToken());

        OtpPageActivity page = Robolectric.buildActivity(OtpPageActivity.class, otpPage).setup().get();
        type(page, R.id.firstPinView, state.lastOtp(u.mobile));
        page.findViewById(R.id.btn_otp).performClick();
        assertEquals(MainGateActivity.class, nextScreen());
        assertEquals(u, state.userByToken(new AppSession(login).getApiToken()));
    }

    @Test
    public void signUpByOtpCreatesTheUserOnTheServer() {
        // A fresh mobile, so continue on the login screen opens registration instead of a login
        // mode.
        String mobile = "91" + State.randomDigits(8);
        String code = state.user("retailer1").referralcode;
        // Opened from the referral link, whose last path segment is the code.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.billhub.example/refer/" + code));
        // The referral link is the login screen's intent; its code then shows in the register
        // page's referral field.
        LoginPageActivity login = loginScreen(link, mobile);
        Intent registerPage = nextIntent();
        assertEquals(RegisterPageActivity.class.getName(), registerPage.getComponent().getClassName());

        RegisterPageActivity page = Robolectric.buildActivity(RegisterPageActivity.class, registerPage).setup().get();
        assertEquals(mobile, ((EditText) page.findViewById(R.id.input_number)).getText().toString());
        type(page, R.id.input_name, "Sita Ram");
        type(page, R.id.input_email, "sita@example.com");
        type(page, R.id.input_pincode, "560001");
        assertEquals(code, ((EditText) page.findViewById(R.id.input_referral)).getText().toString());
        type(page, R.id.firstPinView, state.lastOtp(mobile));
        page.findViewById(R.id.btn_reg).performClick();

        assertEquals(MainGateActivity.class, nextScreen());
        State.User created = state.user(mobile);
        assertNotNull(created);
        assertEquals("Sita Ram", created.name);
        assertEquals("sita@example.com", created.email);
        assertEquals("Member", created.role);
        // The new user is placed under the referrer, retailer1, as a Member.
        assertEquals("retailer1", created.parent);
        assertEquals(created, state.userByToken(new AppSession(login).getApiToken()));
    }

    @Test
    public void forgotPasswordSendsANewPasswordThatLogsIn() {
        State.User u = user("Dealer", 10);
        // u is the object addUser returned; forgot-password replaces its password, which the next
        // login reads from u.
        String old = u.password;
        LoginPageActivity login = loginScreen(u.username);
        login.findViewById(R.id.forgot).performClick();
        Ui.waitFor("the answer", () -> dialogText().contains("New password has been sent"));
        assertNotEquals(old, u.password);

        login = loginScreen(u.username);
        type(login, R.id.input_password, u.password);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainGateActivity.class, nextScreen());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** A new user of the given role on the server, so that tests that change users don't meet. */
    static State.User user(String role, double balance) {
        // The mobile is "98" plus eight random digits and the username "start" plus its last six,
        // e.g. 9812345678 gives "start345678"; the password is "Pw@" plus five digits.
        State st = AppTestRunner.server().state();
        State.User u = new State.User();
        u.mobile = "98" + State.randomDigits(8);
        u.username = "start" + u.mobile.substring(4);
        u.password = "Pw@" + State.randomDigits(5);
        u.role = role;
        u.name = "Test " + role;
        u.outletname = "Test Outlet";
        u.parent = "admin";
        u.kycstatus = "APPROVED";
        u.balance = balance;
        return st.addUser(u);
    }

    /**
     * The login screen (started by the given intent) with the id typed, the agree box ticked and
     * "continue" pressed; returns once the server has told the screen whether the id signs in by
     * password or by OTP.
     */
    static LoginPageActivity loginScreen(String id) {
        // The plain intent opens the login screen without a referral link.
        return loginScreen(new Intent(app(), LoginPageActivity.class), id);
    }

    static LoginPageActivity loginScreen(Intent intent, String id) {
        LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class, intent).setup().get();
        // The agree box is ticked before the click. The wait ends either when btn_login shows,
        // meaning password login, or when any screen starts, meaning an OTP page or registration.
        type(login, R.id.input_username, id);
        ((CheckBox) login.findViewById(R.id.agree)).setChecked(true);
        login.findViewById(R.id.otplogin).performClick();
        Ui.waitFor("the login mode of " + id, () -> login.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE
                || startedScreen() != null);
        return login;
    }

    /** Another OTP of the same length. */
    static String wrong(String otp) {
        // Adds one to the first digit, modulo ten: "4821" becomes "5821" and "9821" becomes
        // "0821".
        return (char) ('0' + (otp.charAt(0) - '0' + 1) % 10) + otp.substring(1);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Class<?> nextScreen() {
        try {
            // A class name that does not load fails the test with an AssertionError.
            return Class.forName(nextIntent().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the given screen as the launcher does and returns the screen it goes on to. */
    static Class<?> startFrom(Class<? extends Activity> screen) {
        // setup takes the screen through create, start and resume, where the routing happens.
        Robolectric.buildActivity(screen).setup();
        return nextScreen();
    }
}
