/*
 * Reads and writes the saved cities in the city table of the SQLite database that
 * WeatherDatabase.get returns, using raw queries and ContentValues. One instance is kept per
 * application context and is rebuilt when a different one comes in. The sort column sets the list
 * order. insertCity puts a new city after the highest sort value, saveOrder renumbers cities from
 * an id array, and getCities reads them back by sort and then by id. removeCity also clears that
 * city's rows in the hour and day tables.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved cities, in the display order last saved with saveOrder.
 */
public class CityRepository {

    private static CityRepository instance;

    private final Context context;

    public static synchronized CityRepository getInstance(Context context) {
        // Comparing against the application context replaces the instance when a different
        // application is running, so it never keeps a context from an earlier one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CityRepository(context);
        }
        return instance;
    }

    private CityRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /** All cities, never null; ties in order (new cities) keep insertion order. */
    public List<City> getCities() {
        List<City> cities = new ArrayList<>();
        // The cursor is read by column index, so the setters below must follow the order of this
        // select list.
        Cursor cursor = WeatherDatabase.get(context).rawQuery("SELECT _id, located, name, latitude, longitude, region, country, admin_area, update_time"
                + " FROM city ORDER BY sort, _id", null);
        try {
            while (cursor.moveToNext()) {
                City city = new City();
                city.setId(cursor.getInt(0));
                city.setLocated(cursor.getInt(1) != 0);
                city.setName(cursor.getString(2));
                city.setLatitude(cursor.getString(3));
                city.setLongitude(cursor.getString(4));
                city.setRegionName(cursor.getString(5));
                city.setCountryName(cursor.getString(6));
                city.setAdminArea(cursor.getString(7));
                city.setLastUpdateTime(cursor.getString(8));
                cities.add(city);
            }
        } finally {
            // Closed in finally so a failing read does not leave the cursor open.
            cursor.close();
        }
        return cities;
    }

    /** Appends the city at the end of the order; returns its new id, -1 on failure. */
    public int insertCity(City city) {
        SQLiteDatabase db = WeatherDatabase.get(context);
        ContentValues values = new ContentValues();
        // The next sort value is the highest one plus 1, and an empty table gives -1 + 1 = 0:
        // sorts 0, 1 and 4 give 5.
        Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(sort), -1) + 1 FROM city", null);
        try {
            values.put("sort", cursor.moveToFirst() ? cursor.getInt(0) : 0);
        } finally {
            cursor.close();
        }
        values.put("located", city.isLocated() ? 1 : 0);
        values.put("name", city.getName());
        values.put("latitude", city.getLatitude());
        values.put("longitude", city.getLongitude());
        values.put("region", city.getRegionName());
        values.put("country", city.getCountryName());
        values.put("admin_area", city.getAdminArea());
        values.put("update_time", city.getLastUpdateTime());
        // The row id is narrowed to int; a failed insert gives -1.
        return (int) db.insert("city", null, values);
    }

    /** Removes the city together with any day and hour rows still stored for it. */
    public void removeCity(int cityId) {
        SQLiteDatabase db = WeatherDatabase.get(context);
        String[] args = {String.valueOf(cityId)};
        // The city's hour rows and day rows are deleted first, then the city row itself.
        db.delete("hour", "city_id = ?", args);
        db.delete("day", "city_id = ?", args);
        db.delete("city", "_id = ?", args);
    }

    /**
     * Only this city's located flag is written; the flags of other cities are left as they are.
     */
    public void setCurrentCity(int cityId, boolean located) {
        ContentValues values = new ContentValues();
        values.put("located", located ? 1 : 0);
        WeatherDatabase.get(context).update("city", values, "_id = ?", new String[]{String.valueOf(cityId)});
    }

    /** Stores the position of each id in the array as that city's display order. */
    public void saveOrder(int[] cityIds) {
        SQLiteDatabase db = WeatherDatabase.get(context);
        // One transaction, so either every position is stored or none is. Cities missing from the
        // array keep their old sort value, and ids with no row update nothing.
        db.beginTransaction();
        try {
            for (int i = 0; i < cityIds.length; i++) {
                ContentValues values = new ContentValues();
                values.put("sort", i);
                db.update("city", values, "_id = ?", new String[]{String.valueOf(cityIds[i])});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the text as given; City documents the format the rest of the code expects.
     */
    public void updateLastUpdateTime(int cityId, String time) {
        ContentValues values = new ContentValues();
        values.put("update_time", time);
        WeatherDatabase.get(context).update("city", values, "_id = ?", new String[]{String.valueOf(cityId)});
    }
}
