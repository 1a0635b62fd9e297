/*
 * Stand-in for the live platforms' servers (Twitch's API, YouTube's Data API, Facebook's Graph
 * API and their RTMP ingest), which cannot be reached here: one small HTTP server with in-memory
 * accounts, broadcasts, streams and chats, and a TCP ingest that marks a stream active when an
 * encoder connects with its key. Any bearer token is an account of its own. Run it with
 * "java -cp target/classes:<android-all jar> stubs.platform.PlatformServer [PORT]" and point the
 * app at it with -Dscreencast.twitch.api, -Dscreencast.google.api and -Dscreencast.facebook.graph.
 */
package stubs.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformServer {
    private final HttpServer http;
    private final ServerSocket ingest;
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, JSONObject> broadcasts = new LinkedHashMap<>();
    private final Map<String, JSONObject> streams = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> chats = new HashMap<>();
    /** Who owns each broadcast (an account id), and which broadcasts are persistent rather than events. */
    private final Map<String, String> broadcastOwners = new HashMap<>();
    private final java.util.Set<String> persistentBroadcasts = new java.util.HashSet<>();
    /** A page access token's page and the user token it was given to, and each Facebook target's live videos. */
    private final Map<String, String> pageTokens = new HashMap<>();
    private final Map<String, String> pageTokenOwners = new HashMap<>();
    private final Map<String, List<JSONObject>> liveVideos = new HashMap<>();
    /** The addresses encoders connected to the ingest with, in order. */
    public final List<String> ingested = new ArrayList<>();

    public PlatformServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::handle);
        ingest = new ServerSocket(0, 8, loopback);
    }

    public static void main(String[] args) throws Exception {
        PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("platform server on " + server.url() + ", ingest " + server.ingestUrl());
    }

    public PlatformServer start() {
        http.start();
        Thread acceptor = new Thread(this::acceptIngest, "PlatformIngest");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        try {
            ingest.close();
        } catch (IOException ignored) {
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String ingestUrl() {
        return "rtmp://127.0.0.1:" + ingest.getLocalPort();
    }

    /** An encoder sends "RTMP <address>" first; the stream whose key ends the address becomes active. */
    private void acceptIngest() {
        while (!ingest.isClosed()) {
            try (Socket encoder = ingest.accept()) {
                String line = new BufferedReader(new InputStreamReader(encoder.getInputStream(), StandardCharsets.UTF_8)).readLine();
                if (line != null && line.startsWith("RTMP ")) {
                    String address = line.substring(5);
                    synchronized (this) {
                        ingested.add(address);
                        for (JSONObject stream : streams.values()) {
                            if (address.endsWith("/" + stream.getJSONObject("cdn").getJSONObject("ingestionInfo").getString("streamName"))) {
                                stream.getJSONObject("status").put("streamStatus", "active");
                            }
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                // a closed ingest ends the loop
            }
        }
    }

    /** A chat message from a viewer, as the live chat of that id shows it. */
    public synchronized void addChatMessage(String liveChatId, String author, String text) throws JSONException {
        JSONObject message = new JSONObject()
                .put("id", "m" + ids.incrementAndGet())
                .put("snippet", new JSONObject().put("displayMessage", text).put("publishedAt", "2026-12-17T10:00:00.000Z"))
                .put("authorDetails", new JSONObject().put("displayName", author).put("isChatOwner", false)
                        .put("isChatModerator", false).put("isChatSponsor", false));
        chats.computeIfAbsent(liveChatId, id -> new ArrayList<>()).add(message);
    }

    private synchronized JSONObject account(String token) throws JSONException {
        JSONObject account = accounts.get(token);
        if (account == null) {
            int id = ids.incrementAndGet();
            account = new JSONObject().put("id", String.valueOf(id)).put("login", "tester" + id)
                    .put("display_name", "Tester " + id).put("stream_key", "live_" + id + "_" + UUID.randomUUID().toString().substring(0, 8));
            accounts.put(token, account);
            // every channel has its persistent broadcast, with a live chat of its own
            String broadcast = "b" + id;
            broadcasts.put(broadcast, new JSONObject().put("id", broadcast).put("kind", "youtube#liveBroadcast")
                    .put("snippet", new JSONObject().put("title", "Persistent " + id).put("liveChatId", "chat" + broadcast))
                    .put("status", new JSONObject().put("lifeCycleStatus", "ready")));
            broadcastOwners.put(broadcast, String.valueOf(id));
            persistentBroadcasts.add(broadcast);
        }
        return account;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                java.io.InputStream in = exchange.getRequestBody();
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new java.util.zip.GZIPInputStream(in);
                }
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (body.startsWith("{")) {
                    query.put("body", body);
                } else {
                    query.putAll(parameters(body));
                }
            }
            String token = query.containsKey("access_token") ? query.get("access_token") : bearer(exchange);
            if (token == null) {
                reply(exchange, 401, new JSONObject().put("error", new JSONObject().put("code", 401).put("message", "no token")));
                return;
            }
            reply(exchange, 200, route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, token,
                    account(pageTokenOwners.getOrDefault(token, token))));
        } catch (NotFound e) {
            reply(exchange, 404, error(404, e.getMessage()));
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, error(400, String.valueOf(e.getMessage())));
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class NotFound extends RuntimeException {
        NotFound(String what) {
            super(what);
        }
    }

    /** The live videos made at a Facebook target (a user, page or group id), oldest first. */
    public synchronized List<JSONObject> liveVideos(String target) {
        return new ArrayList<>(liveVideos.getOrDefault(target, new ArrayList<>()));
    }

    private synchronized JSONObject route(String method, String path, Map<String, String> query, String token, JSONObject account) throws JSONException {
        switch (path) {
            // Twitch
            case "/helix/users":
                return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", account.getString("id"))
                        .put("login", account.getString("login")).put("display_name", account.getString("display_name"))));
            case "/helix/streams/key":
                if (!account.getString("id").equals(query.get("broadcaster_id"))) {
                    throw new NotFound("broadcaster " + query.get("broadcaster_id"));
                }
                return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("stream_key", account.getString("stream_key"))));
            // YouTube
            case "/youtube/v3/channels":
                return new JSONObject().put("items", new JSONArray().put(new JSONObject().put("id", "UC" + account.getString("id"))
                        .put("snippet", new JSONObject().put("title", account.getString("display_name"))
                                .put("thumbnails", new JSONObject().put("default", new JSONObject().put("url", url() + "/logo/" + account.getString("id")))))));
            case "/youtube/v3/liveBroadcasts":
                if ("POST".equals(method)) {
                    JSONObject broadcast = new JSONObject(query.get("body"));
                    String id = "b" + ids.incrementAndGet();
                    broadcast.put("id", id);
                    broadcast.getJSONObject("snippet").put("liveChatId", "chat" + id);
                    broadcast.getJSONObject("status").put("lifeCycleStatus", "ready");
                    broadcasts.put(id, broadcast);
                    broadcastOwners.put(id, account.getString("id"));
                    return broadcast;
                }
                // by id, or the account's own (mine), of the type asked for: event unless all or persistent
                JSONArray items = new JSONArray();
                String type = query.getOrDefault("broadcastType", "event");
                for (Map.Entry<String, JSONObject> broadcast : broadcasts.entrySet()) {
                    String id = broadcast.getKey();
                    if (query.containsKey("id") ? java.util.Arrays.asList(query.get("id").split(",")).contains(id)
                            : "true".equals(query.get("mine")) && account.getString("id").equals(broadcastOwners.get(id))
                            && ("all".equals(type) || type.equals(persistentBroadcasts.contains(id) ? "persistent" : "event"))) {
                        items.put(broadcast.getValue());
                    }
                }
                return new JSONObject().put("items", items);
            case "/youtube/v3/liveBroadcasts/bind": {
                JSONObject broadcast = find(broadcasts, query.get("id"));
                broadcast.put("contentDetails", broadcast.optJSONObject("contentDetails") != null
                        ? broadcast.getJSONObject("contentDetails").put("boundStreamId", query.get("streamId"))
                        : new JSONObject().put("boundStreamId", query.get("streamId")));
                return broadcast;
            }
            case "/youtube/v3/liveBroadcasts/transition": {
                JSONObject broadcast = find(broadcasts, query.get("id"));
                String target = query.get("broadcastStatus");
                JSONObject stream = streams.get(broadcast.getJSONObject("contentDetails").optString("boundStreamId"));
                if ("live".equals(target) && (stream == null || !"active".equals(stream.getJSONObject("status").getString("streamStatus")))) {
                    throw new JSONException("the stream is not active");
                }
                broadcast.getJSONObject("status").put("lifeCycleStatus", target);
                return broadcast;
            }
            case "/youtube/v3/liveStreams":
                if ("POST".equals(method)) {
                    JSONObject stream = new JSONObject(query.get("body"));
                    String id = "s" + ids.incrementAndGet();
                    stream.put("id", id);
                    stream.getJSONObject("cdn").put("ingestionInfo", new JSONObject().put("ingestionAddress", ingestUrl() + "/live2")
                            .put("streamName", UUID.randomUUID().toString().substring(0, 12)));
                    stream.put("status", new JSONObject().put("streamStatus", "ready"));
                    streams.put(id, stream);
                    return stream;
                }
                return new JSONObject().put("items", new JSONArray().put(find(streams, query.get("id"))));
            case "/youtube/v3/liveChat/messages": {
                List<JSONObject> chat = chats.getOrDefault(query.get("liveChatId"), new ArrayList<>());
                int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
                JSONArray messages = new JSONArray();
                for (int i = from; i < chat.size(); i++) {
                    messages.put(chat.get(i));
                }
                return new JSONObject().put("items", messages).put("nextPageToken", String.valueOf(chat.size())).put("pollingIntervalMillis", 500);
            }
            // Facebook
            case "/me":
                return new JSONObject().put("id", account.getString("id")).put("name", account.getString("display_name"))
                        .put("picture", new JSONObject().put("data", new JSONObject().put("url", url() + "/logo/" + account.getString("id"))));
            case "/me/accounts":
                return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", "p" + account.getString("id")).put("name", "Page of " + account.getString("login"))));
            case "/me/groups":
                return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", "g" + account.getString("id")).put("name", "Group of " + account.getString("login"))));
            default:
                if (path.endsWith("/live_videos")) {
                    // a user token posts to its user, pages and groups; a page token to its page
                    String target = path.substring(1, path.length() - "/live_videos".length());
                    String id = account.getString("id");
                    if (!"POST".equals(method)) {
                        return new JSONObject().put("data", new JSONArray(liveVideos(target)));
                    }
                    if (pageTokens.containsKey(token) ? !target.equals(pageTokens.get(token)) : !java.util.Arrays.asList(id, "p" + id, "g" + id).contains(target)) {
                        throw new JSONException("(#200) no permission to post live videos to " + target);
                    }
                    String key = "FB-" + UUID.randomUUID().toString().substring(0, 12);
                    JSONObject video = new JSONObject().put("id", "v" + ids.incrementAndGet()).put("stream_url", ingestUrl() + "/rtmp/" + key)
                            .put("title", query.get("title")).put("description", query.get("description"));
                    liveVideos.computeIfAbsent(target, t -> new ArrayList<>()).add(video);
                    return video;
                }
                if (path.equals("/p" + account.getString("id")) && "access_token".equals(query.get("fields"))) {
                    String pageToken = "page-" + UUID.randomUUID();
                    pageTokens.put(pageToken, path.substring(1));
                    pageTokenOwners.put(pageToken, token);
                    return new JSONObject().put("id", path.substring(1)).put("access_token", pageToken);
                }
                throw new NotFound(path);
        }
    }

    private static JSONObject find(Map<String, JSONObject> items, String id) {
        JSONObject item = items.get(id);
        if (item == null) {
            throw new NotFound(String.valueOf(id));
        }
        return item;
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                String name = URLDecoder.decode(equals >= 0 ? pair.substring(0, equals) : pair, StandardCharsets.UTF_8);
                parameters.put(name, equals >= 0 ? URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
