/*
 * Serves fixed and recorded JSON answers from one loopback HTTP server. Each request goes through
 * handle: it checks the fault counters first, then picks a reply by path, logs the reply's line to
 * requests and stdout, and writes the body as UTF-8 JSON. Sign-in, listing pages and detail are
 * read from the parsed data file, which is never changed, while the sync paths check the posted
 * user and store what was posted in connects, all or individual. The constructor starts the
 * server, so start returns a running instance that serves until stop.
 */
package co.syriren.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in for the servers the app talks to, which can't be had here, on one loopback port: the PG
 * listing portal (sign-in, an agent's listings by page, one listing's detail), the sync server
 * (connect, data/all, data/individual) and the app store that UpdateChecker asks (/store). It works
 * on a JSON data file: {"store": {package: newest version}, "agents": [{"email", "password",
 * "user": {the user fields of sign-in}, "listings": [...]}]}, and keeps what the sync server is sent.
 * Alone: main(port, dataFile); one line to stdout per request.
 */
public class StubServer {

    /** Each request's line, as printed. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** What the sync server was sent, by user id. */
    public final Map<String, JsonObject> connects = new ConcurrentHashMap<>();
    public final Map<String, JsonArray> all = new ConcurrentHashMap<>();
    public final Map<String, List<JsonElement>> individual = new ConcurrentHashMap<>();
    /** Faults that a test asks for: a request whose URI holds a key is answered 503, that many times. */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();

    private final JsonObject data;
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        StubServer stubs = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("stubs server at " + stubs.url());
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        // Replies go out at once, not held back until the client acknowledges their headers.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        String json = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        return new StubServer(port, JsonParser.parseString(json).getAsJsonObject());
    }

    private StubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        if (fails(exchange.getRequestURI().toString())) {
            reply = new Reply(503, "failing on request", "{}");
        } else if (path.equals("/en/user/loginAgent")) {
            reply = login(form(body));
        } else if (path.startsWith("/en/agent/getAgentListing/")) {
            reply = listings(path.substring("/en/agent/getAgentListing/".length()),
                    Integer.parseInt(query.get("smm")), Integer.parseInt(query.get("items_per_page")));
        } else if (path.startsWith("/listing/view/")) {
            reply = detail(path.substring("/listing/view/".length()));
        } else if (path.startsWith("/api/v1/")) {
            reply = sync(path.substring("/api/v1/".length()), JsonParser.parseString(body).getAsJsonObject());
        } else if (path.equals("/store")) {
            JsonElement version = data.getAsJsonObject("store").get(query.get("id"));
            reply = version == null ? new Reply(404, "unknown package", "{}")
                    : new Reply(200, "newest " + version.getAsString(), version.getAsString());
        } else {
            reply = new Reply(404, "no such path", "{}");
        }
        String line = exchange.getRequestMethod() + " " + path + ": " + reply.what;
        requests.add(line);
        System.out.println(line);
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean fails(String uri) {
        for (String part : failing.keySet()) {
            // Each matching request lowers that key's count and fails while the result is still
            // zero or more. A count of 2 gives two 503 replies and then normal ones, and the count
            // keeps falling below zero after that.
            if (uri.contains(part) && failing.computeIfPresent(part, (p, n) -> n - 1) >= 0) {
                return true;
            }
        }
        return false;
    }

    private Reply login(Map<String, String> form) {
        JsonObject agent = agent(a -> a.get("email").getAsString().equals(form.get("email")));
        if (agent == null || !agent.get("password").getAsString().equals(form.get("password"))) {
            JsonObject errors = new JsonObject();
            errors.addProperty("login", "The email or password is incorrect.");
            JsonObject refused = new JsonObject();
            refused.addProperty("stat", "error");
            refused.add("errors", errors);
            return new Reply(200, "refused " + form.get("email"), refused.toString());
        }
        JsonObject user = agent.getAsJsonObject("user").deepCopy();
        user.addProperty("stat", "ok");
        return new Reply(200, "signed in user " + user.get("user_id"), user.toString());
    }

    private Reply listings(String userId, int page, int perPage) {
        JsonObject agent = agent(a -> a.getAsJsonObject("user").get("user_id").getAsString().equals(userId));
        if (agent == null) {
            return new Reply(404, "unknown agent " + userId, "{\"stat\":\"error\"}");
        }
        JsonArray listings = agent.getAsJsonArray("listings");
        JsonArray slice = new JsonArray();
        // Pages start at 1: page 2 with 10 per page takes indexes 10 to 19, or fewer if the agent
        // has under 20 listings.
        for (int i = (page - 1) * perPage; i < Math.min(listings.size(), page * perPage); i++) {
            slice.add(listings.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("stat", "ok");
        result.add("listings", slice);
        result.addProperty("smm", page);
        result.addProperty("limit", Integer.toString(perPage));
        result.addProperty("total", listings.size());
        return new Reply(200, "user " + userId + " page " + page + ": " + slice.size() + " listings", result.toString());
    }

    private Reply detail(String listingId) {
        for (JsonElement agent : data.getAsJsonArray("agents")) {
            for (JsonElement listing : agent.getAsJsonObject().getAsJsonArray("listings")) {
                if (listing.getAsJsonObject().get("listing_id").getAsString().equals(listingId)) {
                    return new Reply(200, "listing " + listingId, listing.toString());
                }
            }
        }
        return new Reply(404, "unknown listing " + listingId, "{}");
    }

    private Reply sync(String what, JsonObject posted) {
        JsonObject user = posted.has("user") && posted.get("user").isJsonObject() ? posted.getAsJsonObject("user") : null;
        if (user == null || !user.has("user_id") || (what.equals("connect/pg") && !posted.has("credentials"))) {
            return new Reply(400, what + " refused", "{\"stat\":\"error\"}");
        }
        String userId = user.get("user_id").getAsString();
        JsonObject ok = new JsonObject();
        ok.addProperty("stat", "ok");
        if (what.equals("connect/pg")) {
            connects.put(userId, posted);
            return new Reply(200, "connect user " + userId, ok.toString());
        } else if (what.equals("data/all")) {
            all.put(userId, posted.getAsJsonArray("listings"));
            ok.addProperty("count", posted.getAsJsonArray("listings").size());
            return new Reply(200, "data/all user " + userId + ": " + ok.get("count") + " listings", ok.toString());
        } else if (what.equals("data/individual")) {
            individual.computeIfAbsent(userId, id -> new ArrayList<>()).add(posted.get("listing"));
            return new Reply(200, "data/individual user " + userId + ": listing "
                    + posted.getAsJsonObject("listing").get("listing_id"), ok.toString());
        }
        return new Reply(404, "no such path", "{}");
    }

    private JsonObject agent(Predicate<JsonObject> test) {
        for (JsonElement agent : data.getAsJsonArray("agents")) {
            if (test.test(agent.getAsJsonObject())) {
                return agent.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static class Reply {
        final int status;
        final String what;
        final String body;

        Reply(int status, String what, String body) {
            this.status = status;
            this.what = what;
            this.body = body;
        }
    }
}
