// Stand-in for the event server: a small in-process HTTP server for tests and local runs,
// written from the app's protocol description; not the real server. Attendees, password rules and
// My Documents come from a seed file; sessions, likes and events start empty and come from the app's
// calls; images are served from a folder given to it.
package com.dralatix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventServer {
    private static final String ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private final HttpServer server;
    private final File imageDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> attendees = new LinkedHashMap<>();
    private final Map<String, String> idByEmail = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tempPasswords = new HashMap<>();
    private final Map<String, String> lastTemp = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Map<String, long[]>> myDocs = new HashMap<>();
    private final Map<String, Set<String>> likes = new LinkedHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private JSONObject passwordRules = new JSONObject();
    private long clock;

    private static class RpcError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final JSONArray params;

        RpcError(int code, String message, JSONArray params) {
            super(message);
            this.code = code;
            this.params = params;
        }

        RpcError(int code, String message) {
            this(code, message, new JSONArray());
        }
    }

    public EventServer(int port, File seedFile, File imageDir) throws IOException {
        this.imageDir = imageDir;
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
            JSONArray list = seed.optJSONArray("attendees");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject a = list.getJSONObject(i);
                String id = a.optString("attendeeId");
                attendees.put(id, a);
                idByEmail.put(a.optString("email").toLowerCase(Locale.ROOT), id);
                passwords.put(id, a.optString("password"));
            }
            if (seed.optJSONObject("passwordRules") != null) passwordRules = seed.optJSONObject("passwordRules");
            JSONObject docs = seed.optJSONObject("myDocuments");
            for (Iterator<String> it = docs == null ? Collections.<String>emptyIterator() : docs.keys(); it.hasNext(); ) {
                String id = it.next();
                JSONArray ids = docs.optJSONArray(id);
                for (int i = 0; ids != null && i < ids.length(); i++) setDoc(id, ids.optString(i), true);
            }
        } catch (JSONException e) {
            throw new IOException("Bad seed file " + seedFile + ": " + e.getMessage(), e);
        }
        server = bind(new InetSocketAddress("127.0.0.1", port));
        server.createContext("/", this::handle);
    }

    /** Binds the port, waiting up to five seconds for a server that has just stopped to free it. */
    private static HttpServer bind(InetSocketAddress address) throws IOException {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                return HttpServer.create(address, 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                LockSupport.parkNanos(20_000_000L);
            }
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String tempPasswordFor(String email) {
        String id = email == null ? null : idByEmail.get(email.toLowerCase(Locale.ROOT));
        return id == null ? null : lastTemp.get(id);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("POST") && (path.startsWith("/rpc/") || path.equals("/analytics/") || path.equals("/analytics"))) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                sendJson(ex, 200, rpc(body));
            } else if (method.equals("GET") && path.matches("/rest/[^/]+/[^/]+/photo/likes/?")) {
                String token = ex.getRequestHeaders().getFirst("X-QM-Session");
                JSONObject reply = photoLikes(token, ex.getRequestURI().getRawQuery());
                if (reply != null) sendJson(ex, 200, reply);
                else sendJson(ex, 401, new JSONObject().put("error",
                        new JSONObject().put("code", 401).put("message", "Session is no longer valid")));
            } else if (method.equals("GET") && path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // response already started
            }
        } finally {
            ex.close();
        }
    }

    private void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void image(HttpExchange ex, String name) throws IOException {
        boolean bad = imageDir == null || name.isEmpty() || name.startsWith(".") || name.contains("/") || name.contains("\\");
        File f = bad ? null : new File(imageDir, name);
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = name.toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private synchronized JSONObject rpc(String body) throws JSONException {
        JSONObject reply = new JSONObject();
        JSONObject req;
        try {
            req = new JSONObject(body);
        } catch (JSONException e) {
            return reply.put("id", JSONObject.NULL).put("error", error(new RpcError(-32700, "Parse error")));
        }
        reply.put("id", req.has("id") ? req.get("id") : JSONObject.NULL);
        JSONArray p = req.optJSONArray("params") != null ? req.optJSONArray("params") : new JSONArray();
        try {
            reply.put("result", call(req.optString("method"), p));
        } catch (RpcError e) {
            reply.put("error", error(e));
        } catch (Exception e) {
            reply.put("error", error(new RpcError(-32603, "Internal error: " + e)));
        }
        return reply;
    }

    private static JSONObject error(RpcError e) throws JSONException {
        return new JSONObject().put("code", e.code).put("message", e.getMessage()).put("params", e.params);
    }

    private Object call(String method, JSONArray p) throws Exception {
        switch (method) {
            case "login": return login(p);
            case "logout":
                auth(p);
                sessions.remove(p.optString(0));
                return success();
            case "getPasswordRules":
                auth(p);
                return new JSONObject(passwordRules.toString());
            case "updatePassword": return updatePassword(p);
            case "generateTempPassword": return generateTempPassword(p);
            case "addMyDocument":
                setDoc(auth(p), p.optString(1), true);
                return success();
            case "deleteMyDocument": {
                String id = auth(p);
                long[] entry = docs(id).get(p.optString(1));
                if (entry == null || entry[0] == 0) throw new RpcError(404, "Not in My Documents");
                setDoc(id, p.optString(1), false);
                return success();
            }
            case "getMyDocuments": return getMyDocuments(p);
            case "submitEvent": return submitEvent(p);
            default: throw new RpcError(-32601, "Method not found: " + method);
        }
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private String auth(JSONArray p) throws RpcError {
        String id = sessions.get(p.optString(0));
        if (id == null) throw new RpcError(401, "Session is no longer valid");
        return id;
    }

    private String newToken(String attendeeId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, attendeeId);
        return token;
    }

    private JSONObject login(JSONArray p) throws Exception {
        String id = idByEmail.get(p.optString(0).toLowerCase(Locale.ROOT));
        String pw = p.optString(1);
        boolean temp = false;
        if (id == null || pw.isEmpty() || !(pw.equals(passwords.get(id)) || (temp = pw.equals(tempPasswords.get(id))))) {
            throw new RpcError(403, "Invalid e-mail or password");
        }
        JSONObject result = new JSONObject().put("token", newToken(id));
        if (p.optBoolean(2)) {
            JSONObject seed = attendees.get(id), info = new JSONObject();
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!k.equals("password")) info.put(k, seed.get(k));
            }
            result.put("attendee", info);
        }
        if (temp) result.put("needChangePassword", "1");
        return result;
    }

    private JSONObject updatePassword(JSONArray p) throws Exception {
        String id = auth(p);
        String pw = p.optString(1);
        JSONArray violated = new JSONArray();
        for (Iterator<String> it = passwordRules.keys(); it.hasNext(); ) {
            String rule = it.next();
            if (!satisfies(rule, passwordRules.optInt(rule), pw)) violated.put(rule);
        }
        if (violated.length() > 0) throw new RpcError(400, "Password violates rules", new JSONArray().put(violated));
        passwords.put(id, pw);
        tempPasswords.remove(id);
        sessions.remove(p.optString(0));
        return new JSONObject().put("token", newToken(id));
    }

    private static boolean satisfies(String rule, int min, String pw) {
        if (rule.equals("minLength")) return pw.length() >= min;
        if (!rule.equals("minDigits") && !rule.equals("minUppercase") && !rule.equals("minLowercase")
                && !rule.equals("minSpecial")) return true;
        int n = 0;
        for (char c : pw.toCharArray()) {
            boolean hit = rule.equals("minDigits") ? Character.isDigit(c)
                    : rule.equals("minUppercase") ? Character.isUpperCase(c)
                    : rule.equals("minLowercase") ? Character.isLowerCase(c)
                    : !Character.isLetterOrDigit(c);
            if (hit) n++;
        }
        return n >= min;
    }

    private JSONObject generateTempPassword(JSONArray p) throws Exception {
        String id = idByEmail.get(p.optString(0).toLowerCase(Locale.ROOT));
        if (id == null) throw new RpcError(404, "Unknown e-mail");
        StringBuilder sb = new StringBuilder("Tmp");
        for (int i = 0; i < 8; i++) sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        String pw = sb.toString();
        tempPasswords.put(id, pw);
        lastTemp.put(id, pw);
        System.out.println("temporary password for " + attendees.get(id).optString("email") + ": " + pw);
        return success();
    }

    private Map<String, long[]> docs(String attendeeId) {
        Map<String, long[]> m = myDocs.get(attendeeId);
        if (m == null) myDocs.put(attendeeId, m = new LinkedHashMap<>());
        return m;
    }

    private void setDoc(String attendeeId, String documentId, boolean active) {
        docs(attendeeId).put(documentId, new long[] {active ? 1 : 0, ++clock});
    }

    private JSONObject getMyDocuments(JSONArray p) throws Exception {
        String id = auth(p);
        Object s = p.opt(1);
        long since = 0;
        if (s instanceof Number) since = ((Number) s).longValue();
        else if (s instanceof String && !((String) s).trim().isEmpty()) since = (long) Double.parseDouble(((String) s).trim());
        JSONArray list = new JSONArray();
        for (Map.Entry<String, long[]> e : docs(id).entrySet()) {
            if (e.getValue()[1] > since) list.put(new JSONObject().put("documentId", e.getKey()).put("active", (int) e.getValue()[0]));
        }
        return new JSONObject().put("timestamp", clock).put("documents", list);
    }

    private JSONObject submitEvent(JSONArray p) throws Exception {
        Object o = p.opt(1);
        JSONArray list = o instanceof JSONArray ? (JSONArray) o : o instanceof String ? new JSONArray((String) o) : new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (!(list.get(i) instanceof JSONObject)) continue;
            JSONObject e = (JSONObject) list.get(i);
            events.add(e);
            JSONObject ext = e.optJSONObject("ExtendedData"), src = e.optJSONObject("EventSource"), base = e.optJSONObject("BaseEvent");
            if (ext == null || src == null || base == null) continue;
            String value = ext.optString("Value");
            if (!ext.optString("Name").equals("Flag") || !src.optString("ComponentType").equals("Photo")
                    || !(value.equals("Like") || value.equals("UnLike"))) continue;
            String photo = src.optString("ComponentID");
            if (!likes.containsKey(photo)) likes.put(photo, new LinkedHashSet<String>());
            if (value.equals("Like")) likes.get(photo).add(base.optString("UserID"));
            else likes.get(photo).remove(base.optString("UserID"));
        }
        return new JSONObject().put("received", list.length());
    }

    private synchronized JSONObject photoLikes(String token, String rawQuery) throws Exception {
        String id = token == null ? null : sessions.get(token);
        if (id == null) return null;
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        List<String> photos = new ArrayList<>();
        String ids = query.get("ids");
        if (ids == null || ids.trim().isEmpty()) photos.addAll(likes.keySet());
        else for (String s : ids.split(",")) if (!s.trim().isEmpty()) photos.add(s.trim());
        JSONArray data = new JSONArray();
        for (String photo : photos) {
            Set<String> who = likes.containsKey(photo) ? likes.get(photo) : Collections.<String>emptySet();
            data.put(new JSONObject().put("id", photo).put("likes", String.valueOf(who.size()))
                    .put("status", who.contains(id) ? "1" : "0"));
        }
        return new JSONObject().put("data", data);
    }
}
