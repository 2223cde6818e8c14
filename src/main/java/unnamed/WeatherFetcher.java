/*
 * Fetches a position's 14-day forecast in one blocking GET, parses the JSON into DayWeather
 * objects that each carry a list of HourlyWeather rows, and only after every day has parsed stores
 * the place's UTC offset and the language in SettingsManager and reports the nearest area to the
 * optional callback. The number and text helpers read the service's habit of writing numbers as
 * strings and descriptions as one-element lists of {"value":...}. get does the HTTP work and turns
 * any status other than 200 into an IOException. Any exception at any step makes fetch return
 * null, so a partial parse leaves settings untouched.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import weather.forecast.barometer.temperature.R;

/**
 * Reads the forecast of a place from the weather service (World Weather Online premium v1 JSON)
 * at the address in {@code R.string.weather_api_url}.
 */
public class WeatherFetcher {

    /** Receives the place name the service reports for the coordinates. */
    public interface CityCallback {
        /**
         * Each argument comes from text(), so it is "" when the service sends no list for that
         * field; the call happens on the thread that ran fetch, after the UTC offset has been
         * stored.
         */
        void onResolved(String cityName, String adminArea, String countryName);
    }

    private final Context context;

    WeatherFetcher(Context context) {
        // Keeping the application context means a fetcher created from an Activity does not hold
        // that Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Blocking. Returns 14 days, each with its 24 hours, or null on any failure. Also stores the
     * place's UTC offset (SettingsManager.getUtcOffset) and, with a callback, reports the nearest
     * named place.
     */
    public List<DayWeather> fetch(String lat, String lon, CityCallback cb) {
        // Network, JSON and number-format failures all land in the catch below, so a caller sees
        // null without knowing which step failed.
        try {
            SettingsManager settings = SettingsManager.getInstance(context);
            String language = settings.getCurrentLanguage();
            // lat and lon are concatenated as given, with no encoding; the lang parameter is left
            // out for English, so language "de" adds "&lang=de" and "en" adds nothing.
            JSONObject data = new JSONObject(get(context.getString(R.string.weather_api_url)
                    + "weather.ashx?q=" + lat + "," + lon
                    + "&format=json&num_of_days=14&tp=1&includelocation=yes&showlocaltime=yes"
                    + ("en".equals(language) ? "" : "&lang=" + language))).getJSONObject("data");

            // Only the first current_condition entry is read, and it is used only for day 0.
            JSONObject current = data.getJSONArray("current_condition").getJSONObject(0);
            JSONArray weather = data.getJSONArray("weather");
            List<DayWeather> days = new ArrayList<>();
            for (int i = 0; i < weather.length(); i++) {
                JSONObject item = weather.getJSONObject(i);
                DayWeather day = new DayWeather();
                day.setDate(item.getString("date"));
                JSONObject astronomy = item.getJSONArray("astronomy").getJSONObject(0);
                day.setSunrise(astronomy.getString("sunrise"));
                day.setSunset(astronomy.getString("sunset"));
                day.setMoonrise(astronomy.getString("moonrise"));
                day.setMoonset(astronomy.getString("moonset"));
                day.setMaxCelsius(number(item, "maxtempC"));
                day.setMaxFahrenheit(number(item, "maxtempF"));
                day.setMinCelsius(number(item, "mintempC"));
                day.setMinFahrenheit(number(item, "mintempF"));
                day.setUvIndex(number(item, "uvIndex"));

                JSONArray hourly = item.getJSONArray("hourly");
                List<HourlyWeather> hours = new ArrayList<>();
                // Today's "now" values are the current condition; other days take their midday hour.
                JSONObject now = i == 0 ? current : hourly.getJSONObject(hourly.length() / 2);
                for (int j = 0; j < hourly.length(); j++) {
                    hours.add(parseHour(hourly.getJSONObject(j), language));
                }
                day.setHourlyList(hours);

                // The reference comparison picks the key spelling: the current condition names its
                // fields temp_C and temp_F, while hourly rows use tempC and tempF. For a later day
                // with 24 hourly rows, now is row 24 / 2 = 12, the "1200" hour.
                day.setTempCelsius(number(now, now == current ? "temp_C" : "tempC"));
                day.setTempFahrenheit(number(now, now == current ? "temp_F" : "tempF"));
                day.setWeatherCode(number(now, "weatherCode"));
                day.setDescription(text(now, "weatherDesc"));
                // The key is, for example, "lang_fr"; for English the service normally sends no
                // such list, so the localized description becomes "".
                day.setLocalizedDescription(text(now, "lang_" + language));
                day.setWindSpeed(number(now, "windspeedKmph"));
                day.setWindDirection(now.getString("winddir16Point"));
                // Precipitation is the one decimal field here; a value that does not parse fails
                // the whole fetch.
                day.setPrecipitation(Double.parseDouble(now.getString("precipInches")));
                day.setHumidity(number(now, "humidity"));
                day.setVisibility(number(now, "visibility"));
                day.setPressure(number(now, "pressure"));
                days.add(day);
            }

            // The offset is stored under the lat and lon strings exactly as the caller passed
            // them.
            settings.setUtcOffset(lat, lon, data.getJSONArray("time_zone").getJSONObject(0).getString("utcOffset"));
            settings.saveLanguage(language);
            // nearest_area is only read when a callback is given, so a response without it still
            // succeeds when cb is null.
            if (cb != null) {
                JSONObject area = data.getJSONArray("nearest_area").getJSONObject(0);
                cb.onResolved(text(area, "areaName"), text(area, "region"), text(area, "country"));
            }
            return days;
        } catch (Exception e) {
            return null;
        }
    }

    private static HourlyWeather parseHour(JSONObject row, String language) throws JSONException {
        HourlyWeather hour = new HourlyWeather();
        // "0", "100" … "2300"
        hour.setTime(number(row, "time") / 100);
        hour.setWeatherCode(number(row, "weatherCode"));
        hour.setDescription(text(row, "weatherDesc"));
        hour.setLocalizedDescription(text(row, "lang_" + language));
        hour.setTempC(number(row, "tempC"));
        hour.setTempF(number(row, "tempF"));
        hour.setFeelsLikeC(number(row, "FeelsLikeC"));
        hour.setFeelsLikeF(number(row, "FeelsLikeF"));
        hour.setHeatIndexC(number(row, "HeatIndexC"));
        hour.setHeatIndexF(number(row, "HeatIndexF"));
        hour.setDewPointC(number(row, "DewPointC"));
        hour.setDewPointF(number(row, "DewPointF"));
        hour.setWindChillC(number(row, "WindChillC"));
        hour.setWindChillF(number(row, "WindChillF"));
        hour.setWindSpeedKmph(number(row, "windspeedKmph"));
        hour.setWindSpeedMiph(number(row, "windspeedMiles"));
        hour.setWindGustKmph(number(row, "WindGustKmph"));
        hour.setWindGustMiph(number(row, "WindGustMiles"));
        hour.setWindDirection(row.getString("winddir16Point"));
        hour.setWindDegree(number(row, "winddirDegree"));
        hour.setPrecipMm(Double.parseDouble(row.getString("precipMM")));
        hour.setHumidity(number(row, "humidity"));
        hour.setVisibility(number(row, "visibility"));
        hour.setPressure(number(row, "pressure"));
        hour.setCloudCover(number(row, "cloudcover"));
        hour.setChanceOfRain(number(row, "chanceofrain"));
        hour.setChanceOfRemainDry(number(row, "chanceofremdry"));
        hour.setChanceOfWindy(number(row, "chanceofwindy"));
        hour.setChanceOfCloudy(number(row, "chanceofovercast"));
        hour.setChanceOfSunny(number(row, "chanceofsunshine"));
        hour.setChanceOfFrost(number(row, "chanceoffrost"));
        hour.setChanceOfHighTemp(number(row, "chanceofhightemp"));
        hour.setChanceOfFog(number(row, "chanceoffog"));
        hour.setChanceOfSnow(number(row, "chanceofsnow"));
        hour.setChanceOfThunder(number(row, "chanceofthunder"));
        return hour;
    }

    /** The service writes numbers as text: "13". */
    static int number(JSONObject object, String key) throws JSONException {
        // Whitespace is trimmed, so " 13" gives 13, but a decimal such as "13.5" throws
        // NumberFormatException and fetch returns null.
        return Integer.parseInt(object.getString(key).trim());
    }

    /** The first "value" of a list such as {@code "weatherDesc":[{"value":"Sunny"}]}; "" when absent. */
    static String text(JSONObject object, String key) throws JSONException {
        JSONArray array = object.optJSONArray(key);
        // optJSONArray gives null when the key is missing or is not an array; the first element
        // must still hold "value", or getString throws.
        return array == null || array.length() == 0 ? "" : array.getJSONObject(0).getString("value");
    }

    /** GET of a URL; the body as text, or an IOException for any status but 200. */
    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each get up to 15 seconds, so one fetch can block for about 30
        // seconds before failing.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Every status other than 200, including other 2xx codes, is treated as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Bytes are copied until read reports the end of the stream, so the whole body is held
            // in memory before decoding.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            // disconnect runs in the finally block, so it also happens when the status check
            // throws.
            connection.disconnect();
        }
    }
}
