package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the report receiver. POST /report with the form fields app, category and message
 * stores the report as one file in the reports folder (system property stubserver.reports, else
 * stubserver-reports in the temp folder) and answers 201; a missing field answers 400. GET /report
 * lists the stored reports, oldest first, each after a line "== file name".
 */
public final class ReportHandler implements HttpHandler {

    private static int count;

    static File folder() {
        return new File(System.getProperty("stubserver.reports",
                new File(System.getProperty("java.io.tmpdir"), "stubserver-reports").getPath()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File folder = folder();
        folder.mkdirs();
        int status = 200;
        StringBuilder answer = new StringBuilder();
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            if (form.get("app") == null || form.get("category") == null || form.get("message") == null) {
                status = 400;
                answer.append("fields app, category and message are required\n");
            } else {
                File file = store(folder, "app: " + form.get("app") + "\ncategory: " + form.get("category")
                        + "\n\n" + form.get("message") + "\n");
                status = 201;
                answer.append("stored ").append(file.getName()).append('\n');
            }
        } else {
            File[] files = folder.listFiles();
            Arrays.sort(files);
            for (File file : files) {
                answer.append("== ").append(file.getName()).append('\n')
                        .append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized File store(File folder, String text) throws IOException {
        File file = new File(folder, String.format("report-%d-%03d.txt", System.currentTimeMillis(), ++count));
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
