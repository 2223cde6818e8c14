package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Hour rows of the stored days. Each hour read back carries the id of its day (getDay()).
 */
public class HourlyDao {

    private static HourlyDao instance;

    private final Context context;

    public static synchronized HourlyDao getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new HourlyDao(context);
        }
        return instance;
    }

    public HourlyDao(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The hours of the day from {@code hour} on, followed by the hours of the next two stored
     * days, in time order (HourDetailActivity dates its entries over at most three days).
     */
    public HourlyWeather[] getHourlyWeathersFrom(int dayId, int cityId, int hour) {
        return query("SELECT h.day_id, h.data FROM hour h JOIN day d ON d._id = h.day_id"
                        + " WHERE h.city_id = ? AND h.day_id IN (SELECT _id FROM day WHERE city_id = ?"
                        + " AND date >= (SELECT date FROM day WHERE _id = ?) ORDER BY date LIMIT 3)"
                        + " AND (h.day_id <> ? OR h.hour >= ?) ORDER BY d.date, h.hour",
                cityId, cityId, dayId, dayId, hour);
    }

    /** The hours of the day from {@code hour} on, ascending (one day's page). */
    public HourlyWeather[] getHourlyWeathersAt(int dayId, int cityId, int hour) {
        return query("SELECT day_id, data FROM hour WHERE day_id = ? AND city_id = ? AND hour >= ? ORDER BY hour", dayId, cityId, hour);
    }

    /** All hours of the day, ascending. */
    public HourlyWeather[] getHourlyWeathers(int dayId, int cityId) {
        return query("SELECT day_id, data FROM hour WHERE day_id = ? AND city_id = ? ORDER BY hour", dayId, cityId);
    }

    public void insert(int cityId, int dayId, List<HourlyWeather> hours) {
        SQLiteDatabase db = WeatherDatabase.get(context);
        db.beginTransaction();
        try {
            for (HourlyWeather hourly : hours) {
                hourly.setDay(dayId);
                ContentValues values = new ContentValues();
                values.put("city_id", cityId);
                values.put("day_id", dayId);
                values.put("hour", hourly.getTime());
                values.put("data", WeatherDatabase.toBytes(hourly));
                db.insert("hour", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteByCityId(int cityId) {
        WeatherDatabase.get(context).delete("hour", "city_id = ?", new String[]{String.valueOf(cityId)});
    }

    private HourlyWeather[] query(String sql, int... args) {
        List<HourlyWeather> hours = new ArrayList<>();
        Cursor cursor = WeatherDatabase.query(context, sql, args);
        try {
            while (cursor.moveToNext()) {
                HourlyWeather hourly = WeatherDatabase.fromBytes(cursor.getBlob(1));
                hourly.setDay(cursor.getInt(0));
                hours.add(hourly);
            }
        } finally {
            cursor.close();
        }
        return hours.toArray(new HourlyWeather[0]);
    }
}
