// Stand-in for the licensing server, which cannot be had here: it answers every request {"active":false}, so it always refuses.
package standin;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public final class LicenseServer {
    private final HttpServer server;

    private LicenseServer(HttpServer server) {
        this.server = server;
    }

    /** Listens on 127.0.0.1:port (0 = a free port). */
    public static LicenseServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", exchange -> {
                byte[] body = "{\"active\":false}".getBytes(StandardCharsets.UTF_8);
                exchange.getRequestBody().readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            return new LicenseServer(server);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start the licence stand-in on port " + port, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/validate";
    }

    public void stop() {
        server.stop(0);
    }
}
