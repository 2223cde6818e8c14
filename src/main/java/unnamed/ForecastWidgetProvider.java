/*
 * Keeps one configuration record for this widget in the app-widget database under a fixed key, and
 * offers static helpers to create, load and edit that record's city and style. Both view builders
 * return the same fixed layout. onDisabled deletes the record. onUpdate logs an event naming the
 * stored style, at most once per ten minutes across all instances, running the lookup on the
 * helper executor.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import atreides.lib.appwidget.AppWidgetConfigDataBase;

import weather.forecast.barometer.temperature.R;

/**
 * 天气预报 小窗口的配置存取
 */
public class ForecastWidgetProvider extends BaseWidgetProvider {

    /**
     * Shared by all instances and volatile so the onUpdate throttle check sees the latest stored
     * time. Starting at 0 lets the first update through.
     */
    private volatile static long lastUpdateTime = 0L;


    /**
     * Returns false without writing when no record exists under the key, for example before
     * createConfig or after onDisabled.
     */
    public static boolean setCityId(int id) {
        WidgetConfig info = AppWidgetConfigDataBase.getInstance().widgetConfigDao().findByKey(getWidgetKey());
        if (info != null) {
            info.cityId = id;
            AppWidgetConfigDataBase.getInstance().widgetConfigDao().update(info);
            return true;
        }
        return false;
    }

    public static boolean setStyleId(int id) {
        WidgetConfig info = AppWidgetConfigDataBase.getInstance().widgetConfigDao().findByKey(getWidgetKey());
        if (info != null) {
            info.styleId = id;
            AppWidgetConfigDataBase.getInstance().widgetConfigDao().update(info);
            return true;
        }
        return false;
    }

    /**
     * Deleting by key before inserting leaves a single record for this widget. The new record
     * starts with -1 for both city and style.
     */
    public static WidgetConfig createConfig(int widgetId) {
        AppWidgetConfigDataBase.getInstance().widgetConfigDao().deleteByKey(getWidgetKey());
        WidgetConfig info = new WidgetConfig();
        info.widgetId = widgetId;
        info.key = getWidgetKey();
        info.cityId = -1;
        info.styleId = -1;
        AppWidgetConfigDataBase.getInstance().widgetConfigDao().insert(info);
        return info;
    }

    /**
     * The key is the class's simple name, so renaming the class changes the key and stored records
     * are no longer found.
     */
    public static String getWidgetKey() {
        return ForecastWidgetProvider.class.getSimpleName();
    }

    public static WidgetConfig loadConfig() {
        return AppWidgetConfigDataBase.getInstance().widgetConfigDao().findByKey(getWidgetKey());
    }

    @Override
    protected RemoteViews buildInterimViews(Context context, WidgetConfig info, int widgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.vsdfgsg);
    }

    @Override
    protected RemoteViews buildWidgetViews(Context context, WidgetConfig info, int widgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.vsdfgsg);
    }

    @Override
    protected WidgetConfig getWidgetData() {
        return loadConfig();
    }

    @Override
    public void onDisabled(Context context) {
        AppWidgetConfigDataBase.getInstance().widgetConfigDao().deleteByKey(getWidgetKey());
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        long now = System.currentTimeMillis();
        // An update five minutes after the last logged one only runs the superclass update, while
        // one eleven minutes later logs again and resets the timer.
        if (now < lastUpdateTime + 10 * 60 * 1000) {
            return;
        }
        lastUpdateTime = now;
        AppWidgetHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                WidgetConfig info = loadConfig();
                if (info != null) {
                    AppWidgetHelper.getProvider().logEvent("WidgetStyle5x2.Style." + info.styleId);
                }
            }
        });
    }


}
