// Stand-in for the servers the app talks to (not to be had here): one HTTP server on
// 127.0.0.1 that the JVM's proxy settings point at, so that every request the code sends to
// the addresses it names arrives here and is dispatched by its path.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StandInServer {

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once, and points http(s).proxyHost / proxyPort at it. */
    public static synchronized HttpServer start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext(FaceidService.PATH, new FaceidService());
            server.createContext(TencentOcrService.PATH, new TencentOcrService());
            server.start();
        }
        String port = String.valueOf(server.getAddress().getPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        return server;
    }
}
