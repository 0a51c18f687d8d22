// Backend stand-in: the routes of the part "Eko and Clare".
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Eko money transfer (/ws/ekodmr): customers by mobile number, registered with an OTP the server
 * makes; recipients added, listed and deleted; an account verified for a fee (the app asks
 * through rechargeUrl, op 166, which RechargeRoutes hands here); a transfer debits the wallet (the DMR wallet when
 * the user's profile keeps one apart, as in IpayRoutes), counts against
 * the customer's monthly limit and records the transaction; a transfer to a bank whose IMPS is
 * down fails at the bank and waits for a refund, which the customer's OTP credits back; the
 * history. Eko KYC of the user by OTP (/ws/ekokyc). Eko settlement accounts, and settlement from
 * the main wallet. Clare (/ws/dmt): a remitter's beneficiaries (bank account or UPI ID) added,
 * listed and deleted, bank accounts verified against the accounts the banks know; IMPS/NEFT/UPI
 * transfer from the same wallet; the transfer list. Answers are shaped after the app's parsers:
 * ekodmr.ekorequestmanager.* (status, message, response_type_id, response_status_id, data),
 * RemarkResponseHandler (status, remark), ekokyc.*, ekosettlement.request.* (statuscode, status,
 * data) and clare.clareimps.* (arrays, or status and remark). Seed: the "ekoclare" section and
 * settings.ekoservice / settings.clareservice (amount limits and transfer modes).
 */
public class EkoClareRoutes implements Routes {

    private static final String V5 = "/ws/mobile/v5";
    private static final String EKO = "/ws/ekodmr";
    private static final String KYC = "/ws/ekokyc";
    private static final String DMT = "/ws/dmt";
    private static final String IFSC = "^[A-Z]{4}0[A-Z0-9]{6}$";
    private static final String ACCOUNT = "^[0-9]{9,18}$";
    private static final String MOBILE = "^[0-9]{10}$";
    private static final String REFUND_PENDING = "REFUND PENDING";

    /** The part's own data, kept until the server is reset. */
    private static class Data {
        /** Eko customers by mobile number: name, address, verified, otpref, used (this month). */
        final Map<String, JsonObject> customers = new LinkedHashMap<>();
        /** Eko recipients; cust_id tells whose. */
        final List<JsonObject> recipients = new ArrayList<>();
        /** Eko settlement accounts by username. */
        final Map<String, List<JsonObject>> settlementAccounts = new HashMap<>();
        /** Clare beneficiaries; transferer tells whose. */
        final List<JsonObject> beneficiaries = new ArrayList<>();
        long seq = 9001;

        String next() {
            return String.valueOf(seq++);
        }
    }

    @Override
    public void register(StubServer s) {
        State st = s.state();

        // ---- Eko customers -------------------------------------------------------------------

        // ekoGetCustomersUrl {apiToken, cust_id}: 463 when the number is not registered, type 37
        // while the registration OTP is pending, else type 33 with the customer and its limit.
        s.on(EKO + "/GetCustomers", p -> {
            s.user(p);
            String mobile = StubServer.param(p, "cust_id");
            if (!mobile.matches(MOBILE)) {
                return eko("1", "-1", "1", "Please enter a valid 10 digit mobile number.", null);
            }
            JsonObject c = data(st).customers.get(mobile);
            if (c == null) {
                return eko("463", "-1", "1", "Customer " + mobile + " is not registered. Please register the customer.", null);
            }
            if (!c.get("verified").getAsBoolean()) {
                JsonObject d = new JsonObject();
                d.addProperty("name", c.get("name").getAsString());
                return eko("0", "37", "0", "The customer's mobile number is not verified yet.", d);
            }
            return eko("0", "33", "0", "Customer found.", customer(st, c));
        });

        // ekoCreateCustomerUrl {apiToken, cust_id, name, residence_address_*}: registers the
        // customer (or updates one whose OTP is pending) and sends the OTP to the customer.
        s.on(EKO + "/CreateCustomer", p -> {
            s.user(p);
            String mobile = StubServer.param(p, "cust_id");
            String name = StubServer.param(p, "name");
            if (!mobile.matches(MOBILE)) {
                return eko("1", "-1", "1", "Please enter a valid 10 digit mobile number.", null);
            }
            if (name.isEmpty()) {
                return eko("1", "-1", "1", "Please enter the customer's name.", null);
            }
            JsonObject c = data(st).customers.get(mobile);
            if (c != null && c.get("verified").getAsBoolean()) {
                return eko("17", "-1", "1", "Customer " + mobile + " is already registered.", null);
            }
            if (c == null) {
                c = new JsonObject();
                c.addProperty("mobile", mobile);
                c.addProperty("verified", false);
                c.addProperty("used", 0.0);
                data(st).customers.put(mobile, c);
            }
            c.addProperty("name", name);
            for (String k : new String[]{"line", "city", "state", "district", "area", "pincode"}) {
                c.addProperty(k, StubServer.param(p, "residence_address_" + k));
            }
            return eko("0", "327", "0", "OTP sent to the customer's mobile number " + StubServer.masked(mobile) + ".", otpRef(st, c));
        });

        // ekoResendOtpUrl {apiToken, cust_id}: a new registration OTP.
        s.on(EKO + "/resendotp", p -> {
            s.user(p);
            JsonObject c = data(st).customers.get(StubServer.param(p, "cust_id"));
            if (c == null) {
                return eko("463", "-1", "1", "Customer is not registered.", null);
            }
            if (c.get("verified").getAsBoolean()) {
                return eko("17", "-1", "1", "Customer is already verified.", null);
            }
            return eko("0", "321", "0", "OTP sent again to " + StubServer.masked(c.get("mobile").getAsString()) + ".", otpRef(st, c));
        });

        // ekoVerificationUrl {apiToken, cust_id, otp_ref_id, otp}: status 0 verifies the customer.
        s.on(EKO + "/Verification", p -> {
            s.user(p);
            JsonObject c = data(st).customers.get(StubServer.param(p, "cust_id"));
            if (c == null) {
                return eko("463", "-1", "1", "Customer is not registered.", null);
            }
            if (c.get("verified").getAsBoolean()) {
                return eko("17", "-1", "1", "Customer is already verified.", null);
            }
            if (!c.has("otpref") || !c.get("otpref").getAsString().equals(StubServer.param(p, "otp_ref_id"))) {
                return eko("302", "-1", "1", "OTP expired. Please resend the OTP.", null);
            }
            if (!st.useOtp(c.get("mobile").getAsString(), p.get("otp"))) {
                return eko("302", "-1", "1", "Invalid OTP.", null);
            }
            c.addProperty("verified", true);
            c.remove("otpref");
            return eko("0", "300", "0", "Customer " + c.get("name").getAsString() + " verified successfully.", null);
        });

        // ---- Eko banks and recipients --------------------------------------------------------

        // ekoGetBankListUrl {apiToken}: the bank list, a top-level array.
        s.on(EKO + "/GetBankList", p -> {
            s.user(p);
            JsonArray list = new JsonArray();
            for (JsonObject b : banks(st)) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"Bank_Name", "bank_code", "bank_id", "NEFT_availability",
                        "IMPS_availability", "Account_VerficationAvailable"}) {
                    o.add(k, b.get(k));
                }
                list.add(o);
            }
            return list;
        });

        // ekoGetBankUrl {apiToken, ifsc (a bank code), type}: whether the bank needs the IFSC
        // (ifsc_status 4) and can verify an account.
        s.on(EKO + "/GetBank", p -> {
            s.user(p);
            String code = StubServer.param(p, "ifsc");
            if (code.isEmpty()) {
                return eko("1", "-1", "1", "Please select a bank.", null);
            }
            JsonObject b = bankByCode(st, code);
            if (b == null) {
                return eko("1", "-1", "1", "Bank " + code + " not found.", null);
            }
            JsonObject d = new JsonObject();
            d.add("isverificationavailable", b.get("Account_VerficationAvailable"));
            d.add("code", b.get("bank_code"));
            d.add("ifsc_status", b.get("ifsc_status"));
            d.add("name", b.get("Bank_Name"));
            d.addProperty("available_channels", "0");
            return eko("0", "466", "0", "Bank details found.", d);
        });

        // ekoAddRecipientUrl {apiToken, cust_id, recipient_name, recipient_mobile, recipient_id
        // (account_IFSC, or account_bankcode where the bank needs no IFSC), bank_id}.
        s.on(EKO + "/AddReceipent", p -> {
            s.user(p);
            JsonObject c = verifiedCustomer(st, StubServer.param(p, "cust_id"));
            if (c == null) {
                return eko("463", "-1", "1", "Customer is not registered.", null);
            }
            String name = StubServer.param(p, "recipient_name");
            String mobile = StubServer.param(p, "recipient_mobile");
            String id = StubServer.param(p, "recipient_id");
            int cut = id.lastIndexOf('_');
            String account = cut < 0 ? id : id.substring(0, cut);
            String second = cut < 0 ? "" : id.substring(cut + 1).toUpperCase();
            if (name.isEmpty()) {
                return eko("1", "-1", "1", "Please enter the recipient's name.", null);
            }
            if (!mobile.matches(MOBILE)) {
                return eko("1", "-1", "1", "Please enter a valid 10 digit mobile number of the recipient.", null);
            }
            if (!account.matches(ACCOUNT)) {
                return eko("1", "-1", "1", "Please enter a valid account number.", null);
            }
            boolean byIfsc = second.matches(IFSC);
            JsonObject b = bankById(st, StubServer.param(p, "bank_id"));
            if (b == null) {
                b = bankByCode(st, byIfsc ? second.substring(0, 4) : second);
            }
            if (b == null) {
                return eko("1", "-1", "1", "Please select the recipient's bank.", null);
            }
            String code = b.get("bank_code").getAsString();
            if (byIfsc && !second.startsWith(code)) {
                return eko("1", "-1", "1", "IFSC " + second + " is not of " + b.get("Bank_Name").getAsString() + ".", null);
            }
            if (!byIfsc && "4".equals(b.get("ifsc_status").getAsString())) {
                return eko("1", "-1", "1", b.get("Bank_Name").getAsString() + " needs the IFSC of the branch.", null);
            }
            for (JsonObject r : data(st).recipients) {
                if (r.get("cust_id").getAsString().equals(c.get("mobile").getAsString())
                        && r.get("account").getAsString().equals(account) && r.get("bank_code").getAsString().equals(code)) {
                    return eko("1", "-1", "1", "This account is already a recipient of the customer.", null);
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("cust_id", c.get("mobile").getAsString());
            r.addProperty("bank_code", code);
            r.addProperty("is_verified", "0");
            r.addProperty("is_otp_required", "0");
            r.addProperty("recipient_id", data(st).next());
            r.addProperty("recipient_mobile", mobile);
            r.addProperty("recipient_name", name);
            r.addProperty("recipient_id_type", byIfsc ? "acc_ifsc" : "acc_bankcode");
            r.addProperty("allowed_channel", "0");
            r.addProperty("is_self_account", "0");
            r.addProperty("is_rblbc_recipient", "0");
            r.addProperty("account", account);
            r.add("ifsc_status", b.get("ifsc_status"));
            r.add("bank", b.get("Bank_Name"));
            r.addProperty("channel", "0");
            r.addProperty("is_imps_scheduled", "0");
            r.addProperty("available_channel", "0");
            r.addProperty("ifsc", byIfsc ? second : "");
            r.addProperty("account_type", "Bank Account");
            data(st).recipients.add(r);
            return eko("0", "43", "0", "Recipient " + name + " added.", null);
        });

        // ekoGetAllRecipientsUrl {apiToken, cust_id}: the customer's recipients (type 23).
        s.on(EKO + "/GetAllReceipents", p -> {
            s.user(p);
            JsonObject c = verifiedCustomer(st, StubServer.param(p, "cust_id"));
            if (c == null) {
                return eko("463", "-1", "1", "Customer is not registered.", null);
            }
            JsonArray list = new JsonArray();
            for (JsonObject r : data(st).recipients) {
                if (r.get("cust_id").getAsString().equals(c.get("mobile").getAsString())) {
                    list.add(r);
                }
            }
            JsonObject d = new JsonObject();
            d.add("recipient_list", list);
            return eko("0", "23", "0", list.size() + " recipient(s) found.", d);
        });

        // ekoDeleteRecipientUrl {apiToken, cust_id, recipient_id}: type 27 when deleted.
        s.on(EKO + "/DeleteReceipent", p -> {
            s.user(p);
            JsonObject r = recipient(st, StubServer.param(p, "cust_id"), StubServer.param(p, "recipient_id"));
            if (r == null) {
                return eko("1", "-1", "1", "Recipient not found.", null);
            }
            data(st).recipients.remove(r);
            return eko("0", "27", "0", "Recipient " + r.get("recipient_name").getAsString() + " deleted.", null);
        });

        // ---- Eko transfer, history and refund ------------------------------------------------

        // ekoSendMoneyUrl {apiToken, cust_id, recipient_id, amt, channel (1 NEFT, 2 IMPS),
        // client_ref_id, latlong[, pin]}: status SUCCESS, REFUND PENDING or FAILED, and a remark.
        s.on(EKO + "/SendMoney", p -> {
            State.User u = s.user(p);
            if (StubServer.wrongPin(u, p)) {
                return remark("FAILED", "Invalid Pin!");
            }
            JsonObject c = verifiedCustomer(st, StubServer.param(p, "cust_id"));
            if (c == null) {
                return remark("FAILED", "Customer is not registered.");
            }
            JsonObject r = recipient(st, c.get("mobile").getAsString(), StubServer.param(p, "recipient_id"));
            if (r == null) {
                return remark("FAILED", "Recipient not found.");
            }
            double amount;
            try {
                amount = State.round(Double.parseDouble(StubServer.param(p, "amt")));
            } catch (NumberFormatException e) {
                return remark("FAILED", "Invalid amount.");
            }
            JsonObject service = st.seedObject("settings").getAsJsonObject("ekoservice");
            if (amount < service.get("minamt").getAsDouble() || amount > service.get("maxamt").getAsDouble()) {
                return remark("FAILED", service.get("validationmessage").getAsString());
            }
            double remaining = remaining(st, c);
            if (amount > remaining) {
                return remark("FAILED", "The amount is more than the customer's remaining monthly limit of "
                        + rupees(remaining) + ".");
            }
            boolean neft = "1".equals(StubServer.param(p, "channel"));
            JsonObject b = bankByCode(st, r.get("bank_code").getAsString());
            boolean dmr = StubServer.dmrWallet(st, u);
            double opening = dmr ? u.dmrbalance : u.balance;
            if (!st.debit(u.username, amount, dmr)) {
                return remark("FAILED", "Insufficient balance. Your wallet balance is " + rupees(opening) + ".");
            }
            boolean bankDown = !neft && "0".equals(b.get("IMPS_availability").getAsString());
            String status = bankDown ? REFUND_PENDING : "SUCCESS";
            String id = st.recordTxn(u.username, "DMT", r.get("account").getAsString(), "Eko " + (neft ? "NEFT" : "IMPS"),
                    amount, status);
            State.Txn t = st.txn(id);
            t.opening = opening;
            t.closing = dmr ? u.dmrbalance : u.balance;
            t.extra.put("eko", "true");
            t.extra.put("wallet", dmr ? "dmr" : "main");
            t.extra.put("cust_id", c.get("mobile").getAsString());
            t.extra.put("acno", r.get("account").getAsString());
            t.extra.put("ifsc", r.get("ifsc").getAsString());
            t.extra.put("bank", r.get("bank").getAsString());
            t.extra.put("bene_name", r.get("recipient_name").getAsString());
            t.extra.put("optranid", "EKO" + State.randomDigits(10));
            t.extra.put("client_ref_id", StubServer.param(p, "client_ref_id"));
            c.addProperty("used", State.round(c.get("used").getAsDouble() + amount));
            if (bankDown) {
                st.newOtp(c.get("mobile").getAsString());
                return remark(status, "The transfer of " + rupees(amount) + " failed at " + b.get("Bank_Name").getAsString()
                        + ". Transaction " + id + " waits for a refund with the OTP sent to the customer.");
            }
            return remark(status, rupees(amount) + " sent to " + r.get("recipient_name").getAsString() + " (A/c "
                    + r.get("account").getAsString() + ") by " + (neft ? "NEFT" : "IMPS") + ". Transaction " + id + ".");
        });

        // ekoHistoryUrl {apiToken, cust_id}: the user's transfers for the customer, newest first.
        s.on(EKO + "/gethistory", p -> {
            State.User u = s.user(p);
            String mobile = StubServer.param(p, "cust_id");
            JsonArray list = new JsonArray();
            for (State.Txn t : st.txns(u.username)) {
                if ("true".equals(t.extra.get("eko")) && mobile.equals(t.extra.get("cust_id"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("acno", t.extra.get("acno"));
                    o.addProperty("ifsc", t.extra.get("ifsc"));
                    o.addProperty("bank", t.extra.get("bank"));
                    o.addProperty("optxn", t.extra.get("optranid"));
                    o.addProperty("status", t.status);
                    o.addProperty("amount", State.money(t.amount));
                    o.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(t.millis)));
                    o.addProperty("t_id", t.id);
                    list.add(o);
                }
            }
            return list;
        });

        // ekoResendRefundOtpUrl {apiToken, t_id}: a new refund OTP to the customer (type 169).
        s.on(EKO + "/ResendRefundOtp", p -> {
            State.Txn t = refundable(st, s.user(p), StubServer.param(p, "t_id"));
            if (t == null) {
                return eko("1", "-1", "1", "This transaction cannot be refunded.", null);
            }
            st.newOtp(t.extra.get("cust_id"));
            return eko("0", "169", "0", "Refund OTP sent to the customer's mobile number " + StubServer.masked(t.extra.get("cust_id")) + ".", null);
        });

        // ekoRefundUrl {apiToken, t_id, otp, state}: type 74 when the amount is credited back.
        s.on(EKO + "/Refund", p -> {
            State.User u = s.user(p);
            State.Txn t = refundable(st, u, StubServer.param(p, "t_id"));
            if (t == null) {
                return eko("1", "-1", "1", "This transaction cannot be refunded.", null);
            }
            if (!st.useOtp(t.extra.get("cust_id"), p.get("otp"))) {
                return eko("1", "-1", "1", "Invalid OTP.", null);
            }
            st.credit(u.username, t.amount, "dmr".equals(t.extra.get("wallet")));
            t.status = "REFUND";
            JsonObject c = data(st).customers.get(t.extra.get("cust_id"));
            c.addProperty("used", State.round(Math.max(0, c.get("used").getAsDouble() - t.amount)));
            return eko("0", "74", "0", rupees(t.amount) + " of transaction " + t.id + " refunded to your wallet.", null);
        });

        // ---- Eko KYC of the user -------------------------------------------------------------

        // ekoKycRequestOtpUrl {apiToken}: 1317 until the user's KYC is approved, else an OTP to
        // the user's mobile (1282).
        s.on(KYC + "/RequestOTP", p -> {
            State.User u = s.user(p);
            if (!"APPROVED".equals(u.kycstatus)) {
                return eko("0", "1317", "-1", "Please complete your KYC to use this service.", null);
            }
            if (u.profile.has("isekokycapproved") && u.profile.get("isekokycapproved").getAsBoolean()) {
                return eko("0", "1290", "0", "Your Eko KYC is already complete.", null);
            }
            st.newOtp(u.mobile);
            return eko("0", "1282", "-1", "Enter the OTP sent to your mobile number " + StubServer.masked(u.mobile)
                    + " to complete the Eko KYC.", null);
        });

        // ekoKycVerifyUserUrl {apiToken, otp}: 302 for a wrong OTP, 876 when the KYC is done.
        s.on(KYC + "/VerifyUser", p -> {
            State.User u = s.user(p);
            if (!st.useOtp(u.mobile, p.get("otp"))) {
                return eko("302", "-1", "1", "Invalid OTP. Please enter the OTP sent to " + StubServer.masked(u.mobile) + ".", null);
            }
            u.profile.addProperty("isekokycapproved", true);
            return eko("0", "876", "0", "Eko KYC completed.", null);
        });

        // ---- Eko settlement ------------------------------------------------------------------

        // ekoGetSettlementAccountsUrl {apiToken}: the user's accounts and the amount that can be
        // settled (the main wallet balance).
        s.on(V5 + "/eko_getsettlementaccounts", p -> {
            State.User u = s.user(p);
            List<JsonObject> accounts = settlementAccounts(st, u);
            JsonObject o = StubServer.success(accounts.size() + " settlement account(s).");
            o.addProperty("unsettledamount", State.money(u.balance));
            o.addProperty("unsettledamountstr", "Available for settlement: " + rupees(u.balance));
            JsonArray list = new JsonArray();
            for (JsonObject a : accounts) {
                JsonObject row = new JsonObject();
                for (String k : new String[]{"id", "accountno", "bank", "ifsc"}) {
                    row.add(k, a.get(k));
                }
                list.add(row);
            }
            o.add("data", list);
            return o;
        });

        // ekoAddSettlementAccountUrl {apiToken, accountno, ifsc, latlong, bankid}.
        s.on(V5 + "/eko_addsettlementaccount", p -> {
            State.User u = s.user(p);
            String account = StubServer.param(p, "accountno");
            String ifsc = StubServer.param(p, "ifsc").toUpperCase();
            JsonObject b = bankById(st, StubServer.param(p, "bankid"));
            if (!account.matches(ACCOUNT)) {
                return StubServer.failed("Please enter a valid account number.");
            }
            if (b == null) {
                return StubServer.failed("Please select the bank.");
            }
            if (!ifsc.matches(IFSC) || !ifsc.startsWith(b.get("bank_code").getAsString())) {
                return StubServer.failed("IFSC " + ifsc + " is not a valid IFSC of " + b.get("Bank_Name").getAsString() + ".");
            }
            List<JsonObject> accounts = settlementAccounts(st, u);
            for (JsonObject a : accounts) {
                if (a.get("accountno").getAsString().equals(account) && a.get("ifsc").getAsString().equals(ifsc)) {
                    return StubServer.failed("This account is already added.");
                }
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", data(st).next());
            a.addProperty("accountno", account);
            a.add("bank", b.get("Bank_Name"));
            a.addProperty("ifsc", ifsc);
            a.addProperty("latlong", StubServer.param(p, "latlong"));
            accounts.add(a);
            return StubServer.success("Settlement account " + account + " added.");
        });

        // ekoDoSettlementUrl {apiToken, beneid, amt, latlong, mode}: moves the amount from the
        // main wallet to the account and records the transaction.
        s.on(V5 + "/eko_dosettlement", p -> {
            State.User u = s.user(p);
            JsonObject account = null;
            for (JsonObject a : settlementAccounts(st, u)) {
                if (a.get("id").getAsString().equals(StubServer.param(p, "beneid"))) {
                    account = a;
                }
            }
            if (account == null) {
                return StubServer.failed("Settlement account not found.");
            }
            double amount = StubServer.amount(p, "amt");
            if (amount <= 0) {
                return StubServer.failed("Invalid amount.");
            }
            String mode = StubServer.param(p, "mode");
            double opening = u.balance;
            if (!st.debit(u.username, amount)) {
                return StubServer.failed("Insufficient balance. Your wallet balance is " + rupees(u.balance) + ".");
            }
            String id = st.recordTxn(u.username, "SETTLEMENT", account.get("accountno").getAsString(),
                    "Eko settlement " + mode, amount, "SUCCESS");
            State.Txn t = st.txn(id);
            t.opening = opening;
            t.extra.put("accountno", account.get("accountno").getAsString());
            t.extra.put("bankname", account.get("bank").getAsString());
            t.extra.put("mode", mode);
            return StubServer.success(rupees(amount) + " settled to A/c " + account.get("accountno").getAsString()
                    + " by " + mode + ". Transaction " + id + ".");
        });

        // ---- Clare (/ws/dmt) -----------------------------------------------------------------

        // dmtBeneficiariesUrl {apiToken, transferer}: the remitter's beneficiaries, a top-level
        // array ("[]" for a new remitter).
        s.on(DMT + "/getbeneficiaries", p -> {
            s.user(p);
            String transferer = StubServer.param(p, "transferer");
            JsonArray list = new JsonArray();
            for (JsonObject b : data(st).beneficiaries) {
                if (b.get("transferer").getAsString().equals(transferer)) {
                    JsonObject o = b.deepCopy();
                    o.remove("transferer");
                    list.add(o);
                }
            }
            return list;
        });

        // dmtAddBeneficiaryUrl {apiToken, transferer, benemobile, acname, acno, ifsc, upihandle}:
        // a bank account (acno and IFSC) or a UPI ID.
        s.on(DMT + "/addbeneficiary", p -> {
            s.user(p);
            String transferer = StubServer.param(p, "transferer");
            String name = StubServer.param(p, "acname");
            String mobile = StubServer.param(p, "benemobile");
            String acno = StubServer.param(p, "acno");
            String ifsc = StubServer.param(p, "ifsc").toUpperCase();
            String upi = StubServer.param(p, "upihandle");
            if (!transferer.matches(MOBILE)) {
                return remark("FAILED", "Please enter the remitter's 10 digit mobile number.");
            }
            if (name.isEmpty() || !mobile.matches(MOBILE)) {
                return remark("FAILED", "Please enter the beneficiary's name and 10 digit mobile number.");
            }
            String bankname = "UPI";
            if (upi.isEmpty()) {
                JsonObject b = ifsc.matches(IFSC) ? bankByCode(st, ifsc.substring(0, 4)) : null;
                if (!acno.matches(ACCOUNT)) {
                    return remark("FAILED", "Please enter a valid account number.");
                }
                if (b == null) {
                    return remark("FAILED", "Please enter a valid IFSC.");
                }
                bankname = b.get("Bank_Name").getAsString();
            } else if (!upi.matches("^[A-Za-z0-9._-]+@[A-Za-z]+$")) {
                return remark("FAILED", "Please enter a valid UPI ID.");
            }
            for (JsonObject b : data(st).beneficiaries) {
                if (b.get("transferer").getAsString().equals(transferer) && (upi.isEmpty()
                        ? b.get("acno").getAsString().equals(acno) && b.get("ifsc").getAsString().equals(ifsc)
                        : b.get("upihandle").getAsString().equalsIgnoreCase(upi))) {
                    return remark("FAILED", "This beneficiary is already added.");
                }
            }
            JsonObject b = new JsonObject();
            b.addProperty("id", data(st).next());
            b.addProperty("acname", name);
            b.addProperty("acno", upi.isEmpty() ? acno : "");
            b.addProperty("ifsc", upi.isEmpty() ? ifsc : "");
            b.addProperty("mobile", mobile);
            b.addProperty("bankname", bankname);
            b.addProperty("isactive", "1");
            b.addProperty("upihandle", upi);
            b.addProperty("transferer", transferer);
            data(st).beneficiaries.add(b);
            return remark("SUCCESS", "Beneficiary " + name + " added.");
        });

        // dmtVerifyBankUrl {apiToken, transferer, acno, ifsc, upihandle, latlong}: the name the bank
        // holds for the account ("acname"). dmtVerifyUpiUrl is answered by PaymentRoutes, which
        // keeps the UPI IDs (UPIPayActivity verifies there too).
        s.on(DMT + "/verifybankaccount", p -> {
            s.user(p);
            String acno = StubServer.param(p, "acno");
            String ifsc = StubServer.param(p, "ifsc").toUpperCase();
            for (JsonElement e : section(st).getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("acno").getAsString().equals(acno) && ifsc.length() >= 4
                        && a.get("ifsc").getAsString().startsWith(ifsc.substring(0, 4))) {
                    JsonObject o = remark("SUCCESS", "Verified: " + a.get("name").getAsString() + ".");
                    o.add("acname", a.get("name"));
                    return o;
                }
            }
            JsonObject o = remark("FAILED", "The bank could not verify this account.");
            o.addProperty("acname", "");
            return o;
        });

        // dmtDeleteBeneficiaryUrl {apiToken, bid}.
        s.on(DMT + "/deletebeneficiary", p -> {
            s.user(p);
            for (Iterator<JsonObject> it = data(st).beneficiaries.iterator(); it.hasNext(); ) {
                JsonObject b = it.next();
                if (b.get("id").getAsString().equals(StubServer.param(p, "bid"))) {
                    it.remove();
                    return remark("SUCCESS", "Beneficiary " + b.get("acname").getAsString() + " deleted.");
                }
            }
            return remark("FAILED", "Beneficiary not found.");
        });

        // dmtInitiateImpsUrl {apiToken, transferer, bid, amount, type (IMPS, NEFT, RTGS, UPI),
        // idprooftype, idproofnumber, reqid[, pin]}: debits the wallet.
        s.on(DMT + "/initiateimps", p -> {
            State.User u = s.user(p);
            if (StubServer.wrongPin(u, p)) {
                return remark("FAILED", "Invalid Pin!");
            }
            JsonObject b = null;
            for (JsonObject x : data(st).beneficiaries) {
                if (x.get("id").getAsString().equals(StubServer.param(p, "bid"))
                        && x.get("transferer").getAsString().equals(StubServer.param(p, "transferer"))) {
                    b = x;
                }
            }
            if (b == null) {
                return remark("FAILED", "Beneficiary not found.");
            }
            double amount;
            try {
                amount = State.round(Double.parseDouble(StubServer.param(p, "amount")));
            } catch (NumberFormatException e) {
                return remark("FAILED", "Invalid amount.");
            }
            JsonObject service = st.seedObject("settings").getAsJsonObject("clareservice");
            if (amount < service.get("minamt").getAsDouble() || amount > service.get("maxamt").getAsDouble()) {
                return remark("FAILED", service.get("validationmessage").getAsString());
            }
            String type = StubServer.param(p, "type");
            boolean upi = !b.get("upihandle").getAsString().isEmpty();
            if (!service.get("transfermodes").getAsString().contains(type) || type.isEmpty() || upi != type.equals("UPI")) {
                return remark("FAILED", type + " is not available for this beneficiary.");
            }
            boolean dmr = StubServer.dmrWallet(st, u);
            double opening = dmr ? u.dmrbalance : u.balance;
            if (!st.debit(u.username, amount, dmr)) {
                return remark("FAILED", "Insufficient balance. Your wallet balance is " + rupees(opening) + ".");
            }
            String to = upi ? b.get("upihandle").getAsString() : b.get("acno").getAsString();
            String id = st.recordTxn(u.username, "DMT", to, "Clare " + type, amount, "SUCCESS");
            State.Txn t = st.txn(id);
            t.opening = opening;
            t.closing = dmr ? u.dmrbalance : u.balance;
            String rrn = State.randomDigits(12);
            t.extra.put("clare", "true");
            t.extra.put("wallet", dmr ? "dmr" : "main");
            t.extra.put("transferer", b.get("transferer").getAsString());
            t.extra.put("acno", to);
            t.extra.put("ifsc", b.get("ifsc").getAsString());
            t.extra.put("bank", b.get("bankname").getAsString());
            t.extra.put("bene_name", b.get("acname").getAsString());
            t.extra.put("rrn", rrn);
            t.extra.put("yourcost", State.money(amount));
            t.extra.put("mode", type);
            return remark("SUCCESS", rupees(amount) + " sent to " + b.get("acname").getAsString() + " by " + type
                    + ". RRN " + rrn + ".");
        });

        // dmtTransactionsUrl {apiToken, transferer}: the user's transfers for the remitter.
        s.on(DMT + "/gettransactions", p -> {
            State.User u = s.user(p);
            String transferer = StubServer.param(p, "transferer");
            JsonArray list = new JsonArray();
            for (State.Txn t : st.txns(u.username)) {
                if ("true".equals(t.extra.get("clare")) && transferer.equals(t.extra.get("transferer"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("acname", t.extra.get("bene_name"));
                    o.addProperty("acno", t.extra.get("acno"));
                    o.addProperty("ifsc", t.extra.get("ifsc"));
                    o.addProperty("amt", State.money(t.amount));
                    o.addProperty("yourcost", t.extra.get("yourcost"));
                    o.addProperty("status", t.status);
                    o.addProperty("rrn", t.extra.get("rrn"));
                    o.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(t.millis)));
                    list.add(o);
                }
            }
            return list;
        });
    }

    /** The operator code under which AddBeneFragment asks for a paid account verification. */
    public static final String VERIFY_OP = "166";

    /**
     * Eko's paid account verification, which the app sends through rechargeUrl {apiToken, mn, op
     * 166, amt, field1 (IFSC or bank code), field2 (account), reqid[, pin]}: when the bank knows
     * the account, the fee comes off the main wallet and the remark carries the account holder;
     * an answer shaped like a recharge's, its remark JSON text with a message and the data.
     */
    public static JsonObject verifyAccount(State st, State.User u, Map<String, String> p) {
        String code = StubServer.param(p, "field1").toUpperCase();
        String account = StubServer.param(p, "field2");
        JsonObject found = null;
        for (JsonElement e : section(st).getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("acno").getAsString().equals(account) && code.length() >= 4
                    && a.get("ifsc").getAsString().startsWith(code.substring(0, 4))) {
                found = a;
            }
        }
        double fee = section(st).get("verificationFee").getAsDouble();
        JsonObject remark = new JsonObject();
        String status = "FAILED";
        if (StubServer.wrongPin(u, p)) {
            remark.addProperty("message", "Invalid Pin!");
        } else if (found == null) {
            remark.addProperty("message", "The bank could not verify this account.");
        } else if (!st.debit(u.username, fee)) {
            remark.addProperty("message", "Insufficient balance. Your wallet balance is " + rupees(u.balance) + ".");
        } else {
            status = "SUCCESS";
            State.Txn v = st.txn(st.recordTxn(u.username, "Verification", account, "Eko account verification", fee, status));
            v.opening = State.round(v.closing + fee);
            JsonObject d = new JsonObject();
            d.add("recipient_name", found.get("name"));
            d.add("account", found.get("acno"));
            d.add("ifsc", found.get("ifsc"));
            JsonObject b = bankByCode(st, code.substring(0, 4));
            d.addProperty("bank", b == null ? "" : b.get("Bank_Name").getAsString());
            remark.addProperty("message", "Account verified.");
            remark.add("data", d);
        }
        JsonObject o = new JsonObject();
        o.addProperty("reqid", StubServer.param(p, "reqid"));
        o.addProperty("status", status);
        o.addProperty("remark", remark.toString());
        o.addProperty("balance", State.money(u.balance));
        o.addProperty("mn", StubServer.param(p, "mn"));
        o.addProperty("field1", StubServer.param(p, "field1"));
        o.addProperty("ec", status.equals("SUCCESS") ? "0" : "1");
        o.addProperty("apirefid", "");
        o.addProperty("commission", "0.00");
        o.addProperty("wallettype", "main");
        return o;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static Data data(State st) {
        return st.part("ekoclare", Data::new);
    }

    private static JsonObject section(State st) {
        return st.seedObject("ekoclare");
    }

    /** An Eko reply: status, message, the two ids and, when given, data. */
    private static JsonObject eko(String status, String typeId, String statusId, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("response_type_id", typeId);
        o.addProperty("response_status_id", statusId);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    /** {"status": status, "remark": remark}: the replies of a transfer and of Clare. */
    private static JsonObject remark(String status, String remark) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("remark", remark);
        return o;
    }

    /** A new registration OTP for the customer, sent to its mobile, and the reference to it. */
    private static JsonObject otpRef(State st, JsonObject c) {
        String ref = State.randomHex(8);
        c.addProperty("otpref", ref);
        st.newOtp(c.get("mobile").getAsString());
        JsonObject d = new JsonObject();
        d.addProperty("otp_ref_id", ref);
        return d;
    }

    private static JsonObject verifiedCustomer(State st, String mobile) {
        JsonObject c = data(st).customers.get(mobile);
        return c != null && c.get("verified").getAsBoolean() ? c : null;
    }

    private static double remaining(State st, JsonObject c) {
        return State.round(section(st).get("customerMonthlyLimit").getAsDouble() - c.get("used").getAsDouble());
    }

    /** The customer as GetCustomers gives it, with one limit entry (pipe 9, registered). */
    private static JsonObject customer(State st, JsonObject c) {
        double remaining = remaining(st, c);
        JsonObject limit = new JsonObject();
        limit.addProperty("is_registered", "1");
        limit.addProperty("remaining", State.money(remaining));
        limit.addProperty("status", "1");
        limit.addProperty("priority", "1");
        limit.addProperty("name", "Eko");
        limit.addProperty("used", State.money(c.get("used").getAsDouble()));
        limit.addProperty("pipe", "9");
        JsonArray limits = new JsonArray();
        limits.add(limit);
        JsonObject d = new JsonObject();
        d.add("limit", limits);
        d.addProperty("balance", State.money(remaining));
        d.add("name", c.get("name"));
        d.addProperty("state", "2");
        d.addProperty("customer_id_type", "mobile_number");
        d.add("customer_id", c.get("mobile"));
        d.addProperty("state_desc", "Verified");
        d.addProperty("currency", "INR");
        d.add("mobile", c.get("mobile"));
        return d;
    }

    private static JsonObject recipient(State st, String custId, String recipientId) {
        for (JsonObject r : data(st).recipients) {
            if (r.get("cust_id").getAsString().equals(custId) && r.get("recipient_id").getAsString().equals(recipientId)) {
                return r;
            }
        }
        return null;
    }

    /** The user's Eko transfer that failed at the bank and waits for its refund, or null. */
    private static State.Txn refundable(State st, State.User u, String id) {
        State.Txn t = st.txn(id);
        return t != null && t.username.equalsIgnoreCase(u.username) && "true".equals(t.extra.get("eko"))
                && REFUND_PENDING.equals(t.status) ? t : null;
    }

    /** True when the user's profile keeps a separate DMR wallet (the app then shows that one). */
    private static List<JsonObject> settlementAccounts(State st, State.User u) {
        return data(st).settlementAccounts.computeIfAbsent(u.username.toLowerCase(), k -> new ArrayList<>());
    }

    private static List<JsonObject> banks(State st) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : section(st).getAsJsonArray("banks")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject bankByCode(State st, String code) {
        for (JsonObject b : banks(st)) {
            if (b.get("bank_code").getAsString().equalsIgnoreCase(code)) {
                return b;
            }
        }
        return null;
    }

    private static JsonObject bankById(State st, String id) {
        for (JsonObject b : banks(st)) {
            if (b.get("bank_id").getAsString().equals(id)) {
                return b;
            }
        }
        return null;
    }

    private static String rupees(double v) {
        return "₹ " + State.money(v);
    }
}
