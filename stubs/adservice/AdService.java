/*
 * Stand-in for the ad service behind HOST_URL (http://adservice.example/prank_adservice/): answers
 * the POST to getallads.php with the JSON held in the data file that it is given, read anew for each
 * request. stubs/hosts, given to the JVM as jdk.net.hosts.file, points adservice.example at
 * 127.0.0.1, where this listens on port 80.
 */
package adservice;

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
        server.createContext("/prank_adservice/getallads.php", exchange -> {
            byte[] body = Files.readAllBytes(data);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
