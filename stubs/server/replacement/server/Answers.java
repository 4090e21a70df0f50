// Prayer times (computed with Adhan), weather of the nearest known city, the more-apps list and the generated PNG icons.
package replacement.server;

import static replacement.server.ReplacementServer.obj;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.SunnahTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import replacement.server.ReplacementServer.Bad;
import replacement.server.ReplacementServer.Reply;

final class Answers {
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    private static final Map<String, Integer> WEATHER_COLOURS = Map.of(
            "01", 0xFFD21F, "02", 0xD8D8D8, "03", 0xC8C8C8, "04", 0xB8B8B8, "09", 0x3C78D8,
            "10", 0x2F6FE0, "11", 0x4A1A6E, "13", 0xE4F1FF, "50", 0x9A9A9A);

    private final String base;
    private final JsonArray cities = JsonParser.parseString(ReplacementServer.read("cities.json")).getAsJsonArray();
    private final String appsJson;
    private final Set<String> packages = new HashSet<>();

    Answers(String base) {
        this.base = base;
        appsJson = ReplacementServer.read("apps.json").replace("{base}", base);
        for (JsonElement app : JsonParser.parseString(appsJson).getAsJsonObject().getAsJsonArray("entries")) {
            packages.add(app.getAsJsonObject().get("packageName").getAsString());
        }
    }

    Reply prayerTimes(Params p) {
        String city = p.text("city");
        String method = p.text("method");
        int day = p.whole("day", 1, 31);
        int month = p.whole("month", 1, 12);
        int year = p.whole("year", 1, 9999);
        double zone = p.number("zone", -14, 14);
        double lat = p.number("lat", -90, 90);
        double lng = p.number("lng", -180, 180);
        try {
            LocalDate.of(year, month, day);
        } catch (DateTimeException e) {
            throw new Bad("no such date: " + year + "-" + month + "-" + day);
        }
        CalculationMethod calc;
        try {
            calc = CalculationMethod.valueOf(method);
        } catch (IllegalArgumentException e) {
            String known = Arrays.stream(CalculationMethod.values()).map(Enum::name).collect(Collectors.joining(", "));
            return failure("Unknown calculation method: " + method + ". Known methods: " + known);
        }
        PrayerTimes t = new PrayerTimes(new Coordinates(lat, lng), new DateComponents(year, month, day), calc.getParameters());
        if (t.fajr == null || t.sunrise == null || t.dhuhr == null || t.asr == null || t.maghrib == null || t.isha == null) {
            return failure("Prayer times cannot be computed for this place and date");
        }
        ZoneOffset offset = ZoneOffset.ofTotalSeconds((int) Math.round(zone * 3600));
        Map<String, Object> timings = obj("fajr", hhmm(t.fajr, offset), "shurooq", hhmm(t.sunrise, offset),
                "zuhr", hhmm(t.dhuhr, offset), "asr", hhmm(t.asr, offset), "maghrib", hhmm(t.maghrib, offset),
                "isha", hhmm(t.isha, offset), "midnight", hhmm(new SunnahTimes(t).middleOfTheNight, offset));
        return Reply.json(obj("success", true, "cities", List.of(obj("name", city, "timings", timings))));
    }

    private static Reply failure(String message) {
        return Reply.json(obj("success", false, "errorMessage", message));
    }

    /** The time in the given offset, rounded to the nearest minute. */
    private static String hhmm(Date date, ZoneOffset offset) {
        return date.toInstant().plusSeconds(30).atOffset(offset).format(HH_MM);
    }

    Reply weather(Params p) {
        double lat = p.number("lat", -90, 90);
        double lon = p.number("lon", -180, 180);
        JsonObject city = Places.nearest(cities, lat, lon);
        double temp = city.get("tempC").getAsDouble();
        if ("imperial".equalsIgnoreCase(p.optional("units"))) {
            temp = temp * 9 / 5 + 32;
        }
        String icon = base + "/img/w/" + city.get("icon").getAsString() + ".png";
        return Reply.json(obj("name", city.get("name").getAsString(),
                "main", obj("temp", Math.round(temp * 10) / 10.0), "icon", obj("url", icon)));
    }

    Reply weatherIcon(String code) {
        Integer colour = code.matches("\\d\\d[dn]") ? WEATHER_COLOURS.get(code.substring(0, 2)) : null;
        return colour == null ? ReplacementServer.notFound("weather icon " + code) : Reply.png(png(50, colour));
    }

    Reply apps() {
        return new Reply(200, ReplacementServer.JSON, appsJson.getBytes(StandardCharsets.UTF_8));
    }

    Reply appIcon(String name) {
        if (!packages.contains(name)) {
            return ReplacementServer.notFound("app icon " + name);
        }
        float hue = (name.hashCode() & 0xFFFF) / 65536f;
        return Reply.png(png(48, Color.HSBtoRGB(hue, 0.75f, 0.85f) & 0xFFFFFF));
    }

    private static byte[] png(int size, int rgb) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
