// Stand-in for the app store's listing page, for tests and tries on this machine; not the store.
// Answers GET /store/apps/details?id=PACKAGE with a page whose line holds the listed version after
// itemprop="softwareVersion">, and 404 for a package it doesn't list.
// Run: java stubs/StoreStandIn.java PORT PACKAGE=VERSION...
// and start the app with -Dspeedquiz.storeUrl=http://127.0.0.1:PORT/store/apps/details?id=
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StoreStandIn {
    /** Starts on the loopback port (0 for a free one) listing each PACKAGE=VERSION pair. */
    public static HttpServer start(int port, String... listings) throws IOException {
        Map<String, String> versions = new HashMap<>();
        for (String listing : listings) {
            String[] pair = listing.split("=", 2);
            versions.put(pair[0], pair[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/store/apps/details", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String version = query != null && query.startsWith("id=") ? versions.get(query.substring(3)) : null;
            byte[] page = (version == null ? "not listed\n"
                    : "<html><body>\n<div itemprop=\"softwareVersion\"> " + version + " </div>\n</body></html>\n")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(version == null ? 404 : 200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("store stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
