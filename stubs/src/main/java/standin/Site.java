// The stand-in for the plug-in's web site: GET /version answers the newest version, POST /upload keeps a log and answers its URL, GET /logs/N gives it back.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Site {
    private final int port;
    private final String newestVersion;
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private HttpServer http;

    public Site(int port, String newestVersion) {
        this.port = port;
        this.newestVersion = newestVersion;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/version", x -> answer(x, 200, newestVersion));
        http.createContext("/upload", x -> {
            logs.add(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(x, 200, "http://localhost:" + http.getAddress().getPort() + "/logs/" + logs.size());
        });
        http.createContext("/logs/", x -> {
            String n = x.getRequestURI().getPath().substring(6);
            if (n.matches("[1-9][0-9]{0,8}") && Integer.parseInt(n) <= logs.size()) answer(x, 200, logs.get(Integer.parseInt(n) - 1));
            else answer(x, 404, "Not found");
        });
        http.start();
    }

    public void stop() { http.stop(0); }

    private static void answer(HttpExchange x, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
