/* Stand-in for the Google Maps web services (Places autocomplete, details and nearby search, Distance Matrix;
 * not reachable here): an HTTP server on 127.0.0.1 that computes Google-style JSON answers from the request and
 * the places of places.json (class path, next to this class). The key parameter is not checked. Reviewers' photos
 * are named on this server and not served (404), so a client's image load stays on this machine. */
package placesserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers Places and Distance Matrix requests from the place list read at construction. start
 * binds the loopback address, builds the handler and registers it under /maps/api/ before
 * starting, and handle picks a computation from the path, answering 404 for any other path. Each
 * computation returns an object whose status field gives INVALID_REQUEST when a needed parameter
 * is missing. point turns both place_id and lat,lng texts into coordinates, and distances are
 * straight-line haversine values, not road routes as Google computes.
 */
public class PlacesServer implements HttpHandler {
    private static final ObjectMapper JSON = new ObjectMapper();
    /** Assumed travel speed of the distance matrix: 30 km/h in metres per second. */
    private static final double SPEED = 30000 / 3600.0;

    private final HttpServer server;
    private final List<JsonNode> places = new ArrayList<>();

    private PlacesServer(HttpServer server) throws IOException {
        this.server = server;
        InputStream in = PlacesServer.class.getResourceAsStream("places.json");
        for (JsonNode place : JSON.readTree(in)) {
            places.add(place);
        }
        in.close();
    }

    /** Starts a server on 127.0.0.1 at the port, or at a free one for 0. */
    public static PlacesServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PlacesServer placesServer = new PlacesServer(httpServer);
        httpServer.createContext("/maps/api/", placesServer);
        httpServer.start();
        return placesServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath().substring("/maps/api/".length());
        ObjectNode answer;
        if (path.equals("place/autocomplete/json")) {
            answer = autocomplete(query.get("input"));
        } else if (path.equals("place/details/json")) {
            answer = details(query.get("placeid"));
        } else if (path.equals("place/nearbysearch/json")) {
            answer = nearby(query.get("location"), query.get("radius"), query.get("type"));
        } else if (path.equals("distancematrix/json")) {
            answer = matrix(query.get("origins"), query.get("destinations"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The query's parameters, decoded; empty values are left out (they count as missing). */
    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && eq < pair.length() - 1) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private ObjectNode autocomplete(String input) {
        if (input == null) {
            return status("INVALID_REQUEST");
        }
        String wanted = input.toLowerCase(Locale.ROOT);
        ArrayNode predictions = JSON.createArrayNode();
        for (JsonNode place : places) {
            String name = place.get("name").asText();
            String address = place.get("address").asText();
            if (name.toLowerCase(Locale.ROOT).contains(wanted) || address.toLowerCase(Locale.ROOT).contains(wanted)) {
                // Every place whose name or address contains the input, ignoring case, is listed
                // with no cap, whereas Google returns at most five predictions.
                predictions.addObject().put("description", name + ", " + address)
                        .put("place_id", place.get("place_id").asText());
            }
        }
        ObjectNode answer = status(predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        answer.set("predictions", predictions);
        return answer;
    }

    private ObjectNode details(String placeId) {
        if (placeId == null) {
            return status("INVALID_REQUEST");
        }
        JsonNode place = find(placeId);
        if (place == null) {
            return status("NOT_FOUND");
        }
        ObjectNode result = JSON.createObjectNode();
        result.put("place_id", placeId).put("name", place.get("name").asText())
                .put("formatted_address", place.get("address").asText());
        copy(place, "phone", result, "international_phone_number");
        copy(place, "website", result, "website");
        copy(place, "url", result, "url");
        copy(place, "rating", result, "rating");
        if (place.has("open_now") || place.has("weekday_text")) {
            ObjectNode hours = result.putObject("opening_hours");
            copy(place, "open_now", hours, "open_now");
            copy(place, "weekday_text", hours, "weekday_text");
        }
        if (place.has("reviews")) {
            ArrayNode reviews = result.putArray("reviews");
            for (JsonNode review : place.get("reviews")) {
                ObjectNode copy = review.deepCopy();
                copy.put("profile_photo_url", baseUrl() + copy.remove("profile_photo").asText());
                reviews.add(copy.put("relative_time_description", ago(review.get("time").asLong())));
            }
        }
        ObjectNode answer = status("OK");
        answer.set("result", result);
        return answer;
    }

    private ObjectNode nearby(String location, String radius, String type) {
        final double[] origin = point(location);
        if (origin == null || radius == null) {
            return status("INVALID_REQUEST");
        }
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode place : places) {
            boolean typeMatches = type == null;
            for (JsonNode placeType : place.get("types")) {
                typeMatches |= placeType.asText().equals(type);
            }
            if (typeMatches && distance(origin, at(place)) <= Double.parseDouble(radius)) {
                found.add(place);
            }
        }
        // Sorts by distance from the origin, unlike Google's nearby search, which ranks by
        // prominence unless rankby=distance is asked; all matches also come back in one page with
        // no next_page_token.
        Collections.sort(found, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return Double.compare(distance(origin, at(a)), distance(origin, at(b)));
            }
        });
        ArrayNode results = JSON.createArrayNode();
        for (JsonNode place : found) {
            ObjectNode result = results.addObject().put("name", place.get("name").asText())
                    .put("vicinity", place.get("address").asText()).put("place_id", place.get("place_id").asText());
            copy(place, "types", result, "types");
            result.putObject("geometry").putObject("location")
                    .put("lat", place.get("lat").asDouble()).put("lng", place.get("lng").asDouble());
        }
        ObjectNode answer = status(found.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.set("results", results);
        return answer;
    }

    private ObjectNode matrix(String origins, String destinations) {
        // Only a single origin is read: a |-separated list, which Google accepts, fails to parse
        // here and gives INVALID_REQUEST, and so does an address text, which Google would geocode.
        double[] origin = point(origins);
        if (origin == null || destinations == null) {
            return status("INVALID_REQUEST");
        }
        ObjectNode answer = status("OK");
        answer.putArray("origin_addresses").add(origins);
        ArrayNode addresses = answer.putArray("destination_addresses");
        ArrayNode elements = answer.putArray("rows").addObject().putArray("elements");
        for (String destination : destinations.split("\\|")) {
            double[] end = point(destination);
            JsonNode place = destination.startsWith("place_id:") ? find(destination.substring(9)) : null;
            addresses.add(place != null ? place.get("address").asText() : end != null ? destination : "");
            if (end == null) {
                elements.addObject().put("status", "NOT_FOUND");
                continue;
            }
            // This is straight-line distance, not a road route as Google gives; for example, 4500
            // m at SPEED gives 540 s, shown as 9 mins.
            long metres = Math.round(distance(origin, end));
            long seconds = Math.round(metres / SPEED);
            long minutes = Math.max(1, Math.round(seconds / 60.0));
            ObjectNode element = elements.addObject().put("status", "OK");
            element.putObject("distance").put("value", metres).put("text", metres < 1000 ? metres + " m"
                    : String.format(Locale.US, "%.1f km", metres / 1000.0));
            element.putObject("duration").put("value", seconds).put("text", minutes < 60 ? count(minutes, "min")
                    : count(minutes / 60, "hour") + (minutes % 60 > 0 ? " " + count(minutes % 60, "min") : ""));
        }
        return answer;
    }

    private static ObjectNode status(String status) {
        return JSON.createObjectNode().put("status", status);
    }

    private JsonNode find(String placeId) {
        for (JsonNode place : places) {
            if (place.get("place_id").asText().equals(placeId)) {
                return place;
            }
        }
        return null;
    }

    /** "lat,lng" or "place_id:ID" as {lat, lng}; null when it is neither or the place is unknown. */
    private double[] point(String text) {
        if (text == null) {
            return null;
        }
        if (text.startsWith("place_id:")) {
            JsonNode place = find(text.substring(9));
            return place == null ? null : at(place);
        }
        String[] parts = text.split(",");
        try {
            return parts.length != 2 ? null
                    : new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double[] at(JsonNode place) {
        return new double[]{place.get("lat").asDouble(), place.get("lng").asDouble()};
    }

    /** Great-circle distance in metres (haversine, mean earth radius). */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static void copy(JsonNode from, String field, ObjectNode to, String name) {
        if (from.has(field)) {
            to.set(name, from.get(field));
        }
    }

    /** How long ago an epoch time in seconds was, as review texts say it ("3 months ago"). */
    private static String ago(long seconds) {
        long days = (System.currentTimeMillis() / 1000 - seconds) / 86400;
        return days < 7 ? "in the last week" : days < 30 ? count(days / 7, "week") + " ago"
                : days < 365 ? count(days / 30, "month") + " ago" : count(days / 365, "year") + " ago";
    }

    private static String count(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s");
    }
}
