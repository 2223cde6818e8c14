/*
 * Builds the RemoteViews and click handlers the widgets show, taking every intent from the
 * provider registered through AppWidgetHelper.init. Activity clicks follow one pattern: ask the
 * provider for an intent array, skip when it is null or empty, add FLAG_ACTIVITY_CLEAR_TASK to the
 * first intent, and wrap the array in PendingIntent.getActivities with the view id as request
 * code. getNextCityId chooses the city a widget moves to, and when none remains it launches the
 * provider's fallback screens instead.
 */
package unnamed;

import static unnamed.AppWidgetHelper.getApplication;
import static unnamed.AppWidgetHelper.getProvider;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;

import weather.forecast.barometer.temperature.R;

public class WidgetViewBuilder {
    /**
     * A null config means the provider is asked with -1. A -1 answer starts the fallback
     * activities at once instead of returning a city, and a failure to launch them is ignored. In
     * both cases the caller gets -1.
     */
    public static int getNextCityId(WidgetConfig config) {
        int cityId;
        if (config != null) {
            cityId = config.cityId;
        } else {
            cityId = -1;
        }
        int nextCityId = getProvider().getNextCityId(cityId);
        if (nextCityId == -1) {
            Intent[] intents = getProvider().getFallbackIntents();
            if (intents != null && intents.length > 0) {
                intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    getApplication().startActivities(intents);
                } catch (Exception ex) {
                }
            }
            return -1;
        }
        return nextCityId;
    }

    /**
     * Layout for when no city is set. Without default intents, the view is returned with no click
     * action.
     */
    public static RemoteViews buildNoCityViews() {
        RemoteViews widgetView = new RemoteViews(getApplication().getPackageName(), R.layout.vjsdhkgj);
        Intent[] intents = getProvider().getDefaultIntents();
        if (intents != null && intents.length > 0) {
            intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Using the view id as request code keeps the pending intents of different views
            // apart. FLAG_UPDATE_CURRENT lets a rebuild replace the extras of an existing pending
            // intent.
            widgetView.setOnClickPendingIntent(R.id.co_tv_no_city, PendingIntent.getActivities(getApplication(),
                R.id.co_tv_no_city, intents, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return widgetView;
    }

    public static void setClickIntent(RemoteViews widgetView, int viewId, int cityId) {
        Intent[] intents = getProvider().getIntentsForCity(cityId);
        if (intents != null && intents.length > 0) {
            intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            widgetView.setOnClickPendingIntent(viewId, PendingIntent.getActivities(getApplication(), viewId, intents, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    public static void setClickIntentForDay(RemoteViews widgetView, int viewId, int cityId, int day) {
        Intent[] intents = getProvider().getIntentsForDay(cityId, day);
        if (intents != null && intents.length > 0) {
            intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            widgetView.setOnClickPendingIntent(viewId, PendingIntent.getActivities(getApplication(), viewId, intents, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Targets the given receiver class in this package explicitly, so the action reaches only that
     * component. The view id again serves as request code.
     */
    public static void setBroadcastClick(RemoteViews widgetView, int viewId, String action, Class clazz) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(getApplication().getPackageName(), clazz.getName()));
        widgetView.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(getApplication(), viewId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static RemoteViews buildUpdatingViews() {
        RemoteViews widgetView = new RemoteViews(getApplication().getPackageName(), R.layout.vsdfgsg);
        // -1 is the same city id getNextCityId uses when no config is given.
        Intent[] intents = getProvider().getIntentsForCity(-1);
        if (intents != null && intents.length > 0) {
            intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            widgetView.setOnClickPendingIntent(R.id.co_tv_updating, PendingIntent.getActivities(getApplication(), R.id.co_tv_updating, intents, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return widgetView;
    }

    public static void setHourClick(RemoteViews widgetView, int viewId, int cityId, int hour) {
        Intent[] intents = getProvider().getIntentsForSlot(cityId, hour);
        if (intents != null && intents.length > 0) {
            intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            widgetView.setOnClickPendingIntent(viewId, PendingIntent.getActivities(getApplication(), viewId, intents, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }
}
