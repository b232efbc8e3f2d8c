// Plain stand-in for the game's own server: answers GET /Google/seachUser.php?uuid=U on
// 127.0.0.1 with "1" for a uuid it has seen before and "0" for a new one, which it then keeps.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    private final Set<String> users = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    /**
     * Listens on 127.0.0.1 at port (0 picks a free one) and returns the base URL.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Google/seachUser.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String uuid = query == null ? "" : query.replaceFirst("^uuid=", "");
            byte[] body = (users.add(uuid) ? "0" : "1").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
