// Stand-in for the push registration server that WelteniaFCMUtilities.sendRegistrationInfo posts
// to: it prints each registration it receives. Run: java stubs/server/PushRegistrationServer.java
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class PushRegistrationServer {

    public static final int PORT = 8765;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/registration", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                String form = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("registration " + URLDecoder.decode(form, StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("push registration server on http://localhost:" + PORT + "/registration");
    }
}
