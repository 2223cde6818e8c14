/*
 * Reads one value from the app's private preferences file, choosing the typed getter from the
 * class of the default value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    /**
     * Picks the getter by the runtime type of defaultValue, so defaultValue must not be null. Any
     * other type returns null.
     */
    public static Object getValue(Context context, String key, Object defaultValue) {
        String simpleName = defaultValue.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences("music_share_date", Context.MODE_PRIVATE);
        // For example, passing 5 autoboxes to Integer and calls getInt, 5L calls getLong, and a
        // plain 1.0 autoboxes to Double, matches none and yields null.
        if ("String".equals(simpleName))
            return sharedPreferences.getString(key, (String) defaultValue);
        if ("Integer".equals(simpleName))
            return sharedPreferences.getInt(key, ((Integer) defaultValue).intValue());
        if ("Boolean".equals(simpleName))
            return sharedPreferences.getBoolean(key, ((Boolean) defaultValue).booleanValue());
        if ("Float".equals(simpleName))
            return sharedPreferences.getFloat(key, ((Float) defaultValue).floatValue());
        if ("Long".equals(simpleName))
            return sharedPreferences.getLong(key, ((Long) defaultValue).longValue());
        return null;
    }
}
