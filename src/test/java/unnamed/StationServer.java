/*
 * Serves an in-process HTTP station on a free localhost port. Requests for /tone count a hit and
 * get icy headers plus the tone.mp3 resource with its length; every other path gets a 404 without
 * a body. url gives the scheme-less address that the tests store as station URLs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * A station for the tests: /tone answers with icy headers and a short MP3 tone, anything else 404.
 */
final class StationServer {

    final HttpServer server;
    /**
     * Written on the server's handler thread and read by polling test threads, hence volatile.
     */
    volatile int hits = 0;

    StationServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/tone")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            hits++;
            byte[] mp3;
            try (InputStream in = StationServer.class.getResourceAsStream("/tone.mp3")) {
                mp3 = in.readAllBytes();
            }
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.getResponseHeaders().add("icy-name", "Test Tone FM");
            exchange.getResponseHeaders().add("icy-genre", "Test");
            exchange.getResponseHeaders().add("icy-br", "32");
            exchange.sendResponseHeaders(200, mp3.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mp3);
            }
        });
        server.start();
    }

    /**
     * The address without a scheme, as the stations are stored.
     */
    String url(String path) {
        return "localhost:" + server.getAddress().getPort() + path;
    }
}
