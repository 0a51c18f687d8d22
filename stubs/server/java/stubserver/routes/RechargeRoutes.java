// Backend stand-in: the routes of the part "recharge and bills".
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.State;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Operators with their input rules (a dropdown field's options as field<n>contents), operator check
 * by number series, plans (mobile, R-offer, DTH), DTH customer info and heavy refresh, bills held per
 * customer number (and dropdown choice), the biller's extra fields checked on bill fetch and payment,
 * DTH connection packages, and the recharge itself, which debits the wallet and records a
 * transaction. Seed: the "operators" and "circles" lists and the "recharge" section (the plan URL
 * templates the app fills in, its circle list and the plan browser's operators come with the
 * settings reply: seed "settings", keys *url, circledata, operatordata and planoperators). Answers
 * are shaped after the app's parsers: request/RechargeRequest (reqid, status, remark, balance, mn, field1, ec, apirefid,
 * commission, wallettype), request/OpcodeRequest and MobileRechActivity (opid, cname),
 * request/ViewBillRequest (success, data[]), request/PackageListRequest2 (sub_services[]),
 * plan/requestplan/PlanCategoryRequest and OperatorPlanRequest (status "1", records),
 * checkplan/PlanFetcher (records.Plan / records["Add-On Pack"]), DthRechActivity (records[]).
 */
public class RechargeRoutes implements Routes {

    private static final String V5 = "/ws/mobile/v5";
    private static final String PLANS = "/ws/plansv2";
    private static final String INVALID_PIN = "Invalid Pin!";

    @Override
    public void register(StubServer s) {
        State st = s.state();

        // operatorsUrl {apiToken, format}: every operator with the input rules of its provider
        // type and its own (read into model.GetOperatorBean), its icon as a full address.
        s.on(V5 + "/operators", p -> {
            s.user(p);
            JsonArray list = new JsonArray();
            for (JsonElement e : st.seedList("operators")) {
                JsonObject o = operatorSettings(st, e.getAsJsonObject());
                o.addProperty("providericon", s.url(o.get("providericon").getAsString()));
                list.add(o);
            }
            return list;
        });

        // getOperatorUrl {apiToken, mn, format}: operator and circle of a mobile number by its
        // series (longest matching prefix).
        s.on(V5 + "/getoperator", p -> {
            s.user(p);
            String mn = StubServer.param(p, "mn");
            JsonObject best = null;
            for (JsonElement e : section(st).getAsJsonArray("numberSeries")) {
                JsonObject o = e.getAsJsonObject();
                String series = o.get("series").getAsString();
                if (mn.startsWith(series) && (best == null || series.length() > best.get("series").getAsString().length())) {
                    best = o;
                }
            }
            JsonObject o = best == null ? StubServer.failed("Operator not found for this number.")
                    : StubServer.success("Operator found.");
            o.addProperty("mn", mn);
            o.addProperty("opid", best == null ? "" : best.get("op").getAsString());
            o.addProperty("cname", best == null ? "" : best.get("circle").getAsString());
            return o;
        });

        // Simple plans of an operator in a circle (code or title); "*" rows hold in every circle.
        s.on(PLANS + "/simpleplan", p -> {
            s.user(p);
            String op = StubServer.param(p, "op");
            String circle = circleTitle(st, StubServer.param(p, "circle"));
            JsonObject records = new JsonObject();
            for (JsonElement e : section(st).getAsJsonArray("plans")) {
                JsonObject plan = e.getAsJsonObject();
                String c = plan.get("circle").getAsString();
                if (plan.get("op").getAsString().equals(op) && (c.equals("*") || c.equalsIgnoreCase(circle))) {
                    String category = plan.get("category").getAsString();
                    if (!records.has(category)) {
                        records.add(category, new JsonArray());
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("rs", plan.get("rs").getAsString());
                    row.addProperty("desc", plan.get("desc").getAsString());
                    row.addProperty("validity", plan.get("validity").getAsString());
                    row.addProperty("last_update", State.now().substring(0, 10));
                    records.getAsJsonArray(category).add(row);
                }
            }
            JsonObject o = planAnswer(records.size() > 0, "", operatorName(st, op));
            o.add("records", records);
            return o;
        });

        // R-offers of a number: the operator's offers.
        s.on(PLANS + "/roffer", p -> {
            s.user(p);
            String op = StubServer.param(p, "op");
            String mn = StubServer.param(p, "mn");
            JsonArray records = new JsonArray();
            for (JsonElement e : section(st).getAsJsonArray("roffers")) {
                JsonObject offer = e.getAsJsonObject();
                if (offer.get("op").getAsString().equals(op)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("rs", offer.get("rs").getAsString());
                    row.addProperty("desc", offer.get("desc").getAsString());
                    records.add(row);
                }
            }
            JsonObject o = planAnswer(records.size() > 0, mn, operatorName(st, op));
            o.add("records", records);
            return o;
        });

        // DTH plans of an operator, grouped as "Plan" and "Add-On Pack".
        s.on(PLANS + "/dthplans", p -> {
            s.user(p);
            String op = StubServer.param(p, "op");
            JsonObject records = new JsonObject();
            for (JsonElement e : section(st).getAsJsonArray("dthPlans")) {
                JsonObject plan = e.getAsJsonObject();
                if (plan.get("op").getAsString().equals(op)) {
                    String type = plan.get("type").getAsString();
                    if (!records.has(type)) {
                        records.add(type, new JsonArray());
                    }
                    JsonObject row = new JsonObject();
                    row.add("rs", plan.get("rs"));
                    row.addProperty("desc", plan.get("desc").getAsString());
                    row.addProperty("plan_name", plan.get("plan_name").getAsString());
                    row.addProperty("last_update", State.now().substring(0, 10));
                    records.getAsJsonArray(type).add(row);
                }
            }
            JsonObject o = planAnswer(records.size() > 0, "", operatorName(st, op));
            o.add("records", records);
            return o;
        });

        // DTH customer info of a subscriber number.
        s.on(PLANS + "/dthinfo", p -> {
            s.user(p);
            String op = StubServer.param(p, "op");
            String mn = StubServer.param(p, "mn");
            JsonObject customer = dthCustomer(st, op, mn);
            JsonArray records = new JsonArray();
            if (customer != null) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"customerName", "Balance", "MonthlyRecharge", "NextRechargeDate", "planname", "status"}) {
                    row.addProperty(key, customer.get(key).getAsString());
                }
                records.add(row);
            }
            JsonObject o = planAnswer(customer != null, mn, operatorName(st, op));
            o.add("records", records);
            return o;
        });

        // DTH heavy refresh: the request is kept, and the operator's answer is reported.
        s.on(PLANS + "/dthheavyrefresh", p -> {
            State.User u = s.user(p);
            String op = StubServer.param(p, "op");
            String mn = StubServer.param(p, "mn");
            JsonObject customer = dthCustomer(st, op, mn);
            JsonObject records = new JsonObject();
            if (customer != null) {
                Map<String, Object> row = new java.util.LinkedHashMap<>();
                row.put("username", u.username);
                row.put("op", op);
                row.put("mn", mn);
                row.put("time", State.now());
                st.table("recharge.heavyrefresh").add(row);
                records.addProperty("desc", "Heavy refresh sent to " + mn + ". Channels will be restored in 15 minutes.");
            }
            JsonObject o = planAnswer(customer != null, mn, operatorName(st, op));
            o.add("records", records);
            return o;
        });

        // viewBillUrl {apiToken, mn, op, custmn, field1..10, format}: the bill the server holds
        // for that customer number, or a "false" answer with the reason.
        s.on("/ws/viewbill", p -> {
            s.user(p);
            String op = StubServer.param(p, "op");
            String mn = StubServer.param(p, "mn");
            JsonObject o = new JsonObject();
            JsonArray data = new JsonArray();
            JsonObject operator = operator(st, op);
            String refused = operator == null ? "Invalid biller." : fieldError(operatorSettings(st, operator), p);
            JsonObject bill = refused == null ? bill(st, op, mn, p) : null;
            if (bill != null) {
                JsonObject row = bill.deepCopy();
                row.remove("op");
                row.remove("mn");
                row.remove("paid");
                row.remove("field1");
                row.addProperty("statusMessage", "Bill fetched successfully.");
                data.add(row);
                o.addProperty("success", "true");
            } else {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"dueDate", "billAmount", "acceptPayment", "acceptPartPay", "maxBillAmount",
                        "customername", "billnumber", "billdate", "billperiod"}) {
                    row.addProperty(key, "");
                }
                row.addProperty("statusMessage", refused != null ? refused : "No bill due for " + mn + ".");
                data.add(row);
                o.addProperty("success", "false");
            }
            o.add("data", data);
            return o;
        });

        // dthPlansUrl {apiToken, op, format}: the set-top box packages of a new-connection operator.
        s.on("/ws/dthcon/getplans", p -> {
            s.user(p);
            String op = StubServer.param(p, "op");
            JsonObject operator = operator(st, op);
            JsonObject o = new JsonObject();
            o.addProperty("name", operator == null ? "" : operator.get("providername").getAsString());
            o.addProperty("description_api", "New DTH connection");
            o.addProperty("code", op);
            o.addProperty("type", "DTH CONNECTION");
            JsonArray packages = new JsonArray();
            for (JsonElement e : section(st).getAsJsonArray("dthPackages")) {
                JsonObject pack = e.getAsJsonObject().deepCopy();
                if (pack.remove("op").getAsString().equals(op)) {
                    packages.add(pack);
                }
            }
            o.add("sub_services", packages);
            return o;
        });

        // rechargeUrl {apiToken, mn, op, amt, custmn, field1..10, reqid, pin, format}: a mobile or
        // DTH recharge, a bill payment or a DTH connection booking, paid from the main wallet.
        s.on(V5 + "/recharge", p -> recharge(st, s.user(p), p));
    }

    private static JsonObject recharge(State st, State.User u, Map<String, String> p) {
        String op = StubServer.param(p, "op");
        if (op.equals(EkoClareRoutes.VERIFY_OP)) {
            // Eko's paid account verification comes through the recharge URL (EkoClareRoutes).
            return EkoClareRoutes.verifyAccount(st, u, p);
        }
        String mn = StubServer.param(p, "mn");
        String reqid = StubServer.param(p, "reqid");
        JsonObject operator = operator(st, op);
        if (operator == null || !"true".equals(operator.get("isenabled").getAsString())) {
            return rechargeAnswer(u, reqid, mn, p, "FAILED", "Invalid operator.", "");
        }
        JsonObject rules = operatorSettings(st, operator);
        String type = operator.get("providertype").getAsString();
        String name = operator.get("providername").getAsString();
        if (StubServer.wrongPin(u, p)) {
            return rechargeAnswer(u, reqid, mn, p, "FAILED", INVALID_PIN, "");
        }
        String refused = fieldError(rules, p);
        if (refused != null) {
            return rechargeAnswer(u, reqid, mn, p, "FAILED", refused, "");
        }
        if (mn.length() < rules.get("mnlengthmin").getAsInt() || mn.length() > rules.get("mnlengthmax").getAsInt()) {
            return rechargeAnswer(u, reqid, mn, p, "FAILED", "Invalid " + rules.get("mnlabel").getAsString() + ".", "");
        }
        double amount;
        try {
            amount = State.round(Double.parseDouble(StubServer.param(p, "amt")));
        } catch (NumberFormatException e) {
            return rechargeAnswer(u, reqid, mn, p, "FAILED", "Invalid amount.", "");
        }
        if (amount < rules.get("minamt").getAsInt() || amount > rules.get("maxamt").getAsInt()) {
            return rechargeAnswer(u, reqid, mn, p, "FAILED", "Amount must be between " + rules.get("minamt").getAsInt()
                    + " and " + rules.get("maxamt").getAsInt() + ".", "");
        }

        JsonObject bill = null;
        JsonObject pack = null;
        if (type.equals("DTH CONNECTION")) {
            String key = StubServer.param(p, "field1");
            for (JsonElement e : section(st).getAsJsonArray("dthPackages")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("op").getAsString().equals(op) && o.get("package_key").getAsString().equals(key)) {
                    pack = o;
                }
            }
            if (pack == null) {
                return rechargeAnswer(u, reqid, mn, p, "FAILED", "Invalid package.", "");
            }
            if (amount != Double.parseDouble(pack.get("amount").getAsString())) {
                return rechargeAnswer(u, reqid, mn, p, "FAILED", "Amount does not match the package price.", "");
            }
        } else if (rules.get("enablefetchbill").getAsBoolean()) {
            bill = bill(st, op, mn, p);
            if (bill != null && !"true".equals(bill.get("acceptPartPay").getAsString())
                    && amount != Double.parseDouble(bill.get("billAmount").getAsString())) {
                return rechargeAnswer(u, reqid, mn, p, "FAILED", "Please pay the full bill amount of "
                        + bill.get("billAmount").getAsString() + ".", "");
            }
        }

        double opening = u.balance;
        if (!st.debit(u.username, amount)) {
            return rechargeAnswer(u, reqid, mn, p, "FAILED", "Insufficient balance. Your wallet balance is "
                    + State.money(u.balance) + ".", "");
        }
        String id = st.recordTxn(u.username, type, mn, name, amount, "SUCCESS");
        State.Txn t = st.txn(id);
        t.opening = opening;
        String optranid = op + State.randomDigits(10);
        t.extra.put("opcode", op);
        t.extra.put("reqid", reqid);
        t.extra.put("optranid", optranid);
        t.extra.put("custmn", StubServer.param(p, "custmn"));
        for (int i = 1; i <= 10; i++) {
            t.extra.put("field" + i, StubServer.param(p, "field" + i));
        }

        String remark;
        if (pack != null) {
            Map<String, Object> booking = new java.util.LinkedHashMap<>();
            booking.put("txnid", id);
            booking.put("username", u.username);
            booking.put("op", op);
            booking.put("mobile", mn);
            booking.put("package_key", pack.get("package_key").getAsString());
            booking.put("details", StubServer.param(p, "field2"));
            st.table("recharge.dthconnections").add(booking);
            remark = "New connection booked: " + pack.get("name").getAsString() + " for " + mn + ". Txn id " + id + ".";
        } else if (bill != null) {
            bill.addProperty("paid", true);
            remark = "Bill payment of " + State.money(amount) + " for " + mn + " to " + name + " successful. Txn id " + id + ".";
        } else {
            JsonObject customer = type.equals("DTH") ? dthCustomer(st, op, mn) : null;
            if (customer != null) {
                customer.addProperty("Balance", State.money(Double.parseDouble(customer.get("Balance").getAsString()) + amount));
            }
            remark = "Recharge of " + State.money(amount) + " for " + mn + " on " + name + " successful. Txn id " + id + ".";
        }
        return rechargeAnswer(u, reqid.isEmpty() ? id : reqid, mn, p, "SUCCESS", remark, optranid);
    }

    private static JsonObject rechargeAnswer(State.User u, String reqid, String mn, Map<String, String> p,
                                             String status, String remark, String apirefid) {
        JsonObject o = new JsonObject();
        o.addProperty("reqid", reqid);
        o.addProperty("status", status);
        o.addProperty("remark", remark);
        o.addProperty("balance", State.money(u.balance));
        o.addProperty("mn", mn);
        o.addProperty("field1", StubServer.param(p, "field1"));
        o.addProperty("ec", status.equals("SUCCESS") ? "0" : "1");
        o.addProperty("apirefid", apirefid);
        o.addProperty("commission", "0.00");
        o.addProperty("wallettype", "main");
        return o;
    }

    /** The seed operator with every GetOperatorBean field: type defaults, then its own. */
    private static JsonObject operatorSettings(State st, JsonObject operator) {
        JsonObject o = new JsonObject();
        o.addProperty("id", operator.get("providercode").getAsString());
        for (Map.Entry<String, JsonElement> e : operator.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        o.addProperty("mnlabel", "Number");
        o.addProperty("mndatatype", "NUMERIC");
        o.addProperty("mnlengthmin", 1);
        o.addProperty("mnlengthmax", 16);
        o.addProperty("amtlabel", "Amount");
        o.addProperty("minamt", 1);
        o.addProperty("maxamt", 100000);
        o.addProperty("isfixedprice", "false");
        o.addProperty("price", "");
        o.addProperty("note", "");
        o.addProperty("enablefetchbill", false);
        for (String flag : new String[]{"enableroffer", "enablesimpleplan", "enabledthinfo", "enabledthplan"}) {
            o.addProperty(flag, "false");
        }
        for (int i = 1; i <= 10; i++) {
            o.addProperty("showfield" + i, "false");
            o.addProperty("field" + i + "type", "");
            o.addProperty("field" + i + "label", "");
            o.addProperty("field" + i + "datatype", "");
            o.addProperty("field" + i + "ismandatory", false);
        }
        JsonObject types = section(st).getAsJsonObject("operatorTypes");
        String type = operator.get("providertype").getAsString();
        if (types.has(type)) {
            StubServer.merge(o, types.getAsJsonObject(type));
        }
        JsonObject own = section(st).getAsJsonObject("operatorFields");
        String code = operator.get("providercode").getAsString();
        if (own.has(code)) {
            StubServer.merge(o, own.getAsJsonObject(code).deepCopy());
        }
        for (int i = 1; i <= 10; i++) {
            if (o.has("field" + i + "contents")) {
                for (JsonElement option : o.getAsJsonArray("field" + i + "contents")) {
                    option.getAsJsonObject().addProperty("id", code);
                }
            }
        }
        return o;
    }

    private static JsonObject planAnswer(boolean found, String tel, String operator) {
        JsonObject o = new JsonObject();
        o.addProperty("tel", tel);
        o.addProperty("operator", operator);
        o.addProperty("status", found ? "1" : "0");
        return o;
    }

    private static JsonObject section(State st) {
        return st.seedObject("recharge");
    }

    private static JsonObject operator(State st, String code) {
        for (JsonElement e : st.seedList("operators")) {
            if (e.getAsJsonObject().get("providercode").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String operatorName(State st, String code) {
        JsonObject o = operator(st, code);
        return o == null ? "" : o.get("providername").getAsString();
    }

    /** A circle's title from its code or title; the text itself when no circle matches. */
    private static String circleTitle(State st, String circle) {
        for (JsonElement e : st.seedList("circles")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("code").getAsString().equalsIgnoreCase(circle) || o.get("title").getAsString().equalsIgnoreCase(circle)) {
                return o.get("title").getAsString();
            }
        }
        return circle;
    }

    /**
     * Why a biller refuses the extra fields of a request: a mandatory one empty, a choice its
     * dropdown does not offer, a document that is not Base64; null when they are fine.
     */
    private static String fieldError(JsonObject rules, Map<String, String> p) {
        for (int i = 1; i <= 10; i++) {
            String field = "field" + i;
            if (!"true".equals(rules.get("show" + field).getAsString())) {
                continue;
            }
            String value = StubServer.param(p, field);
            String label = rules.get(field + "label").getAsString();
            if (value.isEmpty()) {
                if (rules.get(field + "ismandatory").getAsBoolean()) {
                    return "Please enter " + label + ".";
                }
                continue;
            }
            String type = rules.get(field + "type").getAsString();
            if (type.equals("dropdown")) {
                boolean offered = false;
                for (JsonElement option : rules.getAsJsonArray(field + "contents")) {
                    offered |= option.getAsJsonObject().get("value").getAsString().equals(value);
                }
                if (!offered) {
                    return "Invalid " + label + ".";
                }
            }
            if (type.equals("file")) {
                try {
                    java.util.Base64.getDecoder().decode(value);
                } catch (IllegalArgumentException e) {
                    return "Invalid " + label + ".";
                }
            }
        }
        return null;
    }

    /** The unpaid bill held for a customer number of a biller (and its field1 choice, if any), or null. */
    private static JsonObject bill(State st, String op, String mn, Map<String, String> p) {
        for (JsonObject b : rows(st, "recharge.bills", "bills")) {
            if (b.get("op").getAsString().equals(op) && b.get("mn").getAsString().equalsIgnoreCase(mn)
                    && (!b.has("field1") || b.get("field1").getAsString().equals(StubServer.param(p, "field1")))
                    && !(b.has("paid") && b.get("paid").getAsBoolean())) {
                return b;
            }
        }
        return null;
    }

    private static JsonObject dthCustomer(State st, String op, String mn) {
        for (JsonObject c : rows(st, "recharge.dthcustomers", "dthCustomers")) {
            if (c.get("op").getAsString().equals(op) && c.get("mn").getAsString().equals(mn)) {
                return c;
            }
        }
        return null;
    }

    /** A changeable copy of one list of the "recharge" seed section, kept until reset. */
    private static List<JsonObject> rows(State st, String part, String seedName) {
        return st.part(part, () -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : section(st).getAsJsonArray(seedName)) {
                list.add(e.getAsJsonObject().deepCopy());
            }
            return list;
        });
    }
}
