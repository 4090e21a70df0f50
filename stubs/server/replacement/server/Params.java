// Query parameters of one request, URL-decoded once (UTF-8), with checked accessors that fail with HTTP 400.
package replacement.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Params {
    private final Map<String, String> values = new HashMap<>();

    Params(String rawQuery) {
        if (rawQuery == null) {
            return;
        }
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty()) {
                String name = decode(eq < 0 ? part : part.substring(0, eq));
                values.putIfAbsent(name, eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ReplacementServer.Bad("malformed URL encoding: " + s);
        }
    }

    /** The value, or null when absent or blank. */
    String optional(String name) {
        String value = values.get(name);
        return value == null || value.isBlank() ? null : value;
    }

    String text(String name) {
        String value = optional(name);
        if (value == null) {
            throw new ReplacementServer.Bad("missing parameter: " + name);
        }
        return value;
    }

    double number(String name, double min, double max) {
        return toNumber(text(name), name, min, max);
    }

    int whole(String name, int min, int max) {
        try {
            int value = Integer.parseInt(text(name).trim());
            if (value >= min && value <= max) {
                return value;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ReplacementServer.Bad("parameter " + name + " must be a whole number from " + min + " to " + max);
    }

    /** Parses "lat,lng" into {lat, lng}. */
    static double[] latLng(String text, String name) {
        String[] parts = text.split(",", -1);
        if (parts.length != 2) {
            throw new ReplacementServer.Bad("parameter " + name + " must be lat,lng: " + text);
        }
        return new double[] {toNumber(parts[0], name, -90, 90), toNumber(parts[1], name, -180, 180)};
    }

    private static double toNumber(String text, String name, double min, double max) {
        try {
            double value = Double.parseDouble(text.trim());
            if (value >= min && value <= max) {
                return value;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ReplacementServer.Bad("parameter " + name + " must be a number from " + min + " to " + max + ": " + text);
    }
}
