// Stand-in for the report collection server, which cannot be had here: it listens on a local
// port (8787, or the first argument), takes the reporting package's multipart POSTs, prints each
// part's name and JSON, and answers 200. Run with: java stubs/Collector.java [port]
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Collector {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(type == null ? "" : type);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " from app " + exchange.getRequestHeaders().getFirst("App-Id"));
            if (boundary.find()) {
                for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
                    Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                    int start = part.indexOf("\r\n\r\n");
                    if (name.find() && start >= 0) {
                        System.out.println("  " + name.group(1) + ": " + part.substring(start + 4).trim());
                    }
                }
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Collecting reports on http://localhost:" + port + "/");
    }
}
