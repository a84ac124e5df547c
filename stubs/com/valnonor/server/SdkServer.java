package com.valnonor.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the game SDK's server (accounts, sign-in, visitor accounts, SMS codes, real-name,
 * notices, sub-accounts; PayRoutes and CenterRoutes add payment and user center). A plain HTTP
 * server on 127.0.0.1, in memory, seeded from sdk_data.json beside this file. Protocol: POST
 * /{route} with a JSON object (GetDataImpl adds the session keys _user, _trumpet, _appid, _gameid,
 * _agent); the answer is JSON. SMS codes are "sent" to the log (stdout and {@link #log}).
 * Start it alone with: java com.valnonor.server.SdkServer [port] (default 18080).
 */
public class SdkServer {
    /** Answers one request; the result is sent as JSON (a String is sent as it is). */
    public interface Route {
        Object answer(SdkServer server, JsonObject req);
    }

    public static final String DATA_FILE = "stubs/com/valnonor/server/sdk_data.json";

    public final JsonObject data;
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public final Random random = new Random();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer http;
    private int nextId = 5000;

    public SdkServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA_FILE).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        LoginRoutes.register(this);
        CenterRoutes.register(this);
        PayRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static SdkServer start(int port) throws IOException {
        SdkServer server = new SdkServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("SDK server stand-in at " + server.address());
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String name, Route route) {
        routes.put(name, route);
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[sdk-server] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        Route route = routes.get(name);
        int status = 404;
        byte[] out = new byte[0];
        if (route != null) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                body.write(chunk, 0, n);
            }
            String text = body.toString("UTF-8");
            Object answer;
            synchronized (this) {
                answer = route.answer(this, text.isEmpty() ? new JsonObject()
                        : JsonParser.parseString(text).getAsJsonObject());
            }
            String json = answer instanceof String ? (String) answer : gson.toJson(answer);
            log(name + " " + text + " -> " + json);
            status = 200;
            out = json.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    // ---- helpers for routes ----

    /** The text at key, "" when it is missing or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public String setting(String key) {
        return str(data.getAsJsonObject("settings"), key);
    }

    public JsonArray list(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    /** The first element of the list whose field has the value, or null. */
    public JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject account(String username) {
        return username == null || username.isEmpty() ? null : find("accounts", "username", username);
    }

    /** The account the request comes from (its session key _user), or null. */
    public JsonObject user(JsonObject req) {
        return account(str(req, "_user"));
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** Makes and "sends" a six-digit code to the phone: it goes to the log. */
    public String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        log("SMS " + phone + " " + code);
        return code;
    }

    /** True when code is the last one sent to phone; a code is used once. */
    public boolean checkSmsCode(String phone, String code) {
        if (!code.isEmpty() && code.equals(smsCodes.get(phone))) {
            smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    /** The last code sent to the phone, read from the log. */
    public String lastSmsCode(String phone) {
        String code = null;
        synchronized (log) {
            for (String line : log) {
                if (line.startsWith("SMS " + phone + " ")) {
                    code = line.substring(line.lastIndexOf(' ') + 1);
                }
            }
        }
        return code;
    }

    public static Map<String, Object> result(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    public static Map<String, Object> abc(String a, String b, String c) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("a", a);
        r.put("b", b);
        r.put("c", c);
        return r;
    }
}
