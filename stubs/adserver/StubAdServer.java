/*
 * A stand-in for the SDK's ad server, which is not to be had: it serves stubs/data, prints each
 * report as one line and keeps each player's best score per ranking id.
 * Alone, from the project's folder: java stubs/adserver/StubAdServer.java [port]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubAdServer {
    /** The port the manifest's com.calvolio.ad.SERVER names. */
    public static final int PORT = 18080;
    private static final Path DATA = Paths.get("stubs", "data");
    private static final List<String> REPORTS = Arrays.asList("event", "show", "click", "install", "stats", "rank/post");
    private static final Map<String, Map<String, Double>> ranks = new HashMap<>();
    private static HttpServer running;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in ad server on " + running.getAddress());
    }

    public static synchronized void start(int port) throws IOException {
        if (running == null) {
            running = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            running.createContext("/", StubAdServer::handle);
            running.start();
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.stop(0);
            running = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body;
        int status = 200;
        if (REPORTS.contains(path)) {
            System.out.println("report " + path + " " + params);
            if (path.equals("rank/post")) {
                postRank(params.get("ranking"), params.get("player"), Double.parseDouble(params.get("score")));
            }
            body = "ok".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("rank/get")) {
            body = rankPage(params.get("ranking"), Integer.parseInt(params.get("page")),
                    Integer.parseInt(params.get("size"))).getBytes(StandardCharsets.UTF_8);
        } else if (Files.isRegularFile(DATA.resolve(path))) {
            body = Files.readAllBytes(DATA.resolve(path));
        } else {
            status = 404;
            body = ("no " + path).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static synchronized void postRank(String ranking, String player, double score) {
        ranks.computeIfAbsent(ranking, id -> new HashMap<>()).merge(player, score, Math::max);
    }

    /** Page pageIndex (from 0) of pageSize ranks, best first, as JSON. */
    private static synchronized String rankPage(String ranking, int pageIndex, int pageSize) {
        List<Map.Entry<String, Double>> best = new ArrayList<>(ranks.getOrDefault(ranking, new HashMap<>()).entrySet());
        best.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        StringBuilder json = new StringBuilder("{\"ranking\":\"" + ranking + "\",\"page\":" + pageIndex + ",\"ranks\":[");
        for (int i = pageIndex * pageSize; i < Math.min(best.size(), (pageIndex + 1) * pageSize); i++) {
            json.append(i > pageIndex * pageSize ? "," : "").append("{\"rank\":").append(i + 1)
                    .append(",\"player\":\"").append(best.get(i).getKey())
                    .append("\",\"score\":").append(best.get(i).getValue()).append('}');
        }
        return json.append("]}").toString();
    }
}
