import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's feed API on every feed host: /api/iphone-app/feed/NAME.json serves
 * data/feed/NAME.json; a river feed's ?category= keeps that category's articles (each article is
 * one line of its feed file). config.json's flags can be set per host by a POST of form
 * parameters (renderGUCE=1 ...), which an empty POST clears. /images/NAME serves data/feed/images.
 * Each feed request is logged in feed.log.
 */
class FeedEndpoints {
    static final Map<String, Map<String, String>> configFlags = new ConcurrentHashMap<>();

    static void register(HttpsServer server) {
        server.createContext("/api/iphone-app/feed/", FeedEndpoints::feed);
        server.createContext("/images/", FeedEndpoints::image);
    }

    static void feed(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        StubServer.log("feed.log", ex.getRequestMethod() + " " + host + ex.getRequestURI());
        String name = ex.getRequestURI().getPath().substring("/api/iphone-app/feed/".length());
        Path file = StubServer.data.resolve("feed").resolve(name);
        if (name.contains("/") || !Files.isRegularFile(file)) {
            StubServer.sendJson(ex, 404, "{}");
            return;
        }
        if (name.equals("config.json") && ex.getRequestMethod().equals("POST")) {
            configFlags.put(host, StubServer.params(StubServer.readBody(ex)));
            StubServer.sendJson(ex, 200, "{}");
            return;
        }
        String json = Files.readString(file, StandardCharsets.UTF_8);
        if (name.equals("config.json")) {
            for (Map.Entry<String, String> flag : configFlags.getOrDefault(host, Map.of()).entrySet()) {
                json = json.replaceAll("\"" + Pattern.quote(flag.getKey()) + "\": \"[^\"]*\"",
                        Matcher.quoteReplacement("\"" + flag.getKey() + "\": \"" + flag.getValue() + "\""));
            }
        }
        String category = StubServer.params(ex.getRequestURI().getRawQuery()).get("category");
        if (category != null) {
            List<String> articles = new ArrayList<>();
            for (String line : json.split("\n")) {
                if (line.contains("\"category\": \"" + category + "\"")) {
                    articles.add(line.replaceAll(",$", ""));
                }
            }
            json = "[\n" + String.join(",\n", articles) + "\n]";
        }
        StubServer.sendJson(ex, 200, json);
    }

    static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        Path file = StubServer.data.resolve("feed").resolve("images").resolve(name);
        if (name.contains("/") || !Files.isRegularFile(file)) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.send(ex, 200, "image/png", Files.readAllBytes(file));
    }
}
