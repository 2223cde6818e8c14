/*
 * Hands out one shared writable database per application context and builds its schema the first
 * time the file is created. Day and hour rows are written as Java-serialized bytes by toBytes and
 * read back by fromBytes, so a stored class must stay compatible with its serialized form to be
 * readable. query turns int ids into the string arguments that rawQuery binds.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The one database behind CityRepository, WeatherDao and HourlyDao. Cities are plain columns;
 * a day or hour row keeps the columns its queries need and the serialized object itself.
 */
class WeatherDatabase extends SQLiteOpenHelper {

    private static WeatherDatabase instance;

    private final Context context;

    /** The open database of the application (an application started anew, in a new process, opens its own). */
    static synchronized SQLiteDatabase get(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is built only when no helper exists or a different application context
        // arrives; callers with the same application context share one open database.
        if (instance == null || instance.context != app) {
            instance = new WeatherDatabase(app);
        }
        // The first call opens or creates the file, which runs onCreate when the file is new.
        return instance.getWritableDatabase();
    }

    private WeatherDatabase(Context context) {
        super(context, "weather.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, sort INTEGER, located INTEGER,"
                + " name TEXT, latitude TEXT, longitude TEXT, region TEXT, country TEXT, admin_area TEXT, update_time TEXT)");
        db.execSQL("CREATE TABLE day (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id INTEGER, date TEXT, data BLOB)");
        // The (city_id, date) index serves WeatherDao's per-city lookups that filter and order by
        // date.
        db.execSQL("CREATE INDEX day_city ON day (city_id, date)");
        db.execSQL("CREATE TABLE hour (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id INTEGER, day_id INTEGER, hour INTEGER, data BLOB)");
        db.execSQL("CREATE INDEX hour_day ON hour (day_id, hour)");
        db.execSQL("CREATE INDEX hour_city ON hour (city_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only one
    }

    /** A query whose {@code ?} take the given ids. */
    static Cursor query(Context context, String sql, int... args) {
        // rawQuery binds arguments as strings, so ids 5 and 12 become "5" and "12" for two
        // placeholders.
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            selectionArgs[i] = String.valueOf(args[i]);
        }
        return get(context).rawQuery(sql, selectionArgs);
    }

    static byte[] toBytes(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // Serialization failures surface as unchecked exceptions, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T fromBytes(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            // The cast is unchecked; a wrong type fails at the caller's assignment.
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
