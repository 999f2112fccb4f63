// Stand-in for the app's REST server (the real one can't be had): JDK HttpServer + Gson on loopback,
// state in memory (State, loaded from kukeserver/data.json), serving /kuke/mobile/<name>.do.
package kukeserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrira.kuke.core.utils.DateTypeAdapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KukeServer {
    public static final String CONTEXT = "/kuke";
    private static final String MOBILE = CONTEXT + "/mobile/";
    public static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
    /** Each public static method "Object name(Request)" of these classes serves /kuke/mobile/name.do. */
    private static final Class<?>[] ENDPOINTS = {Endpoints.class, AccountEndpoints.class, MapEndpoints.class,
            ExpertEndpoints.class, DemandEndpoints.class, OrderEndpoints.class, ServiceEndpoints.class,
            WalletEndpoints.class, MessageEndpoints.class};
    /** Uploaded files by server-relative path ("upload/3/a.jpg"), served at /kuke/<path>; reset leaves the data file's. */
    final Map<String, byte[]> storedFiles = new HashMap<String, byte[]>();

    private final Map<String, Method> handlers = new HashMap<String, Method>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private State state;
    private HttpServer server;
    private ExecutorService pool;

    public static KukeServer start(int port) throws IOException {
        final KukeServer s = new KukeServer();
        for (Class<?> c : ENDPOINTS)
            for (Method m : c.getDeclaredMethods())
                if (Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())
                        && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == Request.class)
                    s.handlers.put(m.getName(), m);
        s.reset();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext(MOBILE, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.dispatch(ex);
            }
        });
        // The card-lookup replacement (AppContext.CARD_QUERY_URL): /kuke/cardQuery/query.do, served by WalletEndpoints.queryCard.
        s.server.createContext(CONTEXT + "/cardQuery/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.dispatch(ex);
            }
        });
        s.server.createContext(CONTEXT + "/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] file;
                synchronized (s) {
                    file = s.storedFiles.get(ex.getRequestURI().getPath().substring(CONTEXT.length() + 1));
                }
                ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) ex.getResponseBody().write(file);
                ex.close();
            }
        });
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + CONTEXT;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Reloads the state from the data file and ends all sessions. */
    public synchronized void reset() {
        state = State.load();
        sessions.clear();
        storedFiles.clear();
        storedFiles.putAll(AccountEndpoints.releaseFiles(state));
        storedFiles.putAll(state.namedFiles());
    }

    synchronized State state() {
        return state;
    }

    /** The last SMS code sent to the mobile (this server stands in for the SMS gateway), or null. */
    public synchronized String smsCode(String mobile) {
        return state.smsCodes.get(mobile);
    }

    synchronized Integer sessionCustomer(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    synchronized String newSession(int customerId) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(id, customerId);
        return id;
    }

    synchronized void endSession(String sessionId) {
        if (sessionId != null) sessions.remove(sessionId);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith(MOBILE) ? path.substring(MOBILE.length()).replaceAll("\\.do$", "") : "queryCard";
        Method m = handlers.get(name);
        int status = 200;
        String json = null;
        byte[] raw = null; // a byte[] answer is sent as an image/jpeg
        if (m == null) {
            status = 404;
            json = "\"no endpoint " + name + "\"";
        } else {
            try {
                Request r = new Request(this, ex);
                Object answer;
                synchronized (this) {
                    answer = m.invoke(null, r);
                }
                if (answer instanceof byte[]) raw = (byte[]) answer;
                else json = GSON.toJson(answer);
            } catch (Exception e) {
                Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                t.printStackTrace();
                status = 500;
                json = GSON.toJson(String.valueOf(t));
            }
        }
        byte[] out = raw != null ? raw : json.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", raw != null ? "image/jpeg" : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("kuke.server.port", 8080);
        System.out.println(start(port).getBaseUrl());
    }
}
