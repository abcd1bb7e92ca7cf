/*
 * Stand-in for the proximity API server that com.solsabex.sdk.ApiClient talks to
 * (api.proximity-api.example and test.proximity-api.example): HTTPS on 127.0.0.1:443, the hosts
 * file and trust store of the test JVM sending both names here. Test scope only.
 */
package com.solsabex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProximityApiServer {
    private final HttpsServer server;
    private final JSONObject beacons;
    private final Set<String> tokens = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private final JSONArray activity = new JSONArray();

    private ProximityApiServer() throws Exception {
        beacons = new JSONObject(read(ProximityApiServer.class.getResourceAsStream("beacons.json")));
        char[] password = System.getProperty("proximity.password").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("proximity.keystore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/", this::handle);
    }

    /** Starts a server on 127.0.0.1:443; stop() frees the port. */
    public static ProximityApiServer start() throws Exception {
        ProximityApiServer stub = new ProximityApiServer();
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests received, each as "METHOD host path", in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Activity entries uploaded with a valid token, in order. */
    public synchronized JSONArray activity() throws Exception {
        return new JSONArray(activity.toString());
    }

    /** Forgets every token issued, as when they expire; later uploads get 403. */
    public synchronized void revokeTokens() {
        tokens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        JSONObject reply = new JSONObject();
        int status;
        try {
            status = answer(exchange, body, reply);
        } catch (Exception e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** Does the request's work, fills in the reply and returns the status. */
    private synchronized int answer(HttpExchange exchange, String body, JSONObject reply) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + exchange.getRequestHeaders().getFirst("Host") + " " + path);
        if (method.equals("POST") && path.equals("/api/profile")) {
            new JSONObject(body); // the device's profile: app_id, uuid, os_name, os_version, device
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            reply.put("status", "ok").put("data", new JSONObject().put("token", token));
            return 200;
        }
        if (method.equals("GET") && path.startsWith("/api/beacons/")) {
            JSONArray known = beacons.optJSONArray(path.substring("/api/beacons/".length()));
            if (known == null) {
                reply.put("status", "error").put("message", "unknown client key");
                return 404;
            }
            reply.put("data", known);
            return 200;
        }
        if (method.equals("POST") && path.equals("/api/activity")) {
            if (!tokens.contains(exchange.getRequestHeaders().getFirst("X-Api-Token"))) {
                reply.put("status", "error").put("message", "invalid token");
                return 403;
            }
            JSONArray data = new JSONObject(body).getJSONArray("data");
            for (int n = 0; n < data.length(); n++) {
                activity.put(data.get(n));
            }
            reply.put("status", "ok");
            return 200;
        }
        return 404;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
