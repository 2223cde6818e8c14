package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's settings, kept in the "weather_settings" file that the settings screen edits. Unit
 * keys the user has not chosen yet are empty and read as Celsius and km/h.
 */
public class SettingsManager {

    /** Hours between automatic updates when the user has not chosen an interval. */
    public static final String DEFAULT_UPDATE_INTERVAL = "1";

    private static final String FILE = "weather_settings";

    private static SettingsManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    private SettingsManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public boolean isCelsius() {
        return !"fahrenheit".equals(preferences.getString("tempUnit", ""));
    }

    public void setCelsius(boolean celsius) {
        preferences.edit().putString("tempUnit", celsius ? "celsius" : "fahrenheit").apply();
    }

    public boolean isKmh() {
        return !"mph".equals(preferences.getString("windSpeedUnit", ""));
    }

    public void setKmh(boolean kmh) {
        preferences.edit().putString("windSpeedUnit", kmh ? "kmh" : "mph").apply();
    }

    public boolean is24HourFormat() {
        return !"12".equals(preferences.getString("use_24hour", "24"));
    }

    public void setUse24HourFormat(boolean use24Hour) {
        preferences.edit().putString("use_24hour", use24Hour ? "24" : "12").apply();
    }

    public boolean isPressureInHg() {
        return "inhg".equals(preferences.getString("pressureUnit", "hpa"));
    }

    /** For example 1013 gives "1013 hPa", or "29.91 inHg" with the inHg unit. */
    public String formatPressure(int hPa) {
        if (isPressureInHg()) {
            return String.format(Locale.US, "%.2f inHg", hPa * 0.02953);
        }
        return hPa + " hPa";
    }

    public boolean isNotificationEnabled() {
        return preferences.getBoolean("notification", true);
    }

    public void setNotificationEnabled(boolean enabled) {
        preferences.edit().putBoolean("notification", enabled).apply();
    }

    /** Automatic updates are on unless the interval is negative ("-1" = never). */
    public boolean isAutoUpdateEnabled() {
        return Integer.parseInt(preferences.getString("update_interval", DEFAULT_UPDATE_INTERVAL)) >= 0;
    }

    public void setAutoUpdateTime(long time) {
        preferences.edit().putLong("auto_update_time", time).apply();
    }

    /** Updates wait for Wi-Fi only when "wifi_only" is set; no screen sets it yet. */
    public boolean isWifiOnly() {
        return preferences.getBoolean("wifi_only", false);
    }

    /** Whether the located city follows the device's position ("auto_location", on by default). */
    public boolean isAutoLocation() {
        return preferences.getBoolean("auto_location", true);
    }

    /**
     * The UTC offset in hours ("5.5", "-3.0") the weather service reported for these
     * coordinates, or "" when none is stored.
     */
    public String getUtcOffset(String lat, String lon) {
        return preferences.getString(lat + "," + lon, "");
    }

    public void setUtcOffset(String lat, String lon, String offset) {
        preferences.edit().putString(lat + "," + lon, offset).apply();
    }

    public void removeLocation(String latCommaLon) {
        preferences.edit().remove(latCommaLon).apply();
    }

    /**
     * The language the stored weather was fetched in (its localized descriptions), saved by the
     * fetcher; "" before the first fetch.
     */
    public static String getSavedLanguage(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("city_key", "");
    }

    /** The device's current language; when it differs from the saved one every city is refetched. */
    public String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    void saveLanguage(String language) {
        preferences.edit().putString("city_key", language).apply();
    }

    /** The page (index into the city list) the user viewed last; the notification shows that city. */
    public int getLastPage() {
        return preferences.getInt("last_page", 0);
    }

    public void setLastPage(int page) {
        preferences.edit().putInt("last_page", page).apply();
    }

    public int getCurrentCityIndex() {
        return getLastPage();
    }

    /** The id of the city on the current page, 0 when none. */
    public void setCityId(int cityId) {
        preferences.edit().putInt("city_id", cityId).apply();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type, T defaultValue) {
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        if (type == Boolean.class) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, false));
        }
        return type.cast(preferences.getString(key, null));
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** Writes every change made so far to disk before returning. */
    public void save() {
        preferences.edit().commit();
    }
}
