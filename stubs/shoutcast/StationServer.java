/*
 * Stand-in for the station: a SHOUTcast v1 server cannot be had here. This small HTTP server
 * serves the status line at /7.html from its own state and takes the current title the way a
 * source client sends it, /admin.cgi?mode=updinfo&song=<title>. It plays no stream.
 * Run it with: java stubs/shoutcast/StationServer.java <port>
 */
package shoutcast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class StationServer {
    private volatile String song;

    public static HttpServer start(int port) throws IOException {
        StationServer station = new StationServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/7.html", station::status);
        server.createContext("/admin.cgi", station::admin);
        server.start();
        return server;
    }

    /** listeners, status (1 while a source gave a title), peak, max, unique, bitrate, title */
    private void status(HttpExchange exchange) throws IOException {
        String title = song;
        String line = "0," + (title == null ? 0 : 1) + ",0,100,0,128," + (title == null ? "" : title);
        reply(exchange, 200, "<html><body>" + line + "</body></html>");
    }

    private void admin(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        // This stub takes the title without a password, unlike a SHOUTcast v1 server, whose
        // admin.cgi needs pass= too.
        if (query != null && query.contains("mode=updinfo")) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("song=")) {
                    song = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                    reply(exchange, 200, "<html><body>OK</body></html>");
                    return;
                }
            }
        }
        reply(exchange, 400, "<html><body>mode=updinfo&amp;song= expected</body></html>");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("station on http://127.0.0.1:" + port + "/7.html");
    }
}
