import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the YI13N collectors: the YQL batch upload (POST /v1/public/yql on
 * analytics.query.example and its staging/nightly names) and the direct-event beacon
 * (GET geo.yahoo.com/p). The log "yql-events.log" gets one line per uploaded event: host, yhlEnv,
 * the event's JSON and its batch's "bp"; "geo-events.log" one line per beacon: host, the decoded
 * query parameters and the user agent.
 */
class CollectorEndpoints {

    static void register(HttpsServer server) {
        server.createContext("/v1/public/yql", CollectorEndpoints::yql);
        server.createContext("/p", CollectorEndpoints::geo);
    }

    /** Body q=INSERT INTO data.track2 (trackdata) VALUES ('base64 of gzipped {"r":[events],"bp":{...}}'). */
    static void yql(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String env = StubServer.params(ex.getRequestURI().getRawQuery()).get("yhlEnv");
        String q = StubServer.params(StubServer.readBody(ex)).get("q");
        List<String> events;
        String bp;
        try {
            String prefix = "INSERT INTO data.track2 (trackdata) VALUES ('";
            if (!"POST".equals(ex.getRequestMethod()) || !q.startsWith(prefix) || !q.endsWith("')")) {
                throw new IllegalArgumentException();
            }
            byte[] gzip = Base64.getMimeDecoder().decode(q.substring(prefix.length(), q.length() - 2));
            String json = new String(new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> batch = members(json);
            events = elements(batch.get("r"));
            bp = batch.getOrDefault("bp", "{}");
        } catch (Exception e) {
            StubServer.sendJson(ex, 400, "{\"error\":{\"description\":\"q must insert a gzipped batch into data.track2\"}}");
            return;
        }
        for (String event : events) {
            StubServer.log("yql-events.log", "{\"host\":\"" + host + "\",\"env\":\"" + env + "\",\"event\":" + event + ",\"bp\":" + bp + "}");
        }
        StubServer.sendJson(ex, 200, "{\"query\":{\"count\":" + events.size() + ",\"created\":\"" + Instant.now() + "\",\"results\":null}}");
    }

    static void geo(HttpExchange ex) throws IOException {
        Map<String, String> params = StubServer.params(ex.getRequestURI().getRawQuery());
        if (!"/p".equals(ex.getRequestURI().getPath()) || !params.containsKey("s")) {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder line = new StringBuilder(ex.getRequestHeaders().getFirst("Host"));
        params.forEach((key, value) -> line.append(' ').append(key).append('=').append(value));
        line.append(" | User-Agent: ").append(ex.getRequestHeaders().getFirst("User-Agent"));
        StubServer.log("geo-events.log", line.toString());
        StubServer.send(ex, 200, "image/gif", new byte[0]);
    }

    /** The members of a JSON object, each value as its JSON text. */
    static Map<String, String> members(String object) {
        Map<String, String> map = new LinkedHashMap<>();
        int i = skip(object, 1);
        while (object.charAt(i) != '}') {
            int keyEnd = end(object, i);
            int value = skip(object, skip(object, keyEnd) + 1);
            int valueEnd = end(object, value);
            map.put(object.substring(i + 1, keyEnd - 1), object.substring(value, valueEnd));
            i = next(object, valueEnd);
        }
        return map;
    }

    /** The elements of a JSON array, each as its JSON text. */
    static List<String> elements(String array) {
        List<String> list = new ArrayList<>();
        int i = skip(array, 1);
        while (array.charAt(i) != ']') {
            int end = end(array, i);
            list.add(array.substring(i, end));
            i = next(array, end);
        }
        return list;
    }

    /** The index just past the JSON value that starts at i. */
    static int end(String s, int i) {
        char c = s.charAt(i);
        if (c == '"') {
            for (i++; s.charAt(i) != '"'; i++) {
                if (s.charAt(i) == '\\') i++;
            }
            return i + 1;
        }
        if (c == '{' || c == '[') {
            int depth = 0;
            do {
                c = s.charAt(i);
                if (c == '"') {
                    i = end(s, i);
                    continue;
                }
                if (c == '{' || c == '[') depth++;
                if (c == '}' || c == ']') depth--;
                i++;
            } while (depth > 0);
            return i;
        }
        while (",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        return i;
    }

    static int skip(String s, int i) {
        while (Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    /** Past the separating comma, if any, to the next member or element or the closing bracket. */
    static int next(String s, int i) {
        i = skip(s, i);
        return s.charAt(i) == ',' ? skip(s, i + 1) : i;
    }
}
