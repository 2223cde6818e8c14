/*
 * Stand-in for the World Weather Online premium v1 API (https://api.worldweatheronline.com/premium/v1/),
 * which the app's WeatherFetcher and CitySearchApi call. It answers
 *   GET /premium/v1/weather.ashx?q=LAT,LON&format=json&num_of_days=N&tp=1&includelocation=yes&showlocaltime=yes
 *   GET /premium/v1/search.ashx?query=NAME&format=json
 * in WWO's JSON shape. Nothing is stored: every forecast is computed from latitude, longitude and
 * date (temperature from latitude, season and hour; clouds, rain, wind and pressure from smooth
 * deterministic noise of place and time; sun times from the solar declination and the equation
 * of time; moon times from the lunar phase). The UTC offset and the nearest named place come from
 * the small city table below (standard time, no daylight saving).
 *
 * Run: java stubs/weather-api/WeatherApiServer.java [port]      (default port 8089)
 * Tests: weatherapi.WeatherApiServer.start(port), then server.stop(0).
 */
package weatherapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherApiServer {

    /** name, region, country, latitude, longitude, UTC offset in hours (standard time). */
    static final Object[][] CITIES = {
            {"New York", "New York", "United States of America", 40.714, -74.006, -5.0},
            {"Los Angeles", "California", "United States of America", 34.052, -118.244, -8.0},
            {"Chicago", "Illinois", "United States of America", 41.850, -87.650, -6.0},
            {"Honolulu", "Hawaii", "United States of America", 21.307, -157.858, -10.0},
            {"London", "City of London, Greater London", "United Kingdom", 51.517, -0.106, 0.0},
            {"Manchester", "Greater Manchester", "United Kingdom", 53.481, -2.237, 0.0},
            {"Reykjavik", "Capital Region", "Iceland", 64.150, -21.950, 0.0},
            {"Paris", "Ile-de-France", "France", 48.867, 2.333, 1.0},
            {"Lyon", "Rhone-Alpes", "France", 45.750, 4.850, 1.0},
            {"Berlin", "Berlin", "Germany", 52.517, 13.400, 1.0},
            {"Munich", "Bavaria", "Germany", 48.150, 11.583, 1.0},
            {"Cape Town", "Western Cape", "South Africa", -33.925, 18.424, 2.0},
            {"Moscow", "Moscow City", "Russia", 55.752, 37.616, 3.0},
            {"Tehran", "Tehran", "Iran", 35.694, 51.422, 3.5},
            {"Mumbai", "Maharashtra", "India", 18.975, 72.826, 5.5},
            {"New Delhi", "Delhi", "India", 28.600, 77.200, 5.5},
            {"Kathmandu", "Bagmati", "Nepal", 27.717, 85.317, 5.75},
            {"Beijing", "Beijing", "China", 39.929, 116.388, 8.0},
            {"Shanghai", "Shanghai", "China", 31.222, 121.458, 8.0},
            {"Singapore", "Central Singapore", "Singapore", 1.293, 103.856, 8.0},
            {"Tokyo", "Tokyo", "Japan", 35.690, 139.692, 9.0},
            {"Osaka", "Osaka", "Japan", 34.694, 135.502, 9.0},
            {"Adelaide", "South Australia", "Australia", -34.929, 138.601, 9.5},
            {"Sydney", "New South Wales", "Australia", -33.868, 151.209, 10.0},
            {"Melbourne", "Victoria", "Australia", -37.814, 144.963, 10.0},
            {"Auckland", "Auckland", "New Zealand", -36.848, 174.763, 12.0},
            {"Sao Paulo", "Sao Paulo", "Brazil", -23.533, -46.617, -3.0},
            {"Rio de Janeiro", "Rio de Janeiro", "Brazil", -22.903, -43.208, -3.0},
            {"Buenos Aires", "Distrito Federal", "Argentina", -34.588, -58.673, -3.0},
            {"St. John's", "Newfoundland and Labrador", "Canada", 47.567, -52.717, -3.5},
    };

    static final String NO_MATCH = "Unable to find any matching weather location to the query submitted!";
    static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    static final Map<Integer, String> DESCRIPTIONS = new HashMap<>();

    static {
        Object[] codes = {113, "Sunny", 116, "Partly cloudy", 119, "Cloudy", 122, "Overcast", 143, "Mist",
                176, "Patchy rain possible", 200, "Thundery outbreaks possible", 248, "Fog",
                266, "Light drizzle", 296, "Light rain", 302, "Moderate rain", 308, "Heavy rain",
                317, "Light sleet", 320, "Moderate or heavy sleet", 326, "Light snow", 332, "Moderate snow",
                338, "Heavy snow", 356, "Moderate or heavy rain shower", 389, "Moderate or heavy rain with thunder",
                395, "Moderate or heavy snow with thunder"};
        for (int i = 0; i < codes.length; i += 2) {
            DESCRIPTIONS.put((Integer) codes[i], (String) codes[i + 1]);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("World Weather Online stand-in on http://localhost:" + port + "/premium/v1/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        // The format parameter is never read, so replies are always JSON, whereas the real API
        // also serves XML and CSV. The key parameter is not checked either, while the real API
        // refuses requests without a valid key.
        server.createContext("/premium/v1/weather.ashx", exchange -> respond(exchange, weather(query(exchange))));
        server.createContext("/premium/v1/search.ashx", exchange -> respond(exchange, search(query(exchange))));
        server.start();
        return server;
    }

    // ---------------------------------------------------------------- HTTP

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // URLDecoder turns '+' into a space, WWO's word separator.
                    params.put(pair.substring(0, eq).toLowerCase(Locale.ROOT),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).replace('+', ' ').trim());
                }
            }
        }
        return params;
    }

    static void respond(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = json(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- endpoints

    static Object search(Map<String, String> params) {
        String q = lower(params.getOrDefault("query", ""));
        List<Object> result = new ArrayList<>();
        // Only the built-in city table is searched, unlike the real search.ashx, which looks
        // places up in a worldwide database.
        for (Object[] city : CITIES) {
            if (!q.isEmpty() && result.size() < 10 && (lower(city[0]).contains(q)
                    || lower(city[1]).contains(q) || lower(city[2]).contains(q))) {
                result.add(area(city));
            }
        }
        if (result.isEmpty()) {
            return error(NO_MATCH);
        }
        return obj("search_api", obj("result", result));
    }

    static Object weather(Map<String, String> params) {
        double[] at = place(params.getOrDefault("q", ""));
        if (at == null) {
            return error(NO_MATCH);
        }
        double lat = at[0], lon = at[1];
        Object[] near = nearest(lat, lon);
        double offset = (Double) near[5];
        int days = Math.max(1, Math.min(14, intParam(params, "num_of_days", 14)));

        // Local time of the place, in days since the epoch.
        double now = (System.currentTimeMillis() / 3600000.0 + offset) / 24;
        long today = (long) Math.floor(now);

        Map<String, Object> data = new LinkedHashMap<>();
        if ("yes".equals(params.get("includelocation"))) {
            // The nearest table city is reported however far away it lies, for example a point in
            // central Africa, whereas the real API names the closest actual place.
            data.put("nearest_area", list(area(near)));
        }
        if ("yes".equals(params.get("showlocaltime"))) {
            // Only utcOffset is given, unlike the real time_zone entry, which also carries the
            // place's local time.
            data.put("time_zone", list(obj("utcOffset", String.valueOf(offset))));
        }

        Hour current = new Hour(lat, lon, offset, now);
        Map<String, Object> cc = new LinkedHashMap<>();
        cc.put("temp_C", String.valueOf(Math.round(current.temp)));
        cc.put("temp_F", String.valueOf(f(current.temp)));
        current.putCommon(cc);
        data.put("current_condition", list(cc));

        List<Object> weather = new ArrayList<>();
        for (long day = today; day < today + days; day++) {
            weather.add(day(lat, lon, offset, day));
        }
        data.put("weather", weather);
        return obj("data", data);
    }

    static Map<String, Object> day(double lat, double lon, double offset, long day) {
        LocalDate date = LocalDate.ofEpochDay(day);
        double min = 999, max = -999;
        int uv = 0;
        List<Object> hourly = new ArrayList<>();
        // Always 24 hourly rows whatever tp says, whereas in the real API tp sets the interval
        // between rows.
        for (int h = 0; h < 24; h++) {
            Hour hour = new Hour(lat, lon, offset, day + h / 24.0);
            min = Math.min(min, hour.temp);
            max = Math.max(max, hour.temp);
            uv = Math.max(uv, hour.uv());
            hourly.add(hour.row(h));
        }
        double[] sun = sunTimes(lat, lon, offset, date);
        // Moon age in days since the new moon of 2000-01-06 18:14 UTC, at local noon.
        double age = (((day + 0.5 - offset / 24) * 86400000.0 - 947182440000.0) / 86400000.0) % 29.530588853;
        age = age < 0 ? age + 29.530588853 : age;
        // The moon keeps pace with the sun at new moon and lags it by half a day at full moon.
        double lag = age / 29.530588853 * 1440;

        Map<String, Object> astronomy = new LinkedHashMap<>();
        astronomy.put("sunrise", clock(sun[0]));
        astronomy.put("sunset", clock(sun[1]));
        astronomy.put("moonrise", clock((sun[0] + lag) % 1440));
        astronomy.put("moonset", clock((sun[1] + lag) % 1440));

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("date", date.toString());
        result.put("astronomy", list(astronomy));
        result.put("maxtempC", String.valueOf(Math.round(max)));
        result.put("maxtempF", String.valueOf(f(max)));
        result.put("mintempC", String.valueOf(Math.round(min)));
        result.put("mintempF", String.valueOf(f(min)));
        result.put("uvIndex", String.valueOf(uv));
        result.put("hourly", hourly);
        return result;
    }

    // ---------------------------------------------------------------- the computed weather

    /** The weather at one moment of one place; t is local time in days since the epoch. */
    static final class Hour {
        final double lat, lon, offset, t, hour;
        final double temp, humidity, cloud, wet, precip, wind, windDeg, pressure;
        final boolean thunder, fog, mist;

        Hour(double lat, double lon, double offset, double t) {
            this.lat = lat;
            this.lon = lon;
            this.offset = offset;
            this.t = t;
            hour = (t - Math.floor(t)) * 24;
            int doy = LocalDate.ofEpochDay((long) Math.floor(t)).getDayOfYear();
            // +1 in the local summer (mid-July north, mid-January south), -1 in winter.
            double season = Math.cos(2 * Math.PI * (doy - 196) / 365.25) * (lat < 0 ? -1 : 1);
            double absLat = Math.abs(lat);

            wet = noise(4, t * 2);
            cloud = clamp(100 * (0.6 * noise(2, t * 2) + 0.5 * wet) - 10, 0, 100);
            double mean = 29 - 0.42 * Math.max(0, absLat - 10) + Math.min(15, 0.18 * absLat) * season
                    + 8 * (noise(1, t) - 0.5);
            // Warmest at 15:00, coolest at 03:00; clouds flatten the curve.
            temp = mean + (6 - 3 * cloud / 100) * Math.cos(2 * Math.PI * (hour - 15) / 24);
            humidity = clamp(58 + 30 * (noise(3, t) - 0.5) + 0.25 * (cloud - 50) + 40 * Math.max(0, wet - 0.55)
                    - 12 * Math.cos(2 * Math.PI * (hour - 15) / 24), 12, 100);
            precip = wet > 0.6 && cloud > 60 ? Math.round((wet - 0.6) * 12 * (cloud - 60) / 40 * 10) / 10.0 : 0;
            wind = 4 + 30 * Math.pow(noise(5, t * 2), 1.5) + 6 * Math.max(0, Math.cos(2 * Math.PI * (hour - 14) / 24));
            windDeg = (360 * noise(6, t)) % 360;
            pressure = 1013 + 14 * (2 * noise(7, t) - 1) - 8 * (wet - 0.5);
            thunder = precip > 0 && temp >= 18 && noise(8, t * 2) > 0.6;
            fog = precip == 0 && humidity >= 95 && wind < 10;
            mist = precip == 0 && !fog && humidity >= 90 && wind < 14;
        }

        double noise(int salt, double x) {
            long k = (long) Math.floor(x);
            double f = (1 - Math.cos(Math.PI * (x - k))) / 2;
            return random(salt, k) * (1 - f) + random(salt, k + 1) * f;
        }

        double random(int salt, long k) {
            long h = Math.round(lat * 100) * 0x9E3779B97F4A7C15L ^ Math.round(lon * 100) * 0xC2B2AE3D27D4EB4FL
                    ^ k * 0x165667B19E3779F9L ^ salt * 0x27D4EB2F165667C5L;
            h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
            h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
            h ^= h >>> 31;
            return (h >>> 11) * 0x1.0p-53;
        }

        /** Sine of the sun's elevation at this moment. */
        double sunHeight() {
            double utcDays = t - offset / 24;
            double[] s = sun(LocalDate.ofEpochDay((long) Math.floor(utcDays)).getDayOfYear(), (utcDays - Math.floor(utcDays)) * 24);
            double solarMinutes = (utcDays - Math.floor(utcDays)) * 1440 + s[1] + 4 * lon;
            double hourAngle = Math.toRadians(solarMinutes / 4 - 180);
            double phi = Math.toRadians(lat);
            return Math.sin(phi) * Math.sin(s[0]) + Math.cos(phi) * Math.cos(s[0]) * Math.cos(hourAngle);
        }

        int uv() {
            double height = sunHeight();
            return height <= 0 ? 0 : (int) Math.round(12.5 * Math.pow(height, 2.5) * (1 - 0.7 * cloud / 100));
        }

        int code() {
            if (precip > 0) {
                if (temp <= 0) {
                    return thunder ? 395 : precip < 0.5 ? 326 : precip < 1.5 ? 332 : 338;
                } else if (temp <= 2) {
                    return precip < 1 ? 317 : 320;
                } else if (thunder) {
                    return precip >= 1.5 ? 389 : 200;
                }
                return precip < 0.2 ? (cloud < 85 ? 176 : 266) : precip < 1 ? 296 : precip < 2.5 ? (wind > 25 ? 356 : 302) : 308;
            }
            return fog ? 248 : mist ? 143 : cloud < 20 ? 113 : cloud < 50 ? 116 : cloud < 80 ? 119 : 122;
        }

        double windChill() {
            double v = Math.pow(wind, 0.16);
            return temp <= 10 && wind > 4.8 ? 13.12 + 0.6215 * temp - 11.37 * v + 0.3965 * temp * v : temp;
        }

        double heatIndex() {
            if (temp < 27) {
                return temp;
            }
            double tf = temp * 9 / 5 + 32, rh = humidity;
            double hi = -42.379 + 2.04901523 * tf + 10.14333127 * rh - 0.22475541 * tf * rh - 0.00683783 * tf * tf
                    - 0.05481717 * rh * rh + 0.00122874 * tf * tf * rh + 0.00085282 * tf * rh * rh - 0.00000199 * tf * tf * rh * rh;
            return (hi - 32) * 5 / 9;
        }

        double feelsLike() {
            return temp <= 10 ? windChill() : heatIndex();
        }

        double dewPoint() {
            double g = Math.log(humidity / 100) + 17.62 * temp / (243.12 + temp);
            return 243.12 * g / (17.62 - g);
        }

        /** Fields current_condition and the hourly rows share. */
        void putCommon(Map<String, Object> m) {
            int code = code();
            boolean day = sunHeight() > 0;
            int visibility = fog ? 1 : mist ? 4 : precip > 0 ? (int) Math.max(2, 10 - 2 * precip) : 10;
            m.put("windspeedMiles", String.valueOf(Math.round(wind / 1.609)));
            m.put("windspeedKmph", String.valueOf(Math.round(wind)));
            m.put("winddirDegree", String.valueOf(Math.round(windDeg) % 360));
            m.put("winddir16Point", POINTS[(int) Math.round(windDeg / 22.5) % 16]);
            m.put("weatherCode", String.valueOf(code));
            m.put("weatherDesc", list(obj("value", code == 113 && !day ? "Clear" : DESCRIPTIONS.get(code))));
            m.put("precipMM", fmt(precip, 1));
            m.put("precipInches", fmt(precip / 25.4, 1));
            m.put("humidity", String.valueOf(Math.round(humidity)));
            m.put("visibility", String.valueOf(visibility));
            m.put("pressure", String.valueOf(Math.round(pressure)));
            m.put("cloudcover", String.valueOf(Math.round(cloud)));
        }

        Map<String, Object> row(int h) {
            double rain = clamp((wet - 0.4) / 0.35, 0, 1) * clamp(cloud / 70, 0, 1) * 100;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("time", String.valueOf(h * 100));
            m.put("tempC", String.valueOf(Math.round(temp)));
            m.put("tempF", String.valueOf(f(temp)));
            putCommon(m);
            m.put("HeatIndexC", String.valueOf(Math.round(heatIndex())));
            m.put("HeatIndexF", String.valueOf(f(heatIndex())));
            m.put("DewPointC", String.valueOf(Math.round(dewPoint())));
            m.put("DewPointF", String.valueOf(f(dewPoint())));
            m.put("WindChillC", String.valueOf(Math.round(windChill())));
            m.put("WindChillF", String.valueOf(f(windChill())));
            m.put("WindGustMiles", String.valueOf(Math.round((wind * 1.35 + 4) / 1.609)));
            m.put("WindGustKmph", String.valueOf(Math.round(wind * 1.35 + 4)));
            m.put("FeelsLikeC", String.valueOf(Math.round(feelsLike())));
            m.put("FeelsLikeF", String.valueOf(f(feelsLike())));
            m.put("chanceofrain", pct(temp > 1 ? rain : 0));
            m.put("chanceofremdry", pct(100 - rain));
            m.put("chanceofwindy", pct((wind - 20) * 4));
            m.put("chanceofovercast", pct((cloud - 40) * 100 / 60));
            m.put("chanceofsunshine", pct(100 - cloud * 1.1));
            m.put("chanceoffrost", pct((2 - temp) * 25));
            m.put("chanceofhightemp", pct((temp - 26) * 20));
            m.put("chanceoffog", pct(fog ? 80 : wind < 14 ? (humidity - 85) * 5 : 0));
            m.put("chanceofsnow", pct(temp <= 1 ? rain : 0));
            m.put("chanceofthunder", pct(temp >= 18 && wet > 0.5 ? (noise(8, t * 2) - 0.4) * 200 : 0));
            return m;
        }
    }

    /** Solar declination (radians) and equation of time (minutes) for a day of the year and UTC hour. */
    static double[] sun(int doy, double utcHour) {
        double g = 2 * Math.PI / 365 * (doy - 1 + (utcHour - 12) / 24);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        return new double[]{decl, eqTime};
    }

    /**
     * Local sunrise and sunset in minutes after midnight. Polar day and night are clamped: the sun
     * then rises and sets at solar noon, or at the ends of the day.
     */
    static double[] sunTimes(double lat, double lon, double offset, LocalDate date) {
        double[] s = sun(date.getDayOfYear(), 12 - offset);
        double phi = Math.toRadians(lat);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(s[0])) - Math.tan(phi) * Math.tan(s[0]);
        double ha = Math.toDegrees(Math.acos(clamp(cosHa, -1, 1)));
        double noon = 720 - 4 * lon - s[1] + offset * 60;
        return new double[]{clamp(noon - 4 * ha, 0, 1439), clamp(noon + 4 * ha, 0, 1439)};
    }

    // ---------------------------------------------------------------- places

    /** "lat,lon"; null when it is not. */
    static double[] place(String q) {
        // Only a latitude,longitude pair is accepted, whereas the real API also takes city names,
        // postcodes and IP addresses in q; here any such query gets the no-match error.
        String[] parts = q.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim()), lon = Double.parseDouble(parts[1].trim());
            return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[]{lat, lon} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Object[] nearest(double lat, double lon) {
        Object[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object[] city : CITIES) {
            double p1 = Math.toRadians(lat), p2 = Math.toRadians((Double) city[3]);
            double dl = Math.toRadians(lon - (Double) city[4]);
            double distance = Math.acos(clamp(Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl), -1, 1));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    static Map<String, Object> area(Object[] city) {
        return obj("areaName", list(obj("value", city[0])), "country", list(obj("value", city[2])),
                "region", list(obj("value", city[1])), "latitude", fmt((Double) city[3], 3),
                "longitude", fmt((Double) city[4], 3));
    }

    // ---------------------------------------------------------------- small helpers

    static Object error(String message) {
        return obj("data", obj("error", list(obj("msg", message))));
    }

    static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Lower case without accents, so "São" finds "Sao Paulo". */
    static String lower(Object text) {
        return Normalizer.normalize((String) text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    static long f(double celsius) {
        return Math.round(celsius * 9 / 5 + 32);
    }

    static String pct(double value) {
        return String.valueOf(Math.round(clamp(value, 0, 100)));
    }

    static String fmt(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /** Minutes after midnight as WWO writes clock times: "06:32 AM". */
    static String clock(double minutes) {
        int m = (int) Math.round(minutes) % 1440;
        return String.format(Locale.US, "%02d:%02d %s", (m / 60 + 11) % 12 + 1, m % 60, m < 720 ? "AM" : "PM");
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            out.append(']');
        } else {
            out.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            out.append('"');
        }
        return out.toString();
    }
}
