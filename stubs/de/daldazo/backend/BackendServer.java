/*
 * Stands in for the service backend that the update services and the breakdown
 * assistance talk to. It serves the JSON files under data/ beside this file
 * (GET /tags/PKW -> data/tags/PKW.json), the other files there as they are
 * (GET /symbols/oil.png -> data/symbols/oil.png) and takes breakdown requests
 * (POST /breakdown), keeping each one and answering {"id": <new case id>}.
 *
 * java -cp target/classes de.daldazo.backend.BackendServer [port] [data dir]
 */
package de.daldazo.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BackendServer implements HttpHandler {

    public static final int DEFAULT_PORT = 28417;
    public static final String DEFAULT_DATA_DIR = "stubs/de/daldazo/backend/data";

    private final HttpServer mServer;
    private final File mDataDir;
    private final List<String> mBreakdownRequests = new ArrayList<String>();

    public BackendServer(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The bodies of the breakdown requests taken so far, the case id is the index + 1 */
    public synchronized List<String> getBreakdownRequests() {
        return new ArrayList<String>(mBreakdownRequests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/breakdown")) {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int id;
            synchronized (this) {
                mBreakdownRequests.add(request);
                id = mBreakdownRequests.size();
            }
            System.out.println("breakdown request " + id + ": " + request);
            body = ("{\"id\":" + id + "}").getBytes(StandardCharsets.UTF_8);
        } else if ("GET".equals(exchange.getRequestMethod()) && !path.contains("..")) {
            File file = new File(mDataDir, path + ".json");
            if (!file.isFile()) {
                file = new File(mDataDir, path);
                type = URLConnection.guessContentTypeFromName(file.getName());
            }
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        new BackendServer(port, dataDir);
        System.out.println("Backend on port " + port + ", data from " + dataDir.getAbsolutePath());
    }
}
