/*
 * Plain stand-in for the current-weather web service that the extension asks (the real service is
 * not called from here). An HTTP server on 127.0.0.1 answering GET /data/2.5/weather?lat=..&lon=..
 * &units=metric|imperial with the same JSON shape as the service: the weather of the nearest place
 * in places.csv (beside this file), the temperature in the unit asked; other paths get a 404.
 * Only the JDK is used, so it also runs on its own from the project root:
 *     java stubs/host/java/weatherstub/WeatherStandIn.java [port]
 * which prints the address to put in the extension's pref_weather_url setting.
 */
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class WeatherStandIn {
    /** The data file, relative to the project root. */
    public static final String DATA = "stubs/host/java/weatherstub/places.csv";
    public static final String PATH = "/data/2.5/weather";

    private final List<String[]> places = new ArrayList<String[]>();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    public WeatherStandIn() throws IOException {
        this(Paths.get(DATA));
    }

    public WeatherStandIn(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.trim().length() > 0) {
                places.add(line.split(","));
            }
        }
    }

    /** Starts on 127.0.0.1 (port 0: any free port); returns the address of the weather request. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::answer);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Weather requests answered or refused so far. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String lat = null, lon = null, units = "standard";
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            if (kv[0].equals("lat")) lat = value;
            else if (kv[0].equals("lon")) lon = value;
            else if (kv[0].equals("units")) units = value;
        }
        int status;
        String body;
        if (!exchange.getRequestURI().getPath().equals(PATH)) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
        } else try {
            double la = Double.parseDouble(lat);
            double lo = Double.parseDouble(lon);
            String[] p = nearest(la, lo);
            double celsius = Double.parseDouble(p[6]);
            double temp = units.equals("imperial") ? celsius * 9 / 5 + 32
                    : units.equals("metric") ? celsius : celsius + 273.15;
            status = 200;
            body = String.format(Locale.ROOT,
                    "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},\"weather\":[{\"main\":\"%s\",\"description\":\"%s\","
                    + "\"icon\":\"%s\"}],\"main\":{\"temp\":%.2f},\"name\":\"%s\",\"cod\":200}",
                    lo, la, p[3], p[4], p[5], temp, p[0]);
        } catch (NullPointerException | NumberFormatException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The place with the smallest great-circle distance. */
    private String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestd = Double.MAX_VALUE;
        for (String[] p : places) {
            double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(p[1]));
            double dlo = Math.toRadians(Double.parseDouble(p[2]) - lon);
            double d = Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dlo)));
            if (d < bestd) {
                bestd = d;
                best = p;
            }
        }
        return best;
    }

    public static void main(String[] args) throws IOException {
        WeatherStandIn standIn = new WeatherStandIn();
        System.out.println(standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
