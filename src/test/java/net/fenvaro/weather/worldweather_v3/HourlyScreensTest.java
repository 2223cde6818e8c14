/*
 * Robolectric tests that reach the hourly forecast screen and the hour detail screen the way a
 * user does: tokyoPage adds Tokyo by search, opens MainActivity and answers the units dialog. Each
 * test clicks a view, takes the started activity from AppDriver.next, and compares what is shown
 * with one of three references: the days stored by WeatherDao, the serialized hour list in the
 * detail intent, or times computed for UTC+9. The clock can pass into the next hour while a screen
 * loads, so time checks accept the hour read before loading or the hour read after it. Setup and
 * teardown both clear the static WeatherUtils.weatherItems, so a test never sees cities loaded by
 * another test.
 */
package net.fenvaro.weather.worldweather_v3;

import static net.fenvaro.weather.worldweather_v3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CityRepository;
import unnamed.DayWeather;
import unnamed.HourlyWeather;
import unnamed.HourlyWeatherActivity;
import unnamed.WeatherDao;
import unnamed.WeatherUtils;
import weather.forecast.barometer.temperature.R;

/** The hourly screen (a tab per stored day) and the hour detail, on Tokyo (UTC+9) added through search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HourlyScreensTest {
    /**
     * Formats month/day and an unpadded hour with minutes always 00. For example, 3 March at 09:40
     * gives "03/03 9:00". Its first five characters are the date the Today tab shows.
     */
    private static final DateTimeFormatter TITLE = DateTimeFormatter.ofPattern("MM/dd H:00");
    private HttpServer server;

    @Before
    public void start() throws Exception {
        WeatherUtils.weatherItems = null; // a fresh process: no cities loaded by an earlier test
        // The server is kept in a field so stop can shut it down. HttpServer.stop(0) returns
        // without waiting for open exchanges.
        server = startWeatherServer();
    }

    @After
    public void stop() {
        server.stop(0);
        // Cleared again on the way out, so the next test class in the same JVM does not inherit
        // these cities through the static field.
        WeatherUtils.weatherItems = null;
    }

    /** A new user adds Tokyo by search, opens the app and answers the units dialog with a 24- or 12-hour clock. */
    private static MainActivity tokyoPage(boolean use24) throws Exception {
        hostDevice();
        addCityBySearch("Tokyo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until any dialog exists. For a new user, the latest dialog is taken to be the
        // units dialog, which the cast below relies on.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        Checkable clock = units.findViewById(R.id.switch_time_format);
        // Clicks the clock switch until its checked state equals use24. The do-while always clicks
        // at least once, so a switch already in the wanted state is clicked twice and ends where
        // it began. For example, starting checked with use24 false, one click unchecks it and the
        // loop stops.
        do ((View) clock).performClick(); while (clock.isChecked() != use24);
        // OK stores the chosen units. The idle call lets the page redraw in them before the page
        // is returned.
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return main;
    }

    private static View page(MainActivity main) {
        // Takes the pager's first child view. With Tokyo the only city, that is Tokyo's page.
        return ((ViewPager) main.findViewById(R.id.viewPager)).getChildAt(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        return ((AppCompatActivity) a).getSupportActionBar().getTitle().toString();
    }

    private static LocalDateTime tokyoHour() {
        // Gives the current hour at the UTC+9 offset with minutes, seconds and nanos zeroed, so it
        // matches hour labels such as "14:00" and the TITLE format.
        return LocalDateTime.now(ZoneOffset.ofHours(9)).withMinute(0).withSecond(0).withNano(0);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first because RecyclerView only binds holders for laid-out positions. For an
        // off-screen row, findViewHolderForAdapterPosition returns null and the itemView access
        // would throw.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list of the page the hourly screen shows (the pager keeps the fragment of its current item). */
    private static RecyclerView shownTab(Activity hourly) {
        ViewPager vp = hourly.findViewById(R.id.vp_weather);
        idle();
        // Called afresh after every tab change, because the current item, and so the fragment and
        // list to read, follow the selected tab.
        return ((Fragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem())).getView().findViewById(R.id.rv_hourly_weather);
    }

    private static int background(Activity a) {
        // Reads the drawable resource id the background was created from, so it can be compared
        // with the ids WeatherUtils.getWeatherImage returns.
        return shadowOf(a.findViewById(R.id.coordinator_layout).getBackground()).getCreatedFromResId();
    }

    /** The card shown in the hour detail holds the figures of {@code h}. */
    private static void assertCard(Activity detail, HourlyWeather h) {
        RecyclerView cards = detail.findViewById(R.id.rv_hour_detail);
        // Takes the first fully visible card as the hour on screen. A partly visible neighbouring
        // card is not picked.
        int shown = ((LinearLayoutManager) cards.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        View card = cards.findViewHolderForAdapterPosition(shown).itemView;
        // ids and want are parallel arrays: ids[i] must show want[i]. A new field must be added to
        // both at the same index.
        int[] ids = {R.id.tv_temp, R.id.tv_feels_like_temp, R.id.tv_heat_index_temp, R.id.tv_dew_point_temp,
                R.id.tv_wind_chill_temp, R.id.tv_speed, R.id.tv_gust, R.id.tv_direction1, R.id.tv_precipitation,
                R.id.tv_humidity, R.id.tv_visibility, R.id.tv_pressure, R.id.tv_cloud_cove, R.id.tv_chance_of_rain,
                R.id.tv_chance_of_windy, R.id.tv_chance_of_cloudy, R.id.tv_chance_of_sunny, R.id.tv_chance_of_fog,
                R.id.tv_chance_of_snow, R.id.tv_thunder};
        // The expected strings use °, km/h, mm, km and hPa, the metric units this test user keeps.
        // Only the clock switch is changed in tokyoPage.
        String[] want = {h.getTempC() + "°", h.getFeelsLikeC() + "°", h.getHeatIndexC() + "°", h.getDewPointC() + "°",
                h.getWindChillC() + "°", h.getWindSpeedKmph() + " km/h", h.getWindGustKmph() + " km/h", h.getWindDegree() + "°",
                h.getPrecipMm() + "mm", h.getHumidity() + "%", h.getVisibility() + " km", h.getPressure() + " hPa",
                h.getCloudCover() + "%", h.getChanceOfRain() + "%", h.getChanceOfWindy() + "%", h.getChanceOfCloudy() + "%",
                h.getChanceOfSunny() + "%", h.getChanceOfFog() + "%", h.getChanceOfSnow() + "%", h.getChanceOfThunder() + "%"};
        for (int i = 0; i < ids.length; i++) assertEquals(want[i], text(card, ids[i]));
        // Status and compass text are only required to be non-empty, since their wording is not
        // derived from h here.
        assertFalse(text(card, R.id.tv_status).isEmpty());
        assertFalse(text(card, R.id.tv_direction).isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static List<HourlyWeather> hoursOf(Activity detail) {
        // The detail activity receives its hours as a Serializable extra under "hourWeatherList".
        // The unchecked cast assumes it is a list of HourlyWeather.
        return (List<HourlyWeather>) detail.getIntent().getSerializableExtra("hourWeatherList");
    }

    @Test
    public void hourlyScreenFromTheButtonAndFromTheThirdDailyRow() throws Exception {
        LocalDateTime before = tokyoHour(); // the days are fetched and the page loaded from here on
        MainActivity main = tokyoPage(true);
        // The page's hourly-weather button opens the hourly screen on today's tab.
        page(main).findViewById(R.id.tv_hour_weather).performClick();
        Activity hourly = next(main);
        LocalDateTime after = tokyoHour();
        assertEquals(HourlyWeatherActivity.class, hourly.getClass());
        screenshot(hourly, "hourly-today");

        // one tab per stored day: "Today" with its date, then weekday and date as the page's daily rows show them
        int cityId = CityRepository.getInstance(main).getCities().get(0).getId();
        // The days stored for the first city, Tokyo, are the reference: there must be one tab per
        // stored day.
        List<DayWeather> days = WeatherDao.getInstance(main).getDayWeathers(cityId);
        TabLayout tabs = hourly.findViewById(R.id.tab_layout);
        assertEquals(days.size(), tabs.getTabCount());
        String today = tabs.getTabAt(0).getText().toString();
        // The first tab reads "Today", a newline, then the MM/dd part of TITLE, e.g.
        // "Today\n03/03". Both before and after are accepted, which also covers loading across
        // midnight.
        assertTrue(today, today.equals("Today\n" + before.format(TITLE).substring(0, 5))
                || today.equals("Today\n" + after.format(TITLE).substring(0, 5)));
        RecyclerView daily = page(main).findViewById(R.id.rv_daily_weather);
        // Starts at 1 because daily row 0 is today, whose tab says "Today" instead. Each later
        // row's weekday and date text, joined by a newline, must equal the tab at the same index.
        for (int i = 1; i < daily.getAdapter().getItemCount(); i++) {
            View d = row(daily, i);
            assertEquals(text(d, R.id.tv_week) + "\n" + text(d, R.id.tv_weather), tabs.getTabAt(i).getText().toString());
        }

        // today's tab starts at the hour it is in Tokyo; a row shows time, icon, temperature and humidity
        View first = row(shownTab(hourly), 0);
        String hour = text(first, R.id.tv_time);
        // Today's list starts at Tokyo's current hour, read before or after loading.
        assertTrue(hour, hour.equals(before.getHour() + ":00") || hour.equals(after.getHour() + ":00"));
        assertTrue(text(first, R.id.tv_temp).matches("-?\\d+°C"));
        assertTrue(text(first, R.id.tv_humidity).matches("Humidity \\d+%"));
        assertNotNull(((ImageView) first.findViewById(R.id.iv_weather)).getDrawable());
        // and lists that day's hours only
        assertEquals(24 - hourOf(hour), shownTab(hourly).getAdapter().getItemCount());
        // Today holds only the hours left until midnight. Starting at 14:00, the list has 24 - 14
        // = 10 rows, and the last one, at position 23 - 14 = 9, reads "23:00".
        assertEquals("23:00", text(row(shownTab(hourly), 23 - hourOf(hour)), R.id.tv_time));

        // the background follows the selected day
        for (int i = 1; i < tabs.getTabCount(); i++) {
            // Selecting each later tab must switch the background to that day's weather image.
            // Both the day and night variants for the code are accepted, since the screen's choice
            // between them is not rebuilt here.
            tabs.getTabAt(i).select();
            idle();
            int code = days.get(i).getWeatherCode();
            assertTrue("tab " + i, Arrays.asList(WeatherUtils.getWeatherImage(code, true), WeatherUtils.getWeatherImage(code, false))
                    .contains(background(hourly)));
        }

        // the third daily row opens the screen on its own day
        View third = row(daily, 2);
        // The third daily row, at position 2, opens a second hourly screen for its own day.
        third.performClick();
        Activity byRow = next(main);
        ViewPager vp = byRow.findViewById(R.id.vp_weather);
        // That screen opens on tab 2. Because the day is not today, its list runs over all 24
        // hours starting at "0:00".
        assertEquals(2, vp.getCurrentItem());
        assertEquals(text(third, R.id.tv_week) + "\n" + text(third, R.id.tv_weather),
                ((TabLayout) byRow.findViewById(R.id.tab_layout)).getTabAt(2).getText().toString());
        assertEquals("0:00", text(row(shownTab(byRow), 0), R.id.tv_time));
        assertEquals(24, shownTab(byRow).getAdapter().getItemCount());
        screenshot(byRow, "hourly-third-row");
    }

    private static int hourOf(String label) {
        // Parses the hour before the colon, so "7:00" gives 7. A label without ':' makes indexOf
        // return -1, and substring then throws.
        return Integer.parseInt(label.substring(0, label.indexOf(':')));
    }

    @Test
    public void hourDetailFromTheStripStepsToTheEndAndBackAcrossMidnight() throws Exception {
        LocalDateTime before = tokyoHour(); // the days are fetched and the page loaded from here on
        MainActivity main = tokyoPage(true);
        RecyclerView strip = page(main).findViewById(R.id.rv_hourly_weather);
        // Row 0 of the page's hourly strip is the current hour; clicking it opens the hour detail
        // there.
        row(strip, 0).performClick();
        Activity detail = next(main);
        LocalDateTime after = tokyoHour();
        screenshot(detail, "detail-now");
        String start = title(detail);
        // The detail title is TITLE for the current Tokyo hour, e.g. "03/03 14:00", taken before
        // or after loading.
        assertTrue(start, start.equals(before.format(TITLE)) || start.equals(after.format(TITLE)));
        // at tracks the hour the detail should show. It starts from whichever of before and after
        // matched the title.
        LocalDateTime at = start.equals(before.format(TITLE)) ? before : after;

        List<HourlyWeather> hours = hoursOf(detail);
        assertEquals(strip.getAdapter().getItemCount() - 2, hours.size()); // the strip adds sunrise and sunset rows
        assertCard(detail, hours.get(0));
        // At the first hour, "previous" starts disabled and "next" enabled.
        View prev = detail.findViewById(R.id.iv_previous), next = detail.findViewById(R.id.iv_next);
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());

        // one hour per step; the date moves on after 23:00; at the last hour "next" is disabled
        int crossed = 0;
        // Steps once through each remaining hour, checking the title against at after every click.
        // crossed counts each time the expected hour rolls over to 0:00, when TITLE's date moves
        // on.
        for (int i = 1; i < hours.size(); i++) {
            next.performClick();
            idle();
            at = at.plusHours(1);
            assertEquals(at.format(TITLE), title(detail));
            if (at.getHour() == 0) crossed++;
            assertTrue(prev.isEnabled());
            assertEquals(i < hours.size() - 1, next.isEnabled());
        }
        // At least two midnights were crossed, so the detail's hours run from today into at least
        // the day after tomorrow.
        assertTrue(crossed >= 2);
        assertCard(detail, hours.get(hours.size() - 1));
        screenshot(detail, "detail-last");
        // A click on the disabled "next" must leave the title on the last hour.
        next.performClick();
        assertEquals(at.format(TITLE), title(detail));

        // and back: the date goes back before 0:00, "previous" is disabled at the first hour again
        for (int i = hours.size() - 2; i >= 0; i--) {
            // Walks back from index size - 2 down to 0, one hour per click. "previous" stays
            // enabled until index 0 is reached.
            prev.performClick();
            idle();
            at = at.minusHours(1);
            assertEquals(at.format(TITLE), title(detail));
            assertEquals(i > 0, prev.isEnabled());
            assertTrue(next.isEnabled());
        }
        // After stepping all the way back, the title is the starting one again, so forward and
        // backward steps match hour for hour.
        assertEquals(start, title(detail));
        assertCard(detail, hours.get(0));
    }

    @Test
    public void hourDetailFromATabInTwelveHourTime() throws Exception {
        // Passing false leaves the clock switch off, which selects 12-hour time.
        MainActivity main = tokyoPage(false);
        // the page's strip: midnight reads "12 AM", noon "12 PM"
        RecyclerView strip = page(main).findViewById(R.id.rv_hourly_weather);
        List<String> labels = new ArrayList<>();
        // Collects the strip's time labels from position 1 onward, scrolling to each row so it is
        // bound.
        for (int i = 1; i < strip.getAdapter().getItemCount(); i++) labels.add(text(row(strip, i), R.id.timeTxt));
        // The label after "11 PM" must be "12 AM", and the label after "11 AM" must be "12 PM".
        // The strip writes a space before AM/PM, and hour 0 must never read "0 AM".
        assertEquals(labels.toString(), "12 AM", labels.get(labels.indexOf("11 PM") + 1));
        assertEquals(labels.toString(), "12 PM", labels.get(labels.indexOf("11 AM") + 1));
        assertFalse(labels.toString(), labels.contains("0 AM"));
        page(main).findViewById(R.id.tv_hour_weather).performClick();
        Activity hourly = next(main);
        TabLayout tabs = hourly.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        idle();
        // substring(4) drops the first four characters of tab 1's text, the weekday and the
        // newline, leaving the date the detail title starts with. For example, "Tue\n03/04" leaves
        // "03/04".
        String date = tabs.getTabAt(1).getText().toString().substring(4);
        // Tab 1 is a whole day, so its positions run from 0 to 23. The hourly screen writes
        // 12-hour times without a space, e.g. "11PM".
        View last = row(shownTab(hourly), 23);
        screenshot(hourly, "hourly-tab1-12h");
        assertEquals("11PM", text(last, R.id.tv_time));
        assertEquals("12AM", text(row(shownTab(hourly), 0), R.id.tv_time));
        assertEquals("11AM", text(row(shownTab(hourly), 11), R.id.tv_time));
        assertEquals("12PM", text(row(shownTab(hourly), 12), R.id.tv_time));
        // Fetched again because the scrolls to rows 0, 11 and 12 may have recycled the holder's
        // view that was read earlier.
        last = row(shownTab(hourly), 23);
        last.performClick();
        Activity detail = next(hourly);
        screenshot(detail, "detail-tab-11pm");

        // opened at the tab's last hour: "next" is disabled from the start
        assertEquals(date + " 11PM", title(detail));
        // The detail gets only the 24 hours of the tab's day. The card shown is index 23, the hour
        // that was tapped.
        assertEquals(24, hoursOf(detail).size());
        assertCard(detail, hoursOf(detail).get(23));
        View prev = detail.findViewById(R.id.iv_previous), next = detail.findViewById(R.id.iv_next);
        assertTrue(prev.isEnabled());
        assertFalse(next.isEnabled());
        prev.performClick();
        idle();
        assertEquals(date + " 10PM", title(detail));
        assertTrue(next.isEnabled());
        assertCard(detail, hoursOf(detail).get(22));
        // on back to the tab's first hour: noon is "12PM", midnight "12AM"
        for (int h = 21; h >= 0; h--) {
            // Each click moves back one hour, from 21 down to 0. Inside the loop only the noon and
            // 11 AM titles are checked; midnight is checked after the loop.
            prev.performClick();
            idle();
            if (h == 12) assertEquals(date + " 12PM", title(detail));
            if (h == 11) assertEquals(date + " 11AM", title(detail));
        }
        assertEquals(date + " 12AM", title(detail));
        // and opened at midnight from the tab
        row(shownTab(hourly), 0).performClick();
        // Tapping row 0 of the same tab opens a new detail at midnight, titled with the date and
        // "12AM".
        assertEquals(date + " 12AM", title(next(hourly)));
    }

    @Test
    public void hourDetailClosesWithoutItsDayOrWithoutHours() throws Exception {
        // HourDetailActivity is built directly from hand-made intents, without going through the
        // main screen.
        hostDevice();
        DayWeather day = new DayWeather();
        ArrayList<HourlyWeather> hours = new ArrayList<>(Arrays.asList(new HourlyWeather()));
        // This intent has hours and a total but no "dayWeather" extra. The activity must already
        // be finishing when setup returns.
        Intent noDay = new Intent().putExtra("hourWeatherList", hours).putExtra("total", 1);
        assertTrue(Robolectric.buildActivity(HourDetailActivity.class, noDay).setup().get().isFinishing());
        // A day with an empty hour list must also make the activity finish itself.
        Intent noHours = new Intent().putExtra("dayWeather", day).putExtra("hourWeatherList", new ArrayList<HourlyWeather>());
        assertTrue(Robolectric.buildActivity(HourDetailActivity.class, noHours).setup().get().isFinishing());
    }
}
