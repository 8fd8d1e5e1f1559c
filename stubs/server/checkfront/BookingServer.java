/*
 * Stand-in for the booking server (Checkfront's booking API) that AccountInfo asks at CFU + code:
 * a small HTTP server on loopback. GET of a code answers the booking JSON that add() gave it, 401
 * without the basic credentials it was made with, 404 for a code it doesn't hold. It holds no
 * booking until its caller adds one.
 */
package checkfront;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BookingServer {

    private static final String PATH = "/api/3.0/booking/";

    private final Map<String, String> bookings = new ConcurrentHashMap<>();
    private final String authorization;
    private final HttpServer server;

    public BookingServer(String key, String secret) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (key + ":" + secret).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    /** The base URL to store as CFU: the booking code goes straight after it. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + PATH;
    }

    public void add(String code, String bookingJson) {
        bookings.put(code, bookingJson);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String booking = bookings.get(exchange.getRequestURI().getPath().substring(PATH.length()));
        int status;
        String body;
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            body = "{\"error\":\"unauthorized\"}";
        } else if (booking == null) {
            status = 404;
            body = "{\"error\":\"booking not found\"}";
        } else {
            status = 200;
            body = booking;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
