// Stand-in for the shop's servers, for the tests and the start runner only: a loopback HTTP server
// with the two API calls the app makes (register-device and notifications/poll, Bearer token and
// JSON body as AppPrefs.postJson sends them) and the files it fetches (notification images, update
// APKs). start() also points https://portal.shop.example and https://app.storefront.example at it,
// through a URL handler installed once per JVM; the app's URLs stay as they are.
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShopServer {
    private static final String PORT_PROPERTY = "shop.stub.port";
    private static final Set<String> HOSTS = Set.of("portal.shop.example", "app.storefront.example");

    /** One request the app made: its path, bearer token and body (none for a file). */
    public static final class Call {
        public final String path;
        public final String token;
        public final String body;

        Call(String path, String token, String body) {
            this.path = path;
            this.token = token;
            this.body = body;
        }
    }

    public final List<Call> calls = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, JSONArray> queues = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;
    private int lastId;

    public ShopServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public ShopServer start() {
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        installHandler();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** A token the API accepts. */
    public synchronized void allow(String token) {
        tokens.add(token);
    }

    /** Queues a notification item for the token and returns its id. */
    public synchronized int queue(String token, JSONObject item) throws JSONException {
        lastId++;
        queues.computeIfAbsent(token, t -> new JSONArray()).put(new JSONObject(item.toString()).put("id", lastId));
        return lastId;
    }

    public synchronized void file(String path, byte[] data) {
        files.put(path, data);
    }

    public synchronized List<Call> calls(String path) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.path.equals(path)) {
                found.add(call);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        int status = 200;
        synchronized (this) {
            if (exchange.getRequestMethod().equals("GET")) {
                calls.add(new Call(path, null, ""));
                answer = files.get(path);
                status = answer == null ? 404 : 200;
            } else {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                calls.add(new Call(path, token, body));
                try {
                    JSONObject reply = api(path, token, new JSONObject(body));
                    status = reply == null ? (tokens.contains(token) ? 404 : 401) : 200;
                    answer = (reply == null ? new JSONObject().put("error", status) : reply).toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        }
        exchange.sendResponseHeaders(status, answer == null ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null) {
                out.write(answer);
            }
        }
    }

    private JSONObject api(String path, String token, JSONObject body) throws JSONException {
        if (!tokens.contains(token)) {
            return null;
        }
        if (path.equals("/wp-json/storefront/v1/register-device")) {
            return new JSONObject().put("ok", true);
        }
        if (!path.equals("/wp-json/storefront/v1/notifications/poll")) {
            return null;
        }
        int afterId = body.optInt("after_id");
        JSONArray queued = queues.getOrDefault(token, new JSONArray());
        JSONArray items = new JSONArray();
        int maxId = afterId;
        for (int i = queued.length() - 1; i >= 0; i--) {
            JSONObject item = queued.getJSONObject(i);
            if (item.getInt("id") > afterId) {
                items.put(item);
                maxId = Math.max(maxId, item.getInt("id"));
            }
        }
        return new JSONObject().put("items", items).put("max_id", maxId).put("channels", new JSONObject().put("push", true));
    }

    private static synchronized void installHandler() {
        // once per JVM: the factory can be set only once, and each Robolectric sandbox loads this class anew
        if (System.getProperty(PORT_PROPERTY + ".handler") != null) {
            return;
        }
        System.setProperty(PORT_PROPERTY + ".handler", "installed");
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOSTS.contains(url.getHost())) {
                    throw new IOException("no network here: " + url.getHost());
                }
                return new URL("http", "127.0.0.1", Integer.getInteger(PORT_PROPERTY), url.getFile()).openConnection();
            }
        });
    }
}
