/*
 * Keeps one stored configuration row for the auto widget, keyed by the class's simple name, and
 * offers static helpers to create, read and edit it. createConfig must run before setCityId or
 * setStyleId, because both only update an existing row and return false when none is found. Both
 * view builders inflate the same layout, so the interim and final views are identical. onDisabled
 * drops the row, and onUpdate logs the configured style on a background executor at most once
 * every ten minutes.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import atreides.lib.appwidget.AppWidgetConfigDataBase;

import java.util.concurrent.TimeUnit;

import weather.forecast.barometer.temperature.R;

public class AutoWidgetProvider extends BaseWidgetProvider {
    /**
     * Shared by all instances and starts at zero, so the first onUpdate in a process always logs.
     * Volatile makes each write visible to later calls on other threads.
     */
    private static volatile long lastUpdateTime = 0;

    public static boolean setCityId(int cityId) {
        WidgetConfig widgetConfig = AppWidgetConfigDataBase.getInstance().widgetConfigDao().findByKey(getKey());
        if (widgetConfig != null) {
            widgetConfig.cityId = cityId;
            AppWidgetConfigDataBase.getInstance().widgetConfigDao().update(widgetConfig);
            return true;
        } else {
            return false;
        }
    }

    public static boolean setStyleId(int styleId) {
        WidgetConfig widgetConfig = AppWidgetConfigDataBase.getInstance().widgetConfigDao().findByKey(getKey());
        if (widgetConfig != null) {
            widgetConfig.styleId = styleId;
            AppWidgetConfigDataBase.getInstance().widgetConfigDao().update(widgetConfig);
            return true;
        } else {
            return false;
        }
    }

    public static WidgetConfig createConfig(int widgetId) {
        // Deleting first means that repeated calls leave one row for this key rather than piling
        // up duplicates.
        AppWidgetConfigDataBase.getInstance().widgetConfigDao().deleteByKey(getKey());

        WidgetConfig widgetConfig = new WidgetConfig();
        widgetConfig.widgetId = widgetId;
        widgetConfig.key = getKey();
        // -1 marks both city and style as not chosen yet. The pin receiver sets the style right
        // after this call.
        widgetConfig.cityId = -1;
        widgetConfig.styleId = -1;
        AppWidgetConfigDataBase.getInstance().widgetConfigDao().insert(widgetConfig);
        return widgetConfig;
    }

    /**
     * This key ties the provider to its row. Renaming the class would change the key, and rows
     * saved under the old name would no longer match.
     */
    public static String getKey() {
        return AutoWidgetProvider.class.getSimpleName();
    }


    public static WidgetConfig getConfig() {
        return AppWidgetConfigDataBase.getInstance().widgetConfigDao().findByKey(getKey());
    }

    @Override
    protected RemoteViews buildInterimViews(Context context, WidgetConfig widgetConfig, int widgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.vsdfgsg);
    }

    @Override
    protected RemoteViews buildWidgetViews(Context context, WidgetConfig widgetConfig, int widgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.vsdfgsg);
    }

    @Override
    protected WidgetConfig getWidgetData() {
        return getConfig();
    }

    @Override
    public void onDisabled(Context context) {
        AppWidgetConfigDataBase.getInstance().widgetConfigDao().deleteByKey(getKey());
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        long thisTimeMillis = System.currentTimeMillis();
        // Report the current style at most once every ten minutes
        if (thisTimeMillis >= lastUpdateTime + TimeUnit.MINUTES.toMillis(10L)) {
            // The stamp is set before the task is queued, so a log at minute 0 skips a call at
            // minute 5 but not one at minute 10.
            lastUpdateTime = thisTimeMillis;
            AppWidgetHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The database lookup runs on the helper's executor, not on the caller's
                    // thread. A missing row logs nothing.
                    WidgetConfig config = AutoWidgetProvider.getConfig();
                    if (config != null) {
                        AppWidgetHelper.getProvider().logEvent("WidgetAuto.Style." + config.styleId);
                    }
                }
            });
        }
    }

}
