/*
 * Firebase side of the stand-in server: the Realtime Database's REST reads (/db/<name>/<path>.json,
 * node <path> of stubs/data/db/<name>.json), Storage's files (/files/<path>, stubs/data/files/<path>)
 * and Remote Config's parameters (/config, stubs/data/remote_config.json).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FirebaseService {
    private static final Path DATA = Paths.get("stubs", "data");
    private static final String JSON = "application/json; charset=utf-8";

    static void register(HttpServer server) {
        server.createContext("/db/", FirebaseService::database);
        server.createContext("/files/", FirebaseService::file);
        server.createContext("/config", FirebaseService::config);
    }

    /**
     * The node's JSON text; JSON null when the file or the node is absent.
     */
    private static void database(HttpExchange exchange) throws IOException {
        // The query string and the HTTP method are never read, so shallow, orderBy or a write are
        // all answered as a plain read, unlike the Realtime Database REST API, which applies them.
        String[] keys = exchange.getRequestURI().getPath().substring("/db/".length()).replaceAll("\\.json$", "").split("/");
        Path file = DATA.resolve("db").resolve(keys[0] + ".json");
        Object node = null;
        try {
            node = Files.exists(file) ? new JSONTokener(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).nextValue() : null;
        } catch (JSONException e) {
        }
        for (int i = 1; i < keys.length && node != null; i++) {
            if (!keys[i].isEmpty()) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(keys[i]) : null;
            }
        }
        String text = node == null ? "null" : node instanceof String ? JSONObject.quote((String) node) : node.toString();
        send(exchange, 200, JSON, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange exchange) throws IOException {
        Path file = DATA.resolve("files").resolve(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.toString());
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }

    private static void config(HttpExchange exchange) throws IOException {
        send(exchange, 200, JSON, Files.readAllBytes(DATA.resolve("remote_config.json")));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
