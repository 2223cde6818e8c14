/*
 * Robolectric tests that add a city through a local weather server and then compare the city's
 * page views with the values the app stored for it. Each test gets its own server, and the static
 * WeatherUtils.weatherItems is cleared before it. One test writes unit and clock settings before
 * MainActivity starts, then checks the current reading, the range, wind, the hourly strip, the
 * daily list toggle and the detail cards. Another deletes the stored hours and expects the day's
 * values instead. A third builds HourAdapter by hand with fixed sun times and checks where the sun
 * rows fall and which index a tap reports.
 */
package net.fenvaro.weather.worldweather_v3;

import static net.fenvaro.weather.worldweather_v3.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.City;
import unnamed.CityRepository;
import unnamed.DayWeather;
import unnamed.HourAdapter;
import unnamed.HourlyDao;
import unnamed.HourlyWeather;
import unnamed.WeatherDao;
import unnamed.WeatherUtils;
import weather.forecast.barometer.temperature.R;

/** A city's page (ForecastFragmentFactory) in the units the settings name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CityPageTest {
    /**
     * Created in start and stopped in stop, so every test has a server of its own.
     */
    private HttpServer server;

    @Before
    public void start() throws Exception {
        server = AppDriver.startWeatherServer();
        // A static left set by an earlier test in the same process would otherwise carry over into
        // this one.
        WeatherUtils.weatherItems = null;
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void pageShowsNowRangeWindHoursDaysAndCardsInTheChosenUnits() throws Exception {
        AppDriver.addCityBySearch("Sydney");
        Application app = RuntimeEnvironment.getApplication();
        // what the settings screen writes for °F, mph, inHg and a 12-hour clock
        app.getSharedPreferences("weather_settings", 0).edit().putString("tempUnit", "fahrenheit").putString("windSpeedUnit", "mph")
                .putString("pressureUnit", "inhg").putString("use_24hour", "12").commit();
        // The hour is read at UTC+10 both before and after startup because the clock may pass an
        // hour boundary while the page loads.
        int hourBefore = ZonedDateTime.now(ZoneOffset.ofHours(10)).getHour();
        MainActivity main = AppDriver.startMain();
        int hourAfter = ZonedDateTime.now(ZoneOffset.ofHours(10)).getHour();
        View page = main.viewPager.getChildAt(0);

        City city = CityRepository.getInstance(app).getCities().get(0);
        DayWeather today = WeatherDao.getInstance(app).getDayWeather(city.getId());
        HourlyWeather[] hours = HourlyDao.getInstance(app).getHourlyWeathers(today.getId(), city.getId());
        // If the hour was 13 before startup and 14 after it, hour is 13 when tv_temp equals
        // hours[13]'s Fahrenheit value, and 14 otherwise.
        int hour = text(page, R.id.tv_temp).equals(hours[hourBefore].getTempF() + "") ? hourBefore : hourAfter;
        assertEquals(hours[hour].getTempF() + "", text(page, R.id.tv_temp));
        assertEquals(hours[hour].getDescription(), text(page, R.id.tv_weather));
        // The range is written as max, degree sign, full-width tilde, min, then "°F".
        assertEquals(today.getMaxFahrenheit() + "°～" + today.getMinFahrenheit() + "°F", text(page, R.id.tv_temp_range));
        // After the direction comes a non-breaking space, then any digits; only the shape of the
        // number is checked.
        assertTrue(text(page, R.id.tv_wind).matches(today.getWindDirection() + "\u00a0\\d+ level"));

        // the hourly strip: now, the next hours, and a sunrise row and a sunset row at their times
        List<String> strip = stripRows(page.findViewById(R.id.rv_hourly_weather));
        assertEquals("Now " + hours[hour].getTempF() + "°", strip.get(0));
        // Wraps 23 to 0, so the row after the last hour is midnight.
        int next = (hour + 1) % 24;
        // Hour rows on the 12-hour clock show no minutes, for example "3 PM 72°".
        assertTrue(strip.get(1), strip.get(1).matches("\\d+ [AP]M " + hours[next].getTempF() + "°"));
        assertTrue(strip.toString(), strip.contains(clock12(today.getSunrise()) + " Sunrise"));
        assertTrue(strip.toString(), strip.contains(clock12(today.getSunset()) + " Sunset"));
        // each at its next coming time: within the strip's first 24 hours (the strip runs on into the next days)
        assertTrue(strip.toString(), strip.indexOf(clock12(today.getSunrise()) + " Sunrise") <= 25);
        assertTrue(strip.toString(), strip.indexOf(clock12(today.getSunset()) + " Sunset") <= 25);

        // the daily list: 10 days, the arrow shows all 14, then the first 5
        RecyclerView daily = page.findViewById(R.id.rv_daily_weather);
        // The arrow cycles the list through 10, then 14, then 5 days.
        assertEquals(10, daily.getAdapter().getItemCount());
        page.findViewById(R.id.iv_more).performClick();
        assertEquals(14, daily.getAdapter().getItemCount());
        page.findViewById(R.id.iv_more).performClick();
        assertEquals(5, daily.getAdapter().getItemCount());

        // the detail cards
        assertTrue(text(page, R.id.tv_pressure).endsWith(" inHg"));
        // The "mph" setting is shown as "mi/h".
        assertTrue(text(page, R.id.tv_speed).endsWith(" mi/h"));
        assertEquals(clock12(today.getSunrise()), text(page, R.id.tv_sunrise));
        assertEquals(clock12(today.getMoonset()), text(page, R.id.tv_moonset));
        // The text is trimmed before parsing because the view may pad the number with spaces.
        assertEquals(today.getUvIndex(), Integer.parseInt(text(page, R.id.tv_uv).trim()));
        page.findViewById(R.id.tv_ultraviolet).performClick();
        // Runs pending main-looper work so that the dialog is shown before it is inspected.
        idle();
        Dialog uv = ShadowDialog.getLatestDialog();
        assertTrue(uv instanceof MaterialDialog && uv.isShowing());
        assertEquals(main.getString(R.string.ultraviolet), ((MaterialDialog) uv).getTitleView().getText().toString());
    }

    @Test
    public void pageWithoutStoredHoursShowsTheDaysWeather() throws Exception {
        AppDriver.addCityBySearch("Sydney");
        Application app = RuntimeEnvironment.getApplication();
        City city = CityRepository.getInstance(app).getCities().get(0);
        // With no hours stored, the page has to fall back on the day record.
        HourlyDao.getInstance(app).deleteByCityId(city.getId()); // no hour stored for the city
        MainActivity main = AppDriver.startMain();
        View page = main.viewPager.getChildAt(0);
        DayWeather today = WeatherDao.getInstance(app).getDayWeather(city.getId());
        // This test writes no unit setting, so the temperature is compared in Celsius.
        assertEquals(today.getTempCelsius() + "", text(page, R.id.tv_temp));
        assertEquals(today.getDescription(), text(page, R.id.tv_weather));
    }

    @Test
    public void sunRowsStandBetweenTheirHoursAndTapsOpenTheTappedHour() {
        HourlyWeather[] hours = new HourlyWeather[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = new HourlyWeather();
            // Index i holds hour (3+i)%24, so index 0 is 3:00 and index 15 is 18:00.
            hours[i].setTime((3 + i) % 24); // from 3:00 on
        }
        // an offset at which it is midday now, so the strip counts it as daytime
        String offset = String.valueOf(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour());
        Context page = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        HourAdapter adapter = new HourAdapter(page, "06:30 AM", "05:10 PM", hours, offset);
        // A one-element array lets the lambda record the index it receives.
        int[] tapped = {-1};
        adapter.setOnItemClickListener((a, v, index) -> tapped[0] = index);
        // Serves only as the parent for creating view holders; it is never laid out.
        FrameLayout strip = new FrameLayout(page);
        List<String> times = new ArrayList<>();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound directly, so every row is read whether or not it would
            // be on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            times.add(text(holder.itemView, R.id.timeTxt));
            rows.add(holder.itemView);
        }
        // With no 12-hour setting the strip uses a 24-hour clock: sun rows keep the leading zero
        // ("06:30"), and hour rows drop it ("6:00").
        int sunrise = times.indexOf("06:30"), sunset = times.indexOf("17:10");
        assertEquals(Arrays.asList("6:00", "06:30", "7:00"), times.subList(sunrise - 1, sunrise + 2));
        assertEquals(Arrays.asList("17:00", "17:10", "18:00"), times.subList(sunset - 1, sunset + 2));
        rows.get(sunset + 1).performClick();
        // The 18:00 row comes after both sun rows, yet the listener reports 15, its index in hours
        // (18 − 3), and not its position in the strip.
        assertEquals(18 - 3, tapped[0]);
    }

    private static String text(View page, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** "05:37 AM" as the page writes it on a 12-hour clock: "5:37 AM". */
    private static String clock12(String time) throws Exception {
        // Locale.US keeps the AM/PM markers parseable whatever the default locale is.
        SimpleDateFormat stored = new SimpleDateFormat("hh:mm a", Locale.US);
        return new SimpleDateFormat("h:mm a", Locale.US).format(stored.parse(time));
    }

    /** Each row of the strip as it is drawn: its time line and its temperature (or sun) line. */
    private static List<String> stripRows(RecyclerView strip) {
        RecyclerView.Adapter adapter = strip.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Both lines are joined with one space, for example "Now 72°" or "5:37 AM Sunrise".
            rows.add(text(holder.itemView, R.id.timeTxt) + " " + text(holder.itemView, R.id.tempTxt));
        }
        return rows;
    }
}
