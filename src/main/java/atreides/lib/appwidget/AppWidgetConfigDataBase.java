package atreides.lib.appwidget;

import android.app.Application;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import unnamed.AppWidgetHelper;
import unnamed.WidgetConfig;

/**
 * Widget configs. Opened with the application from AppWidgetHelper, so AppWidgetHelper.init must
 * have run. Callers query on the main thread too.
 */
@Database(entities = {WidgetConfig.class}, version = 1, exportSchema = false)
public abstract class AppWidgetConfigDataBase extends RoomDatabase {
    private static AppWidgetConfigDataBase instance;
    private static Application application;

    public abstract WidgetConfigDao widgetConfigDao();

    /** The database of the current application (an application started anew, in a new process, opens its own). */
    public static synchronized AppWidgetConfigDataBase getInstance() {
        if (instance == null || application != AppWidgetHelper.getApplication()) {
            application = AppWidgetHelper.getApplication();
            instance = Room.databaseBuilder(application, AppWidgetConfigDataBase.class, "app_widget_config.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
