/*
 * Part of the Izit stub server: a stand-in for the app's real server, written for this project (JDK only).
 * The in-memory state (seeded from seed.txt) and every call's work: accounts, access tokens, one-time codes,
 * fences, per-user whisper inboxes, bananas, friends and re-whispers, legal terms and the web pages.
 * Every method is synchronized: one lock guards the whole state.
 */
package izitserver;

import izitserver.Json.ApiError;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static izitserver.Json.obj;
import static izitserver.Json.ok;

final class Store {

    static final String BASE = "https://localhost:8443";
    static final String CLIENT_ID = "izit-android";
    static final String CLIENT_SECRET = "izit-android-secret";
    static final long OTP_LIFETIME_MS = 10 * 60 * 1000L;
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    /** One account with its inbox. Profile fields are kept as sent (keys as in the seed's user line). */
    static final class User {
        final Map<String, String> f = new LinkedHashMap<>();
        int bananas;
        final Map<String, Entry> inbox = new LinkedHashMap<>();
        final Set<String> received = new HashSet<>();        // promotion ids ever delivered (no re-delivery)
        final List<String[]> history = new ArrayList<>();    // {date, title, amount}
        final Map<String, String> rwMessages = new HashMap<>(); // inbox id -> message typed for a re-whisper
        String legalAccepted = "";

        String id() {
            return f.get("id");
        }

        String fullName() {
            return (f.getOrDefault("name", "") + " " + f.getOrDefault("lastname", "")).trim();
        }
    }

    /** One whisper in one user's inbox; its id is <promotion>-<user>. */
    static final class Entry {
        String id;
        Map<String, String> p;
        long delivered;
        Long readAt;
        Long acceptedAt;
        Long rwAt;
        boolean deleted;
        boolean seen;
        String rwFrom;
        String rwMessage;
        final Set<String> sentTo = new LinkedHashSet<>();
    }

    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, Map<String, String>> brands = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> fences = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> promos = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> pages = new LinkedHashMap<>();
    private final List<Map<String, String>> interests = new ArrayList<>();
    private final List<Map<String, String>> drawer = new ArrayList<>();
    private Map<String, String> legal = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();   // access token -> tokenphone
    private final Map<String, Object[]> otps = new HashMap<>();   // lower-case email -> {code, expiry millis}

    // ---------------------------------------------------------------- seed

    static Store load(Path seed) throws IOException {
        Store s = new Store();
        long now = Instant.now().toEpochMilli();
        int n = 0;
        for (String raw : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|", -1);
            Map<String, String> f = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) {
                    f.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).replace("\\n", "\n"));
                }
            }
            switch (parts[0]) {
                case "setting": s.settings.putAll(f); break;
                case "brand": s.brands.put(f.get("id"), f); break;
                case "fence": s.fences.put(f.get("id"), f); break;
                case "whisper": s.promos.put(f.get("id"), f); break;
                case "interest": s.interests.add(f); break;
                case "legal": s.legal = f; break;
                case "page": s.pages.put(f.get("name"), f); break;
                case "drawer": s.drawer.add(f); break;
                case "user": {
                    User u = new User();
                    u.f.putAll(f);
                    u.bananas = Integer.parseInt(f.getOrDefault("bananas", "0"));
                    u.f.remove("bananas");
                    s.users.put(u.id(), u);
                    break;
                }
                case "inbox": {
                    User u = s.users.get(f.get("user"));
                    Map<String, String> p = s.promos.get(f.get("whisper"));
                    if (u == null || p == null) {
                        throw new IllegalArgumentException("seed.txt:" + n + ": unknown user or whisper");
                    }
                    Entry e = s.deliver(u, p, now - 1000L * Long.parseLong(f.getOrDefault("ago", "0")));
                    if ("yes".equals(f.get("read"))) {
                        e.readAt = e.delivered + 60_000L;
                    }
                    if ("yes".equals(f.get("accepted"))) {
                        e.acceptedAt = e.delivered + 600_000L;
                        e.readAt = e.readAt == null ? e.acceptedAt : e.readAt;
                        u.history.add(new String[]{date(e.acceptedAt), p.get("title"), p.getOrDefault("bananas", "0")});
                    }
                    break;
                }
                default:
                    throw new IllegalArgumentException("seed.txt:" + n + ": unknown kind " + parts[0]);
            }
        }
        return s;
    }

    // ---------------------------------------------------------------- helpers

    static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }

    private static long now() {
        // Instant rather than System.currentTimeMillis, which a test JVM (Robolectric) may redirect to a fake clock.
        return Instant.now().toEpochMilli();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The one-time code for an email: six digits from the lower-case email's hashCode. */
    static String otpCode(String email) {
        return String.format("%06d", Math.floorMod(email.trim().toLowerCase(Locale.ROOT).hashCode(), 1000000));
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.f.getOrDefault("email", "").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private User caller(IzitServer.Req r) {
        String id = r.p("accountid");
        if (id.isEmpty()) {
            throw new ApiError(401, "Please sign in first.", "accountid");
        }
        User u = users.get(id);
        if (u == null) {
            throw new ApiError(401, "Unknown account, please sign in again.", "accountid");
        }
        return u;
    }

    private Entry entry(User u, String id) {
        Entry e = u.inbox.get(id);
        if (e == null || e.deleted) {
            throw new ApiError(404, "Whisper not found.", "id");
        }
        return e;
    }

    private Entry deliver(User u, Map<String, String> p, long at) {
        Entry e = new Entry();
        e.id = p.get("id") + "-" + u.id();
        e.p = p;
        e.delivered = at;
        u.inbox.put(e.id, e);
        u.received.add(p.get("id"));
        return e;
    }

    /** Whether the whisper's count starts at its accept (seed start_on=ON_ACCEPT) instead of its delivery. */
    private static boolean countsFromAccept(Entry e) {
        return "ON_ACCEPT".equalsIgnoreCase(e.p.get("start_on"));
    }

    /** Whether the whisper's count runs: from delivery, or from the accept for one that counts from there. */
    private static boolean started(Entry e) {
        return !countsFromAccept(e) || e.acceptedAt != null;
    }

    private static long expiry(Entry e) {
        return (countsFromAccept(e) && e.acceptedAt != null ? e.acceptedAt : e.delivered)
                + 1000L * num(e.p.getOrDefault("duration", "86400"));
    }

    private static long secondsLeft(Entry e, long now) {
        if (!started(e)) {
            return num(e.p.getOrDefault("duration", "86400"));
        }
        return Math.max(0, (expiry(e) - now) / 1000);
    }

    private static String[] list(Map<String, String> m, String key) {
        String v = m.getOrDefault(key, "").trim();
        return v.isEmpty() ? new String[0] : v.split("\\s*,\\s*");
    }

    private static Map<String, Object> status(Long at) {
        return obj("status", at != null, "date", at != null ? date(at) : "");
    }

    private static String amount(User u) {
        return u.bananas + ".00";
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- JSON shapes

    private Map<String, Object> userJson(User u) {
        List<Object> cats = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(u.f.getOrDefault("categories", ""));
        while (m.find()) {
            for (Map<String, String> i : interests) {
                if (i.get("id").equals(m.group())) {
                    cats.add(obj("categoryid", i.get("id"), "description", i.get("name")));
                }
            }
        }
        return obj("id", u.id(), "email", u.f.get("email"), "name", u.f.getOrDefault("name", ""),
                "lastname", u.f.getOrDefault("lastname", ""), "birthday", u.f.getOrDefault("birthday", ""),
                "gender", u.f.getOrDefault("gender", ""), "idnum", u.f.getOrDefault("idnum", ""),
                "bananas_count", String.valueOf(u.bananas), "categoriesToSend", u.f.getOrDefault("categories", ""),
                "avatar", BASE + "/images/avatar-" + u.id() + ".png",
                "bananas_history", BASE + "/pages/bananas?accountid=" + enc(u.id()),
                "country", obj("icon_filename", u.f.getOrDefault("country_icon", ""), "name", u.f.getOrDefault("country", "")),
                "categories", cats);
    }

    private Map<String, Object> whisperJson(Entry e, long now) {
        Map<String, String> p = e.p;
        Map<String, String> b = brands.getOrDefault(p.get("brand"), new HashMap<>());
        Map<String, String> f = fences.getOrDefault(p.get("fence"), new HashMap<>());
        long left = secondsLeft(e, now);
        String[] buttons = list(p, "buttons");
        String[] colors = list(p, "colors");
        Map<String, Object> w = obj("id", e.id, "promotion_uid", p.get("id"), "title", p.getOrDefault("title", ""),
                "bubble", p.getOrDefault("bubble", ""), "content", p.getOrDefault("content", ""),
                "conditions", p.getOrDefault("conditions", ""), "code", p.getOrDefault("code", ""),
                "date", date(e.delivered),
                "brand", obj("id", b.getOrDefault("id", ""), "name", b.getOrDefault("name", ""), "img", b.getOrDefault("img", "")),
                "location", obj("id", f.getOrDefault("id", ""), "name", f.getOrDefault("name", "")),
                "timestamp", obj("start_on", countsFromAccept(e) ? "ON_ACCEPT" : "ON_ARRIVE", "expires_on", left,
                        "started", started(e), "value", started(e) ? date(expiry(e)) : ""),
                "viewed", status(e.readAt), "accepted", status(e.acceptedAt),
                "burned", status(left == 0 ? expiry(e) : null), "rewhisper", status(e.rwAt));
        if (e.rwFrom != null) {
            w.put("received_rw", obj("name", e.rwMessage, "user", obj("name", e.rwFrom)));
        }
        String[] share = list(p, "share");
        if (share.length > 0) {
            List<String> s = Arrays.asList(share);
            w.put("sharing", obj("link", s.contains("link"), "rewhisper", s.contains("rewhisper")));
        }
        w.put("instructions", obj("img", p.getOrDefault("instructions_img", ""),
                "title", p.getOrDefault("instructions_title", ""), "subtitle", p.getOrDefault("instructions_subtitle", ""),
                "button", obj("before_pressing", buttons.length > 0 ? buttons[0] : "Accept",
                        "after_pressing", buttons.length > 1 ? buttons[1] : "Show code",
                        "expired", buttons.length > 2 ? buttons[2] : "Expired"),
                "button_colors", obj("before_pressing", colors.length > 0 ? colors[0] : "#FF8800",
                        "after_pressing", colors.length > 1 ? colors[1] : "#00AA00",
                        "expired", colors.length > 2 ? colors[2] : "#999999")));
        w.put("img", list(p, "img"));
        return w;
    }

    /** Inbox answer with the user's live whispers passing the filter (newest first); they count as fetched. */
    private Map<String, Object> inboxAnswer(User u, java.util.function.Predicate<Entry> filter) {
        long now = now();
        List<Entry> found = new ArrayList<>();
        for (Entry e : u.inbox.values()) {
            if (!e.deleted && filter.test(e)) {
                found.add(e);
            }
        }
        found.sort(Comparator.comparingLong((Entry e) -> e.delivered).reversed());
        List<Object> out = new ArrayList<>();
        for (Entry e : found) {
            e.seen = true;
            out.add(whisperJson(e, now));
        }
        return ok(obj("whispers", out));
    }

    // ---------------------------------------------------------------- access and accounts

    synchronized Map<String, Object> serverStatus() {
        return obj("status", "ok", "dateTime", date(now()));
    }

    synchronized Map<String, Object> access(IzitServer.Req r) {
        if (!CLIENT_ID.equals(r.p("client_id")) || !CLIENT_SECRET.equals(r.p("client_secret"))) {
            throw new ApiError(401, "Unknown client.", "client_id");
        }
        if (r.p("tokenphone").isEmpty()) {
            throw new ApiError(400, "Missing tokenphone.", "tokenphone");
        }
        String token = "tk-" + UUID.randomUUID();
        tokens.values().remove(r.p("tokenphone"));
        tokens.put(token, r.p("tokenphone"));
        return obj("status", true, "code", 200, "response", obj("accesstoken", token));
    }

    synchronized Map<String, Object> login(IzitServer.Req r) {
        String email = r.p("email");
        if (email.isEmpty() || r.p("password").isEmpty()) {
            throw new ApiError(400, "Enter your email and password.", email.isEmpty() ? "email" : "password");
        }
        User u = byEmail(email);
        if (u == null) {
            throw new ApiError(404, "There is no account for " + email + ".", "email");
        }
        if (!u.f.getOrDefault("password", "").equals(r.p("password"))) {
            throw new ApiError(401, "Wrong email or password.", "password");
        }
        return ok(userJson(u));
    }

    /** The first value with an '@' among the given keys (the OTP calls' positions vary between callers). */
    private static String emailIn(IzitServer.Req r, String... keys) {
        for (String k : keys) {
            for (String v : r.all(k)) {
                if (v.contains("@")) {
                    return v.trim();
                }
            }
        }
        return "";
    }

    synchronized Map<String, Object> otpRequest(IzitServer.Req r) {
        String email = emailIn(r, "email", "accesstoken");
        if (email.isEmpty()) {
            throw new ApiError(400, "Enter a valid email.", "email");
        }
        String code = otpCode(email);
        otps.put(email.toLowerCase(Locale.ROOT), new Object[]{code, now() + OTP_LIFETIME_MS});
        System.out.println("[izit-stub] one-time code for " + email + ": " + code);
        return ok(obj("message", "We sent a code to " + email + "."));
    }

    synchronized Map<String, Object> otpLogin(IzitServer.Req r) {
        String email = emailIn(r, "accesstoken", "email");
        if (email.isEmpty()) {
            throw new ApiError(400, "Enter a valid email.", "email");
        }
        Object[] pending = otps.get(email.toLowerCase(Locale.ROOT));
        User u = byEmail(email);
        String msg;
        boolean valid = false;
        if (pending == null || (Long) pending[1] < now()) {
            msg = "Ask for a new code.";
        } else if (!pending[0].equals(r.p("otp").trim())) {
            msg = "Wrong code.";
        } else {
            valid = true;
            msg = "";
            otps.remove(email.toLowerCase(Locale.ROOT));
        }
        Map<String, Object> error = obj("display", valid ? "" : "true", "msg", msg);
        Map<String, Object> data = valid && u != null ? obj("profile", userJson(u)) : obj();
        return obj("status", true, "code", 200,
                "response", obj("data", data, "otp_validated", valid, "user_exists", u != null, "error", error),
                "error", error);
    }

    synchronized Map<String, Object> fbLogin(IzitServer.Req r) {
        User u = byFbToken(r.p("fbtoken"));
        return ok(userJson(u));
    }

    private User byFbToken(String token) {
        if (token.isEmpty()) {
            throw new ApiError(400, "Missing Facebook token.", "fbtoken");
        }
        for (User u : users.values()) {
            if (token.equals(u.f.get("fbtoken"))) {
                return u;
            }
        }
        throw new ApiError(401, "This Facebook account is not linked to Izit.", "fbtoken");
    }

    synchronized Map<String, Object> signUp(IzitServer.Req r) {
        String email = r.p("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "Enter a valid email.", "email");
        }
        if (r.p("password").length() < 4) {
            throw new ApiError(400, "The password needs at least 4 characters.", "password");
        }
        if (byEmail(email) != null) {
            throw new ApiError(409, "There is already an account for " + email + ".", "email");
        }
        int max = 0;
        for (String id : users.keySet()) {
            max = Math.max(max, id.matches("u\\d+") ? Integer.parseInt(id.substring(1)) : 0);
        }
        User u = new User();
        u.f.put("id", "u" + (max + 1));
        u.f.put("email", email);
        for (String k : new String[]{"password", "name", "lastname", "birthday", "gender", "categories", "deviceid"}) {
            u.f.put(k, r.p(k));
        }
        String lang = r.p("lang");
        String cc = lang.length() == 5 ? lang.substring(3) : "";
        u.f.put("country", cc.isEmpty() ? "" : new Locale("", cc).getDisplayCountry(Locale.ENGLISH));
        u.f.put("country_icon", cc.isEmpty() ? "" : "flag-" + cc.toLowerCase(Locale.ROOT) + ".png");
        users.put(u.id(), u);
        return ok(userJson(u));
    }

    synchronized Map<String, Object> recovery(IzitServer.Req r) {
        String email = r.p("email");
        if (email.isEmpty()) {
            throw new ApiError(400, "Enter your email.", "email");
        }
        if (byEmail(email) == null) {
            throw new ApiError(404, "There is no account for " + email + ".", "email");
        }
        Map<String, Object> m = ok(obj("msg", "We sent instructions to reset your password to " + email + "."));
        m.put("error", obj("msg", ""));
        return m;
    }

    synchronized Map<String, Object> profile(IzitServer.Req r) {
        User u = caller(r);
        for (String k : new String[]{"name", "lastname", "birthday", "gender", "categories"}) {
            if (!r.p(k).isEmpty()) {
                u.f.put(k, r.p(k));
            }
        }
        return ok(obj("user", userJson(u)));
    }

    synchronized Map<String, Object> interests() {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> i : interests) {
            out.add(obj("id", i.get("id"), "name", i.get("name")));
        }
        return ok(obj("interests", out));
    }

    synchronized Map<String, Object> legalStatus(IzitServer.Req r) {
        User u = r.p("accountid").isEmpty() ? null : users.get(r.p("accountid"));
        List<Object> results = new ArrayList<>();
        if (u == null || !u.legalAccepted.equals(legal.get("version"))) {
            results.add(obj("legal_id", num(legal.getOrDefault("id", "0")), "legal", legal.getOrDefault("text", ""),
                    "legal_version", legal.getOrDefault("version", "")));
        }
        return obj("status", true, "code", 200, "results", results);
    }

    synchronized Map<String, Object> legalAccept(IzitServer.Req r) {
        User u = caller(r);
        if (!r.p("legal_id").equals(legal.get("id"))) {
            throw new ApiError(404, "Unknown legal terms.", "legal_id");
        }
        u.legalAccepted = legal.get("version");
        return obj("status", true, "code", 200, "results", new ArrayList<>());
    }

    synchronized Map<String, Object> drawer(IzitServer.Req r) {
        List<Object> items = new ArrayList<>();
        for (Map<String, String> d : drawer) {
            items.add(obj("label", d.get("label"), "url", d.get("url").replace("{accountid}", enc(r.p("accountid"))),
                    "icon", d.get("icon"), "action", d.get("action"), "label_action_menu_bottom", d.get("bottom")));
        }
        return ok(obj("items", items));
    }

    synchronized Map<String, Object> bananas(IzitServer.Req r) {
        return ok(obj("amount", amount(caller(r))));
    }

    // ---------------------------------------------------------------- whispers

    synchronized Map<String, Object> notAccepted(IzitServer.Req r) {
        return inboxAnswer(caller(r), e -> e.acceptedAt == null);
    }

    synchronized Map<String, Object> accepted(IzitServer.Req r) {
        return inboxAnswer(caller(r), e -> e.acceptedAt != null);
    }

    synchronized Map<String, Object> newWhispers(IzitServer.Req r) {
        return inboxAnswer(caller(r), e -> !e.seen && e.acceptedAt == null);
    }

    synchronized Map<String, Object> inbox(IzitServer.Req r) {
        return inboxAnswer(caller(r), e -> true);
    }

    synchronized Map<String, Object> byId(IzitServer.Req r, String id) {
        User u = caller(r);
        Entry found = entry(u, id);
        return inboxAnswer(u, e -> e == found);
    }

    /** Distance in metres between two points (haversine). */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    synchronized Map<String, Object> location(IzitServer.Req r) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(r.p("lat"));
            lon = Double.parseDouble(r.p("lon"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Missing or bad lat/lon.", "lat");
        }
        // The client renames accountid to email here; an older email key may come too.
        User u = null;
        for (String v : r.all("email")) {
            u = users.containsKey(v) ? users.get(v) : byEmail(v);
            if (u != null) {
                break;
            }
        }
        double near = Double.parseDouble(settings.getOrDefault("near_meters", "10000"));
        List<Object[]> found = new ArrayList<>();
        for (Map<String, String> f : fences.values()) {
            double d = metres(lat, lon, Double.parseDouble(f.get("lat")), Double.parseDouble(f.get("lon")));
            if (d <= near) {
                found.add(new Object[]{d, f});
            }
        }
        found.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        List<Object> nearFences = new ArrayList<>();
        long now = now();
        for (Object[] o : found) {
            @SuppressWarnings("unchecked")
            Map<String, String> f = (Map<String, String>) o[1];
            nearFences.add(obj("id", f.get("id"), "msg", f.getOrDefault("msg", ""), "lat", f.get("lat"), "lon", f.get("lon"),
                    "radius", num(f.getOrDefault("radius", "100")), "shouldFireOnConnectivity", 0, "entryTime", 0,
                    "expiration", num(f.getOrDefault("expiration", "86400"))));
            if (u != null && (Double) o[0] <= num(f.getOrDefault("radius", "100"))) {
                for (Map<String, String> p : promos.values()) {
                    if (f.get("id").equals(p.get("fence")) && !u.received.contains(p.get("id"))) {
                        deliver(u, p, now);
                    }
                }
            }
        }
        int fresh = 0;
        if (u != null) {
            for (Entry e : u.inbox.values()) {
                fresh += !e.deleted && !e.seen ? 1 : 0;
            }
        }
        return obj("code", 200, "status", "ok", "NearFences", nearFences, "NearSuperFences", new ArrayList<>(),
                "NewWhispers", fresh, "GPSstatus", r.p("gps_level"), "UseUltrasound", "FALSE");
    }

    synchronized Map<String, Object> markRead(IzitServer.Req r) {
        Entry e = entry(caller(r), r.p("id"));
        if (e.readAt == null) {
            e.readAt = now();
        }
        return ok(obj("msg", "Marked as read."));
    }

    synchronized Map<String, Object> delete(IzitServer.Req r) {
        User u = caller(r);
        Entry e = entry(u, r.p("id"));
        e.deleted = true;
        Map<String, Object> m = ok(obj("amount", amount(u), "msg", "Whisper deleted."));
        m.put("error", obj("msg", ""));
        return m;
    }

    synchronized Map<String, Object> accept(IzitServer.Req r) {
        User u = caller(r);
        Entry e = entry(u, r.p("id"));
        if (e.acceptedAt != null) {
            return obj("status", false, "code", 428, "response", obj("amount", amount(u), "msg", ""),
                    "error", obj("msg", "You already accepted this whisper."));
        }
        long now = now();
        if (secondsLeft(e, now) == 0) {
            throw new ApiError(410, "This whisper has expired.", "id");
        }
        String action = e.p.getOrDefault("accept_action", "");
        int min = e.p.containsKey("accept_min_bananas") ? num(e.p.get("accept_min_bananas")) : Integer.MAX_VALUE;
        if (action.contains(":") && u.bananas < min) {
            throw new ApiError(403, e.p.getOrDefault("accept_msg", "This whisper cannot be accepted yet."), "id")
                    .withAction(action.substring(0, action.indexOf(':')), action.substring(action.indexOf(':') + 1));
        }
        int earned = num(e.p.getOrDefault("bananas", "0"));
        e.acceptedAt = now;
        e.readAt = e.readAt == null ? now : e.readAt;
        u.bananas += earned;
        u.history.add(new String[]{date(now), e.p.get("title"), String.valueOf(earned)});
        Map<String, Object> m = ok(obj("amount", amount(u), "msg", "You earned " + earned + " bananas."));
        m.put("error", obj("msg", ""));
        return m;
    }

    synchronized Map<String, Object> share(IzitServer.Req r) {
        String pid = r.p("promotion_uid");
        if (!promos.containsKey(pid)) {
            throw new ApiError(404, "Whisper not found.", "promotion_uid");
        }
        String from = r.p("accountid");
        return ok(obj("url", BASE + "/pages/share?promotion=" + enc(pid) + (from.isEmpty() ? "" : "&from=" + enc(from))));
    }

    synchronized Map<String, Object> friends(IzitServer.Req r, boolean forWhisper) {
        User me = byFbToken(r.p("fbtoken"));
        Entry e = null;
        if (forWhisper) {
            e = entry(me, r.p("inboxid"));
            me.rwMessages.put(e.id, r.p("message"));
        }
        List<Object> out = new ArrayList<>();
        for (User f : users.values()) {
            if (f != me && !f.f.getOrDefault("fbtoken", "").isEmpty()) {
                out.add(obj("id", "fb-" + f.id(), "name", f.fullName(), "izit_email", f.f.get("email"),
                        "picture", BASE + "/images/avatar-" + f.id() + ".png",
                        "sent", e != null && e.sentTo.contains(f.id()), "bananas", f.bananas));
            }
        }
        return obj("status", true, "code", 200, "response", out);
    }

    synchronized Map<String, Object> rewhisper(IzitServer.Req r) {
        User u = caller(r);
        Entry e = entry(u, r.p("id"));
        if (!Arrays.asList(list(e.p, "share")).contains("rewhisper")) {
            throw new ApiError(403, "This whisper cannot be re-whispered.", "id");
        }
        User to = r.p("to").isEmpty() ? null : byEmail(r.p("to"));
        if (to == null) {
            throw new ApiError(404, "There is no Izit user with that email.", "to");
        }
        if (to == u) {
            throw new ApiError(400, "You cannot re-whisper to yourself.", "to");
        }
        if (to.received.contains(e.p.get("id"))) {
            throw new ApiError(409, to.f.get("name") + " already has this whisper.", "to");
        }
        Entry copy = deliver(to, e.p, now());
        copy.rwFrom = u.fullName();
        copy.rwMessage = u.rwMessages.getOrDefault(e.id, "");
        e.rwAt = now();
        e.sentTo.add(to.id());
        return ok(obj("msg", "Whisper sent to " + to.f.get("name") + "."));
    }

    // ---------------------------------------------------------------- pages and images

    /** Whether a PNG of that name is named by the state (brand icons, drawer icons, flags; whisper images, avatars). */
    synchronized boolean hasImage(String dir, String name) {
        Set<String> names = new HashSet<>();
        if ("icons".equals(dir)) {
            brands.values().forEach(b -> names.add(b.get("img")));
            drawer.forEach(d -> names.add(d.get("icon")));
            users.values().forEach(u -> names.add(u.f.get("country_icon")));
        } else {
            for (Map<String, String> p : promos.values()) {
                names.addAll(Arrays.asList(list(p, "img")));
                names.add(p.get("instructions_img"));
            }
            users.keySet().forEach(id -> names.add("avatar-" + id + ".png"));
        }
        return names.contains(name);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("\n", "<br>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** The HTML page /pages/<name>, or null when there is none. */
    synchronized String page(String name, IzitServer.Req r) {
        User u = users.get(r.p("accountid"));
        switch (name) {
            case "terms":
                return html("Terms and conditions", "<p>" + esc(legal.get("text")) + "</p><p>Version "
                        + esc(legal.get("version")) + "</p>");
            case "store": {
                if (u == null) {
                    return html("Store", "<p>Sign in to see your store.</p><p><a href=\"izit://inbox\">Back to my whispers</a></p>");
                }
                List<String> only = r.p("whispers").isEmpty() ? null : Arrays.asList(r.p("whispers").split(","));
                StringBuilder sb = new StringBuilder("<p>" + esc(u.fullName()) + ": " + u.bananas + " bananas</p><ul>");
                for (Entry e : u.inbox.values()) {
                    if (!e.deleted && (only == null || only.contains(e.id) || only.contains(e.p.get("id")))) {
                        sb.append("<li>").append(esc(e.p.get("title"))).append(" (")
                                .append(esc(brands.getOrDefault(e.p.get("brand"), new HashMap<>()).get("name")))
                                .append(e.acceptedAt != null ? ", accepted" : "").append(")</li>");
                    }
                }
                return html("Store", sb + "</ul><p><a href=\"izit://inbox\">Back to my whispers</a></p>");
            }
            case "bananas": {
                if (u == null) {
                    return html("My bananas", "<p>Accept whispers to earn bananas.</p>");
                }
                StringBuilder sb = new StringBuilder("<p>Total: " + u.bananas + " bananas</p><table>");
                for (String[] h : u.history) {
                    sb.append("<tr><td>").append(esc(h[0])).append("</td><td>").append(esc(h[1]))
                            .append("</td><td>+").append(esc(h[2])).append("</td></tr>");
                }
                return html("My bananas", sb + "</table>");
            }
            case "payment":
                return html("Payment", "<p>" + (u == null ? "" : esc(u.fullName()) + ", you have " + u.bananas
                        + " bananas. ") + "Pay at the counter with your Izit code.</p>");
            case "share": {
                Map<String, String> p = promos.get(r.p("promotion"));
                if (p == null) {
                    return null;
                }
                User from = users.get(r.p("from"));
                return html(p.get("title"), "<p>" + esc(p.get("content")) + "</p><img src=\"/images/"
                        + esc(list(p, "img").length > 0 ? list(p, "img")[0] : "") + "\" alt=\"\">"
                        + (from != null ? "<p>Shared by " + esc(from.f.get("name")) + "</p>" : ""));
            }
            default: {
                Map<String, String> pg = pages.get(name);
                return pg == null ? null : html(pg.get("title"), "<p>" + esc(pg.get("text")) + "</p>");
            }
        }
    }
}
