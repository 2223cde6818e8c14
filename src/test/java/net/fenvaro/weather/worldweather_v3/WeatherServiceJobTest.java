/*
 * Checks WeatherService against a local HTTP weather server started before each test, with the
 * service controller giving the app and its NotificationManager. Each test saves cities by search,
 * backdates the first one to OLD and opens MainActivity, which must start the service. It then
 * drives the service by startCommand or by the window-focus bind, and idles until the
 * V3_UPDATE_WHEN_OPEN broadcast is recorded. Results are read back as CityRepository times,
 * WeatherDao and HourlyDao row ids, the weather_settings preferences, the alarm and notification
 * shadows, and the recorded broadcasts.
 */
package net.fenvaro.weather.worldweather_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import unnamed.City;
import unnamed.CityRepository;
import unnamed.DayWeather;
import unnamed.ForecastWidget;
import unnamed.HourlyDao;
import unnamed.SettingsManager;
import unnamed.WeatherDao;
import unnamed.WeatherUtils;
import weather.forecast.barometer.temperature.R;

/** WeatherService's start, its update of the saved cities, and its notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherServiceJobTest {
    /**
     * Far in the past, so the city given this time counts as stale, while cities just fetched by
     * search count as fresh.
     */
    private static final String OLD = "2020-01-01 10:00 AM";
    private HttpServer server;
    private Application app;
    /**
     * Each startCommand call passes flags 0 and a new start id (1, 2, 3) on this one service
     * instance.
     */
    private ServiceController<WeatherService> service;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startWeatherServer();
        service = AppDriver.hostDeviceWithService();
        app = (Application) service.get().getApplicationContext();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // The failed-fetch test stops the server itself and sets the field to null, so tearDown
        // must skip it then.
        if (server != null) server.stop(0);
    }

    /** Saved cities, the first one last updated long ago; then the user opens the app. */
    private ActivityController<MainActivity> openWithOldFirstCity(String... names) throws Exception {
        // Cities are saved in argument order, so index 0 is the first name; only that city is
        // backdated.
        for (String name : names) AppDriver.addCityBySearch(name);
        CityRepository.getInstance(app).updateLastUpdateTime(city(0).getId(), OLD);
        ActivityController<MainActivity> main = AppDriver.openMainAsNewUser();
        // getNextStartedService consumes the intent, which proves that opening MainActivity
        // started WeatherService.
        assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        return main;
    }

    private City city(int index) {
        return CityRepository.getInstance(app).getCities().get(index);
    }

    /**
     * An update replaces day rows, so the ids change while the count stays the same; comparing
     * these lists tells whether a city was fetched again.
     */
    private List<Integer> dayIds(int cityId) {
        List<Integer> ids = new ArrayList<>();
        for (DayWeather day : WeatherDao.getInstance(app).getDayWeathers(cityId)) ids.add(day.getId());
        return ids;
    }

    private boolean sent(String action) {
        // Scans every broadcast recorded since the test began, so once true it stays true; the
        // no-update test relies on this to prove no start sent one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) if (action.equals(intent.getAction())) return true;
        return false;
    }

    private boolean autoUpdateTimeStored() {
        // Only the key's presence is checked, not its value, as the sign that an update ran.
        return app.getSharedPreferences("weather_settings", Context.MODE_PRIVATE).contains("auto_update_time");
    }

    @Test
    public void startUpdatesOldCitiesSetsTheAlarmAndRefreshesWidgets() throws Exception {
        // Registers an installed ForecastWidget provider so the service's widget refresh has a
        // target to broadcast to.
        AppWidgetProviderInfo widget = new AppWidgetProviderInfo();
        widget.provider = new ComponentName(app, ForecastWidget.class);
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvidersForProfile(null, widget);
        openWithOldFirstCity("London", "Paris");
        int london = city(0).getId();
        List<Integer> londonDays = dayIds(london), parisDays = dayIds(city(1).getId());

        service.startCommand(0, 1);
        assertTrue(AppDriver.idleUntil(() -> sent("V3_UPDATE_WHEN_OPEN")));
        List<Integer> newDays = dayIds(london);
        assertEquals(londonDays.size(), newDays.size());
        // No old id survives: the city's day rows are deleted and inserted again rather than
        // edited in place.
        for (Integer id : newDays) assertFalse("day row kept: " + id, londonDays.contains(id));
        assertTrue(HourlyDao.getInstance(app).getHourlyWeathers(newDays.get(0), london).length > 0);
        // The hourly rows of the old first day are gone with it, while the new first day has
        // hourly rows.
        assertEquals(0, HourlyDao.getInstance(app).getHourlyWeathers(londonDays.get(0), london).length);
        assertNotEquals(OLD, city(0).getLastUpdateTime());
        // Paris was fetched moments ago by its search, so the update leaves its rows untouched.
        assertEquals("updated less than 30 min ago", parisDays, dayIds(city(1).getId()));
        assertTrue(autoUpdateTimeStored());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Measured against the wall clock after the update, so the window (8, 10] minutes accepts
        // a roughly ten-minute alarm set a little earlier.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("alarm in " + ahead + " ms", ahead > 8 * 60_000 && ahead <= 10 * 60_000);
        assertEquals(WeatherService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The refresh is a broadcast addressed explicitly to the ForecastWidget component
        // registered above.
        assertTrue(AppDriver.idleUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> widget.provider.equals(i.getComponent()))));
    }

    @Test
    public void notificationShowsTheViewedCityAndOpensIt() throws Exception {
        ActivityController<MainActivity> main = openWithOldFirstCity("London", "Paris");
        service.startCommand(0, 1);
        // Waits for both the update broadcast and a notification naming London, the page
        // MainActivity shows first.
        assertTrue(AppDriver.idleUntil(() -> sent("V3_UPDATE_WHEN_OPEN") && SettingsScreenTest.showsCity(nm, "London")));
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification n = shadowOf(nm).getNotification(1);
        DayWeather now = WeatherDao.getInstance(app).getDayWeather(city(0).getId());
        assertEquals("1", n.getChannelId());
        assertEquals(R.mipmap.nvbvsdfds, n.getSmallIcon().getResId());
        // Title is the temperature, a degree sign, a space and the description, e.g. 12 and
        // "Cloudy" give "12° Cloudy".
        assertEquals(now.getTempCelsius() + "° " + now.getDescription(), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // contentView is a RemoteViews; applying it inflates a real view tree under a FrameLayout
        // parent so its texts can be read.
        View content = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("London|" + now.getDescription() + "|" + now.getTempCelsius() + "°|", SettingsScreenTest.texts(content));
        // Measured at exactly 320 wide with free height and laid out, since an unmeasured view
        // would draw at zero size.
        content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        AppDriver.screenshot(content, "notification");
        // the large icon is the layer list with this weather's icon drawn in its middle layer
        Bitmap large = n.getLargeIcon().getBitmap();
        Bitmap icon = BitmapFactory.decodeResource(app.getResources(), WeatherUtils.getWeatherIconForCode(now.getWeatherCode(), true));
        assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), large.getPixel(large.getWidth() / 2, large.getHeight() / 2));
        // The corner differs from the centre, so the large icon is not just the weather icon
        // stretched over the whole bitmap.
        assertNotEquals(large.getPixel(1, 1), large.getPixel(large.getWidth() / 2, large.getHeight() / 2));

        ViewPager pager = main.get().findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        // One second of idling lets the page change reach the service before polling for the Paris
        // notification.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AppDriver.idleUntil(() -> SettingsScreenTest.showsCity(nm, "Paris")));
        // The pager goes back to page 0 first, so landing on page 1 after the tap can only come
        // from the notification's intent.
        pager.setCurrentItem(0);
        // The notification is read again because it was redrawn for Paris; its content intent is
        // what a tap sends.
        Intent tap = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        main.newIntent(tap);
        AppDriver.idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void noUpdateWhenTheIntervalIsNeverOrWifiOnlyLacksWifi() throws Exception {
        openWithOldFirstCity("London");
        int london = city(0).getId();
        List<Integer> days = dayIds(london);
        // "-1" is the interval value for never, so this start must not run an update.
        SettingsManager.getInstance(app).put("update_interval", "-1");
        service.startCommand(0, 1);
        assertFalse(autoUpdateTimeStored());

        SettingsManager.getInstance(app).put("update_interval", "1");
        SettingsManager.getInstance(app).put("wifi_only", true);
        // With wifi_only on and Wi-Fi off, the service must skip the update.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        service.startCommand(0, 2);
        assertFalse(autoUpdateTimeStored());
        // Even a skipped update still posts the notification for the viewed city.
        assertTrue(AppDriver.idleUntil(() -> SettingsScreenTest.showsCity(nm, "London")));
        // No start so far, with interval never or without Wi-Fi, sent the update broadcast.
        assertFalse(sent("V3_UPDATE_WHEN_OPEN"));
        assertEquals(OLD, city(0).getLastUpdateTime());
        assertEquals(days, dayIds(london));

        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        // Same settings with Wi-Fi on: the update now runs and the old time is replaced.
        service.startCommand(0, 3);
        assertTrue(AppDriver.idleUntil(() -> sent("V3_UPDATE_WHEN_OPEN")));
        assertNotEquals(OLD, city(0).getLastUpdateTime());
    }

    @Test
    public void boundUpdateWithAFailedFetchKeepsTheOldRows() throws Exception {
        ActivityController<MainActivity> main = openWithOldFirstCity("London");
        int london = city(0).getId();
        List<Integer> days = dayIds(london);
        // Stopping the server makes the fetch fail; null keeps tearDown from stopping it twice.
        server.stop(0);
        server = null;
        // the window gets focus: MainActivity binds the service and asks it for an update
        main.get().onWindowFocusChanged(true);
        assertTrue(AppDriver.idleUntil(() -> sent("V3_UPDATE_WHEN_OPEN")));
        // After the failed fetch the old time and rows stay, and the pager still shows Celsius
        // temperatures from the stored rows.
        assertEquals(OLD, city(0).getLastUpdateTime());
        assertEquals(days, dayIds(london));
        assertTrue(SettingsScreenTest.texts(main.get().findViewById(R.id.viewPager)).contains("°C"));
    }
}
