// Backend stand-in: the routes of the part "start and home" (settings, logins, OTPs, balance, forgot password,
// and the home screen's operators, banners, offers, last transactions, logout and account deletion).
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.State;
import stubserver.StubServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Answers shaped after the app's parsers: request/LoginHandler (profile: needs "lastrecharge",
 * "notices" and "otpstatus"; strings for getString keys, booleans for getBoolean keys),
 * OtpValueRequest ("otp"), LoginPageActivity/OtpPageHashActivity/RegisterPageActivity for the
 * OTP request ("statuscode", "status", "isreg", "hash"), OtpVerifyRequest and LoginRequest
 * ("apiToken"), SendStatusRequest and BalanceRequest.
 */
public class StartRoutes implements Routes {

    private static final String V5 = "/ws/mobile/v5";

    @Override
    public void register(StubServer s) {
        State st = s.state();

        // settingsUrl {format[, apiToken]}: the seed's settings, plus the caller's own where known.
        s.on(V5 + "/getsettings", p -> {
            JsonObject o = StubServer.success("Settings fetched.");
            for (Map.Entry<String, JsonElement> e : st.seedObject("settings").entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            State.User u = st.userByToken(p.get("apiToken"));
            if (u != null) {
                o.addProperty("pinenabled", u.pinenabled);
                o.addProperty("mobile", u.mobile);
                StubServer.merge(o, u.settings);
            }
            // What the iPay account verification charges (IpayRoutes debits the same fee).
            o.addProperty("validationmessage", "Verifying the account charges Rs "
                    + State.money(st.seedObject("ipay").get("verifyFee").getAsDouble()) + " to your wallet.");
            return o;
        });

        // otpValueUrl {uid, format}: "1" when this id signs in by OTP (an unknown mobile number
        // signs up by OTP), else "0" (password).
        s.on(V5 + "/getotpval", p -> {
            String uid = StubServer.param(p, "uid");
            State.User u = st.findUser(uid);
            boolean otp = u != null ? u.otplogin
                    : uid.matches("\\d{10}") && st.seedObject("server").get("otpLoginForNew").getAsBoolean();
            JsonObject o = StubServer.success("");
            o.addProperty("otp", otp ? "1" : "0");
            return o;
        });

        // loginOtpRequestUrl {mobile, ip, format}: "mobile" is the id typed on the login screen
        // (a user's mobile or username, or a new mobile). Sends an OTP to the mobile number;
        // isreg tells login from sign-up.
        s.on(V5 + "/getloginotpnoauth1", p -> {
            String id = StubServer.param(p, "mobile");
            State.User u = st.findUser(id);
            if (u == null && !id.matches("\\d{10}")) {
                throw StubServer.refuse("Please enter a valid 10 digit mobile number.");
            }
            if (u != null && u.locked) {
                throw StubServer.refuse(lockedMessage());
            }
            String mobile = u != null ? u.mobile : id;
            st.newOtp(mobile);
            String hash = State.randomHex(16);
            hashes(st).put(id, hash);
            JsonObject o = StubServer.answer("LOGINOTP", "OTP sent to " + StubServer.masked(mobile) + ".");
            o.addProperty("isreg", u != null ? "true" : "false");
            o.addProperty("hash", hash);
            return o;
        });

        // loginOtpNoAuthUrl {mobile, otp, hash, ...; name, email, pincode, referralcode on sign-up}.
        s.on(V5 + "/loginotpnoauth", p -> {
            String id = StubServer.param(p, "mobile");
            String hash = hashes(st).get(id);
            if (hash == null || !hash.equals(StubServer.param(p, "hash"))) {
                throw StubServer.refuse("OTP expired. Please request a new OTP.");
            }
            State.User u = st.findUser(id);
            if (!st.useOtp(u != null ? u.mobile : id, p.get("otp"))) {
                throw StubServer.refuse("Invalid OTP.");
            }
            hashes(st).remove(id);
            if (u == null) {
                u = register(st, id, p);
            }
            if (u.locked) {
                throw StubServer.refuse(lockedMessage());
            }
            u.lastlogin = State.now();
            WalletReportRoutes.recordLogin(st, u, p);
            JsonObject o = StubServer.success(u.name.isEmpty() ? "Login successful." : "Welcome " + u.name + ".");
            o.addProperty("apiToken", st.newToken(u.username));
            return o;
        });

        // loginUrl {uid, pwd, ip, location, regid, versionnew, devicename, type, format}.
        s.on(V5 + "/login", p -> {
            State.User u = checkPassword(st, p);
            if (u.passwordotp) {
                st.newOtp(u.mobile);
                return profile(st, u, "LOGINOTP", "OTP sent to your registered mobile number " + StubServer.masked(u.mobile) + ".", null);
            }
            u.lastlogin = State.now();
            WalletReportRoutes.recordLogin(st, u, p);
            return profile(st, u, "SUCCESS", "Login successful.", st.newToken(u.username));
        });

        // loginOtpUrl {uid, pwd, otp, ...}: the second step of a password login.
        s.on(V5 + "/loginOTP", p -> {
            State.User u = checkPassword(st, p);
            if (!st.useOtp(u.mobile, p.get("otp"))) {
                throw StubServer.refuse("Invalid OTP.");
            }
            u.lastlogin = State.now();
            WalletReportRoutes.recordLogin(st, u, p);
            JsonObject o = StubServer.success("Login successful.");
            o.addProperty("apiToken", st.newToken(u.username));
            return o;
        });

        // verifyTokenUrl {apiToken, ...}: the profile again, for the token's user.
        s.on(V5 + "/verifytoken", p -> profile(st, s.user(p), "SUCCESS", "Token verified.", p.get("apiToken")));

        // balanceUrl {apiToken, format}.
        s.on(V5 + "/getbalance", p -> {
            State.User u = s.user(p);
            JsonObject o = StubServer.success("Balance fetched.");
            o.addProperty("balance", State.money(u.balance));
            o.addProperty("dmrbalance", State.money(u.dmrbalance));
            return o;
        });

        // forgotUrl {uid, format}: a new password, sent by "SMS" (the log).
        s.on(V5 + "/forgot", p -> {
            State.User u = st.findUser(StubServer.param(p, "uid"));
            if (u == null) {
                throw StubServer.refuse("User not found.");
            }
            u.password = "Pw" + State.randomDigits(6);
            st.sms(u.mobile, "Your new password for " + u.username + " is " + u.password);
            return StubServer.success("New password has been sent to your registered mobile number " + StubServer.masked(u.mobile) + ".");
        });

        // ---- home screen (MainGateActivity, HomeFragment, HomeFragment2) ----

        // providerTypesUrl {apiToken, format}: the service categories of those operators, each
        // paid from the main wallet (read as ProviderTypes: providertype, usemainwallet).
        s.on(V5 + "/providertypes", p -> {
            s.user(p);
            Set<String> types = new LinkedHashSet<>();
            for (JsonElement e : st.seedList("operators")) {
                types.add(e.getAsJsonObject().get("providertype").getAsString());
            }
            JsonArray list = new JsonArray();
            for (String type : types) {
                JsonObject o = new JsonObject();
                o.addProperty("providertype", type);
                o.addProperty("usemainwallet", "true");
                list.add(o);
            }
            return list;
        });

        // offerDataUrl {apiToken, format}: the offer the app shows on the home screen
        // (OfferRequest: enableoffer, title, content).
        s.on(V5 + "/getofferdata", p -> {
            s.user(p);
            JsonObject offer = st.seedObject("offers");
            JsonObject o = StubServer.success("Offers fetched.");
            o.addProperty("enableoffer", offer.has("enableoffer") ? offer.get("enableoffer").getAsString() : "false");
            o.addProperty("title", offer.has("title") ? offer.get("title").getAsString() : "");
            o.addProperty("content", offer.has("content") ? offer.get("content").getAsString() : "");
            return o;
        });

        // sliderImagesUrl, sliderImages2Url, sliderImagesB2cNewUrl {apiToken, format}: the banners
        // of the two home sliders and of the member home, as [{"bannerurl": url}].
        s.on(V5 + "/getsliderimages", p -> banners(s, p, "slider1"));
        s.on(V5 + "/getsliderimages2", p -> banners(s, p, "slider2"));
        s.on(V5 + "/getsliderimagesb2cnew", p -> banners(s, p, "b2c"));

        // The images that the seed names by path (banners, operator icons): each PNG under the
        // folder images beside the seed, at its own path, e.g. /images/banners/recharge.png.
        Path images = State.defaultSeedPath().resolveSibling("images");
        try (Stream<Path> files = Files.walk(images)) {
            files.filter(Files::isRegularFile).forEach(f ->
                    s.on("/images/" + images.relativize(f).toString().replace('\\', '/'), p -> Files.readAllBytes(f)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // lastTenTxnsUrl {apiToken, format}: the user's ten newest transactions (LastTenRequest).
        s.on(V5 + "/getlasttentxns", p -> {
            State.User u = s.user(p);
            JsonArray list = new JsonArray();
            for (State.Txn t : st.txns(u.username)) {
                if (list.size() == 10) {
                    break;
                }
                JsonObject o = new JsonObject();
                o.addProperty("tranid", t.id);
                o.addProperty("providername", t.operator == null ? "" : t.operator);
                o.addProperty("mn", t.number == null ? "" : t.number);
                o.addProperty("amt", State.money(t.amount));
                o.addProperty("deduction", t.extra.getOrDefault("deduction", State.money(t.amount)));
                o.addProperty("balance", State.money(t.closing));
                o.addProperty("optranid", t.extra.getOrDefault("optranid", ""));
                o.addProperty("status", t.status);
                o.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(t.millis)));
                o.addProperty("isrefundrequest", t.extra.getOrDefault("isrefundrequest", "false"));
                o.addProperty("isrefundprocessed", t.extra.getOrDefault("isrefundprocessed", "false"));
                o.addProperty("reqid", t.extra.getOrDefault("reqid", t.id));
                list.add(o);
            }
            return list;
        });

        // pgSettingsUrl {apiToken, format}: the user's payment-gateway settings (PaymentConfigRequest:
        // enablepg and enableupinative as booleans, upinativeapi, pgminamt, pgmaxamt).
        s.on(V5 + "/getpgsettings", p -> {
            State.User u = s.user(p);
            JsonObject user = profile(st, u, "SUCCESS", "", null);
            JsonObject pg = st.seedObject("pgsettings");
            StubServer.merge(pg, user);
            JsonObject o = StubServer.success("PG settings fetched.");
            o.addProperty("enablepg", pg.has("enablepg") && pg.get("enablepg").getAsBoolean());
            o.addProperty("enableupinative", pg.has("enableupinative") && pg.get("enableupinative").getAsBoolean());
            o.addProperty("upinativeapi", pg.has("upinativeapi") ? pg.get("upinativeapi").getAsString() : "");
            o.addProperty("pgminamt", pg.has("pgminamt") ? pg.get("pgminamt").getAsString() : "1");
            o.addProperty("pgmaxamt", pg.has("pgmaxamt") ? pg.get("pgmaxamt").getAsString() : "100000");
            return o;
        });

        // callMeUrl {apiToken, format}: a call-back request, kept in the table "callme" for support.
        s.on(V5 + "/callme", p -> {
            State.User u = s.user(p);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("username", u.username);
            row.put("mobile", u.mobile);
            row.put("time", State.now());
            st.table("callme").add(row);
            return StubServer.success("Thank you. Our support team will call you on " + StubServer.masked(u.mobile) + " shortly.");
        });

        // logoutUrl / logoutAllDevicesUrl {apiToken, format}: ends this session, or every session
        // of the user. An unknown token is answered FAILED (LogoutRequest logs out either way).
        s.on(V5 + "/logout", p -> {
            State.User u = st.userByToken(p.get("apiToken"));
            if (u == null) {
                throw StubServer.refuse("Session expired. Please login again.");
            }
            st.dropToken(p.get("apiToken"));
            return StubServer.success("Logged out successfully.");
        });
        s.on(V5 + "/logoutalldevices", p -> {
            State.User u = st.userByToken(p.get("apiToken"));
            if (u == null) {
                throw StubServer.refuse("Session expired. Please login again.");
            }
            st.dropTokens(u.username);
            return StubServer.success("Logged out from all devices.");
        });

        // deleteAccountUrl {apiToken, format}: the account and its sessions are removed.
        s.on(V5 + "/deleteaccount", p -> {
            State.User u = s.user(p);
            st.removeUser(u.username);
            System.out.println("[stub] deleted account " + u.username);
            return StubServer.success("Your account has been deleted.");
        });
    }

    /** The banners of one slider of the seed's "banners", as full URLs on this server. */
    private static JsonArray banners(StubServer s, Map<String, String> p, String slider) {
        s.user(p);
        JsonObject all = s.state().seedObject("banners");
        JsonArray list = new JsonArray();
        if (all.has(slider)) {
            for (JsonElement e : all.getAsJsonArray(slider)) {
                JsonObject o = new JsonObject();
                o.addProperty("bannerurl", s.url(e.getAsString()));
                list.add(o);
            }
        }
        return list;
    }

    /**
     * The user fields that request/LoginHandler stores: seed "profile" defaults, then the role's
     * ("roleProfile"), then the user's own, then the values kept in State. token null: no
     * "apiToken" and "otpstatus" true (an OTP is awaited).
     */
    public static JsonObject profile(State st, State.User u, String statuscode, String status, String token) {
        JsonObject o = StubServer.answer(statuscode, status);
        StubServer.merge(o, st.seedObject("profile"));
        JsonObject roles = st.seedObject("roleProfile");
        if (roles.has(u.role)) {
            StubServer.merge(o, roles.getAsJsonObject(u.role));
        }
        StubServer.merge(o, AccountRoutes.profileFields(st, u));
        StubServer.merge(o, u.profile);
        String[] names = u.name.trim().split("\\s+", 2);
        o.addProperty("username", u.username);
        o.addProperty("userid", u.userid);
        o.addProperty("role", u.role);
        o.addProperty("firstname", names[0]);
        o.addProperty("middlename", "");
        o.addProperty("lastname", names.length > 1 ? names[1] : "");
        o.addProperty("outletname", u.outletname.isEmpty() ? u.name : u.outletname);
        o.addProperty("mobile", u.mobile);
        o.addProperty("email", u.email);
        o.addProperty("dob", u.dob);
        o.addProperty("address", u.address);
        o.addProperty("city", u.city);
        o.addProperty("district", u.district);
        o.addProperty("state", u.state);
        o.addProperty("pincode", u.pincode);
        o.addProperty("balance", State.money(u.balance));
        o.addProperty("dmrbalance", State.money(u.dmrbalance));
        o.addProperty("kycstatus", u.kycstatus);
        o.addProperty("referalcode", u.referralcode);
        o.addProperty("lastlogin", u.lastlogin);
        o.addProperty("lastactivity", u.lastlogin);

        JsonObject last = new JsonObject();
        double success = 0, failed = 0, pending = 0, refund = 0;
        String today = State.now().substring(0, 10);
        for (State.Txn t : st.txns(u.username)) {
            if (last.size() == 0 && t.operator != null && !t.operator.isEmpty()) {
                last.addProperty("providername", t.operator);
                last.addProperty("mn", t.number);
                last.addProperty("amt", State.money(t.amount));
                last.addProperty("timestamp", t.time);
                last.addProperty("status", t.status);
            }
            if (t.time.startsWith(today)) {
                if ("SUCCESS".equals(t.status)) {
                    success += t.amount;
                } else if ("FAILED".equals(t.status)) {
                    failed += t.amount;
                } else if ("PENDING".equals(t.status)) {
                    pending += t.amount;
                } else if ("REFUND".equals(t.status)) {
                    refund += t.amount;
                }
            }
        }
        o.add("lastrecharge", last);
        o.addProperty("totalsuccess", State.money(success));
        o.addProperty("totalfailed", State.money(failed));
        o.addProperty("totalpending", State.money(pending));
        o.addProperty("totalrefund", State.money(refund));
        o.add("notices", st.seedList("notices"));
        o.addProperty("otpstatus", token == null);
        if (token != null) {
            o.addProperty("apiToken", token);
        }
        return o;
    }

    private static State.User checkPassword(State st, Map<String, String> p) {
        State.User u = st.findUser(StubServer.param(p, "uid"));
        if (u == null || !u.password.equals(StubServer.param(p, "pwd"))) {
            throw StubServer.refuse("Invalid username or password.");
        }
        if (u.locked) {
            throw StubServer.refuse(lockedMessage());
        }
        return u;
    }

    /** Sign-up by OTP: the mobile number becomes the username; the referrer, if any, the upline. */
    private static State.User register(State st, String mobile, Map<String, String> p) {
        String name = StubServer.param(p, "name");
        if (name.isEmpty()) {
            throw StubServer.refuse("Mobile number not registered.");
        }
        JsonObject server = st.seedObject("server");
        State.User referrer = st.userByReferral(StubServer.param(p, "referralcode"));
        State.User u = new State.User();
        u.username = mobile;
        u.mobile = mobile;
        u.name = name;
        u.email = StubServer.param(p, "email");
        u.pincode = StubServer.param(p, "pincode");
        u.role = server.get("newUserRole").getAsString();
        u.parent = referrer != null ? referrer.username : server.get("newUserParent").getAsString();
        u.password = "Pw" + State.randomDigits(6);
        u.otplogin = true;
        st.addUser(u);
        System.out.println("[stub] registered " + u.username + " (" + u.role + ", upline " + u.parent + ")");
        return u;
    }

    private static Map<String, String> hashes(State st) {
        return st.part("start.otphash", HashMap::new);
    }

    private static String lockedMessage() {
        return "Your account is locked. Please contact your upline.";
    }
}
