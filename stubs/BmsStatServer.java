// Stand-in for the maker's stat server, which cannot be had here: listens on loopback at the
// port of the manifest's BMS_STAT_URL (18181), prints each body it receives on /stat and
// answers 200. Run as: java stubs/BmsStatServer.java
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BmsStatServer {
    public static void main(String[] args) throws Exception {
        int port = 18181;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/stat", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            System.out.println(new String(body.toByteArray(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("BmsStatServer on http://127.0.0.1:" + port + "/stat");
    }
}
