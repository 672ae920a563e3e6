/*
 * Stand-in server: a small local HTTP server on 127.0.0.1 that replaces the remote services the
 * project calls (Firebase database, remote config and storage; Google's map web services; the camera
 * image host). It answers from the data files in stubs/data. The app's settings (string resources)
 * point the clients at it; the start command and the tests start it.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StandInServer {
    public static final int PORT = 8907;

    private static HttpServer _server;

    /**
     * Starts the server once per process; later calls do nothing.
     */
    public static synchronized void start() {
        if (_server != null)
            return;
        try {
            _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            // another process of this project already serves the port
            return;
        }
        FirebaseService.register(_server);
        MapsWebService.register(_server);
        _server.start();
    }
}
