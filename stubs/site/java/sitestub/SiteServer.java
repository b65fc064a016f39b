/*
 * Replacement, on this machine, for the server-list site and the IP-lookup service that the app
 * calls; neither can be reached here. A plain HTTP server on the loopback address whose answers are
 * built from its data folder and the request:
 *   GET /ofree            the server table: a row for each servers/<country>/<name>.ovpn, with the
 *                         country's flag, the country, the IP of the file's remote line, the link
 *   GET /servers/...      that config file; for a link it does not hold, the site's error answer
 *   GET /flags/<c>.png    the country's flag image
 *   GET /json             the caller's address, looked up in ranges.tsv
 */
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SiteServer {

    public static final String ERROR_ANSWER = "something went wrong!!!";

    private final Path data;
    private final HttpServer server;

    /** Serves the data folder on the given port, or on a free one for 0. */
    public SiteServer(Path data, int port) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The site root, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/ofree")) {
                send(exchange, 200, page().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/json")) {
                send(exchange, 200, lookup(exchange.getRemoteAddress().getAddress()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/servers/")) {
                Path file = file(path);
                send(exchange, 200, file != null ? Files.readAllBytes(file) : ERROR_ANSWER.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/flags/") && file(path) != null) {
                send(exchange, 200, Files.readAllBytes(file(path)));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The file a request path names inside the data folder, or null. */
    private Path file(String path) {
        Path file = data.resolve(path.substring(1)).normalize();
        return file.startsWith(data) && Files.isRegularFile(file) ? file : null;
    }

    private String page() throws IOException {
        List<Path> configs;
        try (Stream<Path> files = Files.walk(data.resolve("servers"))) {
            configs = files.filter(f -> f.toString().endsWith(".ovpn")).sorted().collect(Collectors.toList());
        } catch (NoSuchFileException e) {
            configs = List.of();
        }
        StringBuilder rows = new StringBuilder();
        for (Path config : configs) {
            String country = config.getParent().getFileName().toString();
            String link = data.relativize(config).toString().replace('\\', '/');
            rows.append("<tr><td><img src=\"./flags/").append(country).append(".png\"></td><td>").append(country)
                    .append("</td><td>").append(remoteHost(config)).append("</td><td><a href=\"").append(link)
                    .append("\">Download</a></td></tr>\n");
        }
        return "<html><body class=\"home\"><div class=\"main tabs\"><table>\n" + rows + "</table></div></body></html>";
    }

    private static String remoteHost(Path config) throws IOException {
        for (String line : Files.readAllLines(config)) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("remote") && words.length > 1) {
                return words[1];
            }
        }
        return "";
    }

    /** ip-api's answer for an address: its range's region, city and country, or a failure. */
    private String lookup(InetAddress address) throws IOException {
        String ip = address.getHostAddress();
        // Real ip-api sees the caller's public address, but here the caller always comes over
        // loopback, so a success needs a ranges.tsv line whose range covers that loopback address.
        for (String line : Files.readAllLines(data.resolve("ranges.tsv"))) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length == 5 && inRange(address, f[0])) {
                // A real ip-api success answer carries more fields than these, such as region,
                // zip, lat, lon, timezone and isp.
                return String.format("{\"status\":\"success\",\"country\":\"%s\",\"countryCode\":\"%s\","
                        + "\"regionName\":\"%s\",\"city\":\"%s\",\"query\":\"%s\"}", f[3], f[4], f[1], f[2], ip);
            }
        }
        return "{\"status\":\"fail\",\"message\":\"reserved range\",\"query\":\"" + ip + "\"}";
    }

    /** Whether an address lies in an IPv4 range written as a.b.c.d/prefix. */
    static boolean inRange(InetAddress address, String range) throws IOException {
        String[] parts = range.split("/");
        byte[] a = address.getAddress(), r = InetAddress.getByName(parts[0]).getAddress();
        if (a.length != r.length) {
            return false;
        }
        int bits = Integer.parseInt(parts[1]);
        for (int i = 0; i < a.length; i++) {
            int mask = bits >= 8 * (i + 1) ? 0xff : bits <= 8 * i ? 0 : (0xff << (8 - bits % 8)) & 0xff;
            if ((a[i] & mask) != (r[i] & mask)) {
                return false;
            }
        }
        return true;
    }
}
