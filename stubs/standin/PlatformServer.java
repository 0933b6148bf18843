package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game platform's server (a game's server): a small HTTP server on 127.0.0.1
 * that answers the SDK's calls from what it holds and what it is sent, and keeps what it
 * received. It serves the game page too. The app finds it through its string resource
 * xinyd_platform_url.
 */
public class PlatformServer {

    private final HttpServer server;
    private final String baseUrl;

    /** The game's package info; microend_url points at the page this server serves. */
    public final JSONObject packageInfo = new JSONObject();
    public int fanCount = 0;
    public final List<Map<String, String>> pingReports = new ArrayList<>();
    public final List<JSONObject> feedbacks = new ArrayList<>();
    public final List<Map<String, String>> uploads = new ArrayList<>();

    public PlatformServer(int port) throws Exception {
        baseUrl = "http://127.0.0.1:" + port + "/";
        packageInfo.put("microend_url", baseUrl + "game/index.html");
        packageInfo.put("fb_app_id", "");
        packageInfo.put("google_public_key", "");
        packageInfo.put("channel", "standin");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = readParams(exchange);
            JSONObject reply = new JSONObject().put("errorCode", 0).put("errorMsg", "");
            synchronized (this) {
                switch (path) {
                    case "/game/index.html":
                        send(exchange, 200, "text/html", "<html><body><h1>Vice Blocks</h1></body></html>");
                        return;
                    case "/game_package_info":
                        reply.put("data", new JSONObject(packageInfo.toString()));
                        break;
                    case "/facebook_fan_count":
                        reply.put("fanCount", fanCount);
                        break;
                    case "/translate":
                        // No translator here: the text comes back unchanged, with what was asked.
                        for (String key : new String[]{"msgID", "sid", "time", "source", "target", "text"}) {
                            reply.put(key, params.get(key));
                        }
                        reply.put("translation", params.get("text"));
                        break;
                    case "/ping_report":
                        pingReports.add(params);
                        break;
                    case "/notification_feedback":
                        JSONArray received = new JSONArray(params.get("feedbacks"));
                        JSONArray accepted = new JSONArray();
                        for (int i = 0; i < received.length(); i++) {
                            feedbacks.add(received.getJSONObject(i));
                            accepted.put(received.getJSONObject(i).get("id"));
                        }
                        reply.put("accepted", accepted);
                        break;
                    case "/upload_log":
                        if (params.get("content") == null || params.get("content").isEmpty()) {
                            reply.put("errorCode", 1).put("errorMsg", "empty log file");
                        } else {
                            uploads.add(params);
                        }
                        break;
                    default:
                        send(exchange, 404, "text/plain", "not found");
                        return;
                }
            }
            send(exchange, 200, "application/json", reply.toString());
        } catch (Exception e) {
            try {
                send(exchange, 500, "text/plain", e.toString());
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    private static Map<String, String> readParams(HttpExchange exchange) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + (query == null ? "" : "&" + query);
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws Exception {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
