// Stand-in for the app's backend: the PHP endpoints under the base URL (string txt_BASE_URL, http://localhost:8089/).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers form POSTs (and GET query strings) with the JSON the app's parsers read, computed from
 * in-memory state: users, balances, earnings and spends, check-ins, recharges, device tokens,
 * campaigns and coupons. The state is seeded from seed.json beside this class.
 */
public class StubServer implements HttpHandler {

    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();
    private static StubServer current;
    private static final DateTimeFormatter DAY_MONTH = DateTimeFormatter.ofPattern("dd-MMM", Locale.US);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss", Locale.US);

    private final HttpServer http;
    private final String base;
    private final Map<String, Integer> calls = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();

    private JSONObject seed, settings;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<JSONObject> campaigns = new ArrayList<>();
    private final List<JSONObject> recharges = new ArrayList<>();
    private final List<String> links = new ArrayList<>();
    private int nextUserId;
    private int minVersionCode;
    private boolean maintenance, down;

    private static class User {
        String id, gId, email, name, pic = "", referrer = "", session = "", token;
        boolean blocked;
        double balance, total;
        final List<JSONObject> earnings = new ArrayList<>(), spends = new ArrayList<>();
        int checkInCount;
        LocalDate lastCheckIn;
        final Set<String> credited = new HashSet<>(), installs = new HashSet<>();
    }

    public static synchronized StubServer start(int port) {
        StubServer s = RUNNING.get(port);
        if (s == null) {
            try {
                s = new StubServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            RUNNING.put(port, s);
        }
        current = s;
        return s;
    }

    public static StubServer instance() {
        return current;
    }

    private StubServer(int port) throws IOException {
        this.base = "http://localhost:" + port + "/";
        reset();
        // A test class in another Robolectric sandbox loads this class again: the server that an
        // earlier copy left on the port (kept where every class loader sees it) gives way to this one.
        Object earlier = System.getProperties().get("stubserver.http." + port);
        if (earlier instanceof HttpServer) ((HttpServer) earlier).stop(0);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        System.getProperties().put("stubserver.http." + port, http);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Drops all state and loads the seed again. */
    public synchronized void reset() {
        try {
            load();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    private void load() throws IOException, JSONException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        byte[] raw = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/stubserver/seed.json"));
        seed = new JSONObject(new String(raw, StandardCharsets.UTF_8).replace("{base}", base));
        settings = seed.optJSONObject("settings");
        users.clear(); campaigns.clear(); recharges.clear(); links.clear(); calls.clear(); lastParams.clear();
        nextUserId = 1001;
        minVersionCode = settings.optInt("min_version_code");
        maintenance = settings.optBoolean("maintenance");
        down = false;
        JSONObject defaults = seed.optJSONObject("camp_defaults");
        JSONArray arr = seed.optJSONArray("campaigns");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject c = merge(defaults, arr.optJSONObject(i));
            if (!c.has("display_amount"))
                c.put("display_amount", fmt(num(c, "camp_instant_amount") + num(c, "camp_pay_cost")));
            campaigns.add(c);
        }
        arr = seed.optJSONArray("users");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            User u = newUser(o.optString("email"), null, o.optString("name"));
            u.pic = o.optString("pic");
            u.balance = o.optDouble("balance");
            u.total = o.optDouble("total");
            u.blocked = o.optBoolean("blocked");
            JSONArray es = o.optJSONArray("earnings");
            for (int j = 0; es != null && j < es.length(); j++) u.earnings.add(es.optJSONObject(j));
            JSONArray rs = o.optJSONArray("recharges");
            for (int j = 0; rs != null && j < rs.length(); j++) book(u, rs.optJSONObject(j));
        }
        recharges.sort((x, y) -> LocalDateTime.parse(x.optString("date"), STAMP).compareTo(LocalDateTime.parse(y.optString("date"), STAMP)));
    }

    // ---- read-outs and switches for tests and runs ----

    public String baseUrl() { return base; }
    public synchronized int calls(String endpoint) { return calls.getOrDefault(endpoint, 0); }
    public synchronized Map<String, String> lastParams(String endpoint) { return lastParams.get(endpoint); }
    public synchronized String userId(String emailOrGoogleId) { User u = find(emailOrGoogleId, emailOrGoogleId); return u == null ? null : u.id; }
    public synchronized double balance(String userId) { return users.get(userId).balance; }
    public synchronized String deviceToken(String userId) { return users.get(userId).token; }
    public synchronized String session(String userId) { return users.get(userId).session; }
    public synchronized JSONArray earnings(String userId) { return new JSONArray(list(users.get(userId).earnings)); }
    public synchronized JSONArray spends(String userId) { return new JSONArray(list(users.get(userId).spends)); }
    public synchronized JSONObject lastRecharge() { return recharges.isEmpty() ? null : recharges.get(recharges.size() - 1); }
    public synchronized boolean campaignActive(String campId) { JSONObject c = campaign(campId); return c != null && "1".equals(c.optString("is_active")); }
    public synchronized void setBlocked(String userIdOrEmail, boolean blocked) { User u = users.containsKey(userIdOrEmail) ? users.get(userIdOrEmail) : find(null, userIdOrEmail); u.blocked = blocked; }
    /** Registrations with a lower version_code/app_version (none counts as 0) get the force-update answer. */
    public synchronized void setMinVersionCode(int code) { minVersionCode = code; }
    public synchronized void setMaintenance(boolean on) { maintenance = on; }
    /** While down, every request is answered 503 Service Unavailable, as by a failing backend. */
    public synchronized void setDown(boolean on) { down = on; }
    /** Changes one of the settings that registration hands to the app ("numbers"). */
    public synchronized void setSetting(String key, Object value) {
        try {
            seed.getJSONObject("numbers").put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String name = path.substring(path.lastIndexOf('/') + 1);
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        synchronized (this) {
            String key = name.isEmpty() ? "/" : name;
            calls.merge(key, 1, Integer::sum);
            lastParams.put(key, p);
            if (down) {
                code = 503;
                body = new byte[0];
            } else if (path.startsWith("/s/")) {
                int i = name.matches("\\d+") ? Integer.parseInt(name) : -1;
                if (i >= 0 && i < links.size()) {
                    ex.getResponseHeaders().set("Location", links.get(i));
                    code = 302;
                } else code = 404;
                body = new byte[0];
            } else if (path.startsWith("/img/")) {
                body = image(name);
                type = "image/png";
            } else {
                Object r;
                try {
                    r = answer(name, p);
                } catch (JSONException | RuntimeException e) {
                    r = "{\"result\":\"false\",\"success\":false,\"msg\":\"Bad request\"}";
                    code = 400;
                }
                if (r == null) code = 404;
                if (r instanceof String && code == 200) type = "text/plain; charset=utf-8";
                body = String.valueOf(r == null ? "Not found" : r).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object answer(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "user_registration_new.php": return register(p);
            case "get_data.php": return new JSONObject().put("operatorList", operators("plan_code"))
                    .put("circleList", seed.getJSONObject("circles")).put("categoryTyeList", seed.getJSONObject("categories"));
            case "get_recent_redeem_list.php": return recent();
            case "find_plan.php": return plans(p);
            case "get_top_users_new.php": return topUsers();
            case "shorten.php":
                String url = p.get("url");
                if (empty(url)) return "";
                if (!links.contains(url)) links.add(url);
                return base + "s/" + links.indexOf(url);
        }
        User u = users.get(p.get("user_id"));
        if (u == null || u.blocked) return invalidUser();
        switch (name) {
            case "": return coupons();
            case "get_camp_list_new.php": return new JSONObject().put("user_amount", amounts(u))
                    .put("checkin_details", checkInDetails(u)).put("camp_list", offers(u, null));
            case "get_camp_details_newV1.php": return checkInDetails(u);
            case "check_in_newV1.php": return checkIn(u);
            case "get_cpc_list_new.php": return cpcList(u);
            case "submit_cpc_new.php": return submitCpc(u, p.get("camp_id"), "1".equals(p.get("is_from_list")));
            case "social_follow_submit.php": return social(u, String.valueOf(p.get("social_type")));
            case "camp_callback_sharing.php": return sharing(u, p.get("ref_value"));
            case "camp_install_callback.php": return campPayout(u, campaign(p.get("camp_id")), false, false);
            case "send_amount_to_user.php": return campPayout(u, campaign(p.get("camp_tracking_id")), true, "1".equals(p.get("is_instant_amount")));
            case "deactivate_camp.php": return deactivate(p.get("camp_id"));
            case "mobile_recharge_new.php": return recharge(u, p);
            case "get_earning_list.php": return new JSONObject().put("result", "true").put("spent_list", new JSONArray(list(u.earnings)));
            case "get_spent_list.php": return new JSONObject().put("result", "true").put("spent_list", new JSONArray(list(u.spends)));
            case "update_device_token_new.php":
                u.token = p.get("u_device_token");
                return new JSONObject().put("result", "true");
            case "get_next_camp.php": return new JSONObject().put("msg_format", settings.optString("next_camp_msg_format"))
                    .put("camp_list", offers(u, p.get("last_notify_offer_id")));
            case "remove_mobvista_pkg.php":
                boolean had = u.installs.remove(String.valueOf(p.get("pkg_name")));
                return new JSONObject().put("result", String.valueOf(had));
        }
        return null;
    }

    // ---- registration ----

    private JSONObject register(Map<String, String> p) throws JSONException {
        String gId = p.get("user_g_id");
        String email = empty(p.get("user_g_email")) ? p.get("user_email") : p.get("user_g_email");
        int version = 0;
        for (String k : new String[]{"version_code", "app_version"})
            if (!empty(p.get(k)) && p.get(k).matches("\\d+")) version = Integer.parseInt(p.get(k));
        if (version < minVersionCode)
            return new JSONObject().put("result", "false").put("needToForceUpdate", "true")
                    .put("error_msg", settings.optString("update_msg")).put("redirect_link", settings.optString("update_link"));
        if (maintenance || (empty(gId) && empty(email)))
            return new JSONObject().put("result", "false").put("needToForceUpdate", "false").put("error_msg", settings.optString("maintenance_msg"));
        User u = find(gId, email);
        if (u != null && u.blocked) return invalidUser();
        boolean isNew = u == null;
        if (isNew) u = newUser(email, gId, p.get("user_name"));
        if (empty(u.gId)) u.gId = gId;
        if (!empty(p.get("user_name"))) u.name = p.get("user_name");
        if (p.get("user_profile_pic") != null) u.pic = p.get("user_profile_pic");
        if (isNew) {
            String ref = p.get("referrer_id");
            User inviter = ref == null ? null : users.get(ref.replace(settings.optString("referrer_prefix"), ""));
            if (inviter != null && inviter != u && !inviter.blocked) {
                u.referrer = ref;
                credit(inviter, num(seed.getJSONObject("numbers"), "logic_referrer_amount"), "Referral Bonus", (u.name == null ? "A friend" : u.name) + " joined", u.pic);
            }
        }
        u.session = UUID.randomUUID().toString().replace("-", "");

        JSONObject numbers = new JSONObject(seed.getJSONObject("numbers").toString())
                .put("provider_name_list", join(operatorField("name"))).put("provider_code_list", join(operatorField("code")))
                .put("provider_plan_site_list", join(operatorField("site")));
        String link = settings.optString("app_link") + "&referrer=" + settings.optString("referrer_prefix") + u.id;
        return new JSONObject().put("result", "true").put("u_id", u.id).put("u_email", u.email).put("u_referrer_id", u.referrer)
                .put("u_session_id", u.session).put("numbers", numbers.toString()).put("currentTime", today().format(DAY_MONTH))
                .put("share_text", settings.optString("share_text") + link).put("referrer_link", link)
                .put("payment_error_message", settings.optString("payment_error_message")).put("isNewUser", isNew)
                .put("need_to_send_token", u.token == null).put("rating_txt", settings.optString("rating_txt"))
                .put("needToConvertAmount", settings.optBoolean("needToConvertAmount")).put("payment_currency", settings.optString("payment_currency"))
                .put("payout_ratio", settings.optInt("payout_ratio"));
    }

    private JSONObject invalidUser() throws JSONException {
        String text = settings.optString("invalid_user_text");
        return new JSONObject().put("result", "false").put("success", false).put("msg", text).put("message", text).put("error_msg", text);
    }

    // ---- offers ----

    /** Active offers the user has not been paid for; after last_notify_offer_id when one is given. */
    private JSONArray offers(User u, String afterId) throws JSONException {
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject c : campaigns)
            if ("1".equals(c.optString("is_active")) && !u.credited.contains("camp:" + c.optString("camp_id"))) open.add(c);
        if (afterId != null) {
            int at = -1;
            for (int i = 0; i < open.size(); i++) if (open.get(i).optString("camp_id").equals(afterId)) at = i;
            List<JSONObject> next = new ArrayList<>(open.subList(at + 1, open.size()));
            if (at > 0) next.addAll(open.subList(0, at));
            open = next;
        }
        return new JSONArray(open);
    }

    private JSONObject campPayout(User u, JSONObject c, boolean pay, boolean instant) throws JSONException {
        if (c == null) return new JSONObject().put("result", "false").put("message", "Unknown offer");
        String id = c.optString("camp_id");
        if (instant) u.installs.add(c.optString("camp_pkg_name"));
        String key = (instant ? "instant:" : "camp:") + id;
        double amount = num(c, instant ? "camp_instant_amount" : "camp_pay_cost");
        JSONObject r = amounts(u).put("u_total_amount", fmt(u.total)).put("add_amount", "0");
        if (!pay) return r.put("message", "Offer started. Reward is credited after approval.");
        if (u.credited.contains(key) || amount <= 0) return r.put("result", "false").put("message", "No reward due for this offer.");
        u.credited.add(key);
        credit(u, amount, c.optString("camp_name"), instant ? "Install reward" : "Offer completed", c.optString("camp_img_link"));
        return amounts(u).put("u_total_amount", fmt(u.total)).put("add_amount", fmt(amount)).put("message", "Reward credited.");
    }

    private String sharing(User u, String ref) throws JSONException {
        for (JSONObject c : campaigns) {
            String link = c.optString("camp_redirect_link");
            if (!empty(ref) && link.endsWith("ref=" + ref) && "1".equals(c.optString("is_active"))) {
                if (!u.credited.add("camp:" + c.optString("camp_id"))) return "0";
                credit(u, num(c, "display_amount"), c.optString("camp_name"), "Shared with friends", c.optString("camp_img_link"));
                return "1";
            }
        }
        return "0";
    }

    private JSONObject deactivate(String campId) throws JSONException {
        JSONObject c = campaign(campId);
        if (c == null) return new JSONObject().put("result", "false");
        c.put("is_active", "0");
        return new JSONObject().put("result", "true");
    }

    private JSONArray cpcList(User u) throws JSONException {
        JSONArray out = new JSONArray(), all = seed.getJSONArray("cpc");
        for (int i = 0; i < all.length(); i++)
            if (!u.credited.contains("cpc:" + all.getJSONObject(i).optString("camp_id"))) out.put(all.getJSONObject(i));
        return out;
    }

    private Object submitCpc(User u, String campId, boolean fromList) throws JSONException {
        JSONArray all = seed.getJSONArray("cpc");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optString("camp_id").equals(campId) && u.credited.add("cpc:" + campId)) {
                double amount = num(c, "camp_pay_cost");
                credit(u, amount, c.optString("camp_name"), "Click offer", c.optString("camp_img_link"));
                return fromList ? amounts(u).put("u_total_amount", fmt(u.total)).put("add_amount", fmt(amount)) : "true";
            }
        }
        return fromList ? new JSONObject().put("result", "false").put("message", "This offer is already credited.") : "false";
    }

    private JSONObject social(User u, String type) throws JSONException {
        JSONObject amounts = settings.getJSONObject("social_amounts");
        if (!amounts.has(type)) return new JSONObject().put("result", "false").put("msg", "Unknown network.");
        if (!u.credited.add("social:" + type)) return new JSONObject().put("result", "false").put("msg", "You have already received this reward.");
        double amount = num(amounts, type);
        credit(u, amount, "Social reward", type.equals("REVIEW") ? "Rated the app" : "Followed on " + type, "");
        return new JSONObject().put("result", "true").put("msg", "Reward of " + fmt(amount) + " credited.")
                .put("updated_amount", new JSONObject().put("u_current_amount", fmt(u.balance)).put("u_total_amount", fmt(u.total)));
    }

    private JSONArray coupons() throws JSONException {
        JSONArray out = new JSONArray(), all = seed.getJSONArray("coupons");
        for (int i = 0; i < all.length(); i++)
            if (!LocalDate.parse(all.getJSONObject(i).getString("coupon_expiry")).isBefore(today())) out.put(all.getJSONObject(i));
        return out;
    }

    // ---- check-in ----

    private int streak(User u, int days) {
        LocalDate today = today();
        if (u.lastCheckIn == null) return 0;
        if (u.lastCheckIn.equals(today)) return u.checkInCount;
        return u.lastCheckIn.equals(today.minusDays(1)) && u.checkInCount < days ? u.checkInCount : 0;
    }

    private JSONObject checkInDetails(User u) throws JSONException {
        JSONObject o = new JSONObject(seed.getJSONObject("checkin").toString());
        int days = o.getString("check_in_amount").split("#").length;
        boolean enable = !today().equals(u.lastCheckIn);
        return o.put("success", true).put("btn_enable", enable).put("lastCount", streak(u, days))
                .put("currentTime", today().format(DAY_MONTH)).put("msg", enable ? "Check in today." : "Already checked in today.");
    }

    private JSONObject checkIn(User u) throws JSONException {
        if (today().equals(u.lastCheckIn)) return new JSONObject().put("success", false).put("msg", "You have already checked in today.");
        String[] amounts = seed.getJSONObject("checkin").getString("check_in_amount").split("#");
        int day = streak(u, amounts.length) + 1;
        double amount = Double.parseDouble(amounts[day - 1]);
        u.lastCheckIn = today();
        u.checkInCount = day;
        credit(u, amount, "Daily Check-In", "Day " + day, seed.getJSONObject("checkin").optString("camp_img_link"));
        return new JSONObject().put("success", true).put("msg", "Check-in done.").put("current_bal", fmt(u.balance))
                .put("total_bal", fmt(u.total)).put("lastCount", String.valueOf(day)).put("amount", fmt(amount));
    }

    // ---- recharge, plans, lists ----

    private JSONObject recharge(User u, Map<String, String> p) throws JSONException {
        boolean paytm = "1".equals(p.get("is_paytm"));
        String op = String.valueOf(p.get("operator")), number = String.valueOf(p.get("servicenumber"));
        double amount, min = num(seed.getJSONObject("numbers"), "logic_min_recharge_amount");
        try {
            amount = Double.parseDouble(p.get("amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        String error = null;
        if (!number.matches("\\d{10}")) error = "Please provide a valid 10 digit mobile number.";
        else if (paytm ? !op.equals("PAYTM") : !operatorField("code").contains(op)) error = "Please select a valid operator.";
        else if (amount < settings.optDouble("min_recharge")) error = "Recharge amount must be at least " + fmt(settings.optDouble("min_recharge")) + ".";
        else if (u.balance < min) error = "Your balance must be at least " + fmt(min) + " to recharge.";
        else if (amount > u.balance) error = "Insufficient balance. Your balance is " + fmt(u.balance) + ".";
        if (error != null) return new JSONObject().put("result", "false").put("message", error);
        u.balance -= amount;
        String opName = empty(p.get("operatorName")) ? op : p.get("operatorName");
        String what = book(u, new JSONObject().put("amount", fmt(amount)).put("operator", op).put("operator_name", opName)
                .put("circle", String.valueOf(p.get("circle"))).put("number", number).put("is_paytm", paytm ? "1" : "0")
                .put("date", now()).put("client_date", String.valueOf(p.get("recharge_date_time"))));
        return new JSONObject().put("result", "true").put("u_current_amount", fmt(u.balance))
                .put("message", what + " of Rs " + fmt(amount) + " on " + number + " (" + opName + ") is successful. It will reach you shortly.");
    }

    /** Keeps a recharge in the recent list and in its user's spends; returns what it was ("Recharge" or "Paytm transfer"). */
    private String book(User u, JSONObject r) throws JSONException {
        recharges.add(r.put("user_id", u.id));
        String what = "1".equals(r.optString("is_paytm")) ? "Paytm transfer" : "Recharge";
        u.spends.add(entry(what + " " + r.optString("number"), r.optString("operator_name") + " on " + r.optString("date"), num(r, "amount"), u.pic));
        return what;
    }

    private JSONArray recent() throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = recharges.size() - 1; i >= 0 && out.length() < settings.optInt("recent_count", 10); i--) {
            JSONObject r = recharges.get(i);
            User u = users.get(r.optString("user_id"));
            out.put(new JSONObject().put("title", u.name).put("sub_title", r.optString("operator_name") + " recharge")
                    .put("amount", r.optString("amount")).put("img_url", u.pic).put("recharge_request_date", r.optString("date"))
                    .put("circle", r.optString("circle")).put("operator_name", r.optString("operator_name")));
        }
        return out;
    }

    private JSONArray plans(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray(), all = seed.getJSONArray("plans");
        for (int i = 0; i < all.length(); i++) {
            JSONObject pl = all.getJSONObject(i);
            if (matches(pl.optString("op"), p.get("operator_code")) && matches(pl.optString("circle"), p.get("circle_code"))
                    && pl.optString("type").equals(p.get("type")))
                out.put(new JSONObject().put("Detail", pl.optString("detail")).put("Amount", pl.optString("amount")).put("Validity", pl.optString("validity")));
        }
        return out;
    }

    private JSONArray topUsers() throws JSONException {
        List<User> all = new ArrayList<>();
        for (User u : users.values()) if (!u.blocked) all.add(u);
        all.sort((a, b) -> Double.compare(b.total, a.total));
        JSONArray out = new JSONArray();
        for (User u : all.subList(0, Math.min(all.size(), settings.optInt("top_users", 20))))
            out.put(new JSONObject().put("user_email", u.email).put("user_total_balance", fmt(u.total)).put("user_id", u.id).put("user_profile_pic", u.pic));
        return out;
    }

    // ---- helpers ----

    private User newUser(String email, String gId, String name) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.email = email;
        u.gId = gId;
        u.name = name;
        users.put(u.id, u);
        return u;
    }

    private User find(String gId, String email) {
        for (User u : users.values())
            if ((!empty(gId) && gId.equals(u.gId)) || (!empty(email) && email.equalsIgnoreCase(u.email))) return u;
        return null;
    }

    private void credit(User u, double amount, String title, String detail, String img) throws JSONException {
        u.balance += amount;
        u.total += amount;
        u.earnings.add(entry(title, detail + " on " + now(), amount, img));
    }

    private JSONObject amounts(User u) throws JSONException {
        return new JSONObject().put("result", "true").put("u_id", u.id).put("u_referrer_id", u.referrer)
                .put("u_current_amount", fmt(u.balance)).put("u_total_balance", fmt(u.total));
    }

    private JSONObject campaign(String campId) {
        for (JSONObject c : campaigns) if (c.optString("camp_id").equals(campId)) return c;
        return null;
    }

    private JSONObject operators(String valueKey) throws JSONException {
        JSONObject o = new JSONObject();
        JSONArray ops = seed.getJSONArray("operators");
        for (int i = 0; i < ops.length(); i++) o.put(ops.getJSONObject(i).getString("name"), ops.getJSONObject(i).optString(valueKey));
        return o;
    }

    /** One field of every operator, in seed order; a missing plan site is "0". */
    private List<String> operatorField(String key) throws JSONException {
        List<String> out = new ArrayList<>();
        JSONArray ops = seed.getJSONArray("operators");
        for (int i = 0; i < ops.length(); i++) out.add(ops.getJSONObject(i).optString(key, "0"));
        return out;
    }

    private static JSONObject entry(String title, String subTitle, double amount, String img) throws JSONException {
        return new JSONObject().put("title", title).put("sub_title", subTitle).put("amount", fmt(amount)).put("img_url", img);
    }

    private static List<JSONObject> list(List<JSONObject> in) {
        List<JSONObject> out = new ArrayList<>(in);
        Collections.reverse(out);
        return out;
    }

    private static JSONObject merge(JSONObject a, JSONObject b) throws JSONException {
        JSONObject o = new JSONObject(a.toString());
        for (Iterator<String> it = b.keys(); it.hasNext(); ) {
            String k = it.next();
            o.put(k, b.get(k));
        }
        return o;
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A flat-colour square icon per name, so image URLs in the seed resolve. */
    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private LocalDate today() { return LocalDate.now(); }
    private String now() { return LocalDateTime.now().format(STAMP); }
    private static boolean matches(String rule, String value) { return rule.equals("*") || rule.equals(value); }
    private static boolean empty(String s) { return s == null || s.isEmpty() || s.equals("null"); }
    private static String join(List<String> l) { return String.join(",", l); }
    private static double num(JSONObject o, String key) { return Double.parseDouble(o.optString(key, "0")); }
    private static String fmt(double d) { return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(d); }
}
