/*
 * Base for home-screen widget providers that rebuild their widgets off the main thread from a
 * config a subclass supplies. Update and option-change callbacks go straight to updateWidgets.
 * Deletion and a broadcast carrying getUpdateAction's action go through notifyUpdate first.
 * updateWidgets loads the config on the helper's executor and pushes views for each widget id.
 * notifyUpdate checks that the config's widgetId is among the widgets placed for this concrete
 * class, and calls onDisabled when none are placed or that id is missing.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Arrays;

import weather.forecast.barometer.temperature.R;

public abstract class BaseWidgetProvider extends AppWidgetProvider {
    public static final String TAG = "qh";

    public static String getUpdateAction() {
        // Prefixing the package name ties the action string to this app; onReceive compares
        // incoming intents against the same string.
        return AppWidgetHelper.getApplication().getPackageName() + ".widget.action.ACTION_UPDATE_REMOTE_VIEWS";
    }

    private void updateWidgets(final AppWidgetManager manager, final int... appWidgetIds) {
        // Everything in run, including getWidgetData and the view builders, executes on the
        // executor, which is why the manager and ids are captured as finals.
        AppWidgetHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                WidgetConfig config = getWidgetData();
                if (config != null) {
                    for (int appWidgetId : appWidgetIds) {
                        RemoteViews remoteViews = buildInterimViews(AppWidgetHelper.getApplication(), config, appWidgetId);
                        if (remoteViews != null) {
                            manager.updateAppWidget(appWidgetId, remoteViews);
                        }
                        // The widget views are applied after, and regardless of, the result
                        // of buildInterimViews for each id.
                        manager.updateAppWidget(appWidgetId, buildWidgetViews(AppWidgetHelper.getApplication(), config, appWidgetId));
                    }
                } else {
                    // With no config, every id receives the same placeholder layout in a single
                    // call.
                    manager.updateAppWidget(appWidgetIds, new RemoteViews(AppWidgetHelper.getApplication().getPackageName(), R.layout.vsdfgsg));
                }
            }
        });
    }

    protected abstract WidgetConfig getWidgetData();

    protected abstract RemoteViews buildInterimViews(Context context, WidgetConfig config, int appWidgetId);
    protected abstract RemoteViews buildWidgetViews(Context context, WidgetConfig config, int appWidgetId);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        notifyUpdate();
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(appWidgetManager, appWidgetId);
    }

    @Override
    public abstract void onDisabled(Context context);

    @Override
    public void onReceive(final Context context, Intent intent) {
        // super runs first so the standard widget broadcasts still reach onUpdate and the other
        // callbacks; only the custom action goes on to notifyUpdate.
        super.onReceive(context, intent);
        if (getUpdateAction().equals(intent.getAction())) {
            notifyUpdate();
        }
    }

    public void notifyUpdate() {
        AppWidgetManager manager = AppWidgetManager.getInstance(AppWidgetHelper.getApplication());
        // Using this.getClass() looks up only the widgets of the concrete subclass that received
        // the call.
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(AppWidgetHelper.getApplication().getPackageName(), this.getClass().getName()));
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            onDisabled(AppWidgetHelper.getApplication());
            return;
        }
        WidgetConfig widgetData = getWidgetData();
        if (widgetData == null) return;
        boolean placed = false;
        // For example, ids [12, 15] with a config widgetId of 15 set placed and update both
        // widgets, while a widgetId of 20 leads to onDisabled instead.
        for (int appWidgetId : appWidgetIds) {
            if (appWidgetId == widgetData.widgetId) {
                placed = true;
                break;
            }
        }
        if (placed) {
            // All placed ids are refreshed, not only the one named in the config.
            updateWidgets(manager, appWidgetIds);
        } else {
            Log.d(TAG, "notifyUpdate: no Target AppWidgetId(" + widgetData.widgetId + ") in " + Arrays.toString(appWidgetIds));
            onDisabled(AppWidgetHelper.getApplication());
        }
    }
}
