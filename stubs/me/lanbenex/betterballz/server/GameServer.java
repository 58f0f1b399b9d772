// Stand-in for the game's server, which can't be had here: a small HTTP server on 127.0.0.1 for
// the two endpoints ServerApi posts to. get_current_app_version.php answers the current and
// minimum version codes the stand-in was started with; update_fcm_token.php keeps and prints the
// posted EMAIL and FCM_TOKEN. Point ServerApi at it with the system property
// betterballz.server.root set to rootUrl().
package me.lanbenex.betterballz.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.lanbenex.betterballz.NamedCount;

public class GameServer {
    public static final String PATH = "/BetterBallzProd/app";

    /** The FCM token last posted for each email. */
    public final Map<String, String> fcmTokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public GameServer(int currentVersionCode, int minVersionCode) throws IOException {
        String versions = new Gson().toJson(new NamedCount[] {
                namedCount("APP_VERSION_CODE_CURRENT", currentVersionCode),
                namedCount("APP_VERSION_CODE_MIN", minVersionCode)});
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH + "/get_current_app_version.php", exchange -> answer(exchange, versions));
        server.createContext(PATH + "/update_fcm_token.php", exchange -> {
            Map<String, String> fields = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2) {
                    fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
                }
            }
            String email = fields.getOrDefault("EMAIL", ""), token = fields.getOrDefault("FCM_TOKEN", "");
            fcmTokens.put(email, token);
            System.out.println("update_fcm_token.php EMAIL=" + email + " FCM_TOKEN=" + token);
            answer(exchange, "OK");
        });
        server.start();
    }

    private static NamedCount namedCount(String name, int count) {
        NamedCount namedCount = new NamedCount();
        namedCount.name = name;
        namedCount.count = count;
        return namedCount;
    }

    public static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }
}
