// Backend stand-in: the routes of the part "account" (password, MPIN, profile, KYC, notifications, referral, info pages).
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.State;
import stubserver.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers shaped after the app's parsers: StatusRequest2 (change password), PinRequestManager /
 * PinVerifyRequestManager (MPIN reset, enable, disable: "statuscode", "status"), PinVerifier
 * ("valid": "1" go on, "2" log in again, other: wrong PIN), UpdateRequest / StatusRequest
 * (profile and KYC update), KycUpdateActivity's raw parse of the kycverify* answers ("data" with
 * "otpreference" and "hash" for the OTP steps), NotificationRequest ("unreadcount", "data" with
 * "id", "message", "timestamp", "opname"), ReferralCountRequest ("data" with ReferralClickCount,
 * UserCreatedCount, TotalRewards), ReferClickRequest (ClickedAt, Location) and
 * ReferralUsersRequest (timestamp, uname, RewardValue). Seed data: the "account" section.
 */
public class AccountRoutes implements Routes {

    private static final String V5 = "/ws/mobile/v5";
    /** The server timestamp form the app parses (DateUtils, NotificationAdapter). */
    private static final String STAMP = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String[] KYC_ITEMS = {"Mobileverify", "Emailidverify", "Aadhaarverify", "Pancardverify",
            "Gstinverify", "Bankacverify", "Voteridverify", "VPAverify"};
    private static final String[][] DOCUMENTS = {{"aadhaarcopyfront", "aadhaarfilepathfront"},
            {"aadhaarcopyback", "aadhaarfilepathback"}, {"pancopy", "pancardfilepath"},
            {"profileimage", "profilepicturepath"}, {"shopimage", "shoppicturepath"}, {"gstfile", "gstfilepath"},
            {"bankpassbook", "bankpassbookfilepath"}, {"passportphoto", "passportphotofilepath"}};

    /** One notification of a user. */
    public static class Note {
        public String id;
        public String message;
        public String opname;
        public String timestamp;
        public boolean read;
    }

    /** A referral link click or a user who signed up with the code. */
    public static class Referral {
        public String time;
        public String name;
        public String reward;
    }

    /** What this part keeps, per username (lower case). */
    public static class Data {
        /** The KYC record: the seed's item settings with the user's values, documents and remark. */
        public final Map<String, JsonObject> kyc = new HashMap<>();
        public final Map<String, List<Note>> notes = new HashMap<>();
        public final Map<String, List<Referral>> clicks = new HashMap<>();
        /** Users seen as sign-ups through a referral code, with the time they were first counted. */
        public final Map<String, String> joined = new HashMap<>();
        /** A requested MPIN waiting for its OTP. */
        public final Map<String, String> pendingPin = new HashMap<>();
        /** "enable" or "disable", waiting for its OTP. */
        public final Map<String, String> pendingPinSwitch = new HashMap<>();
        /** OTP steps of the KYC checks: reference -> {item, value, hash, key}. */
        public final Map<String, Map<String, String>> kycOtps = new HashMap<>();
        /** An e-mail address waiting for its OTP. */
        public final Map<String, String> pendingEmail = new HashMap<>();
        public int nextNoteId = 1;
    }

    /** The running server, whose address the profile gives as "filesdomain" (AppSession.getBaseUrl). */
    private static volatile StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        State st = s.state();

        // ---- password and MPIN ---------------------------------------------------------------

        // changePasswordUrl {apiToken, oldpassword, newpassword}: the old one must match.
        s.on(V5 + "/change", p -> {
            State.User u = s.user(p);
            String oldPassword = StubServer.param(p, "oldpassword");
            String newPassword = StubServer.param(p, "newpassword");
            if (!u.password.equals(oldPassword)) {
                throw StubServer.refuse("Old password is incorrect.");
            }
            if (newPassword.length() < 6) {
                throw StubServer.refuse("New password must have at least 6 characters.");
            }
            if (newPassword.equals(oldPassword)) {
                throw StubServer.refuse("New password must differ from the old one.");
            }
            u.password = newPassword;
            st.dropTokens(u.username);
            return StubServer.success("Password changed successfully. Please login again.");
        });

        // resetPinUrl {apiToken, pin}: keeps the new MPIN and sends an OTP to the mobile number.
        s.on(V5 + "/resetpin", p -> {
            State.User u = s.user(p);
            String pin = StubServer.param(p, "pin");
            if (!pin.matches("\\d{4}")) {
                throw StubServer.refuse("Please enter a 4 digit MPIN.");
            }
            data(st).pendingPin.put(key(u), pin);
            st.newOtp(u.mobile);
            return StubServer.success("OTP sent to your registered mobile number " + StubServer.masked(u.mobile) + ".");
        });

        // resetPinVerifyUrl {apiToken, pin, otp}: the OTP sets the MPIN asked for in resetpin.
        s.on(V5 + "/resetpinverify", p -> {
            State.User u = s.user(p);
            String pin = data(st).pendingPin.get(key(u));
            if (pin == null) {
                throw StubServer.refuse("Please request an OTP first.");
            }
            if (!pin.equals(StubServer.param(p, "pin"))) {
                throw StubServer.refuse("MPIN does not match the one the OTP was sent for.");
            }
            if (!st.useOtp(u.mobile, p.get("otp"))) {
                throw StubServer.refuse("Invalid OTP.");
            }
            data(st).pendingPin.remove(key(u));
            u.mpin = pin;
            // The reset is done: the settings reply stops asking for it (the app keeps a flag
            // the reply leaves out, so it says false).
            u.settings.addProperty("mpinresetrequired", false);
            return StubServer.success("MPIN changed successfully.");
        });

        // verifyPinUrl {apiToken, pin}: "valid" 1 = right MPIN, 0 = wrong, 2 = session gone.
        s.on(V5 + "/verifypin", p -> {
            State.User u = st.userByToken(p.get("apiToken"));
            JsonObject o;
            if (u == null || u.locked) {
                o = StubServer.loginFailed();
                o.addProperty("valid", "2");
            } else if (!u.mpin.isEmpty() && u.mpin.equals(StubServer.param(p, "pin"))) {
                o = StubServer.success("MPIN verified.");
                o.addProperty("valid", "1");
            } else {
                o = StubServer.failed("Invalid MPIN.");
                o.addProperty("valid", "0");
            }
            return o;
        });

        // enablePinUrl / disablePinUrl {apiToken}: an OTP for switching the MPIN lock.
        s.on(V5 + "/enablepin", p -> pinSwitch(st, s.user(p), "enable"));
        s.on(V5 + "/disablepin", p -> pinSwitch(st, s.user(p), "disable"));
        // enablePinVerifyUrl / disablePinVerifyUrl {apiToken, otp}.
        s.on(V5 + "/enablepinverify", p -> pinSwitchVerify(st, s.user(p), "enable", p.get("otp")));
        s.on(V5 + "/disablepinverify", p -> pinSwitchVerify(st, s.user(p), "disable", p.get("otp")));

        // ---- profile and KYC -----------------------------------------------------------------

        // updateProfileUrl {apiToken, outletname, fname, lname, email, profileimage (Base64 or ""), dob}.
        s.on(V5 + "/updateprofile", p -> {
            State.User u = s.user(p);
            String first = StubServer.param(p, "fname");
            String last = StubServer.param(p, "lname");
            String email = StubServer.param(p, "email");
            if (first.isEmpty() || last.isEmpty()) {
                throw StubServer.refuse("Please enter first and last name.");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw StubServer.refuse("Please enter a valid email id.");
            }
            u.name = first + " " + last;
            u.email = email;
            u.dob = StubServer.param(p, "dob");
            u.outletname = StubServer.param(p, "outletname");
            JsonObject kyc = kyc(st, u);
            if (!email.equalsIgnoreCase(item(kyc, "Emailidverify").get("Value").getAsString())) {
                item(kyc, "Emailidverify").addProperty("Value", email);
                item(kyc, "Emailidverify").addProperty("Isverified", false);
            }
            if (!StubServer.param(p, "profileimage").isEmpty()) {
                kyc.addProperty("profilepicturepath", documentPath(u, "profileimage"));
            }
            return StubServer.success("Profile updated successfully.");
        });

        // updateKycUrl {apiToken, fname, mname, lname, outletname, mobile, email, dob, pincode,
        // address, city, district, state, aadhaarnumber, pancard, gstin, voteridnumber and the
        // eight documents as Base64}: stored, and the KYC goes to SCREENING.
        s.on(V5 + "/updatekyc", p -> {
            State.User u = s.user(p);
            if ("APPROVED".equals(u.kycstatus)) {
                throw StubServer.refuse("Your KYC is already approved.");
            }
            String aadhaar = StubServer.param(p, "aadhaarnumber");
            String pan = StubServer.param(p, "pancard").toUpperCase();
            if (!aadhaar.isEmpty() && !aadhaar.matches("\\d{12}")) {
                throw StubServer.refuse("Invalid Aadhaar number.");
            }
            if (!pan.isEmpty() && !validPan(pan)) {
                throw StubServer.refuse("Invalid PAN number.");
            }
            String first = StubServer.param(p, "fname");
            String last = StubServer.param(p, "lname");
            if (first.isEmpty() || last.isEmpty()) {
                throw StubServer.refuse("Please enter first and last name.");
            }
            String middle = StubServer.param(p, "mname");
            u.name = first + (middle.isEmpty() ? "" : " " + middle) + " " + last;
            u.outletname = StubServer.param(p, "outletname");
            u.dob = StubServer.param(p, "dob");
            u.pincode = StubServer.param(p, "pincode");
            u.address = StubServer.param(p, "address");
            u.city = StubServer.param(p, "city");
            u.district = StubServer.param(p, "district");
            u.state = StubServer.param(p, "state");
            JsonObject kyc = kyc(st, u);
            setValue(kyc, "Aadhaarverify", aadhaar);
            setValue(kyc, "Pancardverify", pan);
            setValue(kyc, "Gstinverify", StubServer.param(p, "gstin").toUpperCase());
            setValue(kyc, "Voteridverify", StubServer.param(p, "voteridnumber").toUpperCase());
            for (String[] doc : DOCUMENTS) {
                if (!StubServer.param(p, doc[0]).isEmpty()) {
                    kyc.addProperty(doc[1], documentPath(u, doc[0]));
                }
            }
            kyc.addProperty("kycremark", "Your documents are under review.");
            u.kycstatus = "SCREENING";
            return StubServer.success("KYC submitted successfully. It is now under screening.");
        });

        // kycMobileSendOtpUrl {apiToken}: OTP to the registered mobile number.
        s.on(V5 + "/kycverifymobilenumbersendotp", p -> {
            State.User u = s.user(p);
            return kycOtp(st, u, "Mobileverify", u.mobile, u.mobile, "OTP sent to " + StubServer.masked(u.mobile) + ".");
        });
        // kycMobileVerifyOtpUrl {apiToken, otp, otpreference, hash}.
        s.on(V5 + "/kycverifymobilenumberverifyotp", p -> kycOtpVerify(st, s.user(p), p, "Mobileverify",
                "Mobile number verified successfully."));

        // kycEmailSendOtpUrl {apiToken, email}: OTP to the e-mail address (the log stands in).
        s.on(V5 + "/kycverifyemailsendotp", p -> {
            State.User u = s.user(p);
            String email = StubServer.param(p, "email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw StubServer.refuse("Please enter a valid email id.");
            }
            data(st).pendingEmail.put(key(u), email);
            st.newOtp(email);
            return StubServer.success("OTP sent to " + email + ".");
        });
        // kycEmailVerifyOtpUrl {apiToken, otp}.
        s.on(V5 + "/kycverifyemailverifyotp", p -> {
            State.User u = s.user(p);
            String email = data(st).pendingEmail.get(key(u));
            if (email == null) {
                throw StubServer.refuse("Please request an OTP first.");
            }
            if (!st.useOtp(email, p.get("otp"))) {
                throw StubServer.refuse("Invalid OTP.");
            }
            data(st).pendingEmail.remove(key(u));
            u.email = email;
            verified(kyc(st, u), "Emailidverify", email);
            return StubServer.success("Email id verified successfully.");
        });

        // kycAadhaarSendOtpUrl {apiToken, aadhaarnumber}: OTP to the number linked with the Aadhaar.
        s.on(V5 + "/kycverifyaadhaarsendotp", p -> {
            State.User u = s.user(p);
            String aadhaar = StubServer.param(p, "aadhaarnumber");
            if (!aadhaar.matches("\\d{12}")) {
                throw StubServer.refuse("Invalid Aadhaar number.");
            }
            return kycOtp(st, u, "Aadhaarverify", aadhaar, "aadhaar:" + aadhaar,
                    "OTP sent to the mobile number linked with Aadhaar XXXXXXXX" + aadhaar.substring(8) + ".");
        });
        // kycAadhaarVerifyOtpUrl {apiToken, otp, otpreference, hash}.
        s.on(V5 + "/kycverifyaadhaarverifyotp", p -> kycOtpVerify(st, s.user(p), p, "Aadhaarverify",
                "Aadhaar verified successfully."));

        // kycPanUrl {apiToken, pancard}.
        s.on(V5 + "/kycverifypan", p -> {
            State.User u = s.user(p);
            String pan = StubServer.param(p, "pancard").toUpperCase();
            if (!validPan(pan)) {
                throw StubServer.refuse("Invalid PAN number.");
            }
            verified(kyc(st, u), "Pancardverify", pan);
            return StubServer.success("PAN verified successfully. Name: " + u.name.toUpperCase());
        });

        // kycGstUrl {apiToken, gstin}: state code, PAN, entity number, "Z", check character.
        s.on(V5 + "/kycverifygst", p -> {
            State.User u = s.user(p);
            String gstin = StubServer.param(p, "gstin").toUpperCase();
            if (!gstin.matches("\\d{2}[A-Z]{5}\\d{4}[A-Z][1-9A-Z]Z[0-9A-Z]")) {
                throw StubServer.refuse("Invalid GSTIN.");
            }
            verified(kyc(st, u), "Gstinverify", gstin);
            return StubServer.success("GSTIN verified successfully.");
        });

        // kycBankAccountUrl {apiToken, acnumber, ifsc}: the IFSC must belong to a known bank.
        s.on(V5 + "/kycverifybankac", p -> {
            State.User u = s.user(p);
            String account = StubServer.param(p, "acnumber");
            String ifsc = StubServer.param(p, "ifsc").toUpperCase();
            if (!account.matches("\\d{9,18}")) {
                throw StubServer.refuse("Invalid account number.");
            }
            String bank = StubServer.bankOf(st, ifsc);
            if (bank == null) {
                throw StubServer.refuse("Invalid IFSC code.");
            }
            JsonObject item = verified(kyc(st, u), "Bankacverify", account);
            item.addProperty("Number", account);
            item.addProperty("Ifsc", ifsc);
            return StubServer.success("Account verified successfully. " + bank + ", beneficiary " + u.name.toUpperCase());
        });

        // kycVoterIdUrl {apiToken, voteridnumber}.
        s.on(V5 + "/kycverifyvoterid", p -> {
            State.User u = s.user(p);
            String voter = StubServer.param(p, "voteridnumber").toUpperCase();
            if (!voter.matches("[A-Z]{3}\\d{7}")) {
                throw StubServer.refuse("Invalid Voter ID.");
            }
            verified(kyc(st, u), "Voteridverify", voter);
            return StubServer.success("Voter ID verified successfully.");
        });

        // ---- notifications -------------------------------------------------------------------

        // notificationsUrl {apiToken}: newest first.
        s.on(V5 + "/notifications_v2", p -> {
            State.User u = s.user(p);
            JsonArray list = new JsonArray();
            for (Note n : notes(st, u)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", n.id);
                o.addProperty("message", n.message);
                o.addProperty("timestamp", n.timestamp);
                o.addProperty("opname", n.opname);
                o.addProperty("isread", n.read);
                list.add(o);
            }
            JsonObject o = StubServer.success(list.size() == 0 ? "No notifications." : "Notifications fetched.");
            o.addProperty("unreadcount", String.valueOf(unreadCount(st, u)));
            o.add("data", list);
            return o;
        });

        // notificationCountUrl {apiToken}: the unread count the home screen's bell shows.
        s.on(V5 + "/notifications_v2_count", p -> {
            State.User u = s.user(p);
            JsonObject o = StubServer.success("Unread count fetched.");
            o.addProperty("unreadcount", String.valueOf(unreadCount(st, u)));
            return o;
        });

        // readNotificationsUrl {apiToken}: every notification of the user is read.
        s.on(V5 + "/readnotifications", p -> {
            State.User u = s.user(p);
            for (Note n : notes(st, u)) {
                n.read = true;
            }
            return StubServer.success("Notifications marked as read.");
        });

        // clearNotificationsUrl {apiToken, id}: one notification, or all of them when id is "".
        s.on(V5 + "/clearnotifications", p -> {
            State.User u = s.user(p);
            String id = StubServer.param(p, "id");
            List<Note> list = notes(st, u);
            if (id.isEmpty()) {
                list.clear();
                return StubServer.success("All notifications cleared.");
            }
            if (!list.removeIf(n -> n.id.equals(id))) {
                throw StubServer.refuse("Notification not found.");
            }
            return StubServer.success("Notification deleted.");
        });

        // ---- referral ------------------------------------------------------------------------

        // referralInsightsUrl {apiToken}: clicks on the user's link, sign-ups with the code, rewards.
        s.on(V5 + "/referralinsights", p -> {
            State.User u = s.user(p);
            List<Referral> users = referredUsers(st, u);
            double rewards = 0;
            for (Referral r : users) {
                rewards += Double.parseDouble(r.reward);
            }
            JsonObject data = new JsonObject();
            data.addProperty("ReferralClickCount", String.valueOf(clicks(st, u).size()));
            data.addProperty("UserCreatedCount", String.valueOf(users.size()));
            data.addProperty("TotalRewards", State.money(rewards));
            JsonObject o = StubServer.success("Referral insights fetched.");
            o.add("data", data);
            return o;
        });

        // referralInsightsClicksUrl {apiToken}: the clicks, newest first.
        s.on(V5 + "/referralinsightsclicks", p -> {
            State.User u = s.user(p);
            JsonArray list = new JsonArray();
            for (Referral r : clicks(st, u)) {
                JsonObject o = new JsonObject();
                o.addProperty("ClickedAt", r.time);
                o.addProperty("Location", r.name);
                list.add(o);
            }
            JsonObject o = StubServer.success("Referral clicks fetched.");
            o.add("data", list);
            return o;
        });

        // referralInsightsUsersUrl {apiToken}: the users who signed up with the code.
        s.on(V5 + "/referralinsightsusers", p -> {
            State.User u = s.user(p);
            JsonArray list = new JsonArray();
            for (Referral r : referredUsers(st, u)) {
                JsonObject o = new JsonObject();
                o.addProperty("timestamp", r.time);
                o.addProperty("uname", r.name);
                o.addProperty("RewardValue", r.reward);
                list.add(o);
            }
            JsonObject o = StubServer.success("Referred users fetched.");
            o.add("data", list);
            return o;
        });

        // ---- web pages on baseHost -----------------------------------------------------------

        // About, terms, privacy, refund and delete-account pages, and the company page at "/".
        JsonObject pages = st.seedObject("account").getAsJsonObject("pages");
        for (Map.Entry<String, JsonElement> e : pages.entrySet()) {
            String html = e.getValue().getAsString();
            s.on(e.getKey(), p -> html);
        }

        // referUrl + code: a click on a user's referral link (routes are by exact path, so one
        // per user of the seed; the optional "location" parameter names where it came from).
        for (State.User u : st.users()) {
            String code = u.referralcode;
            s.on("/refer/" + code, p -> referPage(st, code, p.get("location")));
        }
    }

    /**
     * A click on the referral link of the user with this code (the page referUrl + code): counts
     * it and answers the page. The /refer/ routes call it; so may a test for a user added later.
     */
    public static String referPage(State st, String code, String location) {
        State.User u = st.userByReferral(code);
        if (u == null) {
            return "<html><body><h3>Invalid referral link.</h3></body></html>";
        }
        Referral r = new Referral();
        r.time = stamp(new Date());
        r.name = location == null || location.trim().isEmpty() ? "Unknown" : location.trim();
        clicks(st, u).add(0, r);
        return "<html><body><h3>" + u.name + " invites you.</h3><p>Install the app and sign up with code "
                + u.referralcode + ".</p></body></html>";
    }

    // ---- for the other parts -----------------------------------------------------------------

    /**
     * The profile fields this part adds to the login and verify-token reply (StartRoutes.profile):
     * "kyc" (the KYC record that AppSession keeps), "kycremark", "filesdomain" (this server, the
     * base of document and page addresses), the referral texts and the voice/log flags of the
     * seed's account.profile.
     */
    public static JsonObject profileFields(State st, State.User u) {
        JsonObject account = st.seedObject("account");
        JsonObject o = account.getAsJsonObject("profile").deepCopy();
        String host = baseUrl();
        if (host != null) {
            o.addProperty("filesdomain", host);
        }
        JsonObject kyc = kyc(st, u).deepCopy();
        o.addProperty("kycremark", kyc.has("kycremark") ? kyc.remove("kycremark").getAsString() : "");
        o.add("kyc", kyc);
        JsonObject referral = account.getAsJsonObject("referral");
        o.addProperty("referraltitle", referral.get("title").getAsString());
        o.addProperty("referralsteps", referral.get("steps").getAsString());
        o.addProperty("referralnotes", referral.get("notes").getAsString());
        o.addProperty("referralmessage", referral.get("message").getAsString());
        return o;
    }

    /** Adds a notification for a user (a part may call it when something happens to the user). */
    public static Note notify(State st, String username, String message, String opname) {
        State.User u = st.user(username);
        if (u == null) {
            throw new IllegalArgumentException("no user " + username);
        }
        Data d = data(st);
        Note n = new Note();
        n.id = String.valueOf(d.nextNoteId++);
        n.message = message;
        n.opname = opname == null ? "" : opname;
        n.timestamp = stamp(new Date());
        notes(st, u).add(0, n);
        return n;
    }

    public static int unreadCount(State st, State.User u) {
        int count = 0;
        for (Note n : notes(st, u)) {
            if (!n.read) {
                count++;
            }
        }
        return count;
    }

    /** The user's KYC record (made from the seed's item settings on first use). */
    public static JsonObject kyc(State st, State.User u) {
        return data(st).kyc.computeIfAbsent(key(u), k -> {
            JsonObject template = st.seedObject("account").getAsJsonObject("kyc");
            JsonObject o = new JsonObject();
            for (String name : KYC_ITEMS) {
                JsonObject item = template.has(name) ? template.getAsJsonObject(name).deepCopy() : new JsonObject();
                item.addProperty("Isverified", false);
                item.addProperty("Value", "");
                o.add(name, item);
            }
            item(o, "Mobileverify").addProperty("Value", u.mobile);
            item(o, "Emailidverify").addProperty("Value", u.email);
            boolean approved = "APPROVED".equals(u.kycstatus);
            item(o, "Mobileverify").addProperty("Isverified", approved);
            item(o, "Emailidverify").addProperty("Isverified", approved);
            for (String[] doc : DOCUMENTS) {
                o.addProperty(doc[1], "");
            }
            o.addProperty("settlementname", template.get("settlementname").getAsString());
            o.addProperty("kycremark", approved ? "" : "Please complete your KYC.");
            return o;
        });
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** This server's address, or null before it listens. */
    private static String baseUrl() {
        try {
            return server == null ? null : server.baseUrl();
        } catch (NullPointerException notStarted) {
            return null;
        }
    }

    private static Data data(State st) {
        return st.part("account", () -> seeded(st));
    }

    /** The part's data with the seed's notifications and referral clicks. */
    private static Data seeded(State st) {
        Data d = new Data();
        JsonObject account = st.seedObject("account");
        long now = System.currentTimeMillis();
        JsonObject notes = account.getAsJsonObject("notifications");
        for (Map.Entry<String, JsonElement> e : notes.entrySet()) {
            List<Note> list = new ArrayList<>();
            for (JsonElement x : e.getValue().getAsJsonArray()) {
                JsonObject n = x.getAsJsonObject();
                Note note = new Note();
                note.id = String.valueOf(d.nextNoteId++);
                note.message = n.get("message").getAsString();
                note.opname = n.has("opname") ? n.get("opname").getAsString() : "";
                note.timestamp = stamp(new Date(now - n.get("minutesAgo").getAsLong() * 60000L));
                note.read = n.has("read") && n.get("read").getAsBoolean();
                list.add(note);
            }
            d.notes.put(e.getKey().toLowerCase(), list);
        }
        JsonObject clicks = account.getAsJsonObject("referralClicks");
        for (Map.Entry<String, JsonElement> e : clicks.entrySet()) {
            List<Referral> list = new ArrayList<>();
            for (JsonElement x : e.getValue().getAsJsonArray()) {
                JsonObject c = x.getAsJsonObject();
                Referral r = new Referral();
                r.time = stamp(new Date(now - c.get("minutesAgo").getAsLong() * 60000L));
                r.name = c.get("location").getAsString();
                list.add(r);
            }
            d.clicks.put(e.getKey().toLowerCase(), list);
        }
        return d;
    }

    private static List<Note> notes(State st, State.User u) {
        return data(st).notes.computeIfAbsent(key(u), k -> new ArrayList<>());
    }

    private static List<Referral> clicks(State st, State.User u) {
        return data(st).clicks.computeIfAbsent(key(u), k -> new ArrayList<>());
    }

    /**
     * Sign-ups with the user's code: a sign-up by OTP makes the referrer its upline and gives it
     * the new-user role (StartRoutes.register), so those children are the referred users. Each
     * is dated when this part first counts it.
     */
    private static List<Referral> referredUsers(State st, State.User u) {
        String role = st.seedObject("server").get("newUserRole").getAsString();
        String reward = State.money(st.seedObject("account").getAsJsonObject("referral").get("reward").getAsDouble());
        Map<String, String> joined = data(st).joined;
        List<Referral> list = new ArrayList<>();
        for (State.User c : st.children(u.username)) {
            if (c.role.equals(role)) {
                Referral r = new Referral();
                r.time = joined.computeIfAbsent(key(c), k -> stamp(new Date()));
                r.name = c.name.isEmpty() ? c.username : c.name;
                r.reward = reward;
                list.add(0, r);
            }
        }
        return list;
    }

    private static JsonObject pinSwitch(State st, State.User u, String action) {
        if (action.equals("enable") == u.pinenabled) {
            throw StubServer.refuse(u.pinenabled ? "MPIN is already enabled." : "MPIN is already disabled.");
        }
        if (action.equals("enable") && u.mpin.isEmpty()) {
            throw StubServer.refuse("Please set your MPIN first.");
        }
        data(st).pendingPinSwitch.put(key(u), action);
        st.newOtp(u.mobile);
        return StubServer.success("OTP sent to your registered mobile number " + StubServer.masked(u.mobile) + ".");
    }

    private static JsonObject pinSwitchVerify(State st, State.User u, String action, String otp) {
        if (!action.equals(data(st).pendingPinSwitch.get(key(u)))) {
            throw StubServer.refuse("Please request an OTP first.");
        }
        if (!st.useOtp(u.mobile, otp)) {
            throw StubServer.refuse("Invalid OTP.");
        }
        data(st).pendingPinSwitch.remove(key(u));
        u.pinenabled = action.equals("enable");
        return StubServer.success(u.pinenabled ? "MPIN enabled successfully." : "MPIN disabled successfully.");
    }

    /** First step of an OTP check: an OTP for otpKey, and a reference and hash the app sends back. */
    private static JsonObject kycOtp(State st, State.User u, String item, String value, String otpKey, String message) {
        st.newOtp(otpKey);
        String reference = State.randomHex(8);
        Map<String, String> pending = new LinkedHashMap<>();
        pending.put("user", key(u));
        pending.put("item", item);
        pending.put("value", value);
        pending.put("otpkey", otpKey);
        pending.put("hash", State.randomHex(16));
        data(st).kycOtps.put(reference, pending);
        JsonObject data = new JsonObject();
        data.addProperty("otpreference", reference);
        data.addProperty("hash", pending.get("hash"));
        JsonObject o = StubServer.success(message);
        o.add("data", data);
        return o;
    }

    private static JsonObject kycOtpVerify(State st, State.User u, Map<String, String> p, String item, String message) {
        Map<String, String> pending = data(st).kycOtps.get(StubServer.param(p, "otpreference"));
        if (pending == null || !pending.get("user").equals(key(u)) || !pending.get("item").equals(item)
                || !pending.get("hash").equals(StubServer.param(p, "hash"))) {
            throw StubServer.refuse("OTP reference expired. Please request a new OTP.");
        }
        if (!st.useOtp(pending.get("otpkey"), p.get("otp"))) {
            throw StubServer.refuse("Invalid OTP.");
        }
        data(st).kycOtps.remove(StubServer.param(p, "otpreference"));
        verified(kyc(st, u), item, pending.get("value"));
        return StubServer.success(message);
    }

    private static JsonObject item(JsonObject kyc, String name) {
        return kyc.getAsJsonObject(name);
    }

    /** A new value for an item; a changed value is no longer verified. */
    private static void setValue(JsonObject kyc, String name, String value) {
        JsonObject item = item(kyc, name);
        if (!value.equals(item.get("Value").getAsString())) {
            item.addProperty("Value", value);
            item.addProperty("Isverified", false);
        }
    }

    private static JsonObject verified(JsonObject kyc, String name, String value) {
        JsonObject item = item(kyc, name);
        item.addProperty("Value", value);
        item.addProperty("Isverified", true);
        return item;
    }

    private static boolean validPan(String pan) {
        return pan.matches("[A-Z]{3}[PCHFATBLJG][A-Z]\\d{4}[A-Z]");
    }

    /** Where an uploaded document is kept, relative to baseHost (the app adds the host). */
    private static String documentPath(State.User u, String document) {
        return "/Uploads/KYC/" + u.userid + "_" + document + ".jpg";
    }

    private static String key(State.User u) {
        return u.username.toLowerCase();
    }

    private static String stamp(Date date) {
        return new SimpleDateFormat(STAMP).format(date);
    }
}
