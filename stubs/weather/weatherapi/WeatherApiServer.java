package weatherapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands for the weather web API the weather widgets call (search, current, forecast, astronomy
 * under /v1/*.json), which cannot be reached here. It answers on 127.0.0.1 what the callers read:
 * places found in a small place table by name (or nearest to "lat,lon"); sun and moon times
 * computed for the date and place; current values and three-day ranges from the observations file
 * the run gives it (-Dweather.stub.data or WEATHER_STUB_DATA, else stubs/weather/weatherapi/observations.csv), with the derived
 * values (Fahrenheit, dew point, day or night) computed from them. A missing or wrong key is
 * refused with the API's 401 error body, an unknown place with its 400 body.
 * start() also sets the settings that point the app at it (weather.api.base, weather.api.key).
 */
public final class WeatherApiServer {

    /** The key this stand-in accepts; the app reads its key from the weather.api.key setting. */
    public static final String KEY = "stub-weather-key";

    /** name, region, country, lat, lon, time zone */
    static final String[][] PLACES = {
            {"London", "City of London, Greater London", "United Kingdom", "51.52", "-0.11", "Europe/London"},
            {"Paris", "Ile-de-France", "France", "48.87", "2.33", "Europe/Paris"},
            {"New York", "New York", "United States of America", "40.71", "-74.01", "America/New_York"},
            {"Tokyo", "Tokyo", "Japan", "35.69", "139.69", "Asia/Tokyo"},
            {"Sydney", "New South Wales", "Australia", "-33.88", "151.22", "Australia/Sydney"},
            {"Reykjavik", "Capital Region", "Iceland", "64.15", "-21.95", "Atlantic/Reykjavik"},
            {"Cairo", "Al Qahirah", "Egypt", "30.05", "31.25", "Africa/Cairo"},
            {"Mumbai", "Maharashtra", "India", "18.98", "72.83", "Asia/Kolkata"},
    };

    private static WeatherApiServer running;

    private final HttpServer server;
    private final Map<String, String[]> observations = new HashMap<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastActivity = System.currentTimeMillis();
    /** Fixed clock for tests (null: now). */
    public volatile ZonedDateTime clock;

    private WeatherApiServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] cols = line.split(",", -1);
                observations.put(cols[0].toLowerCase(Locale.ROOT), cols);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    /** Starts the stand-in once and points the app at it; later calls return the same one. */
    public static synchronized WeatherApiServer start() throws IOException {
        if (running == null) {
            // the run's observations: -Dweather.stub.data or WEATHER_STUB_DATA (reaches the start's forked JVM)
            String data = System.getProperty("weather.stub.data",
                    System.getenv().getOrDefault("WEATHER_STUB_DATA", "stubs/weather/weatherapi/observations.csv"));
            running = new WeatherApiServer(Path.of(data));
            System.setProperty("weather.api.base", "http://127.0.0.1:" + running.server.getAddress().getPort());
            if (System.getProperty("weather.api.key") == null) {
                System.setProperty("weather.api.key", KEY);
            }
        }
        return running;
    }

    /**
     * Runs the main looper's tasks until no request has been open for a while, so the answers
     * the app's request queue delivers on the main thread have been handled.
     */
    public void settle(Runnable idleMainLooper) {
        long start = System.currentTimeMillis();
        long deadline = start + 15000;
        while (System.currentTimeMillis() < deadline) {
            idleMainLooper.run();
            if (inFlight.get() == 0 && System.currentTimeMillis() - Math.max(lastActivity, start) > 500) {
                idleMainLooper.run();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            Object body;
            String key = query.get("key");
            try {
                if (key == null || key.isEmpty()) {
                    status = 401;
                    body = error(1002, "API key not provided.");
                } else if (!key.equals(KEY)) {
                    status = 401;
                    body = error(2006, "API key is invalid.");
                } else if (path.equals("/v1/search.json")) {
                    body = search(query.getOrDefault("q", ""));
                } else {
                    String[] place = place(query.getOrDefault("q", ""));
                    if (place == null) {
                        status = 400;
                        body = error(1006, "No matching location found.");
                    } else if (path.equals("/v1/current.json")) {
                        body = current(place, "yes".equals(query.get("aqi")), null);
                    } else if (path.equals("/v1/forecast.json")) {
                        int days = Math.max(1, Math.min(14, Integer.parseInt(query.getOrDefault("days", "1"))));
                        body = current(place, "yes".equals(query.get("aqi")), days);
                    } else if (path.equals("/v1/astronomy.json")) {
                        LocalDate date = query.containsKey("dt") ? LocalDate.parse(query.get("dt")) : now(place).toLocalDate();
                        body = new JSONObject().put("location", location(place))
                                .put("astronomy", new JSONObject().put("astro", astro(place, date)));
                    } else {
                        status = 400;
                        body = error(1005, "API request url is invalid.");
                    }
                }
            } catch (JSONException | RuntimeException e) {
                status = 400;
                body = error(9999, "Internal application error.");
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            lastActivity = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    /**
     * Places whose name starts with the query (or any word of it does), or whose full label
     * ("name, region, country", as the config screens list and then confirm them) does.
     */
    static JSONArray search(String q) throws JSONException {
        JSONArray result = new JSONArray();
        String needle = q.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < PLACES.length; i++) {
            String name = PLACES[i][0].toLowerCase(Locale.ROOT);
            String label = (PLACES[i][0] + ", " + PLACES[i][1] + ", " + PLACES[i][2]).toLowerCase(Locale.ROOT);
            if (!needle.isEmpty() && (name.startsWith(needle) || name.contains(" " + needle) || label.startsWith(needle))) {
                String[] p = PLACES[i];
                result.put(new JSONObject().put("id", 1000 + i).put("name", p[0]).put("region", p[1])
                        .put("country", p[2]).put("lat", Double.parseDouble(p[3]))
                        .put("lon", Double.parseDouble(p[4]))
                        .put("url", (p[0] + "-" + p[2]).toLowerCase(Locale.ROOT).replace(' ', '-')));
            }
        }
        return result;
    }

    /** "Name[, region, country]" by its name, "lat,lon" by the nearest place within 1 degree. */
    static String[] place(String q) {
        String[] parts = q.split(",");
        if (parts.length == 2) {
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lon = Double.parseDouble(parts[1].trim());
                String[] best = null;
                // Coordinates match a listed place only within 1 degree; otherwise the request
                // fails with the 400 body. The real service answers for any coordinates.
                double bestDistance = 1.0;
                for (String[] p : PLACES) {
                    double d = Math.hypot(lat - Double.parseDouble(p[3]), lon - Double.parseDouble(p[4]));
                    if (d <= bestDistance) {
                        best = p;
                        bestDistance = d;
                    }
                }
                return best;
            } catch (NumberFormatException notCoordinates) {
                // a name
            }
        }
        String name = parts[0].trim();
        for (String[] p : PLACES) {
            if (p[0].equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    private ZonedDateTime now(String[] place) {
        ZonedDateTime base = clock != null ? clock : ZonedDateTime.now();
        return base.withZoneSameInstant(ZoneId.of(place[5]));
    }

    private JSONObject location(String[] place) throws JSONException {
        ZonedDateTime now = now(place);
        return new JSONObject().put("name", place[0]).put("region", place[1]).put("country", place[2])
                .put("lat", Double.parseDouble(place[3])).put("lon", Double.parseDouble(place[4]))
                .put("tz_id", place[5]).put("localtime_epoch", now.toEpochSecond())
                .put("localtime", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm")));
    }

    private JSONObject current(String[] place, boolean aqi, Integer days) throws JSONException {
        String[] o = observations.get(place[0].toLowerCase(Locale.ROOT));
        if (o == null) {
            throw new IllegalStateException("no observations for " + place[0]);
        }
        double temp = Double.parseDouble(o[1]);
        int humidity = Integer.parseInt(o[2]);
        double wind = Double.parseDouble(o[3]);
        double vis = Double.parseDouble(o[5]);
        double precip = Double.parseDouble(o[7]);
        String[] conditions = o[12].split("\\|");
        ZonedDateTime now = now(place);
        JSONObject astroToday = astro(place, now.toLocalDate());
        boolean isDay = between(now.toLocalTime(), astroToday.getString("sunrise"), astroToday.getString("sunset"));
        double dew = dewPoint(temp, humidity);
        // The condition code is always 1000 and there is no icon, whatever the text says; the real
        // service sends a code and icon that match each condition.
        JSONObject current = new JSONObject()
                .put("last_updated", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                .put("temp_c", temp).put("temp_f", round1(f(temp)))
                .put("is_day", isDay ? 1 : 0)
                .put("condition", new JSONObject().put("text", conditions[0]).put("code", 1000))
                .put("wind_kph", wind).put("wind_mph", round1(wind / 1.609344)).put("wind_dir", o[4])
                .put("humidity", humidity)
                .put("dewpoint_c", round1(dew)).put("dewpoint_f", round1(f(dew)))
                .put("vis_km", vis).put("vis_miles", round1(vis / 1.609344))
                .put("uv", Double.parseDouble(o[6]))
                .put("precip_mm", precip).put("precip_in", round1(precip / 25.4));
        if (aqi) {
            double pm25 = Double.parseDouble(o[8]);
            // pm10 is derived, not observed: it is pm2_5 times 1.6, so 10 gives 16. The
            // us-epa-index stops at 4 here, while the real index runs from 1 to 6.
            current.put("air_quality", new JSONObject().put("pm2_5", pm25).put("pm10", round1(pm25 * 1.6))
                    .put("us-epa-index", pm25 <= 12 ? 1 : pm25 <= 35.4 ? 2 : pm25 <= 55.4 ? 3 : 4));
        }
        JSONObject root = new JSONObject().put("location", location(place)).put("current", current);
        if (days != null) {
            double min = Double.parseDouble(o[9]);
            double max = Double.parseDouble(o[10]);
            double trend = Double.parseDouble(o[11]);
            JSONArray forecastDays = new JSONArray();
            // Each day moves min and max by the trend, so min 5 with trend 0.5 gives 6.0 at i = 2.
            // Humidity stays the same, rain falls only on day 0, and no hourly list is sent,
            // unlike the real forecast.
            for (int i = 0; i < days; i++) {
                LocalDate date = now.toLocalDate().plusDays(i);
                double dayMin = round1(min + i * trend);
                double dayMax = round1(max + i * trend);
                forecastDays.put(new JSONObject().put("date", date.toString())
                        .put("day", new JSONObject().put("mintemp_c", dayMin).put("maxtemp_c", dayMax)
                                .put("mintemp_f", round1(f(dayMin))).put("maxtemp_f", round1(f(dayMax)))
                                .put("avghumidity", humidity).put("totalprecip_mm", i == 0 ? precip : 0.0)
                                .put("condition", new JSONObject().put("text", conditions[Math.min(i, conditions.length - 1)])))
                        .put("astro", astro(place, date)));
            }
            root.put("forecast", new JSONObject().put("forecastday", forecastDays));
        }
        return root;
    }

    public static double f(double c) {
        return c * 9 / 5 + 32;
    }

    public static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** Magnus formula. */
    public static double dewPoint(double tempC, int humidity) {
        double gamma = Math.log(Math.max(humidity, 1) / 100.0) + 17.62 * tempC / (243.12 + tempC);
        return 243.12 * gamma / (17.62 - gamma);
    }

    private static boolean between(LocalTime t, String from, String to) {
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
        try {
            return !t.isBefore(LocalTime.parse(from, fmt)) && t.isBefore(LocalTime.parse(to, fmt));
        } catch (RuntimeException noSunriseOrSunset) {
            return false;
        }
    }

    /** Sun times (NOAA sunrise equation) and moon phase, rise and set for a place's local date. */
    static JSONObject astro(String[] place, LocalDate date) throws JSONException {
        double lat = Double.parseDouble(place[3]);
        double lon = Double.parseDouble(place[4]);
        ZoneId zone = ZoneId.of(place[5]);
        double[] sun = sunTimesUtcMinutes(date, lat, lon);
        // The moon's age in days since the new moon of 2000-01-06 18:14 UTC.
        double synodic = 29.530588853;
        double jd = date.toEpochDay() + 2440587.5 + 0.5;
        double age = ((jd - 2451550.26) % synodic + synodic) % synodic;
        double illumination = (1 - Math.cos(2 * Math.PI * age / synodic)) / 2;
        // The moon rises about 50 minutes later a day: at new moon with the sun, at full moon at sunset.
        double lag = age / synodic * 24 * 60;
        JSONObject astro = new JSONObject();
        astro.put("sunrise", sun == null ? "No sunrise" : clock(date, sun[0], zone));
        astro.put("sunset", sun == null ? "No sunset" : clock(date, sun[1], zone));
        double noonUtc = sun == null ? 720 - 4 * lon : (sun[0] + sun[1]) / 2;
        double halfDay = sun == null ? 360 : (sun[1] - sun[0]) / 2;
        // Moon times are estimated by shifting the sun's times by the moon's age (an age of 7.4
        // days shifts them by about 361 minutes), so a day here never lacks a moonrise as it can
        // with the real service.
        astro.put("moonrise", clock(date, noonUtc - halfDay + lag, zone));
        astro.put("moonset", clock(date, noonUtc + halfDay + lag, zone));
        astro.put("moon_phase", phaseName(age));
        astro.put("moon_illumination", (int) Math.round(illumination * 100));
        return astro;
    }

    static String phaseName(double age) {
        String[] names = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
                "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
        return names[(int) Math.floor((age / 29.530588853) * 8 + 0.5) % 8];
    }

    private static String clock(LocalDate date, double utcMinutes, ZoneId zone) {
        LocalDateTime utc = date.atStartOfDay().plusSeconds(Math.round(utcMinutes * 60));
        ZonedDateTime local = utc.atZone(ZoneId.of("UTC")).withZoneSameInstant(zone);
        return local.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US));
    }

    /** {sunrise, sunset} in minutes after the date's 00:00 UTC, or null in polar day/night. */
    static double[] sunTimesUtcMinutes(LocalDate date, double lat, double lon) {
        int n = date.getDayOfYear();
        double gamma = 2 * Math.PI / 365 * (n - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
        double decl = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
                - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
                - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
        double latR = Math.toRadians(lat);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(latR) * Math.cos(decl)) - Math.tan(latR) * Math.tan(decl);
        if (cosHa > 1 || cosHa < -1) {
            return null;
        }
        double ha = Math.toDegrees(Math.acos(cosHa));
        return new double[] {720 - 4 * (lon + ha) - eqTime, 720 - 4 * (lon - ha) - eqTime};
    }
}
