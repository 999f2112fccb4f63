// Part of the stand-in REST server: one request to an endpoint, its parameters (query string and
// urlencoded form merged), its raw body (JSON for @Body calls) and its session (JSESSIONID cookie).
package kukeserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obrira.kuke.entity.Customer;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Request {
    private final KukeServer server;
    private final HttpExchange ex;
    public final Map<String, String> params = new HashMap<String, String>();
    /** The body as text; empty for form posts (their fields are in params). */
    public final String body;

    Request(KukeServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.ex = ex;
        parse(ex.getRequestURI().getRawQuery());
        String text = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(text);
            text = "";
        }
        body = text;
    }

    public State state() {
        return server.state();
    }

    public String param(String name) {
        return params.get(name);
    }

    /** An int parameter, 0 when absent or empty. */
    public int intParam(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    public JsonElement json() {
        return new JsonParser().parse(body);
    }

    public <T> T body(Type type) {
        return KukeServer.GSON.fromJson(body, type);
    }

    /** The customer logged in on this request's session, or null. */
    public Customer me() {
        Integer id = server.sessionCustomer(sessionId());
        return id == null ? null : state().customer(id);
    }

    public void startSession(int customerId) {
        ex.getResponseHeaders().add("Set-Cookie",
                "JSESSIONID=" + server.newSession(customerId) + "; Path=" + KukeServer.CONTEXT);
    }

    public void endSession() {
        server.endSession(sessionId());
    }

    private String sessionId() {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null)
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) return kv[1];
            }
        return null;
    }

    private void parse(String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
