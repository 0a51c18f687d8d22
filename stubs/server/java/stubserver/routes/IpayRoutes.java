// Backend stand-in: the routes of the part "iPay" (iPay/DMR6 money transfer, iPay outlet KYC, iPay settlement).
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import stubserver.State;
import stubserver.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers shaped after the app's parsers: ipaydmr.ipayrequestmanager.RemitterLookupManager
 * (statuscode TXN/RNF, actcode, kyccharge, data{referenceKey, validity, isTxnOtpRequired, remitter,
 * beneficiary[], remitter_limit[]}, registrationfields[]), RemitterAadhaarManager and
 * RemitterDetailsRequest (register and validate a remitter), BankRequestManager (type, data[] of
 * banks), IfscLookupManager (masterIfscCode), AddBeneficiaryRequestManager (data.beneficiary with
 * status "0": OTP awaited), BeneficiaryListRequestManager (data.beneficiary[]), OtpReferenceRequest
 * and RemitterOtpRequest (statuscode OTP, data{referenceKey, otp, otpReference}),
 * RemitterStatusRequest and StatusResponseManager (statuscode, status), OtpRegistrationRequest
 * (transaction OTP), DmrStatusRequest (status SUCCESS/PENDING/FAILED, remark), DmrBalanceRequest
 * (paid account verification: field1 is the account holder's name), TransactionRecordManager (a
 * plain array of transfers), DisputeRequest ("total"), ipaykyc (initiate and validate by OTP) and
 * ipaysettlement (accounts, settlement, delete). The iPay (/ws/ipaydmrv2) and DMR6 (/ws/dmr6)
 * families keep their own remitters; both pay from the caller's wallet.
 */
public class IpayRoutes implements Routes {

    private static final String V5 = "/ws/mobile/v5";
    private static final String IPAY = "/ws/ipaydmrv2/";
    private static final String DMR6 = "/ws/dmr6/";
    private static final String INVALID_PIN = "Invalid Pin!";

    /** One remitter (a customer who sends money) of one family. */
    static class Remitter {
        String id;
        String family;
        String mobile;
        String firstname = "";
        String lastname = "";
        String pincode = "";
        boolean verified;
        String kycstatus = "APPROVED";
        double consumed;
        final List<Bene> beneficiaries = new ArrayList<>();
    }

    /** One beneficiary account of a remitter; status "1" is confirmed, "0" awaits the OTP. */
    static class Bene {
        String id;
        String name;
        String mobile;
        String account;
        String bankid;
        String bank;
        String ifsc;
        String status = "0";
        String lastSuccessDate = "";
        String lastSuccessName = "";
        String lastSuccessImps = "";
    }

    /** The part's data: remitters by family and mobile, pending outlet KYCs by OTP reference. */
    static class Store {
        final Map<String, Map<String, Remitter>> remitters = new LinkedHashMap<>();
        final Map<String, String[]> kyc = new LinkedHashMap<>();
        int nextRemitter = 70001;
        int nextBene = 880001;
        int nextSettlement = 1;
    }

    @Override
    public void register(StubServer s) {
        State st = s.state();
        for (String family : new String[]{"ipay", "dmr6"}) {
            String base = family.equals("ipay") ? IPAY : DMR6;

            // remitter_details {apiToken, mobile, outletid}: the remitter with its beneficiaries and
            // limit; RNF with the registration fields when unknown. A remitter whose OTP was never
            // entered gets a new OTP and is answered is_verified "0".
            s.on(base + "remitter_details", p -> {
                s.user(p);
                String mobile = StubServer.param(p, "mobile");
                if (!mobile.matches("\\d{10}")) {
                    return frame(st, "ERR", "Please enter a valid 10 digit mobile number.");
                }
                Remitter r = remitter(st, family, mobile);
                if (r == null) {
                    return frame(st, "RNF", "Remitter not found. Please register the remitter.");
                }
                if (!r.verified) {
                    st.newOtp(r.mobile);
                    st.sms(r.mobile, "Your OTP to complete the remitter registration is " + st.lastOtp(r.mobile));
                    return full(st, r, "TXN", "Remitter registration is pending. Enter the OTP sent to " + r.mobile + ".");
                }
                return full(st, r, "TXN", "Remitter found.");
            });

            // remitter {apiToken, mobile, referenceKey, <registration fields by parametername>}: a
            // new (or still pending) remitter; an OTP goes to its mobile.
            s.on(base + "remitter", p -> {
                s.user(p);
                String mobile = StubServer.param(p, "mobile");
                if (!mobile.matches("\\d{10}")) {
                    throw StubServer.refuse("Please enter a valid 10 digit mobile number.");
                }
                for (JsonElement e : registrationFields(st)) {
                    JsonObject f = e.getAsJsonObject();
                    String v = StubServer.param(p, f.get("parametername").getAsString());
                    int max = f.get("maxlength").getAsInt();
                    if (f.get("ismandatory").getAsBoolean() && (v.length() < f.get("minlength").getAsInt()
                            || max > 0 && v.length() > max || !v.matches(f.get("validationregex").getAsString()))) {
                        throw StubServer.refuse("Please enter a valid " + f.get("title").getAsString() + ".");
                    }
                }
                Remitter r = remitter(st, family, mobile);
                if (r != null && r.verified) {
                    throw StubServer.refuse("Remitter " + mobile + " is already registered.");
                }
                if (r == null) {
                    r = new Remitter();
                    r.id = String.valueOf(store(st).nextRemitter++);
                    r.family = family;
                    r.mobile = mobile;
                    store(st).remitters.get(family).put(mobile, r);
                }
                r.firstname = StubServer.param(p, "firstname");
                r.lastname = StubServer.param(p, "lastname");
                r.pincode = StubServer.param(p, "pincode");
                r.kycstatus = section(st).get("remitterKycRequired").getAsBoolean()
                        || section(st).getAsJsonArray("kycMobiles").contains(new JsonPrimitive(mobile)) ? "REQUIRED" : "APPROVED";
                st.newOtp(r.mobile);
                st.sms(r.mobile, "Your OTP to register as a remitter is " + st.lastOtp(r.mobile));
                JsonObject o = StubServer.answer("TXN", "OTP sent to the remitter's mobile number " + mobile + ".");
                JsonObject data = new JsonObject();
                data.addProperty("referenceKey", State.randomHex(8));
                data.addProperty("aadhaarnumber", "");
                JsonObject rem = new JsonObject();
                rem.addProperty("id", r.id);
                rem.addProperty("is_verified", "0");
                data.add("remitter", rem);
                o.add("data", data);
                return o;
            });

            // remitter_validate {apiToken, mobile, remitter_id, otp, referenceKey, outletid}: the
            // OTP confirms the remitter (KYC when the server asks for the remitter's eKYC).
            s.on(base + "remitter_validate", p -> {
                s.user(p);
                Remitter r = remitter(st, family, StubServer.param(p, "mobile"));
                if (r == null || !r.id.equals(StubServer.param(p, "remitter_id"))) {
                    return withActcode(StubServer.failed("Remitter not found."));
                }
                if (!st.useOtp(r.mobile, p.get("otp"))) {
                    return withActcode(StubServer.failed("Invalid OTP."));
                }
                if (r.kycstatus.equals("REQUIRED")) {
                    JsonObject o = withActcode(StubServer.answer("KYC", "OTP verified. Complete the remitter's biometric eKYC."));
                    o.add("data", sessionData(st));
                    return o;
                }
                r.verified = true;
                return full(st, r, "TXN", "Remitter registered successfully.");
            });

            // getifsc {apiToken, bank_code (the bank's id)}: the bank's master IFSC.
            s.on(base + "getifsc", p -> {
                s.user(p);
                JsonObject bank = bank(st, StubServer.param(p, "bank_code"));
                if (bank == null) {
                    throw StubServer.refuse("Bank not found.");
                }
                JsonObject o = StubServer.answer("TXN", "IFSC found.");
                o.addProperty("masterIfscCode", masterIfsc(bank));
                return o;
            });

            // bank_details {apiToken, account}: the banks a beneficiary can be added at.
            s.on(base + "bank_details", p -> {
                s.user(p);
                if (StubServer.param(p, "account").length() < 5) {
                    throw StubServer.refuse("Please enter a valid account number.");
                }
                JsonArray down = section(st).getAsJsonArray("downBanks");
                JsonArray list = new JsonArray();
                for (JsonElement e : st.seedList("banks")) {
                    JsonObject b = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("id", b.get("bankid").getAsString());
                    o.addProperty("bank_name", b.get("bankname").getAsString());
                    o.addProperty("imps_enabled", "1");
                    o.addProperty("aeps_enabled", "1");
                    o.addProperty("neft_enabled", "1");
                    o.addProperty("bank_sort_name", b.get("bankcode").getAsString());
                    o.addProperty("branch_ifsc", "");
                    o.addProperty("ifsc_alias", b.get("ifscprefix").getAsString());
                    o.addProperty("bank_iin", "");
                    o.addProperty("is_down", down.contains(b.get("bankid")) ? "1" : "0");
                    o.addProperty("ifscrequired", "1");
                    o.addProperty("isverificationavailable", "1");
                    list.add(o);
                }
                JsonObject o = StubServer.answer("TXN", "Banks fetched.");
                o.addProperty("type", "2");
                o.add("data", list);
                return o;
            });

            // beneficiary_register {apiToken, mobile (the remitter's), bankid, benificiary_name,
            // benificiary_mobile, benificiary_account_no, benificiary_ifsc}: a beneficiary that
            // waits for the OTP sent to the remitter (asking again for the same account resends it).
            s.on(base + "beneficiary_register", p -> {
                s.user(p);
                Remitter r = verifiedRemitter(st, family, StubServer.param(p, "mobile"));
                JsonObject bank = bank(st, StubServer.param(p, "bankid"));
                if (bank == null) {
                    throw StubServer.refuse("Please select the bank.");
                }
                String account = StubServer.param(p, "benificiary_account_no");
                String ifsc = StubServer.param(p, "benificiary_ifsc").toUpperCase();
                String name = StubServer.param(p, "benificiary_name");
                if (!account.matches("\\d{5,20}")) {
                    throw StubServer.refuse("Please enter a valid account number.");
                }
                if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") || !ifsc.startsWith(bank.get("ifscprefix").getAsString())) {
                    throw StubServer.refuse("Invalid IFSC code for " + bank.get("bankname").getAsString() + ".");
                }
                if (name.isEmpty()) {
                    throw StubServer.refuse("Please enter the beneficiary name.");
                }
                Bene b = null;
                for (Bene x : r.beneficiaries) {
                    if (x.account.equals(account) && x.ifsc.equals(ifsc)) {
                        b = x;
                    }
                }
                if (b != null && b.status.equals("1")) {
                    throw StubServer.refuse("This account is already a beneficiary of the remitter.");
                }
                if (b == null) {
                    b = new Bene();
                    b.id = String.valueOf(store(st).nextBene++);
                    b.account = account;
                    b.ifsc = ifsc;
                    r.beneficiaries.add(b);
                }
                b.name = name;
                b.mobile = StubServer.param(p, "benificiary_mobile");
                b.bankid = bank.get("bankid").getAsString();
                b.bank = bank.get("bankname").getAsString();
                st.newOtp(r.mobile);
                st.sms(r.mobile, "Your OTP to add " + name + " as a beneficiary is " + st.lastOtp(r.mobile));
                JsonObject o = StubServer.answer("TXN", "OTP sent to the remitter's mobile number " + r.mobile + ".");
                JsonObject data = sessionData(st);
                data.add("remitter", remitterJson(st, r));
                data.add("beneficiary", beneJson(b));
                o.add("data", data);
                return o;
            });

            // beneficiary_register_validate {apiToken, remitter_id, beneficiary_id, otp, ...}: the
            // remitter's OTP confirms the beneficiary; data holds it alone.
            s.on(base + "beneficiary_register_validate", p -> {
                s.user(p);
                Remitter r = remitterById(st, family, StubServer.param(p, "remitter_id"));
                Bene b = bene(r, StubServer.param(p, "beneficiary_id"));
                if (!st.useOtp(r.mobile, p.get("otp"))) {
                    throw StubServer.refuse("Invalid OTP.");
                }
                b.status = "1";
                JsonObject o = StubServer.answer("TXN", "Beneficiary " + b.name + " added successfully.");
                JsonObject data = new JsonObject();
                JsonArray list = new JsonArray();
                list.add(beneJson(b));
                data.add("beneficiary", list);
                o.add("data", data);
                return o;
            });

            // beneficiary_resend_otp {apiToken, remitter_id, beneficiary_id} (or the register
            // fields: mobile, benificiary_account_no): a new OTP for a beneficiary.
            s.on(base + "beneficiary_resend_otp", p -> {
                s.user(p);
                Remitter r;
                Bene b = null;
                if (p.containsKey("remitter_id")) {
                    r = remitterById(st, family, StubServer.param(p, "remitter_id"));
                    b = bene(r, StubServer.param(p, "beneficiary_id"));
                } else {
                    r = verifiedRemitter(st, family, StubServer.param(p, "mobile"));
                    for (Bene x : r.beneficiaries) {
                        if (x.account.equals(StubServer.param(p, "benificiary_account_no"))) {
                            b = x;
                        }
                    }
                    if (b == null) {
                        throw StubServer.refuse("Beneficiary not found.");
                    }
                }
                return otpAnswer(st, r, "Your OTP for beneficiary " + b.name + " is ");
            });

            // beneficiary_remove {apiToken, remitter_id, beneficiary_id, outletid}: the removal
            // waits for the OTP sent to the remitter.
            s.on(base + "beneficiary_remove", p -> {
                s.user(p);
                Remitter r = remitterById(st, family, StubServer.param(p, "remitter_id"));
                Bene b = bene(r, StubServer.param(p, "beneficiary_id"));
                return otpAnswer(st, r, "Your OTP to remove beneficiary " + b.name + " is ");
            });

            // beneficiary_remove_validate {apiToken, remitter_id, beneficiary_id, otp, ...}.
            s.on(base + "beneficiary_remove_validate", p -> {
                s.user(p);
                Remitter r = remitterById(st, family, StubServer.param(p, "remitter_id"));
                Bene b = bene(r, StubServer.param(p, "beneficiary_id"));
                if (!st.useOtp(r.mobile, p.get("otp"))) {
                    throw StubServer.refuse("Invalid OTP.");
                }
                r.beneficiaries.remove(b);
                return StubServer.answer("TXN", "Beneficiary " + b.name + " removed successfully.");
            });

            // gethistoryipaydmr {apiToken, remitter_id}: the caller's transfers for the remitter,
            // newest first (an empty array when there are none).
            s.on(base + "gethistoryipaydmr", p -> {
                State.User u = s.user(p);
                String remitterId = StubServer.param(p, "remitter_id");
                JsonArray list = new JsonArray();
                for (State.Txn t : st.txns(u.username)) {
                    if (family.equals(t.extra.get("family")) && remitterId.equals(t.extra.get("remitter_id"))) {
                        list.add(historyRow(t));
                    }
                }
                return list;
            });

            // sendrefundotp {apiToken, txnid (dmttxnid)}: an OTP to the remitter for the refund of
            // a transfer that failed at the bank.
            s.on(base + "sendrefundotp", p -> {
                State.User u = s.user(p);
                State.Txn t = refundable(st, u, family, StubServer.param(p, "txnid"));
                st.newOtp(t.extra.get("cust_id"));
                st.sms(t.extra.get("cust_id"), "Your OTP to refund transaction " + t.id + " of Rs "
                        + State.money(t.amount) + " is " + st.lastOtp(t.extra.get("cust_id")));
                return StubServer.answer("TXN", "OTP sent to the remitter's mobile number " + t.extra.get("cust_id") + ".");
            });

            // verifyrefundotp {apiToken, txnid, tranid, uniqueRefId, otp}: the remitter's OTP
            // credits the amount and its charge back to the wallet and frees the remitter's limit.
            s.on(base + "verifyrefundotp", p -> {
                State.User u = s.user(p);
                State.Txn t = refundable(st, u, family, StubServer.param(p, "txnid"));
                if (!t.id.equals(StubServer.param(p, "tranid"))
                        || !t.extra.get("uniquetxnid").equals(StubServer.param(p, "uniqueRefId"))) {
                    throw StubServer.refuse("Transaction not found.");
                }
                if (!st.useOtp(t.extra.get("cust_id"), p.get("otp"))) {
                    throw StubServer.refuse("Invalid OTP.");
                }
                double total = State.round(t.amount + Double.parseDouble(t.extra.get("charge")));
                st.credit(u.username, total, "dmr".equals(t.extra.get("wallet")));
                t.status = "REFUND";
                t.extra.put("allowrefund", "false");
                Remitter r = remitter(st, family, t.extra.get("cust_id"));
                if (r != null) {
                    r.consumed = State.round(Math.max(0, r.consumed - t.amount));
                }
                return StubServer.answer("TXN", "Refund of Rs " + State.money(total) + " credited to your wallet.");
            });
        }

        // remitter_kyc (iPay only; JSON body, apiToken in the query) {mobile, capturedata,
        // aadhaarnumber, captureType, ...}: the biometric capture completes the remitter's eKYC.
        s.on(IPAY + "remitter_kyc", p -> {
            State.User u = s.user(p);
            Remitter r = remitter(st, "ipay", StubServer.param(p, "mobile"));
            if (r == null) {
                throw StubServer.refuse("Remitter not found.");
            }
            if (StubServer.param(p, "capturedata").isEmpty()) {
                throw StubServer.refuse("Biometric capture missing.");
            }
            double charge = Double.parseDouble(section(st).get("kycCharge").getAsString());
            if (charge > 0) {
                if (!st.debit(u.username, charge, StubServer.dmrWallet(st, u))) {
                    throw StubServer.refuse("Insufficient balance for the eKYC charge of Rs " + State.money(charge) + ".");
                }
                State.Txn t = st.txn(st.recordTxn(u.username, "Remitter eKYC", r.mobile, "IPAY", charge, "SUCCESS"));
                t.opening = State.round(t.closing + charge);
                t.extra.put("wallet", StubServer.dmrWallet(st, u) ? "dmr" : "main");
            }
            r.kycstatus = "APPROVED";
            r.verified = true;
            return StubServer.answer("TXN", "Remitter eKYC completed.");
        });

        // generate_transaction_otp (both families call the iPay one) {apiToken, mobile, amount,
        // referenceKey}: an OTP to the remitter for one transfer.
        s.on(IPAY + "generate_transaction_otp", p -> {
            s.user(p);
            Remitter r = null;
            for (String family : new String[]{"ipay", "dmr6"}) {
                Remitter x = remitter(st, family, StubServer.param(p, "mobile"));
                if (x != null && x.verified) {
                    r = x;
                }
            }
            if (r == null) {
                throw StubServer.refuse("Remitter not found.");
            }
            st.newOtp(r.mobile);
            st.sms(r.mobile, "Your OTP to send Rs " + StubServer.param(p, "amount") + " is " + st.lastOtp(r.mobile));
            JsonObject o = StubServer.answer("OTP", "OTP sent to the remitter's mobile number " + r.mobile + ".");
            o.add("data", sessionData(st));
            return o;
        });

        // ipayRechargeUrl / dmr6RechargeUrl (".../Recharge") {apiToken, mn (remitter), op (504 or
        // DMR6ACVERIFY), amt, field1 (account), field2 (IFSC), field6 (bank id), reqid, pin}: the
        // paid account verification; the fee is debited and field1 answers the holder's name.
        s.on(V5 + "/Recharge", p -> {
            State.User u = s.user(p);
            String op = StubServer.param(p, "op");
            String mn = StubServer.param(p, "mn");
            String reqid = StubServer.param(p, "reqid");
            String family = op.equals("504") ? "ipay" : op.equals("DMR6ACVERIFY") ? "dmr6" : null;
            if (family == null) {
                return rechargeAnswer(u, reqid, mn, "FAILED", "Invalid operator.", "");
            }
            if (StubServer.wrongPin(u, p)) {
                return rechargeAnswer(u, reqid, mn, "FAILED", INVALID_PIN, "");
            }
            Remitter r = remitter(st, family, mn);
            if (r == null || !r.verified) {
                return rechargeAnswer(u, reqid, mn, "FAILED", "Remitter not found.", "");
            }
            String account = StubServer.param(p, "field1");
            String ifsc = StubServer.param(p, "field2").toUpperCase();
            JsonObject holder = null;
            for (JsonElement e : section(st).getAsJsonArray("bankAccounts")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject bank = bank(st, a.get("bankid").getAsString());
                if (a.get("account").getAsString().equals(account) && ifsc.startsWith(bank.get("ifscprefix").getAsString())) {
                    holder = a;
                }
            }
            if (holder == null) {
                return rechargeAnswer(u, reqid, mn, "FAILED", "Account " + account + " not found at the bank.", "");
            }
            double fee = section(st).get("verifyFee").getAsDouble();
            boolean dmr = StubServer.dmrWallet(st, u);
            double opening = dmr ? u.dmrbalance : u.balance;
            if (!st.debit(u.username, fee, dmr)) {
                return rechargeAnswer(u, reqid, mn, "FAILED", "Insufficient balance. Your wallet balance is "
                        + State.money(opening) + ".", "");
            }
            String name = holder.get("name").getAsString();
            State.Txn t = st.txn(st.recordTxn(u.username, "Account Verification", account,
                    family.equals("ipay") ? "IPAY" : "DMR6", fee, "SUCCESS"));
            t.opening = opening;
            t.closing = dmr ? u.dmrbalance : u.balance;
            t.extra.put("opcode", op);
            t.extra.put("reqid", reqid);
            t.extra.put("account", account);
            t.extra.put("holder", name);
            t.extra.put("wallet", dmr ? "dmr" : "main");
            return rechargeAnswer(u, reqid.isEmpty() ? t.id : reqid, mn, "SUCCESS",
                    "Account verified: " + name + ". Rs " + State.money(fee) + " charged.", name);
        });

        // ipayRechargeIpayUrl / dmr6RechargeIpayUrl {apiToken, mn (remitter), op (503 or DMR6),
        // amt, field1 (the beneficiary JSON with otp and referenceKey), field2 (IMPS or NEFT),
        // reqid, pin}: the transfer. Refused past the remitter's limit or the wallet's balance;
        // a bank that is down fails it after the debit (refundable with the remitter's OTP).
        s.on(V5 + "/rechargeipay", p -> {
            State.User u = s.user(p);
            String op = StubServer.param(p, "op");
            String family = op.equals("503") ? "ipay" : op.equals("DMR6") ? "dmr6" : null;
            if (family == null) {
                return transferAnswer("FAILED", "Invalid operator.");
            }
            if (StubServer.wrongPin(u, p)) {
                return transferAnswer("FAILED", INVALID_PIN);
            }
            Remitter r = remitter(st, family, StubServer.param(p, "mn"));
            if (r == null || !r.verified) {
                return transferAnswer("FAILED", "Remitter not found.");
            }
            JsonObject bencode;
            try {
                bencode = JsonParser.parseString(StubServer.param(p, "field1")).getAsJsonObject();
            } catch (RuntimeException e) {
                return transferAnswer("FAILED", "Beneficiary not found.");
            }
            Bene b = null;
            for (Bene x : r.beneficiaries) {
                if (bencode.has("id") && x.id.equals(bencode.get("id").getAsString())) {
                    b = x;
                }
            }
            if (b == null || !b.status.equals("1")) {
                return transferAnswer("FAILED", "Beneficiary not found or not yet confirmed.");
            }
            if (section(st).get("txnOtpRequired").getAsBoolean()
                    && !st.useOtp(r.mobile, bencode.has("otp") ? bencode.get("otp").getAsString() : "")) {
                return transferAnswer("FAILED", "Invalid OTP.");
            }
            double amount;
            try {
                amount = State.round(Double.parseDouble(StubServer.param(p, "amt")));
            } catch (NumberFormatException e) {
                return transferAnswer("FAILED", "Invalid amount.");
            }
            if (amount <= 0) {
                return transferAnswer("FAILED", "Invalid amount.");
            }
            double remaining = limit(st) - r.consumed;
            if (amount > remaining) {
                return transferAnswer("FAILED", "Remitter's monthly limit exceeded. Available limit Rs "
                        + State.money(remaining) + ".");
            }
            double charge = charge(st, amount);
            boolean dmr = StubServer.dmrWallet(st, u);
            double opening = dmr ? u.dmrbalance : u.balance;
            if (!st.debit(u.username, State.round(amount + charge), dmr)) {
                return transferAnswer("FAILED", "Insufficient balance. Your wallet balance is Rs "
                        + State.money(opening) + ", the transfer needs Rs " + State.money(amount + charge) + ".");
            }
            r.consumed = State.round(r.consumed + amount);
            boolean down = section(st).getAsJsonArray("downBanks").contains(new JsonPrimitive(b.bankid));
            String mode = StubServer.param(p, "field2").isEmpty() ? "IMPS" : StubServer.param(p, "field2");
            State.Txn t = st.txn(st.recordTxn(u.username, "Money Transfer", b.account,
                    family.equals("ipay") ? "IPAY" : "DMR6", amount, down ? "FAILED" : "SUCCESS"));
            t.opening = opening;
            t.closing = dmr ? u.dmrbalance : u.balance;
            t.extra.put("family", family);
            t.extra.put("remitter_id", r.id);
            t.extra.put("beneficiary_id", b.id);
            t.extra.put("acno", b.account);
            t.extra.put("ifsc", b.ifsc);
            t.extra.put("bank", b.bank);
            t.extra.put("bene_name", b.name);
            t.extra.put("cust_id", r.mobile);
            t.extra.put("opcode", op);
            t.extra.put("source", "APP");
            t.extra.put("mode", mode);
            t.extra.put("ipay_id", "IP" + State.randomDigits(10));
            t.extra.put("dmttxnid", "DMT" + t.id);
            t.extra.put("groupid", "G" + t.id);
            t.extra.put("uniquetxnid", State.randomHex(6));
            t.extra.put("optranid", down ? "" : State.randomDigits(12));
            t.extra.put("reqid", StubServer.param(p, "reqid"));
            t.extra.put("charge", State.money(charge));
            t.extra.put("deduction", State.money(amount + charge));
            t.extra.put("wallet", dmr ? "dmr" : "main");
            t.extra.put("allowrefund", down ? "true" : "false");
            if (down) {
                return transferAnswer("FAILED", "Transfer of Rs " + State.money(amount) + " to " + b.name + " failed at "
                        + b.bank + ". Claim the refund from the transaction history. Txn id " + t.id + ".");
            }
            b.lastSuccessDate = State.now();
            b.lastSuccessName = b.name;
            b.lastSuccessImps = mode;
            return transferAnswer("SUCCESS", "Rs " + State.money(amount) + " sent to " + b.name + " (" + b.bank
                    + ") by " + mode + ". Charge Rs " + State.money(charge) + ". Bank RRN " + t.extra.get("optranid")
                    + ". Txn id " + t.id + ".");
        });

        // calculateDiscountUrl {apiToken, op, amt}: what the caller pays: the verification fee
        // (504, DMR6ACVERIFY), or the amount with the transfer charge (503, DMR6).
        s.on(V5 + "/calculatediscount", p -> {
            s.user(p);
            String op = StubServer.param(p, "op");
            double amount = StubServer.amount(p, "amt");
            double charge;
            if (op.equals("504") || op.equals("DMR6ACVERIFY")) {
                amount = 0;
                charge = section(st).get("verifyFee").getAsDouble();
            } else if (op.equals("503") || op.equals("DMR6")) {
                charge = charge(st, amount);
            } else {
                charge = 0;
            }
            JsonObject o = StubServer.success("Charges calculated.");
            o.addProperty("amount", State.money(amount));
            o.addProperty("charge", State.money(charge));
            o.addProperty("total", State.money(amount + charge));
            return o;
        });

        // ipayKycInitiateUrl {apiToken, email, aadhaarnumber, pancard, bankAccountNo, bankIfsc,
        // latlong}: the outlet KYC starts; an OTP goes to the user's mobile.
        s.on("/ws/ipaykycv2/initiate", p -> {
            State.User u = s.user(p);
            String aadhaar = StubServer.param(p, "aadhaarnumber");
            String pan = StubServer.param(p, "pancard").toUpperCase();
            String ifsc = StubServer.param(p, "bankIfsc").toUpperCase();
            if (!aadhaar.matches("\\d{12}")) {
                throw StubServer.refuse("Please enter a valid 12 digit Aadhaar number.");
            }
            if (!pan.matches("[A-Z]{5}\\d{4}[A-Z]")) {
                throw StubServer.refuse("Please enter a valid PAN.");
            }
            if (!StubServer.param(p, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw StubServer.refuse("Please enter a valid email.");
            }
            if (!StubServer.param(p, "bankAccountNo").matches("\\d{5,20}") || StubServer.bankByIfsc(st, ifsc) == null) {
                throw StubServer.refuse("Please enter a valid bank account and IFSC.");
            }
            String ref = State.randomHex(8);
            String hash = State.randomHex(16);
            store(st).kyc.put(ref, new String[]{u.username, hash});
            st.newOtp(u.mobile);
            st.sms(u.mobile, "Your OTP for the outlet KYC is " + st.lastOtp(u.mobile));
            JsonObject o = StubServer.answer("TXN", "OTP sent to the mobile number linked with Aadhaar.");
            o.addProperty("timestamp", State.now());
            o.addProperty("ipay_uuid", State.randomHex(12));
            o.addProperty("orderid", "KYC" + State.randomDigits(10));
            o.addProperty("environment", "LIVE");
            JsonObject data = new JsonObject();
            data.addProperty("aadhaar", "XXXXXXXX" + aadhaar.substring(8));
            data.addProperty("otpReferenceID", ref);
            data.addProperty("hash", hash);
            o.add("data", data);
            return o;
        });

        // ipayKycValidateUrl {apiToken, otpReferenceID, hash, otp}: the OTP completes the outlet
        // KYC; the profile then reports it approved with an outlet id.
        s.on("/ws/ipaykycv2/validate", p -> {
            State.User u = s.user(p);
            String[] kyc = store(st).kyc.get(StubServer.param(p, "otpReferenceID"));
            if (kyc == null || !kyc[0].equals(u.username) || !kyc[1].equals(StubServer.param(p, "hash"))) {
                throw StubServer.refuse("KYC request not found. Please start again.");
            }
            if (!st.useOtp(u.mobile, p.get("otp"))) {
                throw StubServer.refuse("Invalid OTP.");
            }
            store(st).kyc.remove(StubServer.param(p, "otpReferenceID"));
            u.profile.addProperty("isipaykycapproved", true);
            u.profile.addProperty("ipayoutletid", "OUT" + u.userid);
            return StubServer.answer("TXN", "Outlet KYC completed. Outlet id OUT" + u.userid + ".");
        });

        // ---- settlement (ipaysettlement.SettlementActivity) ----

        // getSettlementAccountsUrl {apiToken}: the wallet balance that can be settled and the
        // caller's settlement accounts.
        s.on(V5 + "/getsettlementaccounts", p -> {
            State.User u = s.user(p);
            JsonObject o = StubServer.success("Settlement accounts fetched.");
            o.addProperty("unsettledamount", State.money(u.balance));
            o.addProperty("unsettledamountstr", "\u20b9 " + State.money(u.balance));
            JsonArray list = new JsonArray();
            for (Map<String, Object> row : st.table("ipay.settlement")) {
                if (u.username.equals(row.get("username"))) {
                    JsonObject a = new JsonObject();
                    a.addProperty("id", String.valueOf(row.get("id")));
                    a.addProperty("accountno", String.valueOf(row.get("accountno")));
                    a.addProperty("bank", String.valueOf(row.get("bank")));
                    a.addProperty("ifsc", String.valueOf(row.get("ifsc")));
                    list.add(a);
                }
            }
            o.add("data", list);
            return o;
        });

        // addSettlementAccountUrl {apiToken, accountno, ifsc, latlong}: the bank comes from the IFSC.
        s.on(V5 + "/addsettlementaccount", p -> {
            State.User u = s.user(p);
            String account = StubServer.param(p, "accountno");
            String ifsc = StubServer.param(p, "ifsc").toUpperCase();
            JsonObject bank = StubServer.bankByIfsc(st, ifsc);
            if (!account.matches("\\d{5,20}")) {
                throw StubServer.refuse("Please enter a valid account number.");
            }
            if (bank == null) {
                throw StubServer.refuse("Invalid IFSC code.");
            }
            for (Map<String, Object> row : st.table("ipay.settlement")) {
                if (u.username.equals(row.get("username")) && account.equals(row.get("accountno"))) {
                    throw StubServer.refuse("This account is already added.");
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(store(st).nextSettlement++));
            row.put("username", u.username);
            row.put("accountno", account);
            row.put("ifsc", ifsc);
            row.put("bank", bank.get("bankname").getAsString());
            st.table("ipay.settlement").add(row);
            return StubServer.success("Settlement account " + account + " (" + row.get("bank") + ") added.");
        });

        // doSettlementUrl {apiToken, beneid, amt, mode, latlong}: the amount leaves the wallet for
        // the account.
        s.on(V5 + "/dosettlement", p -> {
            State.User u = s.user(p);
            Map<String, Object> row = settlementAccount(st, u, StubServer.param(p, "beneid"));
            double amount = StubServer.amount(p, "amt");
            String mode = StubServer.param(p, "mode");
            if (amount <= 0) {
                throw StubServer.refuse("Invalid amount.");
            }
            if (!mode.matches("IMPS|NEFT|RTGS|UPI")) {
                throw StubServer.refuse("Invalid transfer mode.");
            }
            double opening = u.balance;
            if (!st.debit(u.username, amount)) {
                throw StubServer.refuse("Insufficient balance. Your wallet balance is Rs " + State.money(u.balance) + ".");
            }
            State.Txn t = st.txn(st.recordTxn(u.username, "Settlement", String.valueOf(row.get("accountno")),
                    String.valueOf(row.get("bank")), amount, "SUCCESS"));
            t.opening = opening;
            t.extra.put("mode", mode);
            t.extra.put("account", String.valueOf(row.get("accountno")));
            t.extra.put("ifsc", String.valueOf(row.get("ifsc")));
            return StubServer.success("Rs " + State.money(amount) + " settled to A/C " + row.get("accountno") + " by "
                    + mode + ". Txn id " + t.id + ".");
        });

        // deleteSettlementAccountUrl {apiToken, id}.
        s.on(V5 + "/deletesettlementaccount", p -> {
            State.User u = s.user(p);
            Map<String, Object> row = settlementAccount(st, u, StubServer.param(p, "id"));
            st.table("ipay.settlement").remove(row);
            return StubServer.success("Settlement account " + row.get("accountno") + " deleted.");
        });
    }

    // ---- data ----------------------------------------------------------------------------------

    private static JsonObject section(State st) {
        return st.seedObject("ipay");
    }

    /**
     * The seed's registration fields, each with the maxlength a test put for its name in the table
     * "ipay.maxlength" (rows of name and maxlength); a maxlength of 0 sets no upper limit.
     */
    private static JsonArray registrationFields(State st) {
        JsonArray fields = section(st).getAsJsonArray("registrationFields");
        for (Map<String, Object> row : st.table("ipay.maxlength")) {
            for (JsonElement e : fields) {
                if (e.getAsJsonObject().get("name").getAsString().equals(row.get("name"))) {
                    e.getAsJsonObject().addProperty("maxlength", (Integer) row.get("maxlength"));
                }
            }
        }
        return fields;
    }

    /** The part's store, with the seed's remitters on first use. */
    private static Store store(State st) {
        return st.part("ipay.store", () -> {
            Store store = new Store();
            store.remitters.put("ipay", new LinkedHashMap<>());
            store.remitters.put("dmr6", new LinkedHashMap<>());
            for (JsonElement e : section(st).getAsJsonArray("remitters")) {
                JsonObject o = e.getAsJsonObject();
                Remitter r = new Remitter();
                r.id = String.valueOf(store.nextRemitter++);
                r.family = o.get("family").getAsString();
                r.mobile = o.get("mobile").getAsString();
                r.firstname = o.get("firstname").getAsString();
                r.lastname = o.get("lastname").getAsString();
                r.pincode = o.get("pincode").getAsString();
                r.consumed = o.get("consumed").getAsDouble();
                r.verified = true;
                for (JsonElement be : o.getAsJsonArray("beneficiaries")) {
                    JsonObject bo = be.getAsJsonObject();
                    JsonObject bank = bank(st, bo.get("bankid").getAsString());
                    Bene b = new Bene();
                    b.id = String.valueOf(store.nextBene++);
                    b.name = bo.get("name").getAsString();
                    b.mobile = r.mobile;
                    b.account = bo.get("account").getAsString();
                    b.bankid = bo.get("bankid").getAsString();
                    b.bank = bank.get("bankname").getAsString();
                    b.ifsc = masterIfsc(bank);
                    b.status = bo.get("status").getAsString();
                    r.beneficiaries.add(b);
                }
                store.remitters.get(r.family).put(r.mobile, r);
            }
            return store;
        });
    }

    private static Remitter remitter(State st, String family, String mobile) {
        return store(st).remitters.get(family).get(mobile);
    }

    private static Remitter verifiedRemitter(State st, String family, String mobile) {
        Remitter r = remitter(st, family, mobile);
        if (r == null || !r.verified) {
            throw StubServer.refuse("Remitter not found.");
        }
        return r;
    }

    private static Remitter remitterById(State st, String family, String id) {
        for (Remitter r : store(st).remitters.get(family).values()) {
            if (r.id.equals(id) && r.verified) {
                return r;
            }
        }
        throw StubServer.refuse("Remitter not found.");
    }

    private static Bene bene(Remitter r, String id) {
        for (Bene b : r.beneficiaries) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        throw StubServer.refuse("Beneficiary not found.");
    }

    /** A seed bank by its id, or null. */
    private static JsonObject bank(State st, String bankid) {
        for (JsonElement e : st.seedList("banks")) {
            if (e.getAsJsonObject().get("bankid").getAsString().equals(bankid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The bank's main branch IFSC: its prefix, "0", then its id padded to six digits. */
    private static String masterIfsc(JsonObject bank) {
        return bank.get("ifscprefix").getAsString() + "0" + String.format("%06d", Integer.parseInt(bank.get("bankid").getAsString()));
    }

    private static double limit(State st) {
        return section(st).get("monthlyLimit").getAsDouble();
    }

    /** The transfer charge: a percent of the amount, at least the minimum. */
    private static double charge(State st, double amount) {
        JsonObject c = section(st).getAsJsonObject("transferCharge");
        return State.round(Math.max(c.get("min").getAsDouble(), amount * c.get("percent").getAsDouble() / 100));
    }

    /** True when the user's profile keeps a separate DMR wallet (the app then shows that one). */
    /** A failed transfer of the user's that the bank gave back, found by its dmttxnid. */
    private static State.Txn refundable(State st, State.User u, String family, String dmtTxnId) {
        for (State.Txn t : st.txns(u.username)) {
            if (family.equals(t.extra.get("family")) && dmtTxnId.equals(t.extra.get("dmttxnid"))) {
                if (!"true".equals(t.extra.get("allowrefund"))) {
                    throw StubServer.refuse("Transaction " + t.id + " cannot be refunded.");
                }
                return t;
            }
        }
        throw StubServer.refuse("Transaction not found.");
    }

    private static Map<String, Object> settlementAccount(State st, State.User u, String id) {
        for (Map<String, Object> row : st.table("ipay.settlement")) {
            if (u.username.equals(row.get("username")) && id.equals(row.get("id"))) {
                return row;
            }
        }
        throw StubServer.refuse("Settlement account not found.");
    }

    // ---- answers -------------------------------------------------------------------------------

    /** A new reference key, valid for 30 minutes, and the remitter session flags. */
    private static JsonObject sessionData(State st) {
        JsonObject data = new JsonObject();
        data.addProperty("referenceKey", State.randomHex(8));
        data.addProperty("validity", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 30 * 60 * 1000L)));
        data.addProperty("isTxnOtpRequired", section(st).get("txnOtpRequired").getAsBoolean() ? "true" : "false");
        data.addProperty("isFaceAuthAvailable", false);
        data.addProperty("pidOptionWadh", "");
        return data;
    }

    /** The frame every remitter lookup answer carries: codes, charge, session data and fields. */
    private static JsonObject frame(State st, String statuscode, String status) {
        JsonObject o = withActcode(StubServer.answer(statuscode, status));
        o.addProperty("kyccharge", section(st).get("kycCharge").getAsString());
        o.add("data", sessionData(st));
        o.add("registrationfields", registrationFields(st));
        return o;
    }

    /** The frame with the remitter, its confirmed and pending beneficiaries and its limit. */
    private static JsonObject full(State st, Remitter r, String statuscode, String status) {
        JsonObject o = frame(st, statuscode, status);
        JsonObject data = o.getAsJsonObject("data");
        data.add("remitter", remitterJson(st, r));
        JsonArray benes = new JsonArray();
        for (Bene b : r.beneficiaries) {
            benes.add(beneJson(b));
        }
        data.add("beneficiary", benes);
        JsonObject limit = new JsonObject();
        limit.addProperty("total", whole(limit(st)));
        limit.addProperty("consumed", whole(r.consumed));
        limit.addProperty("remaining", whole(limit(st) - r.consumed));
        JsonObject mode = new JsonObject();
        mode.addProperty("imps", "1");
        mode.addProperty("neft", "1");
        JsonObject entry = new JsonObject();
        entry.addProperty("code", "MONTHLY");
        entry.addProperty("status", "1");
        entry.add("mode", mode);
        entry.add("limit", limit);
        JsonArray limits = new JsonArray();
        limits.add(entry);
        data.add("remitter_limit", limits);
        return o;
    }

    private static JsonObject remitterJson(State st, Remitter r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("is_verified", r.verified ? "1" : "0");
        o.addProperty("name", (r.firstname + " " + r.lastname).trim());
        o.addProperty("firstname", r.firstname);
        o.addProperty("lastname", r.lastname);
        o.addProperty("mobile", r.mobile);
        o.addProperty("address", "");
        o.addProperty("pincode", r.pincode);
        o.addProperty("city", "");
        o.addProperty("state", "");
        o.addProperty("kycstatus", r.kycstatus);
        o.addProperty("kycdocs", r.kycstatus.equals("APPROVED") ? "AADHAAR" : "");
        o.addProperty("consumedlimit", whole(r.consumed));
        o.addProperty("remaininglimit", whole(limit(st) - r.consumed));
        o.addProperty("perm_txn_limit", whole(limit(st)));
        return o;
    }

    private static JsonObject beneJson(Bene b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("name", b.name);
        o.addProperty("mobile", b.mobile);
        o.addProperty("account", b.account);
        o.addProperty("bank", b.bank);
        o.addProperty("ifsc", b.ifsc);
        o.addProperty("status", b.status);
        o.addProperty("imps", "1");
        o.addProperty("last_success_date", b.lastSuccessDate);
        o.addProperty("last_success_name", b.lastSuccessName);
        o.addProperty("last_success_imps", b.lastSuccessImps);
        return o;
    }

    private static JsonObject historyRow(State.Txn t) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"acno", "ifsc", "bank", "ipay_id", "cust_id", "bene_name", "opcode", "source",
                "dmttxnid", "groupid", "uniquetxnid", "allowrefund"}) {
            o.addProperty(k, t.extra.getOrDefault(k, ""));
        }
        o.addProperty("optxn", t.extra.getOrDefault("optranid", ""));
        o.addProperty("status", t.status);
        o.addProperty("amount", State.money(t.amount));
        o.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(t.millis)));
        o.addProperty("tranid", t.id);
        o.addProperty("type", t.extra.getOrDefault("mode", ""));
        return o;
    }

    /** A new OTP to the remitter, answered as OtpReferenceRequest and RemitterOtpRequest read it. */
    private static JsonObject otpAnswer(State st, Remitter r, String text) {
        st.newOtp(r.mobile);
        st.sms(r.mobile, text + st.lastOtp(r.mobile));
        JsonObject o = StubServer.answer("OTP", "OTP sent to the remitter's mobile number " + r.mobile + ".");
        JsonObject data = sessionData(st);
        data.addProperty("otp", "1");
        data.addProperty("otpReference", State.randomHex(6));
        o.add("data", data);
        return o;
    }

    private static JsonObject withActcode(JsonObject o) {
        o.addProperty("actcode", "");
        return o;
    }

    /** DmrStatusRequest reads "status" (SUCCESS, PENDING or FAILED) and "remark". */
    private static JsonObject transferAnswer(String status, String remark) {
        JsonObject o = StubServer.answer(status, status);
        o.addProperty("remark", remark);
        return o;
    }

    private static JsonObject rechargeAnswer(State.User u, String reqid, String mn, String status, String remark,
                                             String name) {
        JsonObject o = new JsonObject();
        o.addProperty("reqid", reqid);
        o.addProperty("status", status);
        o.addProperty("remark", remark);
        o.addProperty("balance", State.money(u.balance));
        o.addProperty("mn", mn);
        o.addProperty("field1", name);
        o.addProperty("ec", status.equals("SUCCESS") ? "0" : "1");
        return o;
    }

    /** A limit as the app parses it (Integer.parseInt): a whole number without decimals. */
    private static String whole(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : State.money(v);
    }
}
