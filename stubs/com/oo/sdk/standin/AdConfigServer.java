/*
 * STAND-IN: a small working replacement for the game's own ad config server and for the city
 * look-up service that BmobMgr asks, neither of which can be reached here. It is an HTTP server
 * on this machine; a hosts file (-Djdk.net.hosts.file, see README) points the host names that
 * BmobMgr names at it. Its answers are computed from the request and a data file:
 * - GET /ad/heightenConfig/getAdConfig?gameId=N answers the envelope that BaseJsonParse reads,
 *   with the data file's "configs"[N] as data.adConfig, or the envelope's failure form (success
 *   false, code 404, data null) for a gameId the file does not hold.
 * - GET /cityjson?ip=A answers {"data":{"city":...}} from the file's "cities" table for the
 *   address A, or for the caller's own address when ip is empty; 404 for an address not listed.
 */
package com.oo.sdk.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class AdConfigServer {

    private final HttpServer server;
    private final JSONObject configs;
    private final JSONObject cities;

    /**
     * Reads the data file and starts serving at host:port.
     */
    public AdConfigServer(Path dataFile, String host, int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        configs = data.getJSONObject("configs");
        cities = data.getJSONObject("cities");
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/ad/heightenConfig/getAdConfig", this::answerConfig);
        server.createContext("/cityjson", this::answerCity);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answerConfig(HttpExchange exchange) throws IOException {
        String gameId = query(exchange).getOrDefault("gameId", "");
        JSONObject config = configs.optJSONObject(gameId);
        try {
            JSONObject envelope = new JSONObject()
                    .put("success", config != null)
                    .put("code", config != null ? 200 : 404)
                    .put("message", config != null ? "ok" : "no ad config for gameId " + gameId)
                    .put("data", config != null ? new JSONObject().put("adConfig", config) : JSONObject.NULL);
            send(exchange, 200, envelope.toString());
        } catch (JSONException e) {
            send(exchange, 500, e.toString());
        }
    }

    private void answerCity(HttpExchange exchange) throws IOException {
        String ip = query(exchange).getOrDefault("ip", "");
        if (ip.isEmpty()) {
            ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        }
        String city = cities.optString(ip, "");
        if (city.isEmpty()) {
            send(exchange, 404, "");
            return;
        }
        try {
            send(exchange, 200, new JSONObject().put("data", new JSONObject().put("ip", ip).put("city", city)).toString());
        } catch (JSONException e) {
            send(exchange, 500, e.toString());
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
