/*
 * Stand-in for the stats server that com.velviro.eval.ActivityTracker reports to, which cannot be
 * had here. It listens on 127.0.0.1, answers each GET on /ws/rest/Stats/cellphone with 200 and
 * prints the stats value it received. Start: java stubs/stats/StatsServer.java [port]
 */
package stats;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StatsServer {

    /** Starts the server on the port (0 takes a free one); each stats value is added to received. */
    public static HttpServer start(int port, List<String> received) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ws/rest/Stats/cellphone", exchange -> {
            if ("GET".equals(exchange.getRequestMethod())) {
                String stats = "";
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("stats=")) {
                        stats = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
                    }
                }
                System.out.println("stats=" + stats);
                received.add(stats);
                byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, new ArrayList<>());
        System.out.println("stats server on http://127.0.0.1:" + port + "/ws/rest/Stats/cellphone");
    }
}
