// Stand-in for the Google Elevation API (not reachable here): answers
// GET /maps/api/elevation/json?locations=lat,lng|lat,lng...&key=... with one result per location,
// in request order, its elevation taken from a terrain function of latitude and longitude.
// It reads the request line itself, as the API takes the raw "|" that URI parsers refuse.
// Run: java servers.ElevationServer <port>
package servers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ElevationServer {
    private final ServerSocket server;

    public ElevationServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int start() {
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    answer(client);
                } catch (IOException e) {
                    // closed, or the client went away
                }
            }
        }, "elevation-server");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** Rolling hills between 100 m and 900 m, about 13 km from crest to crest. */
    public static double terrain(double latitude, double longitude) {
        return 500 + 400 * Math.sin(Math.toRadians(latitude * 3000)) * Math.cos(Math.toRadians(longitude * 3000));
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String[] request = in.readLine().split(" ");
        while (!in.readLine().isEmpty()) {
            // headers are not needed
        }
        String target = request[1];
        // The key is never checked in this stub; the real API answers REQUEST_DENIED when it is
        // missing or invalid.
        String locations = target.startsWith("/maps/api/elevation/json?") ? WeatherServer.query(target.substring(target.indexOf('?') + 1), "locations") : "";
        int status = 400;
        String body = "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
        if (!locations.isEmpty()) {
            StringBuilder results = new StringBuilder();
            for (String location : locations.split("\\|")) {
                String[] latLng = location.split(",");
                double lat = Double.parseDouble(latLng[0]);
                double lng = Double.parseDouble(latLng[1]);
                // The resolution is always 9.5 here, where the real API reports it per point.
                results.append(results.length() == 0 ? "" : ",").append(String.format(Locale.ENGLISH,
                        "{\"elevation\":%.3f,\"location\":{\"lat\":%.7f,\"lng\":%.7f},\"resolution\":9.5}",
                        terrain(lat, lng), lat, lng));
            }
            status = 200;
            body = "{\"results\":[" + results + "],\"status\":\"OK\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Bad Request") + "\r\nContent-Type: application/json\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        new ElevationServer(Integer.parseInt(args[0])).start();
        Thread.currentThread().join();
    }
}
