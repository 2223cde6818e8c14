/*
 * Robolectric tests of the city picker: main screen, then the city manager, then the location
 * screen, which lists default cities, searches, and on a tap downloads a forecast and finishes
 * with a result. Robolectric does not return activity results by itself, so returnResult passes
 * each one back by hand, location to manager and then manager to main. The manager field is set by
 * openLocation and used by later returnResult calls, so openLocation has to run first. The tests
 * cover the default lists by locale, search messages, storing a city with 14 days of 24 hours
 * each, the duplicate prompt, a failed download, and a cancelled download that must not overwrite
 * the next city's forecast.
 */
package net.fenvaro.weather.worldweather_v3;

import static net.fenvaro.weather.worldweather_v3.AppDriver.idle;
import static net.fenvaro.weather.worldweather_v3.AppDriver.idleUntil;
import static net.fenvaro.weather.worldweather_v3.AppDriver.next;
import static net.fenvaro.weather.worldweather_v3.AppDriver.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.City;
import unnamed.CityRepository;
import unnamed.DayWeather;
import unnamed.HourlyDao;
import unnamed.SettingsManager;
import unnamed.TaskExecutor;
import unnamed.WeatherDao;
import unnamed.WeatherFetcherFactory;
import unnamed.WeatherUtils;
import weather.forecast.barometer.temperature.R;

/** The default cities, search, and adding a city from main screen → city manager → add. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CitySearchAddTest {
    private HttpServer server;
    /**
     * Captured when the test object is built, then restored in stop, because one test changes the
     * default locale.
     */
    private final Locale locale = Locale.getDefault();
    private Activity manager;

    @Before
    public void start() throws Exception {
        server = AppDriver.startWeatherServer();
        // process-wide state of the app left by an earlier test
        WeatherUtils.weatherItems = null;
        // This static call resets the defaults, so the locale set in each test is what decides the
        // list.
        LocationActivity.clearDefaultCities();
    }

    @After
    public void stop() {
        // The test for a failed fetch stops the server itself and sets the field to null.
        if (server != null) server.stop(0);
        Locale.setDefault(locale);
    }

    @Test
    public void defaultCitiesAreTheDeviceCountrysOrElseThePopularOnesByName() throws Exception {
        MainActivity main = AppDriver.startMain();
        Activity location = openLocation(main);
        // Under the test's default locale, the three cities of the device's country are listed.
        assertEquals(Arrays.asList("New York", "Los Angeles", "Chicago"), names(location));

        // Backs out of the location screen and then the manager, handing each result on, so that
        // main is the current screen before the list is opened again.
        location.onBackPressed();
        returnResult(location, manager);
        manager.onBackPressed();
        returnResult(manager, main);
        // Sweden has no entry, so the list falls back to the popular cities sorted by name.
        Locale.setDefault(new Locale("sv", "SE")); // no entry for Sweden
        location = openLocation(main);
        assertEquals(Arrays.asList("Beijing", "Berlin", "London", "New Delhi", "New York", "Paris", "Rio de Janeiro",
                "Sydney", "Tokyo"), names(location));
    }

    @Test
    public void searchListsMatchesAndTellsEmptyInputAndUnknownNames() throws Exception {
        Activity location = openLocation(AppDriver.startMain());
        RecyclerView list = search(location, "buenos aires");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Buenos Aires (Distrito Federal) (Argentina)", row(list, 0));

        // An empty query shows a toast and leaves the list as it was; an unknown name shows a
        // different toast and empties the list.
        search(location, "");
        assertEquals(location.getString(R.string.cityname_empty), ShadowToast.getTextOfLatestToast());
        search(location, "Qwxzzy Nowhere");
        assertEquals(location.getString(R.string.city_no_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());

        // Closing the search brings back the default list.
        location.findViewById(R.id.closeBtn).performClick();
        idle();
        assertEquals(Arrays.asList("New York", "Los Angeles", "Chicago"), names(location));
    }

    @Test
    public void addedCitiesAreStoredWithTheirForecastAndGetAPage() throws Exception {
        MainActivity main = AppDriver.startMain();
        // Each pair holds a city name and the UTC offset string that getUtcOffset is expected to
        // return for the stored coordinates.
        String[][] cities = {{"Tokyo", "9.0"}, {"Buenos Aires", "-3.0"}};
        for (int n = 0; n < cities.length; n++) {
            Activity location = openLocation(main);
            tap(search(location, cities[n][0]));
            assertTrue(idleUntil(location::isFinishing));
            // 301 is the result code the location screen sets after it adds a city.
            assertEquals(301, shadowOf(location).getResultCode());
            // The new city travels as "newCity" inside a bundle extra named "bundle".
            City added = (City) shadowOf(location).getResultIntent().getBundleExtra("bundle").getSerializable("newCity");
            returnResult(location, manager);
            assertTrue(manager.isFinishing());
            returnResult(manager, main);
            // The pager has one page for each city added so far.
            assertEquals(n + 1, main.viewPager.getAdapter().getCount());
            assertEquals(cities[n][0], ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
            AppDriver.screenshot(main, "city-page-" + cities[n][0].replace(' ', '-'));

            City stored = CityRepository.getInstance(main).getCities().get(n);
            assertEquals(added.getId(), stored.getId());
            assertEquals(cities[n][0], stored.getName());
            // The pattern is a four-digit year, month and day, then a 12-hour time with AM or PM.
            assertTrue(stored.getLastUpdateTime(), stored.getLastUpdateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d [AP]M"));
            assertEquals(cities[n][1], SettingsManager.getInstance(main).getUtcOffset(stored.getLatitude(), stored.getLongitude()));
            List<DayWeather> days = WeatherDao.getInstance(main).getDayWeathers(stored.getId());
            assertEquals(14, days.size());
            // The forecast attached to the returned city is the first stored day.
            assertEquals(days.get(0).getId(), added.getWeather().getId());
            for (DayWeather day : days) {
                // DayOfWeek numbers Monday as 1 through Sunday as 7, so % 7 maps Sunday to 0 and
                // Saturday to 6.
                assertEquals(LocalDate.parse(day.getDate()).getDayOfWeek().getValue() % 7, day.getDayOfWeek());
                assertEquals(24, HourlyDao.getInstance(main).getHourlyWeathers(day.getId(), stored.getId()).length);
            }
        }

        // a name already saved asks first; cancel adds nothing
        Activity location = openLocation(main);
        tap(search(location, "tokyo"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tokyo is already in your list. Add it again?", shadowOf(ask).getMessage().toString());
        // The negative button declines, so the screen stays open and the count stays at two.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(location.isFinishing());
        assertEquals(2, CityRepository.getInstance(main).getCities().size());
    }

    @Test
    public void failedFetchTellsTheUserAndStoresNothing() throws Exception {
        // Started on its own without main, so no manager exists and no result is passed back.
        Activity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        RecyclerView list = search(location, "Tokyo");
        // The server stops after the list is filled, so only the forecast download fails.
        server.stop(0); // the weather service can no longer be reached
        server = null;
        tap(list);
        String fail = location.getString(R.string.update_weather_fail);
        assertTrue(idleUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(location.isFinishing());
        assertTrue(CityRepository.getInstance(location).getCities().isEmpty());
        assertTrue(WeatherDao.getInstance(location).getDayWeathers(1).isEmpty());
    }

    @Test
    public void cityPickedAfterCancellingAnotherGetsItsOwnForecast() throws Exception {
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        RecyclerView list = location.findViewById(R.id.recyclerView);
        // Waits until the default list has more than one row.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() > 1)); // New York, Los Angeles, Chicago
        // busy counts the two filler tasks as they start, and release lets them finish.
        CountDownLatch busy = new CountDownLatch(2), release = new CountDownLatch(1);
        try {
            // New York's download, once fetched, waits here to store its result
            synchronized (location.updateTask) {
                tap(list, 0);
                // Polls every thread until one is BLOCKED inside LocationActivity code, which
                // shows New York's worker is waiting on the lock this test holds.
                assertTrue(idleUntil(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getState() == Thread.State.BLOCKED
                        && Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(LocationActivity.class.getName())))));
                // the other workers are busy, so Los Angeles' download starts only after New York's ends
                for (int i = 0; i < 2; i++) {
                    // Each filler counts down busy and then blocks on release, which keeps a
                    // worker occupied.
                    TaskExecutor.getInstance().execute(() -> {
                        busy.countDown();
                        try {
                            release.await();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    });
                }
                assertTrue(busy.await(5, TimeUnit.SECONDS));
                // Cancels New York's dialog while its worker is still blocked on the lock.
                ShadowDialog.getLatestDialog().cancel();
                idle();
                // Los Angeles is tapped while the lock is still held, so its download is queued
                // behind New York's.
                tap(list, 1);
            }
            // Leaving the synchronized block frees New York's worker; the test then waits for the
            // screen to finish with Los Angeles.
            assertTrue(idleUntil(location::isFinishing));
        } finally {
            // Runs even if an assertion fails, so the filler tasks never keep pool threads blocked
            // for later tests.
            release.countDown();
        }
        List<City> stored = CityRepository.getInstance(location).getCities();
        assertEquals(1, stored.size());
        assertEquals("Los Angeles", stored.get(0).getName());
        DayWeather kept = WeatherDao.getInstance(location).getDayWeather(stored.get(0).getId());
        // Fetches Los Angeles' forecast again and compares its date, sunrise and maximum with the
        // stored day, which shows New York's data did not replace it.
        DayWeather own = WeatherFetcherFactory.create(location).fetch(stored.get(0).getLatitude(), stored.get(0).getLongitude(), null).get(0);
        assertEquals(own.getDate() + " " + own.getSunrise() + " " + own.getMaxCelsius(), kept.getDate() + " " + kept.getSunrise() + " " + kept.getMaxCelsius());
    }

    /** The city manager (opened by a first launch, else by the title's button), then its add button. */
    private Activity openLocation(MainActivity main) throws Exception {
        // On a first launch main starts the manager itself, so the button is tapped only when no
        // activity is pending.
        if (shadowOf(main).peekNextStartedActivity() == null) {
            Thread.sleep(850); // MainActivity ignores a tap within 800 ms (wall clock) of the one before
            main.findViewById(R.id.iv_setting).performClick();
        }
        manager = next(main);
        ShadowActivity.PermissionsRequest ask = shadowOf(manager).getLastRequestedPermission();
        if (ask != null) { // a first launch asks for location; the user dismisses the prompt
            // Removes the pending started activity, so that next(manager) further down returns the
            // add screen.
            shadowOf(manager).getNextStartedActivity();
            // Empty permission and result arrays stand for a prompt dismissed without any grant.
            manager.onRequestPermissionsResult(ask.requestCode, new String[0], new int[0]);
        }
        shadowOf(manager).clickMenuItem(R.id.addBtn);
        Activity location = next(manager);
        RecyclerView list = location.findViewById(R.id.recyclerView);
        // The result is not checked; this only gives the list time to fill.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return location;
    }

    /** Hands the finished activity's result to the one that started it, as the system does. */
    private static void returnResult(Activity from, Activity to) {
        // The intent names the finished activity's class as its component, with the result code
        // and data taken from the finished activity.
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    private static void tap(RecyclerView list) {
        tap(list, 0);
    }

    private static void tap(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // only rows already on screen can be tapped.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.itemLayout).performClick();
        idle();
    }

    private static String row(RecyclerView list, int i) {
        android.view.View item = list.findViewHolderForAdapterPosition(i).itemView;
        // Joins the three fields with spaces, for example "Buenos Aires (Distrito Federal)
        // (Argentina)".
        return ((TextView) item.findViewById(R.id.cityName)).getText() + " " + ((TextView) item.findViewById(R.id.regionName)).getText()
                + " " + ((TextView) item.findViewById(R.id.countryName)).getText();
    }

    private static List<String> names(Activity location) {
        RecyclerView list = location.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Relies on every row having a bound holder; a row that is not laid out would throw.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cityName)).getText().toString());
        }
        return names;
    }
}
