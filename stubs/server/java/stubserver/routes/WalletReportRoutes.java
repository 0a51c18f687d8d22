// Backend stand-in: the routes of the part "wallet and reports".
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.State;
import stubserver.StubServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fund requests to the upline, downline management, balance transfers, wallet-to-wallet
 * transfers, the reports and the login history. Answers are shaped after the app's parsers:
 * PaymentModeRequest and BankListRequest (JSON arrays), PayRequest, ResultRequest,
 * GenericRequestHandler, W2WRequestHandler, UnlockRequest, AcceptRequest, StatusRequest3/4/5
 * (statuscode, status), MyRequestsRequest, PaymentRequestsListRequest, UserListRequest(2),
 * DownLineUserRequest, DownLineRequest, HistoryRequestHandler, DmrHistoryRequest,
 * FundTransferRequest, FundReceivedRequest, TransactionListRequest, MainReportRequest and
 * DmrReportRequest (one object), CommissionRequest (an array of provider types),
 * LastLoginRequest (data[]), UserProfileRequest (data{}), and the iPay TransactionRecordManager.
 * Seed: "paymentmodes", "companybanks", "operators" and the "wallet" section (packages,
 * commission). Money moves through State (move); the reports read State's transactions (the
 * other parts' recharges, bills and transfers) and this part's own fund movements.
 */
public class WalletReportRoutes implements Routes {

    private static final String V5 = "/ws/mobile/v5";
    /** The app's timestamp form (utils.DateUtils.SERVER_FORMAT). */
    private static final String STAMP = "yyyy-MM-dd'T'HH:mm:ss";
    /** The app's date form for report ranges (ApiConfig.dateFormat). */
    private static final String DAY = "dd-MM-yyyy";

    /** A fund request from a user to the upline. */
    public static class FundRequest {
        public String prid;
        public String username;
        public String upline;
        public double amount;
        public String modeId;
        public String mode;
        public String bankId;
        public String bank;
        public String accountnumber;
        /** "main" or "dmr". */
        public String type;
        public String info;
        /** Where the slip would be served, or "" when none was sent. */
        public String slip;
        /** Pending, Approved or Rejected. */
        public String status = "Pending";
        public String reason = "";
        public long millis;
    }

    /** Money moved from one user's wallet to another's: CREDIT, DEBIT (a reversal) or W2W. */
    public static class Fund {
        public String id;
        public String kind;
        /** The user who started it. */
        public String by;
        public String from;
        public String to;
        public double amount;
        public boolean dmr;
        public String mode;
        public String info;
        public double fromClosing;
        public double toClosing;
        public long millis;
    }

    /** One login the server saw. */
    public static class Login {
        public String username;
        public String device;
        public String ip;
        public String location;
        public String type;
        public long millis;
    }

    @Override
    public void register(StubServer s) {
        State st = s.state();

        // ---- fund request --------------------------------------------------------------------

        // paymentModesUrl {apiToken, format}: [{id, paymentmode}].
        s.on(V5 + "/paymentmodes", p -> {
            s.user(p);
            return st.seedList("paymentmodes");
        });

        // banksUrl {apiToken, format}: the company's bank accounts.
        s.on(V5 + "/banks", p -> {
            s.user(p);
            return st.seedList("companybanks");
        });

        // paymentRequestUrl {apiToken, amt, paymentmodeid, bankid, type, paymentinfo, slip, format}.
        s.on(V5 + "/paymentrequest", p -> {
            State.User u = s.user(p);
            if (!flag(st, u, "allowrequestpayment")) {
                throw StubServer.refuse("Payment request is not enabled for your account.");
            }
            State.User upline = st.user(u.parent);
            if (upline == null) {
                throw StubServer.refuse("No upline to send the request to.");
            }
            double amount = positive(p, "amt");
            JsonObject mode = find(st.seedList("paymentmodes"), "id", StubServer.param(p, "paymentmodeid"));
            if (mode == null) {
                throw StubServer.refuse("Please select a payment mode.");
            }
            JsonObject bank = find(st.seedList("companybanks"), "id", StubServer.param(p, "bankid"));
            if (bank == null || !"true".equals(str(bank, "allowpaymentrequest"))) {
                throw StubServer.refuse("Please select a bank.");
            }
            String info = StubServer.param(p, "paymentinfo");
            if (info.isEmpty()) {
                throw StubServer.refuse("Please enter the payment info.");
            }
            FundRequest r = new FundRequest();
            r.prid = "PR" + next(st);
            r.username = u.username;
            r.upline = upline.username;
            r.amount = State.round(amount);
            r.modeId = str(mode, "id");
            r.mode = str(mode, "paymentmode");
            r.bankId = str(bank, "id");
            r.bank = str(bank, "bankname");
            r.accountnumber = str(bank, "accountnumber");
            r.type = "dmr".equals(StubServer.param(p, "type")) ? "dmr" : "main";
            r.info = info;
            r.slip = StubServer.param(p, "slip").isEmpty() ? "" : "/Uploads/Slips/" + r.prid + ".jpg";
            r.millis = System.currentTimeMillis();
            requests(st).add(r);
            return StubServer.success("Payment request of Rs. " + State.money(r.amount) + " sent to "
                    + upline.name + ". Request id " + r.prid + ".");
        });

        // myPaymentRequestsUrl {apiToken, format}: the caller's own requests, newest first.
        s.on(V5 + "/mypaymentrequests", p -> {
            State.User u = s.user(p);
            JsonArray list = new JsonArray();
            for (FundRequest r : newestFirst(requests(st))) {
                if (r.username.equalsIgnoreCase(u.username)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("prid", r.prid);
                    o.addProperty("amt", State.money(r.amount));
                    o.addProperty("paymentmode", r.mode);
                    o.addProperty("paymentmodeid", r.modeId);
                    o.addProperty("declinereason", r.reason);
                    o.addProperty("paymentinfo", r.info);
                    o.addProperty("timestamp", stamp(r.millis));
                    o.addProperty("type", r.type);
                    o.addProperty("wallettype", walletName(st, r.type));
                    o.addProperty("status", r.status);
                    o.addProperty("slip", r.slip);
                    list.add(o);
                }
            }
            return list;
        });

        // paymentRequestDeleteUrl {apiToken, prid, format}: only the requester's pending ones.
        s.on(V5 + "/paymentrequestdelete", p -> {
            State.User u = s.user(p);
            FundRequest r = request(st, StubServer.param(p, "prid"));
            if (r == null || !r.username.equalsIgnoreCase(u.username)) {
                throw StubServer.refuse("Payment request not found.");
            }
            if (!r.status.equals("Pending")) {
                throw StubServer.refuse("Only a pending request can be deleted. This one is " + r.status + ".");
            }
            requests(st).remove(r);
            return StubServer.success("Payment request " + r.prid + " deleted.");
        });

        // ---- the upline's side of fund requests ----------------------------------------------

        // paymentRequestsUrl {apiToken, format}: pending requests sent to the caller.
        s.on(V5 + "/paymentrequests", p -> {
            State.User u = s.user(p);
            JsonArray list = new JsonArray();
            for (FundRequest r : newestFirst(requests(st))) {
                if (r.upline.equalsIgnoreCase(u.username) && r.status.equals("Pending")) {
                    State.User from = st.user(r.username);
                    JsonObject o = new JsonObject();
                    o.addProperty("prid", r.prid);
                    o.addProperty("username", r.username);
                    o.addProperty("name", from != null ? from.name : "");
                    o.addProperty("paymentmode", r.mode);
                    o.addProperty("paymentmodeid", r.modeId);
                    o.addProperty("timestamp", stamp(r.millis));
                    o.addProperty("type", r.type);
                    o.addProperty("amt", State.money(r.amount));
                    o.addProperty("bankid", r.bankId);
                    o.addProperty("bank", r.bank);
                    o.addProperty("accountnumber", r.accountnumber);
                    o.addProperty("slip", r.slip);
                    list.add(o);
                }
            }
            return list;
        });

        // updatePaymentRequestStatusUrl {apiToken, prid, status ("1" approve, "2" reject), remark}.
        // The app credits the requester through addBalanceUrl first, then marks the request.
        s.on(V5 + "/updatepaymentrequeststatus", p -> {
            State.User u = s.user(p);
            if (!flag(st, u, "allowupdatepaymentrequests")) {
                throw StubServer.refuse("You are not allowed to update payment requests.");
            }
            FundRequest r = request(st, StubServer.param(p, "prid"));
            if (r == null || !r.upline.equalsIgnoreCase(u.username)) {
                throw StubServer.refuse("Payment request not found.");
            }
            if (!r.status.equals("Pending")) {
                throw StubServer.refuse("Payment request " + r.prid + " is already " + r.status + ".");
            }
            String status = StubServer.param(p, "status");
            if (status.equals("1")) {
                r.status = "Approved";
                return StubServer.success("Payment request " + r.prid + " approved.");
            }
            if (status.equals("2")) {
                String remark = StubServer.param(p, "remark");
                if (remark.isEmpty()) {
                    throw StubServer.refuse("Please enter the reject reason.");
                }
                r.status = "Rejected";
                r.reason = remark;
                return StubServer.success("Payment request " + r.prid + " rejected.");
            }
            throw StubServer.refuse("Invalid status.");
        });

        // ---- downline ------------------------------------------------------------------------

        // packagesUrl {apiToken, format}: [{id, name}].
        s.on(V5 + "/packages", p -> {
            s.user(p);
            return section(st).getAsJsonArray("packages").deepCopy();
        });

        // createUserUrl {apiToken, role, packageid, mobile, name, email, Address, pin (pincode),
        // district, aadhaarnumber, pancard, format}: the new user's upline is the caller; the
        // password goes to the new user's mobile by "SMS" (the log).
        s.on(V5 + "/createuser", p -> {
            State.User u = s.user(p);
            String role = StubServer.param(p, "role");
            if (role.isEmpty() || !flag(st, u, "allowcreate" + role.toLowerCase(Locale.ROOT))) {
                throw StubServer.refuse("You are not allowed to create this type of user.");
            }
            String mobile = StubServer.param(p, "mobile");
            if (!mobile.matches("\\d{10}")) {
                throw StubServer.refuse("Please enter a valid 10 digit mobile number.");
            }
            if (st.findUser(mobile) != null) {
                throw StubServer.refuse("Mobile number already registered.");
            }
            String name = StubServer.param(p, "name");
            if (name.isEmpty()) {
                throw StubServer.refuse("Please enter the name.");
            }
            String packageId = StubServer.param(p, "packageid");
            if (!packageId.isEmpty() && find(section(st).getAsJsonArray("packages"), "id", packageId) == null) {
                throw StubServer.refuse("Invalid package.");
            }
            State.User n = new State.User();
            n.username = mobile;
            n.mobile = mobile;
            n.name = name;
            n.outletname = name;
            n.email = StubServer.param(p, "email");
            n.address = StubServer.param(p, "Address");
            n.pincode = StubServer.param(p, "pin");
            n.district = StubServer.param(p, "district");
            n.role = role;
            n.parent = u.username;
            n.password = "Pw" + State.randomDigits(6);
            n.mpin = State.randomDigits(6);
            n.profile.addProperty("packageid", packageId);
            st.addUser(n);
            st.sms(mobile, "Welcome " + name + ". Your login id is " + mobile + " and password is " + n.password + ".");
            return StubServer.success("User created successfully. Login details have been sent to " + mobile + ".");
        });

        // usersUrl {apiToken, role?, format}: the caller's downline, of one role when given.
        s.on(V5 + "/users", p -> {
            State.User u = s.user(p);
            String role = StubServer.param(p, "role");
            JsonArray list = new JsonArray();
            for (State.User d : downline(st, u)) {
                if (role.isEmpty() || d.role.equalsIgnoreCase(role)) {
                    list.add(userRow(d));
                }
            }
            return list;
        });

        // searchUserUrl {apiToken, input, format}: downline users whose username, mobile or name
        // holds the input.
        s.on(V5 + "/searchuser", p -> {
            State.User u = s.user(p);
            String input = StubServer.param(p, "input").toLowerCase(Locale.ROOT);
            JsonArray list = new JsonArray();
            for (State.User d : downline(st, u)) {
                if (d.username.toLowerCase(Locale.ROOT).contains(input) || d.mobile.contains(input)
                        || d.name.toLowerCase(Locale.ROOT).contains(input)) {
                    list.add(userRow(d));
                }
            }
            return list;
        });

        // unblockUserUrl {apiToken, userid, format}: unlocks a locked downline user.
        s.on(V5 + "/unblockuser", p -> {
            State.User u = s.user(p);
            State.User d = inDownline(st, u, st.userById(StubServer.param(p, "userid")));
            if (!d.locked) {
                throw StubServer.refuse(d.username + " is not locked.");
            }
            d.locked = false;
            return StubServer.success(d.username + " unlocked successfully.");
        });

        // addBalanceUrl {apiToken, uid, amt, paymentmodeid, paymentinfo, type (main|dmr), pin}: the
        // caller credits a downline user from the caller's own wallet.
        s.on(V5 + "/addbalance", p -> {
            State.User u = s.user(p);
            if (!flag(st, u, "allowaddbalance")) {
                throw StubServer.refuse("Balance transfer is not allowed for your account.");
            }
            State.User to = inDownline(st, u, st.user(StubServer.param(p, "uid")));
            checkPin(u, p);
            boolean dmr = "dmr".equals(StubServer.param(p, "type"));
            double amount = positive(p, "amt");
            String mode = modeName(st, p);
            if (!st.move(u.username, to.username, amount, dmr)) {
                throw StubServer.refuse("Insufficient balance. Your " + walletName(st, dmr ? "dmr" : "main")
                        + " balance is Rs. " + State.money(dmr ? u.dmrbalance : u.balance) + ".");
            }
            Fund f = fund(st, "CREDIT", u, u, to, amount, dmr, mode, StubServer.param(p, "paymentinfo"));
            return StubServer.success("Rs. " + State.money(f.amount) + " credited to " + to.name + " (" + to.username
                    + "). Txn id " + f.id + ".");
        });

        // reverseBalanceUrl {same}: the caller takes money back from a downline user's wallet.
        s.on(V5 + "/reversebalance", p -> {
            State.User u = s.user(p);
            if (!flag(st, u, "allowreversebalance")) {
                throw StubServer.refuse("Balance reversal is not allowed for your account.");
            }
            State.User from = inDownline(st, u, st.user(StubServer.param(p, "uid")));
            checkPin(u, p);
            boolean dmr = "dmr".equals(StubServer.param(p, "type"));
            double amount = positive(p, "amt");
            String mode = modeName(st, p);
            if (!st.move(from.username, u.username, amount, dmr)) {
                throw StubServer.refuse("Insufficient balance in " + from.name + "'s wallet. The balance is Rs. "
                        + State.money(dmr ? from.dmrbalance : from.balance) + ".");
            }
            Fund f = fund(st, "DEBIT", u, from, u, amount, dmr, mode, StubServer.param(p, "paymentinfo"));
            return StubServer.success("Rs. " + State.money(f.amount) + " debited from " + from.name + " (" + from.username
                    + "). Txn id " + f.id + ".");
        });

        // downlineUsersUrl {apiToken, format}: [{username, name}].
        s.on(V5 + "/getdownlineusers", p -> {
            State.User u = s.user(p);
            JsonArray list = new JsonArray();
            for (State.User d : downline(st, u)) {
                JsonObject o = new JsonObject();
                o.addProperty("username", d.username);
                o.addProperty("name", d.name);
                list.add(o);
            }
            return list;
        });

        // downlineTransactionsUrl {apiToken, offset, rows, dt1, dt2, username, format}: the
        // downline's transactions in the range, of one user when username is given.
        s.on(V5 + "/getdownlinetransactions", p -> {
            State.User u = s.user(p);
            String only = StubServer.param(p, "username");
            List<JsonObject> rows = new ArrayList<>();
            for (State.User d : downline(st, u)) {
                if (!only.isEmpty() && !d.username.equalsIgnoreCase(only) && !d.userid.equals(only)) {
                    continue;
                }
                for (State.Txn t : st.txns(d.username)) {
                    if (inRange(t.millis, p)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("username", d.username);
                        o.addProperty("uname", d.name);
                        o.addProperty("amountcharged", State.money(Math.max(0, State.round(t.opening - t.closing))));
                        o.addProperty("mn", nz(t.number));
                        o.addProperty("amt", State.money(t.amount));
                        o.addProperty("status", t.status);
                        o.addProperty("providername", nz(t.operator));
                        o.addProperty("providertype", nz(t.type));
                        o.addProperty("optranid", t.extra.getOrDefault("optranid", ""));
                        o.addProperty("timestamp", stamp(t.millis));
                        o.addProperty("reqid", t.extra.getOrDefault("reqid", t.id));
                        o.addProperty("tranid", t.id);
                        o.addProperty("millis", t.millis);
                        rows.add(o);
                    }
                }
            }
            rows.sort((a, b) -> Long.compare(b.get("millis").getAsLong(), a.get("millis").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject o : page(rows, p)) {
                o.remove("millis");
                list.add(o);
            }
            return list;
        });

        // ---- reports -------------------------------------------------------------------------

        // todaysReportUrl / todaysReportDmrUrl {apiToken, dt1, dt2, format}: the wallet's summary
        // over the range.
        s.on(V5 + "/todaysreport", p -> summary(st, s.user(p), false, p));
        s.on(V5 + "/todaysreportdmr", p -> summary(st, s.user(p), true, p));

        // transactionsUrl / transactionsDmrUrl {apiToken, offset, rows, dt1, dt2, mn, status}.
        s.on(V5 + "/transactions", p -> history(st, s.user(p), false, p));
        s.on(V5 + "/transactionsdmr", p -> history(st, s.user(p), true, p));

        // complaintUrl {apiToken, reqid (the transaction id), reason, format}.
        s.on(V5 + "/complaint", p -> {
            State.User u = s.user(p);
            State.Txn t = st.txn(StubServer.param(p, "reqid"));
            if (t == null || !t.username.equalsIgnoreCase(u.username)) {
                throw StubServer.refuse("Transaction not found.");
            }
            if ("true".equals(t.extra.get("isrefundrequest"))) {
                throw StubServer.refuse("A complaint is already registered for transaction " + t.id + ".");
            }
            String reason = StubServer.param(p, "reason");
            if (reason.isEmpty()) {
                throw StubServer.refuse("Please enter the reason.");
            }
            t.extra.put("isrefundrequest", "true");
            t.extra.put("isrefundprocessed", "In Process");
            t.extra.put("complaint", reason);
            Map<String, Object> row = new java.util.LinkedHashMap<>();
            row.put("id", "CMP" + next(st));
            row.put("tranid", t.id);
            row.put("username", u.username);
            row.put("reason", reason);
            row.put("time", State.now());
            st.table("wallet.complaints").add(row);
            return StubServer.success("Complaint " + row.get("id") + " registered for transaction " + t.id + ".");
        });

        // transactionSearchUrl {apiToken, mn, format}: the caller's transactions with that
        // number, transaction id, request id or operator id.
        s.on(V5 + "/tranSearch", p -> {
            State.User u = s.user(p);
            String key = StubServer.param(p, "mn");
            JsonArray list = new JsonArray();
            for (State.Txn t : st.txns(u.username)) {
                if (!key.isEmpty() && (key.equals(t.number) || key.equals(t.id) || key.equals(t.extra.get("reqid"))
                        || key.equals(t.extra.get("optranid")))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("providername", nz(t.operator));
                    o.addProperty("mn", nz(t.number));
                    o.addProperty("amt", State.money(t.amount));
                    o.addProperty("optranid", t.extra.getOrDefault("optranid", ""));
                    o.addProperty("status", t.status);
                    o.addProperty("timestamp", stamp(t.millis));
                    o.addProperty("isrefundrequest", t.extra.getOrDefault("isrefundrequest", "false"));
                    o.addProperty("isrefundprocessed", t.extra.getOrDefault("isrefundprocessed", "Complain"));
                    o.addProperty("reqid", t.extra.getOrDefault("reqid", t.id));
                    o.addProperty("tranid", t.id);
                    list.add(o);
                }
            }
            return list;
        });

        // fundTransferStatement(Dmr)Url {apiToken, offset, rows, dt1, dt2}: transfers the caller
        // made (credits, reversals, wallet-to-wallet payments), with the caller's balance after.
        s.on(V5 + "/fundtransferstatement", p -> statement(st, s.user(p), false, false, p));
        s.on(V5 + "/fundtransferstatementdmr", p -> statement(st, s.user(p), true, false, p));
        // fundReceivedStatement(Dmr)Url: movements into or out of the caller's wallet made by others.
        s.on(V5 + "/fundreceivedstatement", p -> statement(st, s.user(p), false, true, p));
        s.on(V5 + "/fundreceivedstatementdmr", p -> statement(st, s.user(p), true, true, p));

        // aepsTxnsUrl / matmTxnsUrl {apiToken, dt1, dt2}: the caller's AEPS or mATM transactions.
        s.on(V5 + "/getaeptxns", p -> microReport(st, s.user(p), "AEPS", p));
        s.on(V5 + "/getmatmtxns", p -> microReport(st, s.user(p), "MATM", p));

        // ipayDmrHistoryUrl {apiToken, dt1, dt2}: the caller's money transfers (transactions
        // recorded with an account number in extra "acno").
        s.on(V5 + "/getipaydmrhistory", p -> {
            State.User u = s.user(p);
            JsonArray list = new JsonArray();
            for (State.Txn t : st.txns(u.username)) {
                if (isTransfer(t) && inRange(t.millis, p)) {
                    JsonObject o = new JsonObject();
                    String[] keys = {"acno", "ifsc", "bank", "ipay_id", "cust_id", "bene_name", "opcode", "source",
                            "dmttxnid", "groupid", "uniquetxnid"};
                    for (String k : keys) {
                        o.addProperty(k, t.extra.getOrDefault(k, ""));
                    }
                    o.addProperty("optxn", t.extra.getOrDefault("optranid", ""));
                    o.addProperty("status", t.status);
                    o.addProperty("amount", State.money(t.amount));
                    o.addProperty("timestamp", stamp(t.millis));
                    o.addProperty("tranid", t.id);
                    o.addProperty("type", t.extra.getOrDefault("mode", nz(t.type)));
                    o.addProperty("allowrefund", t.extra.getOrDefault("allowrefund", "false"));
                    list.add(o);
                }
            }
            return list;
        });

        // commissionUrl {apiToken, format}: the seed's commission by provider type and operator.
        s.on(V5 + "/commission", p -> {
            s.user(p);
            Map<String, JsonObject> groups = new java.util.LinkedHashMap<>();
            for (JsonElement e : st.seedList("operators")) {
                JsonObject op = e.getAsJsonObject();
                JsonObject rate = find(section(st).getAsJsonArray("commission"), "op", str(op, "providercode"));
                if (rate == null) {
                    continue;
                }
                JsonObject g = groups.computeIfAbsent(str(op, "providertype"), type -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("providertype", type);
                    o.addProperty("icon", str(op, "providericon"));
                    o.addProperty("providerscount", 0);
                    o.add("data", new JsonArray());
                    return o;
                });
                JsonArray slabs = rate.has("slab") ? rate.getAsJsonArray("slab").deepCopy() : new JsonArray();
                JsonObject d = new JsonObject();
                d.addProperty("providername", str(op, "providername"));
                d.addProperty("providercode", str(op, "providercode"));
                d.addProperty("ispercent", rate.has("ispercent") && rate.get("ispercent").getAsBoolean());
                d.addProperty("commission", rate.has("commission") ? str(rate, "commission") : "0");
                d.addProperty("isslab", slabs.size() > 0);
                d.addProperty("slabcount", slabs.size());
                d.add("slab", slabs);
                g.getAsJsonArray("data").add(d);
                g.addProperty("providerscount", g.getAsJsonArray("data").size());
            }
            JsonArray list = new JsonArray();
            groups.values().forEach(list::add);
            return list;
        });

        // loginHistoryUrl {apiToken, format}: the logins the server saw for the caller, newest first.
        s.on(V5 + "/loginhistory", p -> {
            State.User u = s.user(p);
            JsonArray data = new JsonArray();
            for (Login l : newestFirst(logins(st))) {
                if (l.username.equalsIgnoreCase(u.username)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("device", l.device);
                    o.addProperty("ip", l.ip);
                    o.addProperty("location", l.location);
                    o.addProperty("type", l.type);
                    o.addProperty("timestamp", stamp(l.millis));
                    data.add(o);
                }
            }
            JsonObject o = StubServer.success(data.size() + " logins found.");
            o.add("data", data);
            return o;
        });

        // ---- wallet to wallet ----------------------------------------------------------------

        // nameByUsernameUrl {apiToken, uid, format}: who a username belongs to.
        s.on(V5 + "/getnamebyusername", p -> {
            s.user(p);
            State.User d = st.user(StubServer.param(p, "uid"));
            if (d == null) {
                throw StubServer.refuse("User not found.");
            }
            String[] names = d.name.trim().split("\\s+", 2);
            JsonObject data = new JsonObject();
            data.addProperty("username", d.username);
            data.addProperty("firstname", names[0]);
            data.addProperty("lastname", names.length > 1 ? names[1] : "");
            data.addProperty("outletname", d.outletname.isEmpty() ? d.name : d.outletname);
            JsonObject o = StubServer.success("User found.");
            o.add("data", data);
            return o;
        });

        // addBalanceQrUrl {apiToken, uid, amt, paymentinfo, pin?, format}: pays another user's main
        // wallet from the caller's.
        s.on(V5 + "/addbalanceqrcode", p -> {
            State.User u = s.user(p);
            State.User to = st.user(StubServer.param(p, "uid"));
            if (to == null) {
                throw StubServer.refuse("User not found.");
            }
            if (to.username.equalsIgnoreCase(u.username)) {
                throw StubServer.refuse("You cannot transfer to your own wallet.");
            }
            checkPin(u, p);
            double amount = positive(p, "amt");
            if (!st.move(u.username, to.username, amount, false)) {
                throw StubServer.refuse("Insufficient balance. Your wallet balance is Rs. " + State.money(u.balance) + ".");
            }
            Fund f = fund(st, "W2W", u, u, to, amount, false, "Wallet", StubServer.param(p, "paymentinfo"));
            return StubServer.success("Rs. " + State.money(f.amount) + " sent to " + to.name + " (" + to.username
                    + "). Txn id " + f.id + ".");
        });
    }

    /**
     * Called by the login routes (StartRoutes) for each successful login: keeps device, IP,
     * location and type for the login history.
     */
    public static void recordLogin(State st, State.User u, Map<String, String> p) {
        Login l = new Login();
        l.username = u.username;
        l.device = StubServer.param(p, "devicename");
        l.ip = StubServer.param(p, "ip");
        l.location = StubServer.param(p, "location");
        l.type = StubServer.param(p, "type");
        l.millis = System.currentTimeMillis();
        logins(st).add(l);
    }

    // ---- reports ---------------------------------------------------------------------------

    /** HistoryRequestHandler / DmrHistoryRequest rows: the caller's transactions of one wallet. */
    private static JsonArray history(State st, State.User u, boolean dmr, Map<String, String> p) {
        String mn = StubServer.param(p, "mn");
        String status = StubServer.param(p, "status");
        List<JsonObject> rows = new ArrayList<>();
        for (State.Txn t : st.txns(u.username)) {
            if (isDmr(t) != dmr || !inRange(t.millis, p) || (!mn.isEmpty() && !nz(t.number).contains(mn))
                    || (!status.isEmpty() && !t.status.equalsIgnoreCase(status)) || isMicro(t)) {
                continue;
            }
            boolean complained = "true".equals(t.extra.get("isrefundrequest"));
            JsonObject o = new JsonObject();
            o.addProperty("summary", nz(t.type) + " " + nz(t.operator) + " " + nz(t.number) + " Rs. "
                    + State.money(t.amount) + " " + t.status);
            o.addProperty("deduction", t.extra.getOrDefault("deduction", State.money(t.amount)));
            o.addProperty("amt", State.money(t.amount));
            o.addProperty("comm", t.extra.getOrDefault("comm", "0.00"));
            o.addProperty("balance", State.money(t.closing));
            o.addProperty("status", t.status);
            o.addProperty("timestamp", stamp(t.millis));
            o.addProperty("isrefundrequest", complained ? "true" : "false");
            o.addProperty("isrefundprocessed", t.extra.getOrDefault("isrefundprocessed", "Complain"));
            o.addProperty("opname", nz(t.operator));
            o.addProperty("mn", nz(t.number));
            o.addProperty("tranid", t.id);
            o.addProperty("optranid", t.extra.getOrDefault("optranid", ""));
            o.addProperty("enablecomplaint", !complained && (t.status.equals("SUCCESS") || t.status.equals("PENDING"))
                    ? "true" : "false");
            o.addProperty("serviceproviderid", t.extra.getOrDefault("opcode", ""));
            o.addProperty("providertype", nz(t.type));
            rows.add(o);
        }
        JsonArray list = new JsonArray();
        page(rows, p).forEach(list::add);
        return list;
    }

    /**
     * FundTransferRequest / FundReceivedRequest rows. received false: what the caller started;
     * true: what others started on the caller's wallet. Balance is the caller's after it.
     */
    private static JsonArray statement(State st, State.User u, boolean dmr, boolean received, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (Fund f : newestFirst(funds(st))) {
            boolean mine = f.by.equalsIgnoreCase(u.username);
            String other = f.from.equalsIgnoreCase(u.username) ? f.to : f.from;
            boolean involved = f.from.equalsIgnoreCase(u.username) || f.to.equalsIgnoreCase(u.username);
            if (f.dmr != dmr || !involved || mine == received || !inRange(f.millis, p)) {
                continue;
            }
            boolean in = f.to.equalsIgnoreCase(u.username);
            State.User otherUser = st.user(other);
            JsonObject o = new JsonObject();
            // From the caller's side of a transfer it made: CREDIT is what the other user got,
            // DEBIT what was taken back. On a received row: what came in or went out.
            boolean credit = received ? in : !in;
            o.addProperty("CREDIT", credit ? State.money(f.amount) : "");
            o.addProperty("DEBIT", credit ? "" : State.money(f.amount));
            o.addProperty("UserId", otherUser != null ? otherUser.userid : "");
            o.addProperty("Balance", State.money(in ? f.toClosing : f.fromClosing));
            o.addProperty("paymentinfo", f.info);
            o.addProperty("tranid", f.id);
            o.addProperty("timestamp", stamp(f.millis));
            o.addProperty("PaymentMode", f.mode);
            o.addProperty("UserName", other);
            o.addProperty("FirstName", otherUser != null ? otherUser.name : "");
            o.addProperty("paymentby", other);
            rows.add(o);
        }
        JsonArray list = new JsonArray();
        page(rows, p).forEach(list::add);
        return list;
    }

    /**
     * MainReportRequest / DmrReportRequest: the wallet over [dt1, dt2]. The balance at the end of
     * the range is worked back from the balance now through the movements the server recorded.
     */
    private static JsonObject summary(State st, State.User u, boolean dmr, Map<String, String> p) {
        double add = 0, transfer = 0, recharge = 0, refund = 0, comm = 0, surcharge = 0, after = 0;
        for (Fund f : funds(st)) {
            boolean in = f.to.equalsIgnoreCase(u.username);
            if (f.dmr != dmr || (!in && !f.from.equalsIgnoreCase(u.username))) {
                continue;
            }
            double change = in ? f.amount : -f.amount;
            if (after(f.millis, p)) {
                after += change;
            } else if (inRange(f.millis, p)) {
                if (in) {
                    add += f.amount;
                } else {
                    transfer += f.amount;
                }
            }
        }
        for (State.Txn t : st.txns(u.username)) {
            if (isDmr(t) != dmr) {
                continue;
            }
            // What the transaction took from the wallet when it was made (its opening less its
            // closing; a failed iPay transfer stays debited until its refund, a top-up adds), and
            // what a refund gave back later: iPay refunds the amount with its charge.
            double moved = State.round(t.opening - t.closing);
            double back = t.status.equals("REFUND") ? t.amount + number(t.extra.get("charge")) : 0;
            double c = number(t.extra.get("comm"));
            double sc = number(t.extra.get("surcharge")) + number(t.extra.get("charge"));
            if (after(t.millis, p)) {
                after += -moved + back;
            } else if (inRange(t.millis, p)) {
                if (moved < 0) {
                    add -= moved;
                } else {
                    recharge += moved + c - sc;
                    comm += c;
                    surcharge += sc;
                }
                refund += back;
            }
        }
        double closing = (dmr ? u.dmrbalance : u.balance) - after;
        double opening = closing - add + transfer + recharge - refund - comm + surcharge;
        double expected = opening + add - transfer - recharge + refund + comm - surcharge;
        JsonObject o = new JsonObject();
        o.addProperty("user", u.username);
        o.addProperty("Rolename", u.role);
        o.addProperty("openingbal", State.money(opening));
        o.addProperty("addbalance", State.money(add));
        o.addProperty("baltransfer", State.money(transfer));
        o.addProperty("addoldrefund", State.money(refund));
        o.addProperty("commission", State.money(comm));
        o.addProperty("surcharge", State.money(surcharge));
        o.addProperty("totalrecharge", State.money(recharge));
        o.addProperty("closingbalance", State.money(closing));
        o.addProperty("expectedclosing", State.money(expected));
        o.addProperty("diff", State.money(closing - expected));
        return o;
    }

    /** AEPS or mATM transactions (type "AEPS" or "MATM") of the caller in the range. */
    private static JsonArray microReport(State st, State.User u, String type, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (State.Txn t : st.txns(u.username)) {
            if (type.equalsIgnoreCase(t.type) && inRange(t.millis, p)) {
                JsonObject o = new JsonObject();
                o.addProperty("tranid", t.id);
                o.addProperty("service", t.extra.getOrDefault("service", nz(t.operator)));
                o.addProperty("bankname", t.extra.getOrDefault("bankname", ""));
                o.addProperty("aadhaar", nz(t.number));
                o.addProperty("amt", State.money(t.amount));
                o.addProperty("status", t.status);
                o.addProperty("rrn", t.extra.getOrDefault("rrn", ""));
                o.addProperty("timestamp", stamp(t.millis));
                list.add(o);
            }
        }
        return list;
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** A money-transfer transaction (the DMT parts keep the beneficiary account in extra "acno"). */
    private static boolean isTransfer(State.Txn t) {
        return t.extra.containsKey("acno");
    }

    /** An AEPS or mATM transaction: made at the user's device, it moves no wallet balance. */
    private static boolean isMicro(State.Txn t) {
        return "AEPS".equalsIgnoreCase(t.type) || "MATM".equalsIgnoreCase(t.type);
    }

    /** A transaction paid from the DMR wallet (extra "wallet"; without it, a money transfer is). */
    private static boolean isDmr(State.Txn t) {
        return t.extra.containsKey("wallet") ? "dmr".equalsIgnoreCase(t.extra.get("wallet")) : isTransfer(t);
    }

    private static Fund fund(State st, String kind, State.User by, State.User from, State.User to, double amount,
                             boolean dmr, String mode, String info) {
        Fund f = new Fund();
        f.id = "FT" + next(st);
        f.kind = kind;
        f.by = by.username;
        f.from = from.username;
        f.to = to.username;
        f.amount = State.round(amount);
        f.dmr = dmr;
        f.mode = mode;
        f.info = info;
        f.fromClosing = dmr ? from.dmrbalance : from.balance;
        f.toClosing = dmr ? to.dmrbalance : to.balance;
        f.millis = System.currentTimeMillis();
        funds(st).add(f);
        return f;
    }

    /** A flag of the user's login profile (seed profile, role profile, own overrides). */
    private static boolean flag(State st, State.User u, String name) {
        JsonObject profile = StartRoutes.profile(st, u, "", "", null);
        return profile.has(name) && profile.get(name).getAsBoolean();
    }

    /** With the PIN enabled, the request must carry the user's PIN. */
    private static void checkPin(State.User u, Map<String, String> p) {
        if (u.pinenabled && !StubServer.param(p, "pin").equals(u.mpin)) {
            throw StubServer.refuse("Invalid PIN.");
        }
    }

    private static double positive(Map<String, String> p, String name) {
        double amount = StubServer.amount(p, name);
        if (amount <= 0) {
            throw StubServer.refuse("Invalid amount.");
        }
        return amount;
    }

    private static String modeName(State st, Map<String, String> p) {
        JsonObject mode = find(st.seedList("paymentmodes"), "id", StubServer.param(p, "paymentmodeid"));
        if (mode == null) {
            throw StubServer.refuse("Please select a payment mode.");
        }
        return str(mode, "paymentmode");
    }

    /** Everyone below the user (children, their children, ...). */
    private static List<State.User> downline(State st, State.User u) {
        List<State.User> list = new ArrayList<>();
        for (State.User c : st.children(u.username)) {
            list.add(c);
            list.addAll(downline(st, c));
        }
        return list;
    }

    private static State.User inDownline(State st, State.User u, State.User d) {
        if (d == null || !downline(st, u).contains(d)) {
            throw StubServer.refuse("User not found in your downline.");
        }
        return d;
    }

    private static JsonObject userRow(State.User d) {
        JsonObject o = new JsonObject();
        o.addProperty("username", d.username);
        o.addProperty("name", d.name);
        o.addProperty("balance", State.money(d.balance));
        o.addProperty("dmrbalance", State.money(d.dmrbalance));
        o.addProperty("userid", d.userid);
        o.addProperty("outletname", d.outletname.isEmpty() ? d.name : d.outletname);
        o.addProperty("islocked", String.valueOf(d.locked));
        o.addProperty("createdby", d.parent);
        o.addProperty("balanced", State.money(d.balance));
        o.addProperty("dmrbalanced", State.money(d.dmrbalance));
        o.addProperty("islockedout", String.valueOf(d.locked));
        return o;
    }

    private static String walletName(State st, String type) {
        JsonObject profile = st.seedObject("profile");
        String key = "dmr".equals(type) ? "dmrwalletname" : "mainwalletname";
        return profile.has(key) ? profile.get(key).getAsString() : type;
    }

    private static JsonObject section(State st) {
        return st.seedObject("wallet");
    }

    private static List<FundRequest> requests(State st) {
        return st.part("wallet.requests", ArrayList::new);
    }

    private static FundRequest request(State st, String prid) {
        for (FundRequest r : requests(st)) {
            if (r.prid.equals(prid)) {
                return r;
            }
        }
        return null;
    }

    private static List<Fund> funds(State st) {
        return st.part("wallet.funds", ArrayList::new);
    }

    private static List<Login> logins(State st) {
        return st.part("wallet.logins", ArrayList::new);
    }

    /** The next number of this part's ids (requests, transfers, complaints). */
    private static long next(State st) {
        long[] seq = st.part("wallet.seq", () -> new long[]{7001});
        return seq[0]++;
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    /** The rows from "offset" on, at most "rows" of them (all when absent). */
    private static <T> List<T> page(List<T> rows, Map<String, String> p) {
        int offset = (int) number(p.get("offset"));
        int count = (int) number(p.get("rows"));
        int from = Math.min(Math.max(offset, 0), rows.size());
        int to = count > 0 ? Math.min(from + count, rows.size()) : rows.size();
        return rows.subList(from, to);
    }

    /** True when millis falls on or between the days dt1 and dt2 (a missing bound is open). */
    private static boolean inRange(long millis, Map<String, String> p) {
        Long from = day(p.get("dt1"));
        Long to = day(p.get("dt2"));
        return (from == null || millis >= from) && (to == null || millis < to + 86_400_000L);
    }

    /** True when millis falls after the day dt2. */
    private static boolean after(long millis, Map<String, String> p) {
        Long to = day(p.get("dt2"));
        return to != null && millis >= to + 86_400_000L;
    }

    private static Long day(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat(DAY, Locale.ENGLISH);
            f.setLenient(false);
            return f.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static String stamp(long millis) {
        return new SimpleDateFormat(STAMP, Locale.ENGLISH).format(new Date(millis));
    }

    private static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
