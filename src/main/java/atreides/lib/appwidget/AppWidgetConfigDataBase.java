package atreides.lib.appwidget;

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

    public abstract WidgetConfigDao widgetConfigDao();

    public static synchronized AppWidgetConfigDataBase getInstance() {
        if (instance == null) {
            instance = Room.databaseBuilder(AppWidgetHelper.getApplication(), AppWidgetConfigDataBase.class, "app_widget_config.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
