/*
 * Stand-in for the music server that the online screen (MyActivity) reads; not part of the app.
 * It serves a folder of song files named Artist-Title.mp3 ('_' for spaces), each album a folder
 * holding its songs and a picture:
 *   GET /newest          {"newest":[{"id","name","artist","album","picture","file"},...]}, newest first
 *   GET /<album>/<file>  the file's bytes
 * Start: java stubs/musicserver/MusicServer.java <folder> <port>
 */
package musicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MusicServer {
    /** MyActivity's arrays hold 20 songs, so the newest list never has more. */
    static final int MAX_SONGS = 20;
    /** Method, URI and body of the last request, so that tests can see what reached the server. */
    public static volatile String lastRequest;

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Music server on port " + args[1] + ": GET /newest");
    }

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(folder.toPath(), exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static void handle(Path folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] body;
        if (path.equals("/newest")) {
            body = newest(folder, exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (Files.isRegularFile(folder.resolve(path.substring(1)))) {
            body = Files.readAllBytes(folder.resolve(path.substring(1)));
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Lists the newest songs found under folder, with URLs on host (the Host header). */
    static String newest(Path folder, String host) throws IOException {
        List<Path> songs;
        try (Stream<Path> files = Files.walk(folder)) {
            songs = files.filter(file -> file.toString().endsWith(".mp3"))
                    .sorted(Comparator.comparing((Path file) -> file.toFile().lastModified()).reversed()
                            .thenComparing(Path::toString))
                    .limit(MAX_SONGS).collect(Collectors.toList());
        }
        StringBuilder json = new StringBuilder("{\"newest\":[");
        for (int i = 0; i < songs.size(); i++) {
            Path song = songs.get(i);
            String name = song.getFileName().toString().replaceAll("\\.mp3$", "").replace('_', ' ');
            File[] pictures = song.getParent().toFile().listFiles((dir, file) -> file.matches(".*\\.(png|jpg)"));
            String picture = pictures.length == 0 ? "" : url(host, folder, pictures[0].toPath());
            json.append(i == 0 ? "{" : ",{")
                    .append("\"id\":").append(quote(String.valueOf(i + 1)))
                    .append(",\"name\":").append(quote(name.substring(name.indexOf('-') + 1)))
                    .append(",\"artist\":").append(quote(name.substring(0, Math.max(name.indexOf('-'), 0))))
                    .append(",\"album\":").append(quote(song.getParent().getFileName().toString().replace('_', ' ')))
                    .append(",\"picture\":").append(quote(picture))
                    .append(",\"file\":").append(quote(url(host, folder, song))).append("}");
        }
        return json.append("]}").toString();
    }

    static String url(String host, Path folder, Path file) {
        try {
            return new URI("http", host, "/" + folder.relativize(file).toString().replace(File.separatorChar, '/'), null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
