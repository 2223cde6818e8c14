/*
 * Robolectric tests that start the app from the launcher, through the splash activity into
 * MainActivity, and check what the user sees and what ends up in the "weather_settings"
 * preferences. open handles the splash: it accepts consent when the bottom bar shows, otherwise it
 * waits out 2.5 s. It then builds MainActivity from the intent the splash started and waits for
 * the pager's adapter. exit answers the back dialog with OK and destroys the activity, so a test
 * can reopen the app and see what persisted. Some screen checks are indirect: texts joins every
 * TextView's text, dotPixels diffs two renderings, and field reads private fields by reflection.
 */
package net.fenvaro.weather.worldweather_v3;

import static net.fenvaro.weather.worldweather_v3.AppDriver.screenshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import net.fenvaro.weather.worldweather_v3.widgetlib.WidgetActivity;

import unnamed.AddressFetchService;
import unnamed.City;
import unnamed.DayWeather;
import unnamed.WeatherUtils;
import weather.forecast.barometer.temperature.R;

/** MainActivity as a user meets it from the launcher: wait layout, pages, units dialog, exit, Pro and widget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private HttpServer server;
    private Application app;
    private SharedPreferences settings;
    /**
     * Set by open and by the wait-layout test. exit needs it to drive the finished activity
     * through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startWeatherServer();
        app = AppDriver.hostDevice();
        // The preferences the tests read back for units, first-launch state, last page and city
        // id.
        settings = app.getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Opens the app from the launcher (consent on the first open, the 2.5 s splash later) until the cities are loaded. */
    private MainActivity open() throws Exception {
        Activity splash = AppDriver.launcher(app);
        // A visible bottom bar marks the first open: the privacy box must be ticked before start.
        // Otherwise the splash moves on by itself after 2.5 s of main-looper time.
        if (splash.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE) {
            splash.findViewById(R.id.cb_privacy).performClick();
            splash.findViewById(R.id.btn_start).performClick();
        } else {
            ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        }
        // MainActivity is built from the intent the splash started, so it receives whatever that
        // intent carries.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        // Waits until the pager has an adapter, the point at which the loaded cities are shown.
        assertTrue(AppDriver.idleUntil(() -> main.viewPager.getAdapter() != null));
        return main;
    }

    /** The window gains focus, as on a device once the screen shows: MainActivity then binds WeatherService. */
    private static void focus(MainActivity main) {
        // Called by hand because Robolectric does not deliver window focus on its own.
        main.onWindowFocusChanged(true);
        AppDriver.idle();
    }

    /** Back, then OK in the exit dialog; the system then destroys the finished activity. */
    private void exit(MainActivity main) {
        // The exit dialog is the latest dialog after back, and OK must finish the activity.
        main.onBackPressed();
        AppDriver.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric does not destroy a finished activity by itself, so the controller runs
        // pause, stop and destroy here. Later checks of last_page and city_id are made after this.
        AppDriver.idle();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }

    private static AlertDialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog exists and is still showing, so a dismissed dialog cannot
        // pass as shown.
        assertTrue("no dialog shows", d != null && d.isShowing());
        return (AlertDialog) d;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    private static String texts(View v) {
        // Each TextView's text gets "|" appended, so a check for "°C|" matches only text ending in
        // °C. ViewGroups are walked depth first, and other views add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static int backgroundOf(MainActivity main) {
        // The background sits on the pager's parent. The resource id it was created from is
        // compared with WeatherUtils image ids.
        return shadowOf(((View) main.viewPager.getParent()).getBackground()).getCreatedFromResId();
    }

    /** The background for the city's weather code, day or night decided here from its sun times at its UTC offset. */
    private static int expectedBackground(City city, int utcOffsetHours) {
        DayWeather w = city.getWeather();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
        // Seconds and nanos are dropped so the current time compares at minute precision with the
        // parsed sun times.
        LocalTime now = LocalTime.now(ZoneOffset.ofHours(utcOffsetHours)).withSecond(0).withNano(0);
        // It counts as day from sunrise to sunset, both ends included. Sun times are parsed as
        // "hh:mm a" in US locale, e.g. "06:12 AM".
        boolean day = !now.isBefore(LocalTime.parse(w.getSunrise(), f)) && !now.isAfter(LocalTime.parse(w.getSunset(), f));
        return WeatherUtils.getWeatherImage(w.getWeatherCode(), day);
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks up the class chain until some class declares the name, so inherited private fields
        // are found too. Once the class with no superclass (Object) also lacks the field, the
        // NoSuchFieldException is rethrown.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    private static Bitmap draw(View v) {
        // Renders v at its laid-out size. A view of zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Pixels of the window that the tab indicator changes when drawn: its dots. */
    private static int dotPixels(MainActivity main) {
        View row = main.findViewById(R.id.tabIndicator);
        // Draws the whole window twice, with the indicator row visible and then invisible. Only
        // the row's own pixels can differ between the two. Restoring VISIBLE afterwards keeps
        // later screenshots unchanged.
        Bitmap with = draw(main.getWindow().getDecorView());
        row.setVisibility(View.INVISIBLE);
        Bitmap without = draw(main.getWindow().getDecorView());
        row.setVisibility(View.VISIBLE);
        int n = 0;
        // Counts differing pixels one by one. For example, three 10×10 dots give 300.
        for (int y = 0; y < with.getHeight(); y++)
            for (int x = 0; x < with.getWidth(); x++)
                if (with.getPixel(x, y) != without.getPixel(x, y)) n++;
        return n;
    }

    /** In the city manager, taps the "locate" row while the device reports a fix at lat,lon. */
    private void locate(Activity cityManager, double lat, double lon) throws Exception {
        // Grants both location permissions and turns the network provider on before the tap, so
        // the locate row meets no permission or provider prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        RecyclerView list = cityManager.findViewById(R.id.cityList);
        // Row 0 of the city list is the locate row.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The location is delivered after the tap, once the app has had the chance to ask for
        // updates.
        shadowOf(lm).simulateLocation(fix);
        AppDriver.idle();
        // Robolectric records started services without running them, so the address lookup service
        // is run through the driver. The test then waits for the city manager to finish.
        AppDriver.runIntentService(app, AddressFetchService.class);
        assertTrue("locating did not finish", AppDriver.idleUntil(cityManager::isFinishing));
    }

    @Test
    public void waitLayoutAnimatesTheLoadingTextUntilTheSplashIsOver() throws Exception {
        // Drives the consent by hand instead of calling open, because open would wait for the
        // pager adapter and the splash must still be on screen.
        Activity splash = AppDriver.launcher(app);
        splash.findViewById(R.id.cb_privacy).performClick();
        splash.findViewById(R.id.btn_start).performClick();
        ShadowChoreographer.setPaused(true); // frames, and so the animation, follow the clock only
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        // Advances only 20 ms of looper time, so the wait layout is checked while it is still
        // showing.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        View wait = main.findViewById(R.id.waitLayout);
        assertEquals(View.VISIBLE, wait.getVisibility());
        View loading = ((ViewGroup) wait).getChildAt(0);
        // The loading text is read through private fields: the child's "loader" field, then that
        // object's "mText". Renaming either field breaks this check.
        assertEquals(app.getString(R.string.loading), field(field(loading, "loader"), "mText"));
        Bitmap before = draw(loading);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // After 700 ms, with frames tied to the clock, the drawn loading text must differ from the
        // first drawing.
        assertFalse("the loading text does not animate", before.sameAs(draw(loading)));
        screenshot(main, "5-wait");
        // Frames are unpaused so loading can finish at normal pace.
        ShadowChoreographer.setPaused(false);
        assertTrue(AppDriver.idleUntil(() -> main.viewPager.getAdapter() != null));
        assertEquals(View.VISIBLE, wait.getVisibility()); // the new user's units dialog holds the splash
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Only after the units dialog is answered does the wait layout go.
        assertEquals(View.GONE, wait.getVisibility());
    }

    @Test
    public void onePagePerCityLocatedFirstWithTitleDotsBackgroundAndLastPageRestored() throws Exception {
        MainActivity main = open();
        // OK in the units dialog ends the first launch.
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        shadowOf(main).getNextStartedActivity(); // no city yet: the city manager opens
        AppDriver.addCityBySearch("London");
        AppDriver.addCityBySearch("Tokyo");
        // Exit and reopen, so MainActivity starts afresh with the two cities added by search.
        exit(main);
        main = open();
        main.findViewById(R.id.iv_setting).performClick();
        // The settings button leads to the city manager, where the locate row is given the
        // coordinates of central Paris.
        locate(AppDriver.next(main), 48.867, 2.333); // Paris
        exit(main);

        main = open();
        focus(main);
        // There are three pages, and the located city, Paris, comes first even though it was added
        // last.
        assertEquals(3, main.viewPager.getAdapter().getCount());
        assertEquals("Paris", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.location_icon).getVisibility());
        // Paris's expected background is computed at UTC+1 with the same day/night rule.
        assertEquals(expectedBackground(WeatherUtils.weatherItems.get(0), 1), backgroundOf(main));
        Bitmap dot = BitmapFactory.decodeResource(app.getResources(), R.mipmap.qwfjsdfhg);
        // The indicator draws one dot bitmap per city, so the changed pixels equal 3 times the
        // dot's width times height. For example, 12×12 dots give 3 × 144 = 432.
        assertEquals("one dot per city", 3 * dot.getWidth() * dot.getHeight(), dotPixels(main));
        screenshot(main, "6-main-located");

        main.viewPager.setCurrentItem(2);
        AppDriver.idle();
        assertEquals("Tokyo", title(main));
        // The location icon shows only on the located city's page.
        assertEquals(View.GONE, main.findViewById(R.id.location_icon).getVisibility());
        // Tokyo, on page 2, is checked at UTC+9.
        assertEquals(expectedBackground(WeatherUtils.weatherItems.get(2), 9), backgroundOf(main));
        int tokyoId = WeatherUtils.weatherItems.get(2).getId();
        exit(main);
        // Leaving from page 2 stores the page index and Tokyo's city id.
        assertEquals(2, settings.getInt("last_page", -1));
        assertEquals(tokyoId, settings.getInt("city_id", -1));

        main = open();
        focus(main);
        // Reopening returns to the stored page rather than the first.
        assertEquals(2, main.getCurrentPage());
        assertEquals("Tokyo", title(main));
        screenshot(main, "7-main-restored");
    }

    @Test
    public void unitsDialogOkStoresTheSwitchesAndThePagesRedrawInThem() throws Exception {
        AppDriver.addCityBySearch("London");
        MainActivity main = open();
        // Even before the dialog is answered, the pages already show Celsius.
        assertTrue(texts(main.viewPager).contains("°C|"));
        AlertDialog units = shownDialog();
        // Flips the temperature, wind speed, clock and notification switches once each from their
        // defaults.
        for (int id : new int[]{R.id.switch_temp, R.id.switch_wind_speed, R.id.switch_time_format, R.id.switch_notification})
            units.findViewById(id).performClick();
        screenshot(units.getWindow().getDecorView(), "8-units-changed");
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The switches are stored as strings, except notification, which is a boolean. The value
        // "12" marks the 12-hour clock.
        assertEquals("fahrenheit", settings.getString("tempUnit", ""));
        assertEquals("mph", settings.getString("windSpeedUnit", "")); // the wind switch is inverted: on = mph
        assertEquals("12", settings.getString("use_24hour", ""));
        assertFalse(settings.getBoolean("notification", true));
        String page = texts(main.viewPager);
        // The pages redraw in the new units: °F, mi/h and PM times, with no °C left.
        assertTrue(page, page.contains("°F|") && page.contains(" mi/h|") && page.contains(" PM|") && !page.contains("°C|"));
        screenshot(main, "9-main-fahrenheit");
        exit(main);
        open();
        // With the first launch over, a later open does not show the units dialog again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unitsDialogCancelOnlyEndsTheFirstLaunchAndNoCityOpensTheCityManager() throws Exception {
        MainActivity main = open();
        AlertDialog units = shownDialog();
        units.findViewById(R.id.switch_temp).performClick();
        units.findViewById(R.id.switch_wind_speed).performClick();
        // Cancel instead of OK, so the flipped switches must not be stored.
        units.cancel();
        AppDriver.idle();
        // The only stored entry is is_first_launch=false, so no unit was written.
        assertEquals("{is_first_launch=false}", settings.getAll().toString());
        assertEquals(View.GONE, main.findViewById(R.id.waitLayout).getVisibility());
        // With no city the empty layout shows, and the title says there are no cities.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(app.getString(R.string.no_cities), title(main));
        // MainActivity itself starts CityManagerActivity when no city exists.
        assertEquals(CityManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        exit(main);
        main = open();
        assertFalse("the units dialog showed again", ShadowDialog.getLatestDialog().isShowing());
        // After cancelling, no temperature unit is stored even after the app is reopened.
        assertTrue(settings.getString("tempUnit", "").isEmpty());
    }

    @Test
    public void backAsksBeforeExitingAndProAndWidgetButtonsOpenTheirScreens() throws Exception {
        AppDriver.addCityBySearch("Tokyo");
        MainActivity main = open();
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        main.findViewById(R.id.iv_appwidget).performClick();
        Intent widget = shadowOf(main).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), widget.getComponent().getClassName());
        // The widget screen receives the current background id as "bgId", computed for Tokyo at
        // UTC+9.
        assertEquals(expectedBackground(WeatherUtils.weatherItems.get(0), 9), widget.getIntExtra("bgId", 0));
        Thread.sleep(850); // MainActivity ignores a second tap within 800 ms
        main.findViewById(R.id.iv_pro).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The Pro button opens a VIEW intent whose "id" query parameter names the pro package.
        assertEquals("weather.forecast.barometer.temperature.pro", store.getData().getQueryParameter("id"));

        main.onBackPressed();
        AppDriver.idle();
        AlertDialog exit = shownDialog();
        // The exit dialog's message is the app's exit_app_msg string.
        assertEquals(app.getString(R.string.exit_app_msg), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        screenshot(exit.getWindow().getDecorView(), "10-exit-dialog");
        // The negative button keeps the app open. exit then closes it with OK.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        exit(main);
    }
}
