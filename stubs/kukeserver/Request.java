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
    /** The body as text; empty for form and multipart posts (their fields are in params and files). */
    public final String body;
    /** Uploaded files of a multipart post, by part name. */
    public final Map<String, Upload> files = new HashMap<String, Upload>();

    /** One uploaded file: its file name and bytes. */
    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    Request(KukeServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.ex = ex;
        parse(ex.getRequestURI().getRawQuery());
        byte[] raw = readBytes(ex.getRequestBody());
        String text = new String(raw, "ISO-8859-1");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(text);
            text = "";
        } else if (type != null && type.startsWith("multipart/")) {
            parseMultipart(text, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            text = "";
        }
        body = new String(text.getBytes("ISO-8859-1"), "UTF-8");
    }

    public State state() {
        return server.state();
    }

    /** Keeps an uploaded file at a server-relative path; it is then served at SERVER_URL + "/" + path. */
    public void store(String path, byte[] bytes) {
        synchronized (server) {
            server.storedFiles.put(path, bytes);
        }
    }

    public byte[] stored(String path) {
        synchronized (server) {
            return server.storedFiles.get(path);
        }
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

    /** Multipart parts (text kept as ISO-8859-1 so bytes survive): files go to files, the rest to params. */
    private void parseMultipart(String text, String boundary) throws IOException {
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (name == null) continue;
            if (fileName != null) {
                files.put(name, new Upload(new String(fileName.getBytes("ISO-8859-1"), "UTF-8"), content.getBytes("ISO-8859-1")));
            } else {
                params.put(name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
