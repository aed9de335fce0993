package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the icon config server: GET /iconconfig/{app}-iconconfig.xml answers the file of that name in
 * data/ (the icons per country and name that the app draws), 404 for an app without one.
 */
public final class IconConfigHandler implements HttpHandler {

    static final String DATA = "stubs/stubserver/data";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/iconconfig/".length());
        Path file = Paths.get(DATA, name);
        byte[] body;
        int status;
        if (name.matches("[A-Za-z0-9_]+-iconconfig\\.xml") && Files.isRegularFile(file)) {
            status = 200;
            body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
        } else {
            status = 404;
            body = ("no icon config " + name).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
