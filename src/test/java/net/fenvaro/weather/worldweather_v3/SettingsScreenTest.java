/*
 * Robolectric tests of SettingActivity, which MainActivity opens for result with request code 201.
 * They check what its choices change: stored preferences, SettingsManager answers, WeatherService
 * starts and the foreground notification. Preference rows are found by key: choose taps a list
 * preference and picks an entry in its dialog, while tap toggles a row. setUp runs a
 * WeatherService through AppDriver, so the notification test can send it start commands and watch
 * the NotificationManager. The unit test compares the page texts before and after the trip through
 * settings.
 */
package net.fenvaro.weather.worldweather_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SettingsManager;
import weather.forecast.barometer.temperature.R;

/** The settings screen opened from MainActivity, its choices and what they change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {
    private HttpServer server;
    private Application app;
    /**
     * Kept so a test can deliver start commands and inspect the service's foreground state.
     */
    private ServiceController<WeatherService> service;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startWeatherServer();
        service = AppDriver.hostDeviceWithService();
        // The application is taken from the service, so the service, activities and preferences
        // share one context.
        app = (Application) service.get().getApplicationContext();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void chosenUnitsAreStoredShownAndRedrawThePagesOnReturn() throws Exception {
        AppDriver.addCityBySearch("London");
        AppDriver.addCityBySearch("Paris");
        ActivityController<MainActivity> mc = AppDriver.openMainAsNewUser();
        View pages = mc.get().findViewById(R.id.viewPager);
        String before = texts(pages);
        // The pages start in Celsius, km/h and hPa.
        assertTrue(before, before.contains("°C") && before.contains("km/h") && before.contains("hPa"));

        mc.get().findViewById(R.id.iv_add).performClick();
        // The add button opens settings for result with request code 201, which the return trip
        // below relies on.
        IntentForResult started = shadowOf(mc.get()).getNextStartedActivityForResult();
        assertEquals(201, started.requestCode);
        // Main is paused and stopped, as when the settings screen covers it.
        mc.pause().stop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        assertEquals("Celsius (°C)", summary(list, "tempUnit"));

        // In each list, index 1 is the non-default unit. choose returns the summary as shown after
        // the pick.
        assertEquals("Fahrenheit (°F)", choose(list, "tempUnit", 1));
        assertEquals("Miles per hour (mph)", choose(list, "windSpeedUnit", 1));
        assertEquals(entry(R.array.pref_pressure_unit_entries, 1), choose(list, "pressureUnit", 1));
        assertEquals(entry(R.array.pref_time_format_entries, 1), choose(list, "use_24hour", 1));
        SharedPreferences stored = app.getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
        // The chosen units are stored as fahrenheit, mph, inhg and 12.
        assertEquals("fahrenheit|mph|inhg|12", stored.getString("tempUnit", "") + "|" + stored.getString("windSpeedUnit", "")
                + "|" + stored.getString("pressureUnit", "") + "|" + stored.getString("use_24hour", ""));
        SettingsManager settingsManager = SettingsManager.getInstance(app);
        assertFalse(settingsManager.isCelsius() || settingsManager.isKmh() || settingsManager.is24HourFormat());
        assertTrue(settingsManager.isPressureInHg());

        // a new interval starts WeatherService only when it is not running
        shadowOf(app).clearStartedServices();
        // A RunningServiceInfo for WeatherService makes ActivityManager report it as running.
        // Choosing an interval must then start nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, WeatherService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        assertEquals("Every 6 hours", choose(list, "update_interval", 3));
        assertNull(shadowOf(app).getNextStartedService());
        // With no running service reported, picking index 2, every 3 hours, stores "3" and starts
        // WeatherService.
        shadowOf(am).setServices(new ArrayList<>());
        assertEquals("Every 3 hours", choose(list, "update_interval", 2));
        assertEquals("3", stored.getString("update_interval", ""));
        assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AppDriver.screenshot(settings, "settings-chosen");

        settings.onBackPressed();
        // Main restarts and receives RESULT_CANCELED. The pages must still redraw on resume, so
        // the redraw does not depend on the result code.
        mc.restart();
        shadowOf(mc.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        mc.resume();
        AppDriver.idle();
        String after = texts(pages);
        // No old unit may remain anywhere in the page texts.
        for (String unit : new String[] {"°C", "km/h", "hPa"}) assertFalse(unit, after.contains(unit));
        assertTrue(after, after.contains("°F") && after.contains("mi/h") && after.contains("inHg") && after.contains(" PM"));
        AppDriver.screenshot(mc.get(), "main-new-units");
    }

    @Test
    public void notificationSwitchClosesAndReopensTheNotification() throws Exception {
        AppDriver.addCityBySearch("London");
        ActivityController<MainActivity> mc = AppDriver.openMainAsNewUser();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A start command makes the service post its notification, which must name London.
        service.startCommand(0, 1);
        assertTrue(AppDriver.idleUntil(() -> showsCity(nm, "London")));

        // Settings opened from the menu item use the same request code, 201.
        shadowOf(mc.get()).clickMenuItem(R.id.setBtn);
        IntentForResult started = shadowOf(mc.get()).getNextStartedActivityForResult();
        assertEquals(201, started.requestCode);
        ListView list = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get().findViewById(android.R.id.list);
        assertEquals("Yes", summary(list, "notification"));
        // Turning the switch off stores false, broadcasts V3_CLOSE_NOTIFY_ACTION, clears every
        // notification and ends the service's foreground state.
        tap(list, "notification");
        assertEquals("No", summary(list, "notification"));
        assertFalse(SettingsManager.getInstance(app).isNotificationEnabled());
        assertEquals("V3_CLOSE_NOTIFY_ACTION", lastBroadcast());
        assertEquals(0, shadowOf(nm).size());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // while it is off, a start of the service posts none
        service.startCommand(0, 2);
        // Two seconds of looper time give any delayed post the chance to appear before the count
        // is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, shadowOf(nm).size());

        tap(list, "notification");
        assertEquals("Yes", summary(list, "notification"));
        assertTrue(SettingsManager.getInstance(app).isNotificationEnabled());
        assertEquals("V3_OPEN_NOTIFY_ACTION", lastBroadcast());
        // Turning it on again broadcasts V3_OPEN_NOTIFY_ACTION, after which the London
        // notification returns.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AppDriver.idleUntil(() -> showsCity(nm, "London")));
    }

    static boolean showsCity(NotificationManager nm, String city) {
        // Requires notification id 1 with EXTRA_TEXT equal to the city name. String.valueOf turns
        // a missing text into "null", which never matches a city.
        return shadowOf(nm).getNotification(1) != null
                && city.contentEquals(String.valueOf(shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The latest broadcast is the last one recorded. If none was sent, get(-1) throws.
        return sent.get(sent.size() - 1).getAction();
    }

    private String entry(int array, int index) {
        return app.getResources().getStringArray(array)[index];
    }

    private static int row(ListView list, String key) {
        // Scans the adapter for the preference with this key. An unknown key fails the test with
        // an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) return i;
        }
        throw new AssertionError("no preference " + key);
    }

    static String summary(ListView list, String key) {
        // String.valueOf gives "null" for a preference that has no summary.
        return String.valueOf(((Preference) list.getAdapter().getItem(row(list, key))).getSummary());
    }

    /** The user taps the preference's row. */
    static void tap(ListView list, String key) {
        int i = row(list, key);
        // Builds the row's view and clicks it the way ListView would, then idles so the dialog or
        // toggle takes effect.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        AppDriver.idle();
    }

    /** The user taps the list preference's row and picks the entry at index in its dialog; returns the new summary. */
    static String choose(ListView list, String key, int index) {
        tap(list, key);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the index-th child of the dialog's list. getChildAt counts only laid-out
        // children, so the entry must be on screen; index serves as both position and id.
        choices.performItemClick(choices.getChildAt(index), index, index);
        AppDriver.idle();
        return summary(list, key);
    }

    static String texts(View v) {
        // Dumps texts depth first with "|" after each TextView, the same way MainScreenTest.texts
        // does, so unit checks can search the joined string.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }
}
