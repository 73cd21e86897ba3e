// Stand-in for the app's servers (route table, version check, bundles, H5 pages, APK, font and the
// liveness detection service): one HTTP server on 127.0.0.1 serving the folder stubs/server/www.
// "${host}" in a served text file becomes this server's host:port. Also answers requests sent to
// it as a proxy (absolute URLs), so the fixed http://update.example/... host reaches it too.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    private static StubServer sInstance;

    private final HttpServer server;
    private final File root = new File(System.getProperty("stub.root", "stubs/server/www"));
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /** Paths of the requests received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/detect", new DetectHandler());
        server.start();
    }

    /** Starts the server once per process and returns it. */
    public static synchronized StubServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new StubServer();
        }
        return sInstance;
    }

    public String url(String path) {
        return "http://" + host() + path;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Answers path with body instead of the file of that path; a null body restores the file. */
    public void put(String path, String body) {
        if (body == null) {
            answers.remove(path);
        } else {
            answers.put(path, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String host() {
        return "127.0.0.1:" + port();
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body = answers.get(path);
        File file = new File(root, path);
        if (body == null && file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            body = Files.readAllBytes(file.toPath());
            if (!path.matches(".*\\.(ttf|apk|bundle)$")) {
                body = new String(body, StandardCharsets.UTF_8).replace("${host}", host()).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8"
                    : path.endsWith(".js") || path.endsWith(".bundle") ? "application/javascript" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        }
        exchange.close();
    }
}
