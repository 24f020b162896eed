/*
 * Runs a local HTTP server for tests. Each request path is looked up under stubs/opds, relative to
 * the working directory, and returned with status 200; /bad.xml returns the BAD feed, and any
 * other path gets a 404 with no body. The constructor binds and starts the server and sets base,
 * the URL to build requests from, and stop shuts it down.
 */
package com.FenveRen.ShareReader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves the stand-in catalogue stubs/opds on 127.0.0.1 and a free port, plus /bad.xml, a feed
 * with a malformed entry.
 */
public class OpdsServer {
    /**
     * Three entries, of which only the middle one carries a link.
     */
    public static final String BAD = "<feed><entry><title>First</title></entry>"
            + "<entry><title>Broken</title><link href=\"x.epub\"/></entry><entry><title>Last</title></entry></feed>";
    private final HttpServer server;
    public final String base;

    public OpdsServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Path file = Paths.get("stubs/opds", path);
                // /bad.xml is answered from BAD even if a file of that name exists.
                byte[] body = path.equals("/bad.xml") ? BAD.getBytes("UTF-8")
                        : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                // A length of -1 tells HttpServer that no body follows.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }
}
