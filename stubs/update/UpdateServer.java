/*
 * Stand-in for TEA2M's update server (http://updates.example/updates/<MIDlet-Name>.php), which
 * can't be had here: an HTTP server on this machine that answers a GET with the file of the
 * request's path under a folder it is given, and 404 when there is none. TEA2M reaches it through
 * the JVM's http.proxyHost/http.proxyPort settings.
 * Start: java -cp target/TEA2M-phone.jar update.UpdateServer <port> <folder>
 */
package update;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class UpdateServer implements HttpHandler {
    private final File folder;

    private UpdateServer(File folder) {
        this.folder = folder;
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new UpdateServer(folder));
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        // through a proxy the request names the whole URL; its path names the file
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path);
        boolean found = exchange.getRequestMethod().equals("GET") && file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not Found".getBytes("UTF-8");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: UpdateServer <port> <folder>");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Update server on 127.0.0.1:" + args[0] + ", files from " + args[1]);
    }
}
