/*
 * Stand-in for the weather web service the weather widget asks (the real one can't be had here).
 * A small HTTP server bound to loopback: GET /current?lat=<degrees>&lon=<degrees> answers, as JSON
 * {"place": ..., "temperature": <degrees C>, "conditions": ...}, the current conditions of the
 * place nearest to those coordinates, read from a data file of places with one place a line:
 *   name,latitude,longitude,temperature,conditions      (lines starting with # are skipped)
 * Run: java stubs/weather/WeatherServer.java <port> <places file>
 */
package weather;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class WeatherServer {

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
    System.out.println("Weather stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  /** Starts the server on the given port (0: a free one); stop it with {@code stop(0)}. */
  public static HttpServer start(int port, Path placesFile) throws IOException {
    List<String[]> places = new ArrayList<>();
    for (String line : Files.readAllLines(placesFile, StandardCharsets.UTF_8))
      if (!line.trim().isEmpty() && !line.startsWith("#")) places.add(line.split(",", 5));

    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/current", exchange -> {
      double lat = Double.NaN, lon = Double.NaN;
      String query = exchange.getRequestURI().getQuery();
      for (String pair : query == null ? new String[0] : query.split("&")) {
        String[] kv = pair.split("=", 2);
        if (kv.length < 2) continue;
        try {
          if (kv[0].equals("lat")) lat = Double.parseDouble(kv[1]);
          else if (kv[0].equals("lon")) lon = Double.parseDouble(kv[1]);
        } catch (NumberFormatException e) {
          // stays NaN: answered as a bad request below
        }
      }

      String[] nearest = null;
      double best = Double.MAX_VALUE;
      if (!Double.isNaN(lat) && !Double.isNaN(lon))
        for (String[] place : places) {
          double d = distance(lat, lon, Double.parseDouble(place[1].trim()), Double.parseDouble(place[2].trim()));
          if (d < best) {
            best = d;
            nearest = place;
          }
        }

      int status = nearest == null ? 400 : 200;
      String body = nearest == null ? "{\"error\":\"lat and lon needed\"}"
              : "{\"place\":\"" + json(nearest[0].trim()) + "\",\"temperature\":" + nearest[3].trim()
                + ",\"conditions\":\"" + json(nearest[4].trim()) + "\"}";
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      exchange.sendResponseHeaders(status, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    return server;
  }

  /** Great-circle distance in radians between two points given in degrees. */
  private static double distance(double lat1, double lon1, double lat2, double lon2) {
    double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
    double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
            + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
    return 2 * Math.asin(Math.sqrt(a));
  }

  private static String json(String s) {
    return s.replace("\\", "\\\\").replace("\"", "\\\"");
  }
}
