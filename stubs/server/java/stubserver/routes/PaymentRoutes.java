// Backend stand-in: the routes of the part "payments" (wallet top-up orders and their gateway callbacks, UPI
// collect QR, VPA verification and transfer, withdraw to bank or UPI and its history, B2C KYC).
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import stubserver.State;
import stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Answers shaped after the app's parsers: UpiRequestManager / OrderRequest ("statuscode" SUCCESS
 * hands the whole body on; screens read "orderid", "deeplink", "callback", "upi_intent" with
 * "bhim_link", "url", "sdk_payload", "qrcodelink"), CashfreeRequest ("cf_order_id", "environment",
 * "order_token"), the Paytm intent screen ("paytmintent_response" / "body" / "deepLinkInfo"),
 * the order-status posts of the UPI screens ({"orderId"} to callback_v3: "statuscode" SUCCESS,
 * PENDING or other), QrCodeRequester ("qrcodelink"), UpiPaymentRequester (verify VPA: "status",
 * "acname", "remark"), UpiVpaRequester (VPA transfer: "status", "remark"), WithdrawRequestHandler
 * ("statuscode", "status"), WithdrawReportFetcher (a list of acno, ifsc, bank, optxn, status,
 * amount, timestamp, tranid, ipay_id, cust_id, type, bene_name) and KycPageActivity /
 * BankAddActivity's raw parse of the B2C KYC answers ("data" with "otpreference" and "hash").
 *
 * A top-up order is paid only by its gateway's success callback (the PayU stand-in posts it when a
 * test makes it answer paid); only then is the wallet credited. Seed data: the "payment" section.
 */
public class PaymentRoutes implements Routes {

    private static final String V5 = "/ws/mobile/v5";
    /** The order-status callback the UPI screens post {"orderId"} to (relative to baseHost). */
    private static final String UPI_CALLBACK = "/integrations/upinative/callback_v3.ashx";
    /** The server timestamp form the app parses (DateUtils). */
    private static final String STAMP = "yyyy-MM-dd'T'HH:mm:ss";

    /** One top-up order. status: PENDING until its gateway answers, then SUCCESS or FAILED. */
    public static class Order {
        public String orderid;
        public String username;
        public double amount;
        /** The wallet the payment goes to: "main" or "dmr". */
        public String wallet;
        public String gateway;
        public String status = "PENDING";
        /** The gateway's payment id of a paid order. */
        public String payment = "";
        /** The UPI link the payer's app is given. */
        public String deeplink = "";
    }

    /** One withdrawal to the user's bank account (IMPS) or UPI id. */
    public static class Withdrawal {
        public String tranid;
        public String username;
        public String type;
        public String account;
        public String ifsc;
        public String bank;
        public String name;
        public double amount;
        public String status;
        public String utr;
        public long millis;
    }

    /** What this part keeps. */
    public static class Data {
        public final Map<String, Order> orders = new LinkedHashMap<>();
        public final List<Withdrawal> withdrawals = new ArrayList<>();
        /** Collect QR id to its UPI link. */
        public final Map<String, String> qrs = new HashMap<>();
        /** Withdraw request ids already used. */
        public final Set<String> reqids = new HashSet<>();
        /** Aadhaar OTP reference to {user, aadhaar, hash}. */
        public final Map<String, Map<String, String>> aadhaarOtps = new HashMap<>();
        public long nextOrder = 880001;
    }

    @Override
    public void register(StubServer s) {
        State st = s.state();

        // ---- top-up orders {apiToken, type (main/dmr, or a service id from PaymentManager), amt} ----

        s.on(V5 + "/generatororderpayumoney", p -> order(s, p, "PAYU", "amt"));
        for (String v : new String[]{"v3", "v5", "v6", "v7", "v8", "v9", "mg", "mg2"}) {
            s.on(V5 + "/generatororderupinative_" + v, p -> order(s, p, "UPI_" + v.toUpperCase(), "amt"));
        }
        s.on(V5 + "/generatedeeplinkdynamic", p -> order(s, p, "UPI_DYNAMIC", "amt"));
        s.on(V5 + "/generatorordercashfree", p -> order(s, p, "CASHFREE", "amt"));
        s.on(V5 + "/generatororderphonepe", p -> order(s, p, "PHONEPE", "amt"));
        s.on(V5 + "/generatororderhdfcpg", p -> order(s, p, "HDFC", "amt"));
        // paytmChecksumUpiIntentUrl {apiToken, format, type, mode in the query; TXN_AMOUNT}.
        s.on(V5 + "/paytmchecksumupiintent", p -> order(s, p, "PAYTM", "TXN_AMOUNT"));

        // A payment page for the gateways that open one in the browser (PhonePe, RunPaisa).
        s.on("/pg/pay", p -> {
            Order o = data(st).orders.get(StubServer.param(p, "orderid"));
            if (o == null) {
                return "<html><body><h3>Invalid order.</h3></body></html>";
            }
            return "<html><body><h3>Pay " + rupees(o.amount) + "</h3><p>Order " + o.orderid
                    + "</p><p><a href=\"" + o.deeplink + "\">Pay by UPI</a></p></body></html>";
        });

        // ---- gateway callbacks ----

        // PayU surl / furl {txnid, amount, status, mihpayid, key, ...}: the gateway's word on an
        // order. Only a "success" on the success URL for a pending order of that amount pays it.
        s.on("/integrations/PayUMoney/callbackPayUSuccess.ashx", p -> payuCallback(st, p, true));
        s.on("/integrations/PayUMoney/callbackPayUFail.ashx", p -> payuCallback(st, p, false));

        // callback_v3 {"orderId"}: the order's status after the payer's UPI app or the gateway page
        // returns. No payment has reached this server for an order still pending, so it fails.
        s.on(UPI_CALLBACK, p -> {
            Order o = data(st).orders.get(StubServer.param(p, "orderId"));
            if (o == null) {
                throw StubServer.refuse("Order not found.");
            }
            if ("PENDING".equals(o.status)) {
                o.status = "FAILED";
            }
            return orderStatus(o);
        });

        // paytmCallbackUrl ORDERID=<id>&RESPONSE=<the UPI app's answer>: same as above.
        s.on("/integrations/PayTM/callbackpgapp.ashx", p -> {
            Order o = data(st).orders.get(StubServer.param(p, "ORDERID"));
            if (o == null) {
                throw StubServer.refuse("Order not found.");
            }
            if ("PENDING".equals(o.status)) {
                o.status = "FAILED";
            }
            return orderStatus(o);
        });

        // ---- UPI collect QR {apiToken, type}: the user's own QR for the chosen wallet ----

        s.on(V5 + "/generatemyqr_cashfree", p -> collectQr(s, p));
        s.on(V5 + "/generatemyqr_payu", p -> collectQr(s, p));
        // The QR image of a collect QR or of a QR order (PNG made with ZXing).
        s.on("/pg/qrcode", p -> {
            String link = data(st).qrs.get(StubServer.param(p, "id"));
            if (link == null) {
                throw new StubServer.Reply(404, StubServer.failed("QR code not found."));
            }
            return png(link);
        });

        // ---- VPA verification and transfer ----

        // dmtVerifyUpiUrl {apiToken, transferer, upihandle, latlong}: the name behind a UPI id.
        s.on("/ws/dmt/verifyupi", p -> {
            s.user(p);
            String vpa = StubServer.param(p, "upihandle").toLowerCase();
            String name = vpaName(st, vpa);
            JsonObject o = new JsonObject();
            if (name == null) {
                o.addProperty("status", "FAILED");
                o.addProperty("remark", "Invalid UPI ID " + vpa + ".");
                o.addProperty("acname", "");
            } else {
                o.addProperty("status", "SUCCESS");
                o.addProperty("remark", "UPI ID verified.");
                o.addProperty("acname", name);
            }
            return o;
        });

        // vpaTransferUrl {apiToken, upidata (a scanned upi://pay link or a UPI id), op, amount,
        // latlong, paymentinfo}: pays the UPI id from the main wallet; refused past the balance.
        s.on(V5 + "/vpatransfer", p -> {
            State.User u = s.user(p);
            String data = StubServer.param(p, "upidata");
            String vpa = data.startsWith("upi://") ? linkParam(data, "pa") : data;
            vpa = vpa == null ? "" : vpa.toLowerCase();
            JsonObject o = new JsonObject();
            double amount;
            try {
                amount = Double.parseDouble(StubServer.param(p, "amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            String name = vpaName(st, vpa);
            if (!validVpa(vpa)) {
                o.addProperty("status", "FAILED");
                o.addProperty("remark", "Invalid UPI ID.");
            } else if (amount <= 0) {
                o.addProperty("status", "FAILED");
                o.addProperty("remark", "Invalid amount.");
            } else if (!st.debit(u.username, amount)) {
                o.addProperty("status", "FAILED");
                o.addProperty("remark", "Insufficient balance. Available " + rupees(u.balance) + ".");
            } else {
                String payee = name != null ? name : linkParam(data, "pn") != null ? linkParam(data, "pn") : vpa;
                String id = st.recordTxn(u.username, "UPI", vpa, "UPI Transfer", amount, "SUCCESS");
                State.Txn t = st.txn(id);
                t.opening = State.round(t.closing + amount);
                t.extra.put("optranid", State.randomDigits(12));
                t.extra.put("paymentinfo", StubServer.param(p, "paymentinfo"));
                o.addProperty("status", "SUCCESS");
                o.addProperty("remark", rupees(amount) + " paid to " + payee + " (" + vpa + "). Txn id " + id + ".");
            }
            return o;
        });

        // ---- withdraw {userid, apiToken, reqid[, pin]}: the whole main balance ----

        s.on(V5 + "/selfwithdraw", p -> withdraw(s, p, "IMPS"));
        s.on(V5 + "/selfwithdrawupi", p -> withdraw(s, p, "UPI"));

        // walletWithdrawHistoryUrl {apiToken, dt1, dt2 (dd-MM-yyyy)}: newest first.
        s.on(V5 + "/getwalletwithdrawhistory", p -> {
            State.User u = s.user(p);
            long from = day(StubServer.param(p, "dt1"), false);
            long to = day(StubServer.param(p, "dt2"), true);
            JsonArray list = new JsonArray();
            List<Withdrawal> all = data(st).withdrawals;
            for (int i = all.size() - 1; i >= 0; i--) {
                Withdrawal w = all.get(i);
                if (!w.username.equalsIgnoreCase(u.username) || w.millis < from || w.millis > to) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("acno", w.account);
                o.addProperty("ifsc", w.ifsc);
                o.addProperty("bank", w.bank);
                o.addProperty("optxn", w.utr);
                o.addProperty("status", w.status);
                o.addProperty("amount", State.money(w.amount));
                o.addProperty("timestamp", new SimpleDateFormat(STAMP).format(new Date(w.millis)));
                o.addProperty("tranid", w.tranid);
                o.addProperty("ipay_id", w.utr);
                o.addProperty("cust_id", u.userid);
                o.addProperty("type", w.type);
                o.addProperty("bene_name", w.name);
                list.add(o);
            }
            return list;
        });

        // ---- B2C KYC (KycPageActivity, BankAddActivity); verified values go to the KYC record ----

        // kycAadhaarSendOtpB2cUrl {apiToken, aadhaarnumber}.
        s.on(V5 + "/kycverifyaadhaarsendotpb2c", p -> {
            State.User u = s.user(p);
            String aadhaar = StubServer.param(p, "aadhaarnumber");
            if (!aadhaar.matches("[2-9]\\d{11}")) {
                throw StubServer.refuse("Invalid Aadhaar number.");
            }
            st.newOtp("aadhaar:" + aadhaar);
            String reference = State.randomHex(8);
            Map<String, String> pending = new HashMap<>();
            pending.put("user", u.username.toLowerCase());
            pending.put("aadhaar", aadhaar);
            pending.put("hash", State.randomHex(16));
            data(st).aadhaarOtps.put(reference, pending);
            JsonObject d = new JsonObject();
            d.addProperty("otpreference", reference);
            d.addProperty("hash", pending.get("hash"));
            JsonObject o = StubServer.success("OTP sent to the mobile number linked with Aadhaar XXXXXXXX"
                    + aadhaar.substring(8) + ".");
            o.add("data", d);
            return o;
        });

        // kycAadhaarVerifyOtpB2cUrl {apiToken, otp, otpreference, hash}.
        s.on(V5 + "/kycverifyaadhaarverifyotpb2c", p -> {
            State.User u = s.user(p);
            Map<String, String> pending = data(st).aadhaarOtps.get(StubServer.param(p, "otpreference"));
            if (pending == null || !pending.get("user").equals(u.username.toLowerCase())
                    || !pending.get("hash").equals(StubServer.param(p, "hash"))) {
                throw StubServer.refuse("OTP reference expired. Please request a new OTP.");
            }
            if (!st.useOtp("aadhaar:" + pending.get("aadhaar"), p.get("otp"))) {
                throw StubServer.refuse("Invalid OTP.");
            }
            data(st).aadhaarOtps.remove(StubServer.param(p, "otpreference"));
            verify(st, u, "Aadhaarverify", pending.get("aadhaar"));
            return StubServer.success("Aadhaar verified successfully." + approval(st, u));
        });

        // kycPanB2cUrl {apiToken, pancard}.
        s.on(V5 + "/kycverifypanb2c", p -> {
            State.User u = s.user(p);
            String pan = StubServer.param(p, "pancard").toUpperCase();
            if (!pan.matches("[A-Z]{3}[PCHFATBLJG][A-Z]\\d{4}[A-Z]")) {
                throw StubServer.refuse("Invalid PAN number.");
            }
            verify(st, u, "Pancardverify", pan);
            return StubServer.success("PAN verified successfully. Name: " + u.name.toUpperCase() + "." + approval(st, u));
        });

        // kycBankAccountB2cUrl {apiToken, acnumber, ifsc}: the account withdrawals go to.
        s.on(V5 + "/kycverifybankacb2c", p -> {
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
            JsonObject item = verify(st, u, "Bankacverify", account);
            item.addProperty("Number", account);
            item.addProperty("Ifsc", ifsc);
            item.addProperty("Bank", bank);
            return StubServer.success("Account verified successfully. " + bank + ", beneficiary " + u.name.toUpperCase() + ".");
        });

        // kycVpaB2cUrl {apiToken, vpa}: the UPI id UPI withdrawals go to.
        s.on(V5 + "/kycverifyvpab2c", p -> {
            State.User u = s.user(p);
            String vpa = StubServer.param(p, "vpa").toLowerCase();
            String name = vpaName(st, vpa);
            if (name == null) {
                throw StubServer.refuse("Invalid UPI ID " + vpa + ".");
            }
            JsonObject item = verify(st, u, "VPAverify", vpa);
            item.addProperty("vpa", vpa);
            item.addProperty("vpaname", name);
            return StubServer.success("UPI ID verified successfully. Name: " + name + ".");
        });
    }

    // ---- orders ------------------------------------------------------------------------------

    /** A new top-up order; its answer carries what the screen of that gateway reads. */
    private static Object order(StubServer s, Map<String, String> p, String gateway, String amountKey) {
        State st = s.state();
        State.User u = s.user(p);
        String type = StubServer.param(p, "type");
        double amount = StubServer.amount(p, amountKey);
        JsonObject profile = StartRoutes.profile(st, u, "SUCCESS", "", null);
        double min = Double.parseDouble(profile.has("pgminamt") ? profile.get("pgminamt").getAsString() : "1");
        double max = Double.parseDouble(profile.has("pgmaxamt") ? profile.get("pgmaxamt").getAsString() : "100000");
        if (amount < min) {
            throw StubServer.refuse("Minimum amount is " + rupees(min) + ".");
        }
        if (amount > max) {
            throw StubServer.refuse("Maximum amount is " + rupees(max) + ".");
        }
        Data d = data(st);
        Order o = new Order();
        o.orderid = "PG" + d.nextOrder++;
        o.username = u.username;
        o.amount = State.round(amount);
        o.wallet = "dmr".equalsIgnoreCase(type) ? "dmr" : "main";
        o.gateway = gateway;
        JsonObject pay = payment(st);
        o.deeplink = "upi://pay?pa=" + pay.get("merchantVpa").getAsString() + "&pn="
                + enc(pay.get("merchantName").getAsString()) + "&tr=" + o.orderid + "&am=" + State.money(o.amount)
                + "&cu=INR&tn=" + enc("Wallet top-up " + o.orderid);
        d.orders.put(o.orderid, o);

        JsonObject a = StubServer.success("Order " + o.orderid + " created for " + rupees(o.amount) + ".");
        a.addProperty("orderid", o.orderid);
        a.addProperty("amount", State.money(o.amount));
        a.addProperty("deeplink", o.deeplink);
        a.addProperty("callback", UPI_CALLBACK);
        String page = s.baseUrl() + "/pg/pay?orderid=" + o.orderid;
        if (gateway.equals("UPI_MG2")) {
            JsonObject intent = new JsonObject();
            intent.addProperty("bhim_link", o.deeplink);
            a.addProperty("upi_intent", intent.toString());
        } else if (gateway.equals("UPI_V6") || gateway.equals("PHONEPE")) {
            a.addProperty("url", page);
        } else if (gateway.equals("CASHFREE")) {
            a.addProperty("cf_order_id", State.randomDigits(10));
            a.addProperty("environment", "sandbox");
            a.addProperty("order_token", "session_" + State.randomHex(12));
        } else if (gateway.equals("HDFC")) {
            JsonObject payload = new JsonObject();
            payload.addProperty("requestId", State.randomHex(8));
            payload.addProperty("service", "in.juspay.hyperpay");
            JsonObject inner = new JsonObject();
            inner.addProperty("action", "paymentPage");
            inner.addProperty("orderId", o.orderid);
            inner.addProperty("amount", State.money(o.amount));
            inner.addProperty("customerId", u.userid);
            payload.add("payload", inner);
            a.addProperty("sdk_payload", payload.toString());
        } else if (gateway.equals("PAYTM")) {
            JsonObject info = new JsonObject();
            info.addProperty("deepLink", o.deeplink);
            info.addProperty("orderId", o.orderid);
            JsonObject body = new JsonObject();
            body.addProperty("deepLinkInfo", info.toString());
            JsonObject response = new JsonObject();
            response.addProperty("body", body.toString());
            a.addProperty("paytmintent_response", response.toString());
        }
        if ("qr".equals(StubServer.param(p, "upitype"))) {
            d.qrs.put(o.orderid, o.deeplink);
            a.addProperty("qrcodelink", s.baseUrl() + "/pg/qrcode?id=" + o.orderid);
        }
        return a;
    }

    /** A PayU callback: pays (and credits) or fails a pending order; anything else changes nothing. */
    private static Object payuCallback(State st, Map<String, String> p, boolean successUrl) {
        Order o = data(st).orders.get(StubServer.param(p, "txnid"));
        if (o == null) {
            throw StubServer.refuse("Order not found.");
        }
        if (!"PENDING".equals(o.status)) {
            return orderStatus(o);
        }
        boolean paid = successUrl && "success".equalsIgnoreCase(StubServer.param(p, "status"));
        double amount;
        try {
            amount = Double.parseDouble(StubServer.param(p, "amount"));
        } catch (NumberFormatException e) {
            amount = -1;
        }
        if (paid && Math.abs(amount - o.amount) > 0.001) {
            paid = false;
        }
        if (paid) {
            o.status = "SUCCESS";
            o.payment = StubServer.param(p, "mihpayid");
            boolean dmr = o.wallet.equals("dmr");
            st.credit(o.username, o.amount, dmr);
            String id = st.recordTxn(o.username, "TOPUP", o.orderid, "Wallet Top-up", o.amount, "SUCCESS");
            State.Txn t = st.txn(id);
            t.opening = State.round(t.closing - (dmr ? 0 : o.amount));
            t.extra.put("optranid", o.payment);
        } else {
            o.status = "FAILED";
        }
        return orderStatus(o);
    }

    private static JsonObject orderStatus(Order o) {
        if ("SUCCESS".equals(o.status)) {
            return StubServer.success(rupees(o.amount) + " added to your " + (o.wallet.equals("dmr") ? "DMR" : "main")
                    + " wallet. Order " + o.orderid + ".");
        }
        if ("PENDING".equals(o.status)) {
            return StubServer.answer("PENDING", "Payment of order " + o.orderid + " is pending.");
        }
        return StubServer.failed("Payment not received for order " + o.orderid + ".");
    }

    // ---- collect QR --------------------------------------------------------------------------

    private static Object collectQr(StubServer s, Map<String, String> p) {
        State st = s.state();
        State.User u = s.user(p);
        String wallet = "dmr".equalsIgnoreCase(StubServer.param(p, "type")) ? "dmr" : "main";
        String id = u.userid + (wallet.equals("dmr") ? "D" : "M");
        JsonObject pay = payment(st);
        String name = u.outletname.isEmpty() ? u.name : u.outletname;
        String link = "upi://pay?pa=" + pay.get("merchantVpa").getAsString() + "&pn=" + enc(name)
                + "&tr=" + id + "&cu=INR&tn=" + enc("Add money " + u.username);
        data(st).qrs.put(id, link);
        JsonObject o = StubServer.success("QR code generated.");
        o.addProperty("qrcodelink", s.baseUrl() + "/pg/qrcode?id=" + id);
        return o;
    }

    private static byte[] png(String text) throws WriterException, IOException {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- withdraw ----------------------------------------------------------------------------

    private static Object withdraw(StubServer s, Map<String, String> p, String type) {
        State st = s.state();
        State.User u = s.user(p);
        Data d = data(st);
        String reqid = StubServer.param(p, "reqid");
        if (d.reqids.contains(reqid)) {
            throw StubServer.refuse("Duplicate request.");
        }
        if (StubServer.wrongPin(u, p)) {
            throw StubServer.refuse("Invalid PIN.");
        }
        JsonObject kyc = AccountRoutes.kyc(st, u);
        JsonObject item = type.equals("IMPS") ? kyc.getAsJsonObject("Bankacverify") : kyc.getAsJsonObject("VPAverify");
        if (item == null || !item.has("Isverified") || !item.get("Isverified").getAsBoolean()) {
            throw StubServer.refuse(type.equals("IMPS") ? "Please add and verify your bank account first."
                    : "Please add and verify your UPI ID first.");
        }
        double min = payment(st).get("withdrawMin").getAsDouble();
        double amount = State.round(u.balance);
        if (amount < min) {
            throw StubServer.refuse("Minimum " + rupees(min) + ". Insufficient funds. Available " + rupees(u.balance) + ".");
        }
        if (!st.debit(u.username, amount)) {
            throw StubServer.refuse("Insufficient funds.");
        }
        d.reqids.add(reqid);
        Withdrawal w = new Withdrawal();
        w.username = u.username;
        w.type = type;
        w.amount = amount;
        w.status = "SUCCESS";
        w.utr = State.randomDigits(12);
        w.millis = System.currentTimeMillis();
        if (type.equals("IMPS")) {
            w.account = item.get("Number").getAsString();
            w.ifsc = item.get("Ifsc").getAsString();
            w.bank = item.has("Bank") ? item.get("Bank").getAsString() : StubServer.bankOf(st, w.ifsc);
            w.name = u.name;
        } else {
            w.account = item.get("vpa").getAsString();
            w.ifsc = "";
            w.bank = "UPI";
            w.name = item.has("vpaname") ? item.get("vpaname").getAsString() : u.name;
        }
        w.tranid = st.recordTxn(u.username, "WITHDRAW", w.account, type.equals("IMPS") ? "Withdraw to bank" : "Withdraw to UPI",
                amount, "SUCCESS");
        State.Txn t = st.txn(w.tranid);
        t.opening = State.round(t.closing + amount);
        t.extra.put("optranid", w.utr);
        d.withdrawals.add(w);
        return StubServer.success(rupees(amount) + " withdrawn to " + (type.equals("IMPS")
                ? w.bank + " A/c XXXX" + w.account.substring(w.account.length() - 4) : "UPI ID " + w.account)
                + ". UTR " + w.utr + ".");
    }

    // ---- KYC ---------------------------------------------------------------------------------

    /** Marks an item of the user's KYC record (AccountRoutes keeps it) verified with a value. */
    private static JsonObject verify(State st, State.User u, String name, String value) {
        JsonObject kyc = AccountRoutes.kyc(st, u);
        JsonObject item = kyc.has(name) ? kyc.getAsJsonObject(name) : new JsonObject();
        item.addProperty("Isverified", true);
        item.addProperty("Value", value);
        kyc.add(name, item);
        return item;
    }

    /** B2C KYC is approved once Aadhaar and PAN are both verified; the text to add when it just was. */
    private static String approval(State st, State.User u) {
        JsonObject kyc = AccountRoutes.kyc(st, u);
        if ("APPROVED".equals(u.kycstatus) || !verified(kyc, "Aadhaarverify") || !verified(kyc, "Pancardverify")) {
            return "";
        }
        u.kycstatus = "APPROVED";
        kyc.addProperty("kycremark", "");
        return " Your KYC is approved.";
    }

    private static boolean verified(JsonObject kyc, String name) {
        JsonObject item = kyc.has(name) ? kyc.getAsJsonObject(name) : null;
        return item != null && item.has("Isverified") && item.get("Isverified").getAsBoolean();
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static Data data(State st) {
        return st.part("payment", Data::new);
    }

    /** The seed's "payment" section: merchantVpa, merchantName, withdrawMin, vpas. */
    private static JsonObject payment(State st) {
        return st.seedObject("payment");
    }

    private static boolean validVpa(String vpa) {
        return vpa.matches("[a-z0-9.\\-_]{2,256}@[a-z][a-z0-9]{1,63}");
    }

    /** The registered name of a UPI id: a seed VPA, or a user's mobile number at the seed's handle. */
    private static String vpaName(State st, String vpa) {
        if (!validVpa(vpa)) {
            return null;
        }
        JsonObject pay = payment(st);
        for (JsonElement e : pay.getAsJsonArray("vpas")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("vpa").getAsString().equalsIgnoreCase(vpa)) {
                return v.get("name").getAsString();
            }
        }
        String handle = "@" + pay.get("userHandle").getAsString();
        if (vpa.endsWith(handle)) {
            State.User u = st.userByMobile(vpa.substring(0, vpa.length() - handle.length()));
            if (u != null) {
                return u.name;
            }
        }
        return null;
    }

    /** One parameter of a upi://pay link, decoded; null when absent. */
    private static String linkParam(String link, String name) {
        int q = link.indexOf('?');
        for (String pair : link.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The start (or with end, the last millisecond) of a dd-MM-yyyy day; no date: no limit. */
    private static long day(String date, boolean end) {
        try {
            long start = new SimpleDateFormat("dd-MM-yyyy").parse(date).getTime();
            return end ? start + 24L * 3600 * 1000 - 1 : start;
        } catch (ParseException e) {
            return end ? Long.MAX_VALUE : 0;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String rupees(double v) {
        return "₹" + State.money(v);
    }
}
