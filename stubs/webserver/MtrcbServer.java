/*Stand-in for the MTRCB web server, which can't be had here: serves just what MTRCB Mobile calls,
  from the files beside it. Start it from the project root: java stubs/webserver/MtrcbServer.java*/
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.StringJoiner;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MtrcbServer {

    static final Path DIR = Paths.get("stubs/webserver");

    public static void main(String[] args) throws IOException {
        /*The Port Of The App's ip_address Setting*/
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/mobileweb/Android/getMovieDetail", MtrcbServer::getMovieDetail);
        server.createContext("/dmis/Android/about", e -> send(e, "text/html", Files.readAllBytes(DIR.resolve("about.html"))));
        server.createContext("/images/", e -> send(e, "image/png", Files.readAllBytes(DIR.resolve(e.getRequestURI().getPath().substring(8)))));
        server.start();
    }

    /*Each Record Of movies.tsv Whose ID Is The Posted movie_id, As A JSON Array*/
    static void getMovieDetail(HttpExchange e) throws IOException {
        String movieId = null;
        for (String pair : new String(e.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            if (pair.startsWith("movie_id=")) {
                movieId = URLDecoder.decode(pair.substring(9), UTF_8);
            }
        }
        List<String> lines = Files.readAllLines(DIR.resolve("movies.tsv"), UTF_8);
        String[] keys = lines.get(0).split("\t");
        String images = "http://" + e.getRequestHeaders().getFirst("Host") + "/images/";
        StringJoiner records = new StringJoiner(",", "[", "]");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t");
            if (values[0].equals(movieId)) {
                StringJoiner record = new StringJoiner(",", "{", "}");
                for (int i = 0; i < keys.length; i++) {
                    record.add(quote(keys[i]) + ":" + quote(keys[i].endsWith("_DIR") ? images + values[i] : values[i]));
                }
                records.add(record.toString());
            }
        }
        send(e, "application/json; charset=utf-8", records.toString().getBytes(UTF_8));
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange e, String type, byte[] body) throws IOException {
        e.getResponseHeaders().set("Content-Type", type);
        e.sendResponseHeaders(200, body.length);
        e.getResponseBody().write(body);
        e.close();
    }
}
