/*
 * Robolectric tests that drive the city manager the way a user does. Each test starts the local
 * weather server and the host device, adds cities through the search, opens MainActivity, taps its
 * title to reach CityManagerActivity, acts on its rows, and then hands the manager's result back
 * to MainActivity with returnTo. The checks read CityRepository, WeatherDao, HourlyDao,
 * SettingsManager and WeatherUtils.weatherItems. Locating is driven by a simulated network fix
 * followed by a manual run of AddressFetchService, with the DeviceGeocoder shadow supplying the
 * address; tearDown resets static view flags and stops LocationHelper and the server.
 */
package net.fenvaro.weather.worldweather_v3;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static net.fenvaro.weather.worldweather_v3.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import unnamed.AddressFetchService;
import unnamed.City;
import unnamed.CityRepository;
import unnamed.DayWeather;
import unnamed.HourlyDao;
import unnamed.LocationHelper;
import unnamed.SettingsManager;
import unnamed.WeatherDao;
import unnamed.WeatherUtils;
import weather.forecast.barometer.temperature.R;

/** The city manager: list, pick, delete, reorder, add, locate, and MainActivity's pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CityManagerTest.DeviceGeocoder.class)
public class CityManagerTest {
    /** The device's geocoder backend: answers every position with the locality set here (none when null). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so it would carry over between tests; setUp resets it to null before each one.
         */
        static String locality;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // An empty list means the geocoder found no address; the locatedRowDeleteButton test
            // relies on this, and there the city is named from the weather service's nearest area
            // instead.
            if (locality == null) return new ArrayList<>();
            Address a = new Address(Locale.US);
            a.setLocality(locality);
            return Collections.singletonList(a);
        }
    }

    private static final String COARSE = ACCESS_COARSE_LOCATION, FINE = ACCESS_FINE_LOCATION, NETWORK = LocationManager.NETWORK_PROVIDER;
    private HttpServer server;
    private Application app;
    private LocationManager lm;
    private ActivityController<MainActivity> mainCtl;

    /**
     * The server is started before hostDevice, which also clears WeatherUtils.weatherItems so no
     * cities remain from an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        server = AppDriver.startWeatherServer();
        app = AppDriver.hostDevice();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        DeviceGeocoder.locality = null;
    }

    @After
    public void tearDown() {
        // These ShadowView switches are static; only the pull-to-refresh test turns them on, so
        // they are switched back here for the tests that follow.
        ShadowView.setUseRealDrawTraversals(false);
        ShadowView.setUseRealViewAnimations(false);
        // LocationHelper is a singleton, and stopping it keeps a location request from one test
        // out of the next.
        LocationHelper.getInstance().stop();
        // server is null when failedRelocationKeepsTheLocatedCity has already stopped it.
        if (server != null) server.stop(0);
    }

    /** Adds the cities through the search, then opens MainActivity and answers the first-launch dialog. */
    private MainActivity main(String... cities) throws Exception {
        // With no names given, no city is added and the wait below ends when the pager shows 0
        // pages.
        for (String c : cities) AppDriver.addCityBySearch(c);
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        Dialog units = ShadowDialog.getLatestDialog();
        // The units dialog is only answered when it is showing, so the helper also works when no
        // dialog appears.
        if (units instanceof AlertDialog && units.isShowing()) {
            ((AlertDialog) units).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        assertTrue(AppDriver.idleUntil(() -> main.viewPager.getAdapter() != null
                && main.viewPager.getAdapter().getCount() == cities.length));
        return main;
    }

    /** Taps MainActivity's title, which opens the city manager. */
    private static ActivityController<CityManagerActivity> manager(MainActivity main) throws InterruptedException {
        // Running 3 simulated seconds first lets delayed main-looper work finish before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(850); // MainActivity ignores a tap within 800 ms (wall clock) of the one before
        main.findViewById(R.id.tv_title).performClick();
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CityManagerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CityManagerActivity> ctl = Robolectric.buildActivity(CityManagerActivity.class, started).setup();
        idle();
        return ctl;
    }

    private static View row(Activity cm, int position) {
        RecyclerView list = cm.findViewById(R.id.cityList);
        // Position 0 is the "add located city" row and cities start at position 1. The view holder
        // is null for a row that is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** MainActivity receives what the finished activity returned. */
    private static void returnTo(MainActivity main, Activity from) {
        assertTrue(from.isFinishing());
        // The intent names the finished activity's class, so it matches the intent MainActivity
        // used to start it; the result code and data are whatever the finished activity set.
        shadowOf(main).receiveResult(new Intent(main, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    private static List<String> names(List<City> cities) {
        List<String> names = new ArrayList<>();
        // A "*" suffix marks a located city, so a located Berlin reads "Berlin*".
        for (City c : cities) names.add(c.getName() + (c.isLocated() ? "*" : ""));
        return names;
    }

    private static String title(MainActivity main) {
        return text(main.getWindow().getDecorView(), R.id.tv_title);
    }

    /** What the user grants and the device offers: location permission, network location on. */
    private void allowLocation() {
        shadowOf(app).grantPermissions(COARSE, FINE);
        shadowOf(lm).setProviderEnabled(NETWORK, true);
    }

    /** The device reaches a position (a network fix). */
    private void moveTo(double lat, double lon) {
        Location fix = new Location(NETWORK);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        idle();
    }

    /** A fix, then its address through AddressFetchService (the geocoder knows the locality, or none when null). */
    private void fix(double lat, double lon, String locality) {
        moveTo(lat, lon);
        // The locality is set after the fix and before the service runs, because
        // AddressFetchService queries the geocoder only while it runs.
        DeviceGeocoder.locality = locality;
        AppDriver.runIntentService(app, AddressFetchService.class);
    }

    /** Taps the manager's first row (the located one or "add located city"); the fix stores the city and closes it. */
    private void locateFromManager(MainActivity main, double lat, double lon, String locality) throws Exception {
        // Granting permission first means the tap on row 0 starts locating at once, with no
        // permission request.
        allowLocation();
        CityManagerActivity cm = manager(main).get();
        row(cm, 0).performClick();
        fix(lat, lon, locality);
        assertTrue(AppDriver.idleUntil(cm::isFinishing));
        returnTo(main, cm);
    }

    @Test
    public void listsCitiesAndPickShowsThatPage() throws Exception {
        MainActivity main = main("London", "Paris");
        CityManagerActivity cm = manager(main).get();
        assertEquals(app.getString(R.string.add_locate_city), text(row(cm, 0), R.id.cityName));
        City london = CityRepository.getInstance(app).getCities().get(0);
        DayWeather today = WeatherDao.getInstance(app).getDayWeather(london.getId());
        assertEquals("London", text(row(cm, 1), R.id.cityName));
        // The row text is the stored today temperature, then "°  ,  ", then the description, for
        // example "12°  ,  Cloudy".
        assertEquals(today.getTempCelsius() + "°  ,  " + today.getDescription(), text(row(cm, 1), R.id.descTxt));
        assertEquals("Paris", text(row(cm, 2), R.id.cityName));

        row(cm, 2).performClick();
        returnTo(main, cm);
        // Manager row 2 is city index 1, because manager rows are pager positions shifted by one.
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("Paris", title(main));
    }

    @Test
    public void deleteAsksThenRemovesCityRowsAndPage() throws Exception {
        MainActivity main = main("London", "Paris");
        City paris = CityRepository.getInstance(app).getCities().get(1);
        int dayId = WeatherDao.getInstance(app).getDayWeather(paris.getId()).getId();
        SettingsManager settings = SettingsManager.getInstance(app);
        assertTrue(!settings.getUtcOffset(paris.getLatitude(), paris.getLongitude()).isEmpty());
        assertTrue(HourlyDao.getInstance(app).getHourlyWeathers(dayId, paris.getId()).length > 0);
        CityManagerActivity cm = manager(main).get();

        row(cm, 2).findViewById(R.id.cityDel).performClick();
        idle();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_remove_msg), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.delete_suc), ShadowToast.getTextOfLatestToast());
        // 2 rows remain: the locate row and London.
        assertEquals(2, ((RecyclerView) cm.findViewById(R.id.cityList)).getAdapter().getItemCount());
        assertEquals(Collections.singletonList("London"), names(CityRepository.getInstance(app).getCities()));
        assertTrue(WeatherDao.getInstance(app).getDayWeathers(paris.getId()).isEmpty());
        assertEquals(0, HourlyDao.getInstance(app).getHourlyWeathers(dayId, paris.getId()).length);
        // Deleting also clears the city's UTC offset, so a lookup for that position returns "".
        assertEquals("", settings.getUtcOffset(paris.getLatitude(), paris.getLongitude()));

        cm.onBackPressed();
        returnTo(main, cm);
        assertEquals(1, main.viewPager.getAdapter().getCount());
        assertEquals("London", title(main));
    }

    /** Drags a row by its handle onto another row. */
    private static void drag(CityManagerActivity cm, int from, int onto) {
        RecyclerView list = cm.findViewById(R.id.cityList);
        View handle = row(cm, from).findViewById(R.id.dragBtn);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(handle, r);
        // The drag starts at the centre of the handle, converted to list coordinates, and ends 4
        // px below the top of the target row.
        float x = r.centerX(), y = r.centerY(), to = row(cm, onto).getTop() + 4;
        long t = SystemClock.uptimeMillis();
        // The DOWN, MOVE and UP events are 100 ms apart on the same timeline, so they form one
        // continuous drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, to, 0));
        idle();
    }

    @Test
    public void dragByHandleReordersAndPagesFollow() throws Exception {
        MainActivity main = main("London", "Paris");
        CityManagerActivity cm = manager(main).get();
        drag(cm, 2, 1);
        assertEquals("Paris", text(row(cm, 1), R.id.cityName));

        cm.onBackPressed();
        returnTo(main, cm);
        // The new order is saved only after the manager closes, and both the repository and
        // MainActivity's list follow it.
        assertEquals(Arrays.asList("Paris", "London"), names(CityRepository.getInstance(app).getCities()));
        assertEquals(Arrays.asList("Paris", "London"), names(WeatherUtils.weatherItems));
        assertEquals("Paris", title(main));
    }

    @Test
    public void rowWithoutStoredWeatherShowsNoOtherCitysWeather() throws Exception {
        AppDriver.addCityBySearch("London");
        AppDriver.addCityBySearch("Paris");
        City paris = CityRepository.getInstance(app).getCities().get(1);
        WeatherDao.getInstance(app).deleteByCityId(paris.getId()); // no day stored for Paris
        CityManagerActivity cm = manager(AppDriver.openMainAsNewUser().get()).get();
        String london = text(row(cm, 1), R.id.descTxt);
        drag(cm, 2, 1);
        assertEquals("Paris", text(row(cm, 1), R.id.cityName));
        assertEquals("", text(row(cm, 1), R.id.descTxt));
        // Each row keeps its own weather text when it moves: Paris has none stored and shows "",
        // and London's text moves down with London.
        assertEquals(london, text(row(cm, 2), R.id.descTxt));
    }

    @Test
    public void addOpensSearchUntilTenRows() throws Exception {
        // 8 cities plus the locate row make 9 rows, one below the 10-row limit.
        MainActivity main = main("London", "Paris", "Berlin", "Moscow", "Sydney", "Lyon", "Munich", "Chicago");
        ActivityController<CityManagerActivity> ctl = manager(main);
        CityManagerActivity cm = ctl.get();
        shadowOf(cm).clickMenuItem(R.id.addBtn);
        Intent search = shadowOf(cm).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), search.getComponent().getClassName());
        // The manager is paused and stopped while the search covers it, as it would be on a
        // device.
        ctl.pause().stop();
        Activity location = Robolectric.buildActivity(LocationActivity.class, search).setup().get();
        AppDriver.search(location, "Tokyo").findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemLayout).performClick();
        assertTrue(AppDriver.idleUntil(location::isFinishing));
        // back to the manager as the system does it: onRestart and onStart, then the result, then onResume
        ctl.restart();
        shadowOf(cm).receiveResult(search, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        ctl.resume();
        returnTo(main, cm);
        assertEquals(9, main.viewPager.getAdapter().getCount());
        // Tokyo is the 9th city, so it becomes pager index 8 and is the page shown.
        assertEquals(8, main.viewPager.getCurrentItem());
        assertEquals("Tokyo", title(main));

        CityManagerActivity full = manager(main).get();
        assertEquals(10, ((RecyclerView) full.findViewById(R.id.cityList)).getAdapter().getItemCount());
        shadowOf(full).clickMenuItem(R.id.addBtn);
        assertEquals(app.getString(R.string.max_city_number), ShadowToast.getTextOfLatestToast());
        // At 10 rows the add button only shows a toast and starts no activity.
        assertNull(shadowOf(full).getNextStartedActivity());
    }

    @Test
    public void locateAsksPermissionThenStoresLocatedCityFirst() throws Exception {
        MainActivity main = main("London", "Paris");
        CityManagerActivity cm = manager(main).get();
        row(cm, 0).performClick();
        // The first tap asks for both coarse and fine location, in that order.
        assertEquals(Arrays.asList(COARSE, FINE), Arrays.asList(shadowOf(cm).getLastRequestedPermission().requestedPermissions));
        allowLocation();
        cm.onRequestPermissionsResult(0x65, new String[]{COARSE, FINE}, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        // Once permission is granted, a dialog stays on screen while the manager waits for a fix.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fix(52.52, 13.40, "Berlin");
        assertTrue(AppDriver.idleUntil(cm::isFinishing));
        assertEquals(app.getString(R.string.update_suc), ShadowToast.getTextOfLatestToast());
        // The repository appends the located city last, but MainActivity's list puts it first.
        assertEquals(Arrays.asList("London", "Paris", "Berlin*"), names(CityRepository.getInstance(app).getCities()));

        returnTo(main, cm);
        assertEquals(Arrays.asList("Berlin*", "London", "Paris"), names(WeatherUtils.weatherItems));
        assertEquals("Berlin", title(main));
        CityManagerActivity again = manager(main).get();
        assertEquals("Berlin", text(row(again, 0), R.id.cityName));
        AppDriver.screenshot(again, "cm-located");
    }

    @Test
    public void locatedRowDeleteButtonLocatesAgainNamedByWeatherService() throws Exception {
        MainActivity main = main("London");
        locateFromManager(main, 52.52, 13.40, "Berlin");
        CityManagerActivity cm = manager(main).get();
        row(cm, 0).findViewById(R.id.cityDel).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // With no locality from the geocoder, the new name, region and country all come from the
        // weather service's nearest area for 48.15, 11.58.
        fix(48.15, 11.58, null);
        assertTrue(AppDriver.idleUntil(cm::isFinishing));
        // The delete button on the located row does not remove it; it locates again and replaces
        // Berlin with the new place.
        assertEquals(Arrays.asList("London", "Munich*"), names(CityRepository.getInstance(app).getCities()));
        City munich = CityRepository.getInstance(app).getCities().get(1);
        assertEquals("Bavaria, Germany", munich.getAdminArea() + ", " + munich.getCountryName());
        returnTo(main, cm);
        assertEquals("Munich", title(main));
    }

    @Test
    public void relocatingAfterADragReplacesTheLocatedRow() throws Exception {
        MainActivity main = main("London", "Paris");
        locateFromManager(main, 52.52, 13.40, "Berlin");
        CityManagerActivity cm = manager(main).get();
        drag(cm, 1, 0);
        assertEquals("Berlin", text(row(cm, 1), R.id.cityName));
        row(cm, 1).findViewById(R.id.cityDel).performClick();
        fix(48.15, 11.58, "Munich");
        assertTrue(AppDriver.idleUntil(cm::isFinishing));
        // Relocating replaces the located city where it now sits in MainActivity's list, after the
        // drag, while the repository still appends it at the end.
        assertEquals(Arrays.asList("London", "Munich*", "Paris"), names(WeatherUtils.weatherItems));
        assertEquals(Arrays.asList("London", "Paris", "Munich*"), names(CityRepository.getInstance(app).getCities()));
    }

    @Test
    public void failedRelocationKeepsTheLocatedCity() throws Exception {
        MainActivity main = main("London");
        locateFromManager(main, 52.52, 13.40, "Berlin");
        City berlin = CityRepository.getInstance(app).getCities().get(0);
        CityManagerActivity cm = manager(main).get();
        // Only fetching fails from here on; the fix and the geocoder still succeed.
        server.stop(0); // the weather service can no longer be reached
        server = null;
        row(cm, 0).findViewById(R.id.cityDel).performClick();
        fix(48.15, 11.58, "Munich");
        String fail = app.getString(R.string.update_fail);
        assertTrue(AppDriver.idleUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Berlin", text(row(cm, 0), R.id.cityName));
        assertEquals(Arrays.asList("Berlin*", "London"), names(CityRepository.getInstance(app).getCities()));
        // The earlier located city keeps all 14 stored days after the failed relocation.
        assertEquals(14, WeatherDao.getInstance(app).getDayWeathers(berlin.getId()).size());
    }

    @Test
    public void pullRefreshesAndRelocatesUntilUpdateBroadcast() throws Exception {
        // Real draw traversals and view animations are turned on for the swipe gesture and turned
        // off again in tearDown.
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
        MainActivity main = main("London");
        locateFromManager(main, 52.52, 13.40, "Berlin");
        mainCtl.windowFocusChanged(true); // binds WeatherService
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        // The new position is given before the pull, so the refresh finds a fix at once.
        moveTo(48.15, 11.58);
        // The service's update waits on this lock, so the spinner is seen while it runs.
        synchronized (WeatherService.class) {
            long t = SystemClock.uptimeMillis();
            float x = refresh.getWidth() / 2f;
            // The gesture moves 60 px per step across ten steps, from y 100 to y 700, which is far
            // enough down to start a refresh.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
            for (int i = 1; i <= 10; i++) {
                refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 100 + 60 * i, 0));
            }
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, 700, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            DeviceGeocoder.locality = "Munich";
            AppDriver.runIntentService(app, AddressFetchService.class);
            assertEquals(app.getString(R.string.co_updating_weather), ShadowToast.getTextOfLatestToast());
            // While the lock is held, the located city has already been renamed, but the refresh
            // is still in progress.
            assertTrue(AppDriver.idleUntil(() -> "Munich".equals(WeatherUtils.weatherItems.get(0).getName())));
            assertTrue(refresh.isRefreshing());
        }
        // Releasing the lock lets the service's update finish, and only then does the spinner
        // stop.
        assertTrue(AppDriver.idleUntil(() -> !refresh.isRefreshing()));
        assertEquals(Arrays.asList("London", "Munich*"), names(CityRepository.getInstance(app).getCities()));
        assertEquals("Munich", title(main));
    }

    @Test
    public void deniedPermissionWithNoCityOpensSearch() throws Exception {
        MainActivity main = main();
        // With no cities saved, MainActivity opens the manager on its own.
        Intent started = shadowOf(main).getNextStartedActivity();
        CityManagerActivity cm = Robolectric.buildActivity(CityManagerActivity.class, started).setup().get();
        assertEquals(Arrays.asList(COARSE, FINE), Arrays.asList(shadowOf(cm).getLastRequestedPermission().requestedPermissions));
        cm.onRequestPermissionsResult(0x65, new String[]{COARSE, FINE}, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        android.app.AlertDialog settings = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.jump_to_app_settings), shadowOf(settings).getMessage().toString());
        // Declining to open the app settings sends the user to the city search instead.
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(LocationActivity.class.getName(), shadowOf(cm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void managerWithNoCityLocatesAtOnceAndTimesOutToSearch() throws Exception {
        allowLocation();
        MainActivity main = main();
        Intent started = shadowOf(main).getNextStartedActivity();
        // as the system orders it: MainActivity pauses, the manager (locating at once) starts, MainActivity stops
        mainCtl.pause();
        CityManagerActivity cm = Robolectric.buildActivity(CityManagerActivity.class, started).setup().get();
        mainCtl.stop();
        // Permission is already granted, so the manager registers exactly one network listener as
        // soon as it is created.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(NETWORK).size());
        // No fix arrives within 31 simulated seconds, so the manager gives up, shows the failure
        // toast and opens the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(app.getString(R.string.location_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(LocationActivity.class.getName(), shadowOf(cm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationOffOffersSettingsThenRequestsFix() throws Exception {
        MainActivity main = main("London");
        allowLocation();
        shadowOf(lm).setLocationEnabled(false);
        CityManagerActivity cm = manager(main).get();
        row(cm, 0).performClick();
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.co_open_location_service), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(cm).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(NETWORK, true);
        // The settings screen returns RESULT_CANCELED, yet a listener is still registered, because
        // the manager goes by the current location state rather than the result code.
        shadowOf(cm).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(NETWORK).size());
    }
}
