// Stand-in for the OpenWeatherMap current-weather API (not reachable here): answers
// GET /data/2.5/weather?q=<city>&units=metric, with the key in the x-api-key header, in the API's
// JSON shape, computed from a small city table. Run: java servers.WeatherServer <port>
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class WeatherServer {
    // name, country, latitude, longitude, temperature C, humidity %, pressure hPa, condition id, description
    private static final Object[][] CITIES = {
            {"Karachi", "PK", 24.86, 67.01, 31.0, 62, 1006, 800, "clear sky"},
            {"Lahore", "PK", 31.55, 74.34, 27.0, 48, 1009, 802, "scattered clouds"},
            {"London", "GB", 51.51, -0.13, 11.0, 81, 1012, 500, "light rain"},
            {"Oslo", "NO", 59.91, 10.75, -3.0, 86, 1018, 600, "light snow"},
            {"Cairo", "EG", 30.04, 31.24, 29.0, 35, 1011, 800, "clear sky"},
    };

    private final HttpServer server;

    public WeatherServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/weather", this::answer);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static String query(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private void answer(HttpExchange exchange) throws IOException {
        // Only the part of q before the first comma is matched, so a country code is ignored;
        // units is never read and values are always metric, whereas the real API gives Kelvin when
        // units is absent.
        String city = query(exchange.getRequestURI().getRawQuery(), "q").split(",")[0].trim();
        String key = exchange.getRequestHeaders().getFirst("x-api-key");
        int status = 404;
        String body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        // Any non-empty key is accepted and the appid query parameter is not read, unlike the real
        // API, which checks the key and accepts it as appid.
        if (key == null || key.isEmpty()) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key\"}";
        } else {
            for (Object[] row : CITIES) {
                if (((String) row[0]).equalsIgnoreCase(city)) {
                    status = 200;
                    body = weather(row);
                }
            }
        }
        send(exchange, status, body);
    }

    private static String weather(Object[] row) {
        long now = System.currentTimeMillis() / 1000;
        long midnightUtc = now - now % 86400;
        // solar noon moves 4 minutes per degree of longitude; day length is taken as 12 hours
        long noon = midnightUtc + 43200 - Math.round((Double) row[3] * 240);
        return String.format(Locale.ENGLISH,
                "{\"coord\":{\"lon\":%.2f,\"lat\":%.2f},\"weather\":[{\"id\":%d,\"description\":\"%s\"}],"
                        + "\"main\":{\"temp\":%.1f,\"humidity\":%d,\"pressure\":%d},\"dt\":%d,"
                        + "\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},\"name\":\"%s\",\"cod\":200}",
                row[3], row[2], row[7], row[8], row[4], row[5], row[6], now, row[1], noon - 21600, noon + 21600, row[0]);
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new WeatherServer(Integer.parseInt(args[0])).start();
    }
}
