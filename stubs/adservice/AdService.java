/*
 * Stand-in for the ad service behind HOST_URL (http://adservice.example/prank_adservice/): answers
 * the POST to getallads.php with the JSON held in the data file that it is given, read anew for each
 * request, and a GET for any other path under /prank_adservice/ with the file of that name in the
 * data file's folder (such as the app icons in icons/), or 404 when there is none. stubs/hosts,
 * given to the JVM as jdk.net.hosts.file, points adservice.example at 127.0.0.1, where this
 * listens on port 80.
 */
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdService {
    public static HttpServer start(Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/prank_adservice/getallads.php", exchange ->
                send(exchange, 200, "application/json", Files.readAllBytes(data)));
        Path folder = data.toAbsolutePath().getParent();
        server.createContext("/prank_adservice/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/prank_adservice/".length())).normalize();
            if (file.startsWith(folder) && Files.isRegularFile(file))
                send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
            else
                send(exchange, 404, null, new byte[0]);
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
