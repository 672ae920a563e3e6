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
        String[] keys = exchange.getRequestURI().getPath().substring("/db/".length()).replaceAll("\\.json$", "").split("/");
        Path file = DATA.resolve("db").resolve(keys[0] + ".json");
        String node = Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
        for (int i = 1; i < keys.length && node != null; i++) {
            if (!keys[i].isEmpty()) {
                node = child(node, keys[i]);
            }
        }
        send(exchange, 200, JSON, (node == null ? "null" : node).getBytes(StandardCharsets.UTF_8));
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

    /**
     * The text of the member key of the JSON object json; null when json is no object or has no
     * such member.
     */
    static String child(String json, String key) {
        json = json.trim();
        if (!json.startsWith("{")) {
            return null;
        }
        int i = space(json, 1);
        while (json.charAt(i) != '}') {
            int end = skip(json, i);
            String name = json.substring(i + 1, end - 1);
            // past the ':'
            i = space(json, space(json, end) + 1);
            end = skip(json, i);
            if (name.equals(key)) {
                return json.substring(i, end);
            }
            i = space(json, end);
            if (json.charAt(i) == ',') {
                i = space(json, i + 1);
            }
        }
        return null;
    }

    private static int space(String json, int i) {
        while (Character.isWhitespace(json.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * The index just past the JSON value that starts at i.
     */
    private static int skip(String json, int i) {
        int depth = 0;
        boolean string = false;
        for (; i < json.length(); i++) {
            char c = json.charAt(i);
            if (string) {
                if (c == '\\') {
                    i++;
                }
                else if (c == '"') {
                    string = false;
                    if (depth == 0) {
                        return i + 1;
                    }
                }
            }
            else if (c == '"') {
                string = true;
            }
            else if (c == '{' || c == '[') {
                depth++;
            }
            else if (c == '}' || c == ']') {
                if (depth == 0) {
                    return i;
                }
                if (--depth == 0) {
                    return i + 1;
                }
            }
            else if (depth == 0 && (c == ',' || Character.isWhitespace(c))) {
                return i;
            }
        }
        return i;
    }
}
