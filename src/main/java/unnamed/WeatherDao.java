package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Day rows, one per city per date. Each row read back carries its id and city id.
 */
public class WeatherDao {

    private static WeatherDao instance;

    private final Context context;

    public static synchronized WeatherDao getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WeatherDao(context);
        }
        return instance;
    }

    private WeatherDao(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The earliest stored day of the city (today after an update); null when none is stored. */
    public DayWeather getDayWeather(int cityId) {
        List<DayWeather> days = query("city_id = ? ORDER BY date LIMIT 1", cityId);
        return days.isEmpty() ? null : days.get(0);
    }

    public DayWeather getDayWeather(int cityId, int dayId) {
        List<DayWeather> days = query("city_id = ? AND _id = ?", cityId, dayId);
        return days.isEmpty() ? null : days.get(0);
    }

    /** The day with that id and the days after it, by date. */
    public List<DayWeather> getDailyWeathers(int cityId, int dayId) {
        return query("city_id = ? AND date >= (SELECT date FROM day WHERE _id = ?) ORDER BY date", cityId, dayId);
    }

    /** The days after the day with that id, by date. */
    public DayWeather[] getWeathersAfter(int cityId, int dayId) {
        List<DayWeather> days = query("city_id = ? AND date > (SELECT date FROM day WHERE _id = ?) ORDER BY date", cityId, dayId);
        return days.toArray(new DayWeather[0]);
    }

    public List<DayWeather> getDayWeathers(int cityId) {
        return query("city_id = ? ORDER BY date", cityId);
    }

    /** Stores the day (its hours go to HourlyDao) and returns the new day id, -1 on failure. */
    public int insert(DayWeather day) {
        ContentValues values = new ContentValues();
        values.put("city_id", day.getCityId());
        values.put("date", day.getDate());
        values.put("data", WeatherDatabase.toBytes(day));
        return (int) WeatherDatabase.get(context).insert("day", null, values);
    }

    public void deleteByCityId(int cityId) {
        WeatherDatabase.get(context).delete("day", "city_id = ?", new String[]{String.valueOf(cityId)});
    }

    private List<DayWeather> query(String where, int... args) {
        List<DayWeather> days = new ArrayList<>();
        Cursor cursor = WeatherDatabase.query(context, "SELECT _id, city_id, data FROM day WHERE " + where, args);
        try {
            while (cursor.moveToNext()) {
                DayWeather day = WeatherDatabase.fromBytes(cursor.getBlob(2));
                day.setId(cursor.getInt(0));
                day.setCityId(cursor.getInt(1));
                days.add(day);
            }
        } finally {
            cursor.close();
        }
        return days;
    }
}
