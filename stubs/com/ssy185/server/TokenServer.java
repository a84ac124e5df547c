package com.ssy185.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the helper SDK's token (licence) server. It refuses every licence: POST /token/get
 * {uid, packageName} answers code 603 (no licence for the uid); POST /token/check {token, uid,
 * packageName} answers 602 (expired: fetch a new token) for a token marked expired, else 601
 * (unknown token). It also takes published click scripts: POST /simulate/cover (a picture) answers
 * the cover's address, POST /simulate/publish (JSON with title, cover, actions) keeps the script;
 * an empty cover or a body that isn't JSON answers 400. A plain HTTP server on 127.0.0.1; each
 * request is logged (stdout and log).
 * Start it alone with: java com.ssy185.server.TokenServer [port] (default 18085).
 */
public class TokenServer {
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> expired = Collections.synchronizedSet(new HashSet<String>());
    public final List<byte[]> covers = Collections.synchronizedList(new ArrayList<byte[]>());
    public final List<JsonObject> published = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final HttpServer http;

    public TokenServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/token/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.createContext("/simulate/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                publish(exchange);
            }
        });
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static TokenServer start(int port) throws IOException {
        TokenServer server = new TokenServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        TokenServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18085);
        System.out.println("token server stand-in at " + server.address());
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Marks token as one that has expired; checking it then answers 602. */
    public void expire(String token) {
        expired.add(token);
    }

    private static ByteArrayOutputStream read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body;
    }

    private void publish(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = read(exchange);
        String path = exchange.getRequestURI().getPath();
        String answer = null;
        if (path.equals("/simulate/cover") && body.size() > 0) {
            covers.add(body.toByteArray());
            answer = address() + "/simulate/cover/" + covers.size();
        } else if (path.equals("/simulate/publish")) {
            try {
                published.add(JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject());
                answer = "published " + published.size();
            } catch (RuntimeException notJson) {
                // answered 400 below
            }
        }
        log.add(path + " " + body.size() + " bytes: " + (answer == null ? 400 : 200));
        System.out.println("token server: " + log.get(log.size() - 1));
        byte[] bytes = (answer == null ? "bad request" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = read(exchange);
        String path = exchange.getRequestURI().getPath();
        JsonObject request = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        log.add(path + " " + request);
        System.out.println("token server: " + path + " " + request);
        JsonObject answer = new JsonObject();
        if (path.equals("/token/check")) {
            String token = request.get("token").getAsString();
            boolean old = expired.contains(token);
            answer.addProperty("code", old ? 602 : 601);
            answer.addProperty("msg", (old ? "token expired: " : "unknown token: ") + token);
        } else if (path.equals("/token/get")) {
            answer.addProperty("code", 603);
            answer.addProperty("msg", "no licence for uid " + request.get("uid").getAsString());
        } else {
            answer.addProperty("code", 404);
            answer.addProperty("msg", "no such route: " + path);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
