// Google Places nearby search, place details and Distance Matrix answers computed from mosques.json and cities.json.
package replacement.server;

import static replacement.server.ReplacementServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import replacement.server.ReplacementServer.Bad;
import replacement.server.ReplacementServer.Reply;

final class Places {
    private static final double EARTH_RADIUS_M = 6_371_000;
    private static final Map<String, Double> SPEED_KMH = Map.of(
            "driving", 40.0, "walking", 5.0, "bicycling", 15.0, "transit", 25.0);

    private final JsonArray places = JsonParser.parseString(ReplacementServer.read("mosques.json")).getAsJsonArray();
    private final JsonArray cities = JsonParser.parseString(ReplacementServer.read("cities.json")).getAsJsonArray();

    Reply nearby(Params p) {
        if (p.optional("key") == null) {
            return denied(obj("html_attributions", List.of(), "results", List.of()));
        }
        double[] at = Params.latLng(p.text("location"), "location");
        String type = p.text("type");
        List<Object> results = stream(places)
                .filter(place -> place.getAsJsonArray("types").contains(new JsonPrimitive(type)))
                .filter(place -> distance(place, at) <= 50_000)
                .sorted(Comparator.comparingDouble(place -> distance(place, at)))
                .limit(20)
                .map(place -> obj("place_id", str(place, "place_id"), "name", str(place, "name"),
                        "vicinity", str(place, "vicinity"), "types", place.get("types"), "geometry", geometry(place)))
                .collect(Collectors.toList());
        return Reply.json(obj("status", results.isEmpty() ? "ZERO_RESULTS" : "OK",
                "html_attributions", List.of(), "results", results));
    }

    Reply details(Params p) {
        if (p.optional("key") == null) {
            return denied(obj("html_attributions", List.of()));
        }
        String id = p.text("placeid");
        JsonObject place = stream(places).filter(x -> str(x, "place_id").equals(id)).findFirst().orElse(null);
        if (place == null) {
            return Reply.json(obj("status", "NOT_FOUND", "html_attributions", List.of()));
        }
        String url = "https://www.google.com/maps/search/?api=1&query=" + place.get("lat") + "," + place.get("lng")
                + "&query_place_id=" + id;
        return Reply.json(obj("status", "OK", "html_attributions", place.get("html_attributions"),
                "result", obj("place_id", id, "name", str(place, "name"), "formatted_address", str(place, "formatted_address"),
                        "vicinity", str(place, "vicinity"), "url", url, "geometry", geometry(place))));
    }

    Reply matrix(Params p) {
        if (p.optional("key") == null) {
            return denied(obj("origin_addresses", List.of(), "destination_addresses", List.of(), "rows", List.of()));
        }
        List<String> origins = parts(p.text("origins"), "origins");
        List<String> destinations = parts(p.text("destinations"), "destinations");
        String mode = p.optional("mode") == null ? "driving" : p.optional("mode");
        String units = p.optional("units") == null ? "metric" : p.optional("units");
        if (!SPEED_KMH.containsKey(mode) || !(units.equals("metric") || units.equals("imperial"))) {
            return Reply.json(obj("status", "INVALID_REQUEST", "origin_addresses", List.of(),
                    "destination_addresses", List.of(), "rows", List.of()));
        }
        List<Object> originNames = new ArrayList<>();
        List<Object> rows = new ArrayList<>();
        for (String origin : origins) {
            double[] from = Params.latLng(origin, "origins");
            JsonObject city = nearest(cities, from[0], from[1]);
            originNames.add(str(city, "name") + ", " + str(city, "country"));
            List<Object> elements = new ArrayList<>();
            for (String destination : destinations) {
                double[] to = Params.latLng(destination, "destinations");
                elements.add(element(metres(from[0], from[1], to[0], to[1]), mode, units));
            }
            rows.add(obj("elements", elements));
        }
        List<Object> destinationNames = destinations.stream().map(this::address).collect(Collectors.toList());
        return Reply.json(obj("status", "OK", "origin_addresses", originNames,
                "destination_addresses", destinationNames, "rows", rows));
    }

    private static Map<String, Object> element(double metres, String mode, String units) {
        long seconds = Math.round(metres / (SPEED_KMH.get(mode) / 3.6));
        String distance = units.equals("imperial")
                ? String.format(Locale.US, "%.1f mi", metres / 1609.344)
                : String.format(Locale.US, "%.1f km", metres / 1000);
        return obj("status", "OK", "distance", obj("text", distance, "value", Math.round(metres)),
                "duration", obj("text", duration(seconds), "value", seconds));
    }

    static String duration(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        if (minutes < 60) {
            return plural(minutes, "min");
        }
        return plural(minutes / 60, "hour") + " " + plural(minutes % 60, "min");
    }

    private static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s");
    }

    /** The vicinity of the known place at these exact coordinates, else the coordinates themselves. */
    private String address(String latLng) {
        double[] at = Params.latLng(latLng, "destinations");
        return stream(places)
                .filter(x -> Math.abs(x.get("lat").getAsDouble() - at[0]) <= 1e-4
                        && Math.abs(x.get("lng").getAsDouble() - at[1]) <= 1e-4)
                .map(x -> str(x, "vicinity")).findFirst().orElse(latLng.trim());
    }

    private static List<String> parts(String text, String name) {
        List<String> parts = new ArrayList<>();
        for (String part : text.split("\\|")) {
            if (!part.isBlank()) {
                parts.add(part);
            }
        }
        if (parts.isEmpty()) {
            throw new Bad("parameter " + name + " has no lat,lng");
        }
        return parts;
    }

    private static Reply denied(Map<String, Object> empty) {
        Map<String, Object> answer = obj("status", "REQUEST_DENIED",
                "error_message", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
        answer.putAll(empty);
        return Reply.json(answer);
    }

    static JsonObject nearest(JsonArray items, double lat, double lng) {
        double[] at = {lat, lng};
        return stream(items).min(Comparator.comparingDouble(x -> distance(x, at))).orElseThrow();
    }

    private static double distance(JsonObject item, double[] at) {
        return metres(item.get("lat").getAsDouble(), item.get("lng").getAsDouble(), at[0], at[1]);
    }

    /** Great-circle distance in metres (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static Map<String, Object> geometry(JsonObject place) {
        return obj("location", obj("lat", place.get("lat"), "lng", place.get("lng")));
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    private static Stream<JsonObject> stream(JsonArray array) {
        return StreamSupport.stream(array.spliterator(), false).map(JsonElement::getAsJsonObject);
    }
}
