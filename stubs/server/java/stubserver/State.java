// Backend stand-in: the server's own data (users, tokens, OTPs, balances, transactions, part tables).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Everything the stand-in knows. Every public method is synchronized on this object, and the
 * server runs each route while holding the same lock, so a route may read and change several
 * things at once. Other parts keep their own data through {@link #part} or {@link #table}.
 */
public class State {

    /** One account. Fields are public: routes read and change them while holding the lock. */
    public static class User {
        public String userid = "";
        public String username = "";
        public String mobile = "";
        public String password = "";
        public String mpin = "";
        public String role = "";
        public String name = "";
        public String email = "";
        public String dob = "";
        public String address = "";
        public String city = "";
        public String district = "";
        public String state = "";
        public String pincode = "";
        public String outletname = "";
        /** Username of the upline; "" for the top. */
        public String parent = "";
        /** APPROVED, REQUIRED, SCREENING or REJECTED (the values the app compares). */
        public String kycstatus = "REQUIRED";
        public String referralcode = "";
        public double balance;
        public double dmrbalance;
        /** True: this user signs in by mobile and OTP, no password (getotpval answers "1"). */
        public boolean otplogin;
        /** True: a password login also asks for an OTP (answer LOGINOTP, then loginOTP). */
        public boolean passwordotp;
        public boolean pinenabled;
        public boolean locked;
        public String lastlogin = "";
        /** Per-user overrides of the profile fields sent at login (enable* flags and the like). */
        public JsonObject profile = new JsonObject();
        /** Per-user values of the settings reply (mpinenabled, mpinresetrequired and the like). */
        public JsonObject settings = new JsonObject();
    }

    /** One transaction. extra holds whatever a part wants to keep with it. */
    public static class Txn {
        public String id;
        public String username;
        public String type;
        public String number;
        public String operator;
        public double amount;
        public String status;
        public double opening;
        public double closing;
        public long millis;
        public String time;
        public Map<String, String> extra = new LinkedHashMap<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String TIME_FORMAT = "dd-MM-yyyy HH:mm:ss";

    private final Path seedPath;
    private JsonObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final List<Txn> txns = new ArrayList<>();
    private final Map<String, Object> parts = new HashMap<>();
    private int nextUserId;
    private long nextTxnId;

    public State(Path seedPath) {
        this.seedPath = seedPath;
        reset();
    }

    /** The seed file: system property stubserver.seed, else stubs/server/seed.json. */
    public static Path defaultSeedPath() {
        return Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
    }

    /** Forgets everything and loads the seed file again. */
    public synchronized void reset() {
        try (Reader reader = Files.newBufferedReader(seedPath, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedPath.toAbsolutePath(), e);
        }
        users.clear();
        tokens.clear();
        otps.clear();
        txns.clear();
        parts.clear();
        nextUserId = 1000001001;
        nextTxnId = 5001;
        for (JsonElement e : seedList("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.userid = str(o, "userid", "");
            u.username = str(o, "username", "");
            u.mobile = str(o, "mobile", "");
            u.password = str(o, "password", "");
            u.mpin = str(o, "mpin", "");
            u.role = str(o, "role", "");
            u.name = str(o, "name", "");
            u.email = str(o, "email", "");
            u.dob = str(o, "dob", "");
            u.address = str(o, "address", "");
            u.city = str(o, "city", "");
            u.district = str(o, "district", "");
            u.state = str(o, "state", "");
            u.pincode = str(o, "pincode", "");
            u.outletname = str(o, "outletname", "");
            u.parent = str(o, "parent", "");
            u.kycstatus = str(o, "kycstatus", "REQUIRED");
            u.referralcode = str(o, "referralcode", "");
            u.balance = o.has("balance") ? o.get("balance").getAsDouble() : 0;
            u.dmrbalance = o.has("dmrbalance") ? o.get("dmrbalance").getAsDouble() : 0;
            u.otplogin = o.has("otplogin") && o.get("otplogin").getAsBoolean();
            u.passwordotp = o.has("passwordotp") && o.get("passwordotp").getAsBoolean();
            u.pinenabled = o.has("pinenabled") && o.get("pinenabled").getAsBoolean();
            u.locked = o.has("locked") && o.get("locked").getAsBoolean();
            if (o.has("profile")) {
                u.profile = o.getAsJsonObject("profile").deepCopy();
            }
            if (o.has("settings")) {
                u.settings = o.getAsJsonObject("settings").deepCopy();
            }
            addUser(u);
        }
        // Transactions made before the server started, oldest first; daysAgo puts each on a day
        // relative to today. They move no balance: opening and closing are the user's balance now.
        for (JsonElement e : seedList("transactions")) {
            JsonObject o = e.getAsJsonObject();
            Txn t = txn(recordTxn(str(o, "username", ""), str(o, "type", ""), str(o, "number", ""),
                    str(o, "operator", ""), o.get("amount").getAsDouble(), str(o, "status", "SUCCESS")));
            t.millis -= (o.has("daysAgo") ? o.get("daysAgo").getAsLong() : 0) * 86_400_000L;
            t.time = new SimpleDateFormat(TIME_FORMAT).format(new Date(t.millis));
            if (o.has("extra")) {
                for (Map.Entry<String, JsonElement> x : o.getAsJsonObject("extra").entrySet()) {
                    t.extra.put(x.getKey(), x.getValue().getAsString());
                }
            }
        }
    }

    // ---- seed --------------------------------------------------------------------------------

    /** A copy of one top-level object of the seed (e.g. "settings"), or an empty object. */
    public synchronized JsonObject seedObject(String name) {
        JsonElement e = seed.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
    }

    /** A copy of one top-level list of the seed (e.g. "operators", "banks"), or an empty list. */
    public synchronized JsonArray seedList(String name) {
        JsonElement e = seed.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }

    // ---- users -------------------------------------------------------------------------------

    /** Adds a user; gives it a userid and a referral code when it has none. */
    public synchronized User addUser(User u) {
        if (u.userid.isEmpty()) {
            while (userById(String.valueOf(nextUserId)) != null) {
                nextUserId++;
            }
            u.userid = String.valueOf(nextUserId++);
        }
        if (u.referralcode.isEmpty()) {
            u.referralcode = "REF" + u.userid;
        }
        users.put(u.username.toLowerCase(), u);
        return u;
    }

    public synchronized User user(String username) {
        return username == null ? null : users.get(username.trim().toLowerCase());
    }

    public synchronized User userByMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.mobile.equals(mobile.trim())) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userById(String userid) {
        for (User u : users.values()) {
            if (u.userid.equals(userid)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByReferral(String code) {
        for (User u : users.values()) {
            if (!code.isEmpty() && u.referralcode.equalsIgnoreCase(code.trim())) {
                return u;
            }
        }
        return null;
    }

    /** A login id as the app sends it: a username or a mobile number. */
    public synchronized User findUser(String uid) {
        User u = user(uid);
        return u != null ? u : userByMobile(uid);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** The users whose upline is the given user. */
    public synchronized List<User> children(String username) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.parent.equalsIgnoreCase(username)) {
                list.add(u);
            }
        }
        return list;
    }

    public synchronized void removeUser(String username) {
        users.remove(username.toLowerCase());
        dropTokens(username);
    }

    // ---- tokens ------------------------------------------------------------------------------

    public synchronized String newToken(String username) {
        String token = randomHex(16);
        tokens.put(token, username.toLowerCase());
        return token;
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : user(tokens.get(token));
    }

    public synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    public synchronized void dropTokens(String username) {
        tokens.values().removeIf(v -> v.equalsIgnoreCase(username));
    }

    // ---- OTPs and SMS ------------------------------------------------------------------------

    /** Makes a 6-digit OTP for key (usually a mobile number), keeps it and logs it. */
    public synchronized String newOtp(String key) {
        String otp = String.format("%06d", RANDOM.nextInt(1000000));
        otps.put(key, otp);
        System.out.println("[stub] OTP for " + key + ": " + otp);
        return otp;
    }

    /** The OTP last made for key and not yet used, or null. */
    public synchronized String lastOtp(String key) {
        return otps.get(key);
    }

    /** True when otp is the one last made for key; it is then used up. */
    public synchronized boolean useOtp(String key, String otp) {
        String expected = otps.get(key);
        if (expected != null && expected.equals(otp == null ? "" : otp.trim())) {
            otps.remove(key);
            return true;
        }
        return false;
    }

    /** The stand-in for the SMS service: the text goes to the log. */
    public synchronized void sms(String mobile, String text) {
        System.out.println("[stub] SMS to " + mobile + ": " + text);
    }

    // ---- balances and transactions -----------------------------------------------------------

    public synchronized boolean debit(String username, double amount) {
        return debit(username, amount, false);
    }

    /** Takes amount from the main (or DMR) wallet; false, and nothing changes, past the balance. */
    public synchronized boolean debit(String username, double amount, boolean dmr) {
        User u = user(username);
        if (u == null || amount <= 0 || amount > (dmr ? u.dmrbalance : u.balance) + 0.0001) {
            return false;
        }
        if (dmr) {
            u.dmrbalance = round(u.dmrbalance - amount);
        } else {
            u.balance = round(u.balance - amount);
        }
        return true;
    }

    public synchronized void credit(String username, double amount) {
        credit(username, amount, false);
    }

    public synchronized void credit(String username, double amount, boolean dmr) {
        User u = user(username);
        if (u == null) {
            throw new IllegalArgumentException("no user " + username);
        }
        if (dmr) {
            u.dmrbalance = round(u.dmrbalance + amount);
        } else {
            u.balance = round(u.balance + amount);
        }
    }

    public synchronized boolean move(String from, String to, double amount) {
        return move(from, to, amount, false);
    }

    /** Moves amount between two users' wallets of one kind; false when from has not enough. */
    public synchronized boolean move(String from, String to, double amount, boolean dmr) {
        if (user(to) == null || !debit(from, amount, dmr)) {
            return false;
        }
        credit(to, amount, dmr);
        return true;
    }

    /**
     * Records a transaction; closing (and opening, which a route may set on txn(id) when it knows
     * the balance before) is the user's main balance now. Returns the transaction id.
     */
    public synchronized String recordTxn(String username, String type, String number, String operator,
                                         double amount, String status) {
        User u = user(username);
        Txn t = new Txn();
        t.id = String.valueOf(nextTxnId++);
        t.username = u != null ? u.username : username;
        t.type = type;
        t.number = number;
        t.operator = operator;
        t.amount = round(amount);
        t.status = status;
        t.closing = u != null ? u.balance : 0;
        t.opening = t.closing;
        t.millis = System.currentTimeMillis();
        t.time = now();
        txns.add(t);
        return t.id;
    }

    public synchronized Txn txn(String id) {
        for (Txn t : txns) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** The user's transactions, newest first. */
    public synchronized List<Txn> txns(String username) {
        List<Txn> list = new ArrayList<>();
        for (Txn t : txns) {
            if (t.username.equalsIgnoreCase(username)) {
                list.add(t);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** All transactions, newest first. */
    public synchronized List<Txn> allTxns() {
        List<Txn> list = new ArrayList<>(txns);
        Collections.reverse(list);
        return list;
    }

    // ---- other parts' data -------------------------------------------------------------------

    /**
     * A part's own object, made by init on first use and kept until reset, e.g.
     * {@code state.part("ipay.remitters", HashMap<String, JsonObject>::new)}.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T part(String name, Supplier<T> init) {
        Object o = parts.get(name);
        if (o == null) {
            o = init.get();
            parts.put(name, o);
        }
        return (T) o;
    }

    /** A plain table of rows for parts that need no type of their own. */
    public synchronized List<Map<String, Object>> table(String name) {
        return part("table." + name, ArrayList::new);
    }

    // ---- small helpers -----------------------------------------------------------------------

    public static double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** An amount as the app shows it: two decimals. */
    public static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    public static String now() {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }
}
