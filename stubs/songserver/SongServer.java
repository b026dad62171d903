// Stand-in for the app's song server (not served): a small HTTP server on this machine that
// answers GET /<Name>.mp3 with that file from its songs folder, and 404 for names it lacks.
// Settings (system property or environment variable): SONG_SERVER_PORT (default 8089, the port
// in R.string.songurl) and SONG_SERVER_DIR (default stubs/songserver/songs).
package songserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SongServer {
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(setting("SONG_SERVER_PORT", "8089"));
        File dir = new File(setting("SONG_SERVER_DIR", "stubs/songserver/songs"));
        start(port, dir);
        System.out.println("Song server listening on http://localhost:" + port + "/ serving " + dir.getAbsolutePath());
    }

    private static String setting(String name, String def) {
        String value = System.getProperty(name, System.getenv(name));
        return value != null ? value : def;
    }

    public static synchronized void start(int port, final File dir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File song = new File(dir, new File(exchange.getRequestURI().getPath()).getName());
                if (song.getName().endsWith(".mp3") && song.isFile()) {
                    byte[] data = Files.readAllBytes(song.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    exchange.sendResponseHeaders(200, data.length);
                    OutputStream body = exchange.getResponseBody();
                    body.write(data);
                    body.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
