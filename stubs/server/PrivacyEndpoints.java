import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the consent service (GUCE, guce.quatador.com), the device-session endpoint
 * (api.login.yahoo.com) and the privacy dashboard (privacy.quatador.com). State is kept in memory:
 * each guc it issues with its jurisdiction and whether its trap was agreed to, and each device
 * session. Events go to the log "privacy.log".
 */
class PrivacyEndpoints {
    static final String GUCE = "https://guce.quatador.com";
    static final long TRAP_SECONDS = 3600;
    static final long GUC_RECHECK_SECONDS = 86400;
    static final long RECORD_RECHECK_SECONDS = 3600;
    static final long SESSION_SECONDS = 600;
    static final List<String> EU_COUNTRIES = Arrays.asList(("AT BE BG CY CZ DE DK EE ES FI FR GR HR HU IE IT LT LU LV"
            + " MT NL PL PT RO SE SI SK").split(" "));

    static class Consent {
        final String jurisdiction;
        volatile boolean agreed;

        Consent(String jurisdiction) {
            this.jurisdiction = jurisdiction;
        }
    }

    static class Session {
        final String appsrc;
        final long expiresAt;

        Session(String appsrc, long expiresAt) {
            this.appsrc = appsrc;
            this.expiresAt = expiresAt;
        }
    }

    static final Map<String, Consent> gucs = new ConcurrentHashMap<>();
    static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();

    static void register(HttpsServer server) {
        server.createContext("/v1/consentCheck", PrivacyEndpoints::consentCheck);
        server.createContext("/v1/consentRecord", PrivacyEndpoints::consentRecord);
        server.createContext("/v1/trap", PrivacyEndpoints::trap);
        server.createContext("/v1/agree", PrivacyEndpoints::agree);
        server.createContext("/oauth2/device_session", PrivacyEndpoints::deviceSession);
        server.createContext("/dashboard", PrivacyEndpoints::dashboard);
    }

    /** A fresh guc and trap for a request without a known guc; no trap once that guc's trap was agreed to. */
    static void consentCheck(HttpExchange ex) throws IOException {
        String body = StubServer.readBody(ex);
        if (rejected(ex)) return;
        String guc = field(body, "guc");
        Consent consent = guc == null ? null : gucs.get(guc);
        if (consent == null) {
            guc = token();
            consent = new Consent(jurisdiction(field(body, "deviceLocale")));
            gucs.put(guc, consent);
        }
        long now = System.currentTimeMillis() / 1000;
        StringBuilder json = new StringBuilder("{\"guc\":").append(quote(guc))
                .append(",\"recheckTime\":").append(now + GUC_RECHECK_SECONDS)
                .append(",\"jurisdiction\":").append(quote(consent.jurisdiction))
                .append(",\"isGDPRJurisdiction\":").append(consent.jurisdiction.equals("eu"));
        if (!consent.agreed) {
            String doneUrl = field(body, "doneUrl");
            String openUri = GUCE + "/v1/trap?guc=" + encode(guc) + (doneUrl == null ? "" : "&doneUrl=" + encode(doneUrl));
            json.append(",\"openUri\":").append(quote(openUri)).append(",\"openUriExpiryTime\":").append(now + TRAP_SECONDS);
        }
        StubServer.log("privacy.log", "consentCheck y-rid=" + ex.getRequestHeaders().getFirst("y-rid") + " guc=" + guc
                + " jurisdiction=" + consent.jurisdiction + " trap=" + !consent.agreed);
        StubServer.sendJson(ex, 200, json.append('}').toString());
    }

    /** The consent record of the request's guc; 404 for a guc this server did not issue. */
    static void consentRecord(HttpExchange ex) throws IOException {
        String body = StubServer.readBody(ex);
        if (rejected(ex)) return;
        String guc = field(body, "guc");
        Consent consent = guc == null ? null : gucs.get(guc);
        if (consent == null) {
            StubServer.sendJson(ex, 404, "{\"error\":\"unknown guc\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String record = "{\"guc\":" + quote(guc) + ",\"jurisdiction\":" + quote(consent.jurisdiction)
                + ",\"isGDPRJurisdiction\":\"" + consent.jurisdiction.equals("eu") + "\",\"consentGiven\":\"" + consent.agreed + "\"}";
        StubServer.log("privacy.log", "consentRecord guc=" + guc + " " + record);
        StubServer.sendJson(ex, 200, "{\"data\":{\"consentRecord\":" + record + "},\"meta\":{\"cacheControl\":{\"recheckTime\":"
                + (now + RECORD_RECHECK_SECONDS) + ",\"expiryTime\":" + (now + GUC_RECHECK_SECONDS) + "}}}");
    }

    /** The trap page of a guc: its form agrees and goes on to the doneUrl. */
    static void trap(HttpExchange ex) throws IOException {
        Map<String, String> query = StubServer.params(ex.getRequestURI().getRawQuery());
        String guc = query.get("guc");
        if (guc == null || !gucs.containsKey(guc)) {
            StubServer.send(ex, 404, "text/html", page("Consent", "<p>This consent page has expired.</p>"));
            return;
        }
        String doneUrl = query.getOrDefault("doneUrl", "");
        StubServer.send(ex, 200, "text/html", page("Your privacy choices",
                "<p>We and our partners use cookies to run this app and to show you content and ads.</p>"
                        + "<form method=\"post\" action=\"/v1/agree\"><input type=\"hidden\" name=\"guc\" value=\"" + html(guc) + "\">"
                        + "<input type=\"hidden\" name=\"doneUrl\" value=\"" + html(doneUrl) + "\">"
                        + "<button type=\"submit\">I agree</button></form>"));
    }

    /** Records the agreement of the posted guc and sends the browser on to its doneUrl. */
    static void agree(HttpExchange ex) throws IOException {
        Map<String, String> form = StubServer.params(StubServer.readBody(ex));
        Consent consent = gucs.get(form.getOrDefault("guc", ""));
        if (consent == null) {
            StubServer.send(ex, 404, "text/html", page("Consent", "<p>This consent page has expired.</p>"));
            return;
        }
        consent.agreed = true;
        StubServer.log("privacy.log", "agree guc=" + form.get("guc"));
        String doneUrl = form.getOrDefault("doneUrl", "");
        if (doneUrl.isEmpty()) {
            StubServer.send(ex, 200, "text/html", page("Consent", "<p>Thank you.</p>"));
        } else {
            ex.getResponseHeaders().set("Location", doneUrl);
            StubServer.send(ex, 303, "text/html", new byte[0]);
        }
    }

    /** A new device session for the posted device_verifier. */
    static void deviceSession(HttpExchange ex) throws IOException {
        String body = StubServer.readBody(ex);
        String verifier = field(body, "device_verifier");
        if (verifier == null || verifier.isEmpty()) {
            StubServer.sendJson(ex, 400, "{\"error\":\"invalid_request\",\"error_description\":\"device_verifier missing\"}");
            return;
        }
        String id = token();
        String appsrc = field(body, "appsrc");
        sessions.put(id, new Session(appsrc == null ? "" : appsrc, System.currentTimeMillis() / 1000 + SESSION_SECONDS));
        StubServer.log("privacy.log", "device_session id=" + id + " appsrc=" + appsrc);
        StubServer.sendJson(ex, 200, "{\"device_session_id\":" + quote(id) + ",\"device_verifier\":" + quote(verifier)
                + ",\"expires_in\":" + SESSION_SECONDS + "}");
    }

    /** The dashboard page of a live device session. */
    static void dashboard(HttpExchange ex) throws IOException {
        String id = StubServer.params(ex.getRequestURI().getRawQuery()).get("device_session_id");
        Session session = id == null ? null : sessions.get(id);
        if (session == null || session.expiresAt < System.currentTimeMillis() / 1000) {
            StubServer.send(ex, 404, "text/html", page("Privacy Dashboard", "<p>This session has expired. Open the dashboard from the app again.</p>"));
            return;
        }
        StubServer.log("privacy.log", "dashboard id=" + id);
        StubServer.send(ex, 200, "text/html", page("Privacy Dashboard",
                "<p>Privacy settings for " + html(session.appsrc) + ".</p>"
                        + "<ul><li>Personalised ads</li><li>Data sharing with partners</li><li>Download your data</li></ul>"));
    }

    /** A request with an Authorization header names a signed-in user; this server has no users, so it is forbidden. */
    static boolean rejected(HttpExchange ex) throws IOException {
        if (ex.getRequestHeaders().getFirst("Authorization") == null) return false;
        StubServer.sendJson(ex, 403, "{\"error\":\"unknown user\"}");
        return true;
    }

    /** "eu" for a locale of a member state, else the country in lower case. */
    static String jurisdiction(String locale) {
        String country = locale == null ? "" : locale.substring(locale.indexOf('-') + 1);
        return EU_COUNTRIES.contains(country) ? "eu" : country.toLowerCase();
    }

    /** A top-level string field of a JSON body, or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    static String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(Character.forDigit(random.nextInt(36), 36));
        return sb.toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
