// Stand-in for the Google Elevation API (not reachable here): answers
// GET /maps/api/elevation/json?locations=lat,lng|lat,lng...&key=... with one result per location,
// in request order, its elevation taken from a terrain function of latitude and longitude.
// Run: java servers.ElevationServer <port>
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Locale;

public class ElevationServer {
    private final HttpServer server;

    public ElevationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/api/elevation/json", this::answer);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Rolling hills between 100 m and 900 m, about 3 km from crest to crest. */
    public static double terrain(double latitude, double longitude) {
        return 500 + 400 * Math.sin(Math.toRadians(latitude * 3000)) * Math.cos(Math.toRadians(longitude * 3000));
    }

    private void answer(HttpExchange exchange) throws IOException {
        String locations = WeatherServer.query(exchange.getRequestURI().getRawQuery(), "locations");
        if (locations.isEmpty()) {
            WeatherServer.send(exchange, 400, "{\"results\":[],\"status\":\"INVALID_REQUEST\"}");
            return;
        }
        StringBuilder results = new StringBuilder();
        for (String location : locations.split("\\|")) {
            String[] latLng = location.split(",");
            double lat = Double.parseDouble(latLng[0]);
            double lng = Double.parseDouble(latLng[1]);
            results.append(results.length() == 0 ? "" : ",").append(String.format(Locale.ENGLISH,
                    "{\"elevation\":%.3f,\"location\":{\"lat\":%.7f,\"lng\":%.7f},\"resolution\":9.5}",
                    terrain(lat, lng), lat, lng));
        }
        WeatherServer.send(exchange, 200, "{\"results\":[" + results + "],\"status\":\"OK\"}");
    }

    public static void main(String[] args) throws IOException {
        new ElevationServer(Integer.parseInt(args[0])).start();
    }
}
