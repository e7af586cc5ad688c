/*
 * Local stand-in for the app's API server and chat socket. The real server can't be had, so this
 * small server runs on this machine: it serves the REST paths that the app's P7*Api interfaces call
 * (as HeaderInterceptor rewrites them, /api/v1.5/<path> and /api/v1.0/<path>) from state it holds
 * (users, sessions, follows, streams, chat rooms, hearts, gifts and coins, notifications), and the
 * chat WebSocket whose URL findChatRoom hands out, the tracking collector's /event and /error (Collector), and the
 * upload store (ObsStore, /r/...) that the "OBS Url" setting points at. Built on okhttp3's MockWebServer with its own
 * Dispatcher.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=localapi.LocalApiServer [-Dlocalapi.port=18080]
 * In-process: new LocalApiServer().start(0); server.url(); server.shutdown().
 * The app is pointed at it by the "DevSetting" preferences: int "Override Api Host" = 1 and string
 * "Api Host" = url() (FeatureFlags.overrideApiHost / apiHost, read by ApiServiceFactory).
 */
package localapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class LocalApiServer {

    /** One REST handler: returns the envelope's result (a JsonElement, or null), or throws ApiError. */
    public interface Handler {
        Object handle(Req req) throws ApiError;
    }

    /** An error answered with its HTTP status and a {code, message} body, as the app's BaseResponse reads it. */
    public static final class ApiError extends Exception {
        final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request as the handlers see it. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String token;
        final String rawBody;
        private JsonObject body;

        Req(String method, String path, Map<String, String> query, String token, String rawBody) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.token = token;
            this.rawBody = rawBody;
        }

        public String q(String name) {
            return query.get(name);
        }

        public JsonObject body() {
            if (body == null) {
                JsonElement e = rawBody == null || rawBody.isEmpty() ? null : JsonParser.parseString(rawBody);
                body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return body;
        }

        public String s(String name) {
            JsonElement e = body().get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** MockWebServer logs each request at INFO; kept here (a strong reference) at WARNING. */
    private static final java.util.logging.Logger MWS_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    static final String REVISION_HEADER = "x-line-live-revision";

    private final Map<String, Handler> routes = new HashMap<>();
    final State state = new State();
    final ChatHub chat = new ChatHub(this);
    final Collector collector = new Collector();
    final ObsStore obs = new ObsStore();
    final ShopHandlers shop;
    final AdminHandlers admins;
    final DmHandlers dm;
    final ChannelHandlers channels;
    final PledgeHandlers pledges;
    final EventHandlers rankingEvents;
    final PkHandlers pk;
    final DebateHandlers debate;
    private MockWebServer server;
    private String baseUrl;
    private Thread drainThread;

    public LocalApiServer() {
        new UserHandlers(this).register();
        new StreamHandlers(this).register();
        new MiscHandlers(this).register();
        dm = new DmHandlers(this);
        dm.register();
        rankingEvents = new EventHandlers(this);
        rankingEvents.register();
        channels = new ChannelHandlers(this);
        channels.register();
        new BoardHandlers(this).register();
        new PollHandlers(this).register();
        pledges = new PledgeHandlers(this);
        pledges.register();
        new DecorationHandlers(this).register();
        pk = new PkHandlers(this);
        pk.register();
        new GuestStreamHandlers(this).register();
        admins = new AdminHandlers(this);
        admins.register(this);
        new ShareHandlers(this).register();
        shop = new ShopHandlers(this);
        shop.register();
        new LevelHandlers(this).register();
        new MultiAudioHandlers(this).register();
        debate = new DebateHandlers(this);
        debate.register();
    }

    void get(String path, Handler h) {
        routes.put("GET " + path, h);
    }

    void post(String path, Handler h) {
        routes.put("POST " + path, h);
    }

    public synchronized LocalApiServer start(int port) throws IOException {
        MWS_LOG.setLevel(java.util.logging.Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Router());
        server.start(InetAddress.getByName("127.0.0.1"), port);
        baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        // MockWebServer keeps every request it served for takeRequest(); nothing here reads them, so
        // they are drained to keep a long-running server's memory flat
        final MockWebServer s = server;
        Thread drain = new Thread(() -> {
            try {
                while (true) s.takeRequest();
            } catch (InterruptedException e) {
                // shutdown
            }
        }, "localapi-drain");
        drain.setDaemon(true);
        drain.start();
        drainThread = drain;
        return this;
    }

    /** The base URL, ending in '/', e.g. http://127.0.0.1:18080/ ; the value for the "Api Host" setting. */
    public String url() {
        return baseUrl;
    }

    /** The base URL of the upload store (ObsStore); the value for the "OBS Url" setting. */
    public String obsUrl() {
        return baseUrl + "obs/";
    }

    /** Where the upload store serves an uploaded object. */
    String obsObjectUrl(String svc, String sid, String oid) {
        return baseUrl + ObsStore.PATH.substring(1) + svc + "/" + sid + "/" + oid;
    }

    /** The events that reached the tracking collector (/event), oldest first: eventName, eventParams, ... */
    public List<JsonObject> trackedEvents() {
        return collector.events();
    }

    public int port() {
        return server.getPort();
    }

    public synchronized void shutdown() throws IOException {
        chat.closeAll();
        if (server != null) {
            server.shutdown();
            drainThread.interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        // the port: the first argument, else -Dlocalapi.port (with Maven, -Dexec.args would also reach
        // the pom's other exec executions), else 18080
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("localapi.port", "18080"));
        LocalApiServer s = new LocalApiServer().start(port);
        System.out.println("Local API server: " + s.url());
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }

    /** The path the handlers are keyed by: the part after /api/vN.N/ (or the raw path), with board/ dropped. */
    static String routePath(String path) {
        String p = path.replaceFirst("^/api/v[0-9]\\.[0-9]/", "/");
        if (p.startsWith("/board/directMessage/")) {
            p = p.substring("/board".length());
        }
        return p;
    }

    private final class Router extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String target = request.getPath();
            int qm = target.indexOf('?');
            String path = qm < 0 ? target : target.substring(0, qm);
            Map<String, String> query = parseQuery(qm < 0 ? "" : target.substring(qm + 1));

            if (path.startsWith(ChatHub.PATH)) {
                return chat.upgrade(path.substring(ChatHub.PATH.length()),
                        request.getHeader("X-CastService-Client-AccessToken"));
            }

            if (request.getMethod().equals("POST") && (path.equals("/event") || path.equals("/error"))) {
                return collector.receive(path, request);
            }

            if (path.startsWith(ObsStore.PATH)) {
                return obs.receive(path, request);
            }

            if (path.startsWith("/pages/")) {
                return page(path.substring("/pages/".length()));
            }

            String key = request.getMethod() + " " + routePath(path);
            Handler h = routes.get(key);
            if (h == null) {
                return error(404, "no such path: " + key);
            }
            Req req = new Req(request.getMethod(), routePath(path), query,
                    request.getHeader("X-Line-Live-AccessToken"), request.getBody().readUtf8());
            try {
                Object result;
                synchronized (state) {
                    result = h.handle(req);
                }
                JsonObject env = new JsonObject();
                env.addProperty("code", 200);
                env.addProperty("message", "OK");
                env.add("result", result == null ? JsonNull.INSTANCE
                        : result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
                return json(200, env);
            } catch (ApiError e) {
                return error(e.status, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                return error(400, "bad request: " + e);
            }
        }
    }

    /** The terms, privacy, support and legal notice pages that TermsInfo points at. */
    private MockResponse page(String name) {
        String title = name.equals("terms") ? "Terms of use" : name.equals("privacy") ? "Privacy policy"
                : name.equals("cs") ? "Support" : name.equals("legal") ? "Legal notices" : null;
        if (title == null) {
            return error(404, "no such page");
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><title>" + title + "</title></head><body><h1>" + title
                        + "</h1><p>Local server: no content.</p></body></html>");
    }

    private MockResponse error(int status, String message) {
        JsonObject env = new JsonObject();
        env.addProperty("code", status);
        env.addProperty("message", message);
        env.add("result", JsonNull.INSTANCE);
        return json(status, env);
    }

    private MockResponse json(int status, JsonObject body) {
        String revision;
        synchronized (state) {
            revision = state.revision();
        }
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader(REVISION_HEADER, revision)
                .setBody(GSON.toJson(body));
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                // repeated keys (itemIds=a&itemIds=b) are joined with commas
                m.merge(k, v, (a, b) -> a + "," + b);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    /** The ws:// base of the chat socket on this server. */
    String wsBase() {
        return "ws://127.0.0.1:" + server.getPort() + ChatHub.PATH;
    }
}
