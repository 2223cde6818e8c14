/*
 * Exercises the two widget providers, ForecastWidget for the auto styles and WeatherWidgetProvider
 * for Metal and Summer, and the WidgetActivity gallery that places them, against the local weather
 * server. setUp prepares a home screen whose shadow AppWidgetManager renders placed widgets; the
 * flag is true there and false where the launcher cannot pin. Tests add cities by search and tap a
 * gallery tile to pin a widget. They then use widget() to idle until the launcher's view passes a
 * predicate, tap views through tap() or tapDay(), and rebuild the activities those taps start to
 * check the screens they open.
 */
package net.fenvaro.weather.worldweather_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import net.fenvaro.weather.worldweather_v3.widgetlib.WidgetActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppWidgetHelper;
import unnamed.CityRepository;
import unnamed.ForecastWidget;
import unnamed.HourlyDao;
import unnamed.HourlyWeatherActivity;
import unnamed.WeatherDao;
import unnamed.WeatherUtils;
import unnamed.WeatherWidgetProvider;
import weather.forecast.barometer.temperature.R;

/** The home-screen widgets (placed from the gallery, two saved cities) and the widget gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    /**
     * Adapter positions of tiles in the gallery grid, which holds seven tiles; the auto styles sit
     * at 1 to 3.
     */
    static final int AUTO_STYLE_0 = 1, AUTO_STYLE_2 = 3, METAL = 5, SUMMER = 6;
    private HttpServer server;
    Application app;
    ShadowAppWidgetManager launcher;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startWeatherServer();
        WeatherUtils.weatherItems = null; // the city list of a new process
        app = AppDriver.hostDevice();
        // The shadow returned here renders each placed widget's RemoteViews, which widget() reads
        // with getViewFor.
        launcher = AppDriver.homeScreen(app, true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The gallery, with a tile tapped (1-3 auto styles, 5 Metal, 6 Summer). */
    static Activity tapTile(Activity gallery, int position) {
        // A null gallery builds a fresh one; passing one in reuses it so its tick marks can be
        // watched across taps.
        if (gallery == null) {
            gallery = Robolectric.buildActivity(WidgetActivity.class).setup().get();
        }
        RecyclerView grid = gallery.findViewById(R.id.co_recycler);
        // The tile must already be bound in the laid-out grid, otherwise
        // findViewHolderForAdapterPosition returns null.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling lets the pin request, its callback and the provider's redraw run before the
        // caller checks.
        AppDriver.idle();
        return gallery;
    }

    /** The placed widget of that provider as the launcher shows it, once {@code shown} holds. */
    View widget(Class<?> provider, Predicate<View> shown) throws InterruptedException {
        int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, provider));
        // Exactly one widget of the provider must be placed, so tapping tiles again has to restyle
        // it, not add another.
        assertEquals(1, ids.length);
        // getViewFor is called on each poll because every redraw replaces the rendered view.
        assertTrue("widget not drawn", AppDriver.idleUntil(() -> launcher.getViewFor(ids[0]) != null && shown.test(launcher.getViewFor(ids[0]))));
        View view = launcher.getViewFor(ids[0]);
        // The launcher's view is not attached to a window, so it gets a fixed 640×400 measure and
        // layout before texts, visibility and screenshots are read.
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 400);
        return view;
    }

    static Predicate<View> showing(int id, String text) {
        // A null text checks only that the id exists, e.g. showing(R.id.co_tv_updating, null)
        // waits for the updating view.
        return v -> v.findViewById(id) != null && (text == null || text.equals(text(v, id)));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a view of the widget; returns the activity intent it started (null for a broadcast). */
    Intent tap(View widget, int id) {
        widget.findViewById(id).performClick();
        AppDriver.idle();
        // Returns and consumes the next started activity; after a broadcast-only tap nothing was
        // started and this is null.
        return shadowOf(app).getNextStartedActivity();
    }

    int cityId(String name) {
        // The first saved city with exactly this name; get() throws if none is saved.
        return CityRepository.getInstance(app).getCities().stream().filter(c -> c.getName().equals(name)).findFirst().get().getId();
    }

    @Test
    public void autoWidgetShowsTheCityLaidOutBySizeAndItsTapsSwitchAndOpenCities() throws Exception {
        AppDriver.addCityBySearch("London");
        AppDriver.addCityBySearch("Tokyo");
        tapTile(null, AUTO_STYLE_0);
        View w = widget(ForecastWidget.class, showing(R.id.co_tv_city, "London"));
        assertEquals("NOW", text(w, R.id.co_tv_time1));
        // The second hour cell shows either an hour such as "14:00" or a date such as "03/15".
        assertTrue(text(w, R.id.co_tv_time2).matches("\\d{1,2}:00|\\d\\d/\\d\\d"));
        assertTrue(text(w, R.id.co_tv_temp).matches("-?\\d+°"));
        assertTrue(text(w, R.id.co_tv_humidity).matches(".+ \\d+%"));
        assertEquals(View.GONE, w.findViewById(R.id.co_v_daily1).getVisibility()); // 5x2 by default: hours only

        // the launcher resizes it to 5x5 cells: eight days below the hours
        int widgetId = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, ForecastWidget.class))[0];
        Bundle options = new Bundle();
        // Min width 320 and max height 200 are the sizes the provider reads as 5×5 cells.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(widgetId, options);
        // The options-changed broadcast is sent explicitly, addressed to ForecastWidget, with the
        // same options bundle the manager now holds.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(app, ForecastWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        // Waits for the eighth daily cell to be visible, i.e. the redraw in the resized layout.
        w = widget(ForecastWidget.class, v -> v.findViewById(R.id.co_v_daily8).getVisibility() == View.VISIBLE);
        SimpleDateFormat day = new SimpleDateFormat("MM/dd");
        // London's zone is GMT+00:00, so the first daily cell must show today's date as formatted
        // in that zone.
        day.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        assertEquals(day.format(new Date()), text(w, R.id.co_tv_daily_date1));
        AppDriver.screenshot(w, "widget-auto-london-5x5");
        int london = cityId("London");
        // The second day cell leads back to London's page: the intent below the hourly screen
        // carries London's id.
        assertEquals(london, tapDay(w, R.id.co_v_daily2, london, text(w, R.id.co_tv_daily_date2)).getIntExtra("cityId", -1));

        // The middle view sends a broadcast, so tap returns null here; the widget then moves to
        // the next saved city, Tokyo.
        tap(w, R.id.co_view_middle); // the change-city broadcast
        w = widget(ForecastWidget.class, showing(R.id.co_tv_city, "Tokyo"));
        // The clock follows the shown city's zone, Tokyo's GMT+09:00.
        assertEquals("GMT+09:00", ((TextClock) w.findViewById(R.id.co_tv_date)).getTimeZone());
        AppDriver.screenshot(w, "widget-auto-tokyo");
        int tokyo = cityId("Tokyo");
        assertEquals(tokyo, tap(w, R.id.co_v_hourly2).getIntExtra("cityId", -1));
        Intent open = tap(w, R.id.co_layout);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The layout tap's intent is turned into a real MainActivity to check that it opens on
        // Tokyo.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, open).setup();
        answerUnitsDialog();
        main.windowFocusChanged(true); // the window has focus again once the dialog is gone
        assertTrue(AppDriver.idleUntil(() -> "Tokyo".equals(((TextView) main.get().findViewById(R.id.tv_title)).getText().toString())));
        AppDriver.screenshot(main.get(), "widget-auto-opens-tokyo");
    }

    /** A new user answers MainActivity's first-launch units dialog. */
    static void answerUnitsDialog() throws InterruptedException {
        // The result of idleUntil is not checked, so a dialog that never shows fails at the cast
        // or click below instead.
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void styleWidgetShowsDigitsTheNextDaysAndClocksInTheCityZone() throws Exception {
        AppDriver.addCityBySearch("London");
        AppDriver.addCityBySearch("Tokyo");
        tapTile(null, METAL);
        View w = widget(WeatherWidgetProvider.class, showing(R.id.cow_location, "London"));
        assertEquals("GMT+00:00", ((TextClock) w.findViewById(R.id.cow_tc_h)).getTimeZone());
        // Parsed as whole degrees, e.g. "18°" and "9°" give 18 > 9.
        assertTrue(parse(text(w, R.id.cow_max_temp)) > parse(text(w, R.id.cow_min_temp)));
        // A next-day cell reads "high°/low°", e.g. "12°/-3°".
        assertTrue(text(w, R.id.cow_temp_nx2).matches("-?\\d+°/-?\\d+°"));

        tap(w, R.id.cow_div_location);
        w = widget(WeatherWidgetProvider.class, showing(R.id.cow_location, "Tokyo"));
        AppDriver.screenshot(w, "widget-metal-tokyo");
        assertEquals("GMT+09:00", ((TextClock) w.findViewById(R.id.cow_tc_m)).getTimeZone());
        // The current temperature is taken from the provider's first detail row for Tokyo.
        int temp = AppWidgetHelper.getProvider().getDetailList(cityId("Tokyo")).get(0).temperature;
        int[] digits = {R.drawable.kdgvsfd, R.drawable.gsfsdf, R.drawable.sdfsdf, R.drawable.dsgksdflg, R.drawable.kxcvgsdg,
                R.drawable.sdkjnbsxv, R.drawable.kvgsdjfjjhgh, R.drawable.kcxzvhshdf, R.drawable.jhvbsbdf, R.drawable.jvzxhvsldf};
        // The ones digit picks the drawable: -13 gives |−13| % 10 = 3, the fourth entry of digits.
        assertEquals(digits[Math.abs(temp) % 10], shadowOf(((ImageView) w.findViewById(R.id.cow_ic_d1)).getDrawable()).getCreatedFromResId());
        // The minus image is shown only below zero; zero counts as non-negative.
        assertEquals(temp < 0 ? View.VISIBLE : View.GONE, w.findViewById(R.id.cow_ic_minus).getVisibility());

        assertEquals(cityId("Tokyo"), tap(w, R.id.cow_div_current).getIntExtra("cityId", -1));
        // the page below is checked on London's cells: a redraw for another city finds the cell's PendingIntent,
        // and Robolectric then updates the extras of the stack's last intent only (a device replaces them all)
        tapDay(w, R.id.cow_div_day2, cityId("Tokyo"), text(w, R.id.cow_date_nx).substring(0, 5));
    }

    /**
     * A day cell opens the city's hourly screen on the cell's day (date "MM/dd"); returns the intent below it,
     * the city's page that Back leads to.
     */
    Intent tapDay(View widget, int id, int cityId, String date) {
        widget.findViewById(id).performClick();
        AppDriver.idle();
        // The day tap starts two activities, read in start order: the hourly screen, then the
        // city's main page under it.
        Intent hours = shadowOf(app).getNextStartedActivity(), page = shadowOf(app).getNextStartedActivity();
        assertEquals(HourlyWeatherActivity.class.getName(), hours.getComponent().getClassName());
        Activity hourly = Robolectric.buildActivity(HourlyWeatherActivity.class, hours).setup().get();
        // position indexes WeatherUtils.weatherItems, which the hourly screen has filled once it
        // is set up.
        assertEquals(cityId, WeatherUtils.weatherItems.get(hours.getIntExtra("position", -1)).getId());
        int shown = ((ViewPager) hourly.findViewById(R.id.vp_weather)).getCurrentItem();
        String tab = ((TabLayout) hourly.findViewById(R.id.tab_layout)).getTabAt(shown).getText().toString();
        // The selected tab is not the first and its text ends with a newline and the date, e.g.
        // "...\n03/15".
        assertTrue(tab, shown > 0 && tab.endsWith("\n" + date));
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    static int parse(String degrees) {
        // Strips the degree sign before parsing, e.g. "-4°" gives -4.
        return Integer.parseInt(degrees.replace("°", ""));
    }

    @Test
    public void withoutACityTheGalleryRefusesAndAPlacedWidgetShowsTheNoCityView() throws Exception {
        tapTile(null, METAL);
        // With no saved city, the gallery shows a toast and places no widget.
        assertEquals(app.getString(R.string.co_no_cities), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WeatherWidgetProvider.class)).length);

        AppDriver.addCityBySearch("Paris");
        tapTile(null, METAL);
        widget(WeatherWidgetProvider.class, showing(R.id.cow_location, "Paris"));
        // the city manager deletes the city and asks the widgets to redraw
        CityRepository.getInstance(app).removeCity(cityId("Paris"));
        AppWidgetHelper.refreshWidgets();
        // After the city is removed, the redraw shows the no-city view; its text is not checked.
        View w = widget(WeatherWidgetProvider.class, showing(R.id.co_tv_no_city, null));
        // The no-city view opens MainActivity so a city can be added.
        assertEquals(MainActivity.class.getName(), tap(w, R.id.co_tv_no_city).getComponent().getClassName());
    }

    @Test
    public void withoutEnoughRowsAWidgetShowsUpdatingAndItsUpdateRequestRedrawsIt() throws Exception {
        AppDriver.addCityBySearch("Paris");
        tapTile(null, AUTO_STYLE_0);
        widget(ForecastWidget.class, showing(R.id.co_tv_city, "Paris"));
        // the weather was last fetched long ago and its days are past (no stored day from today on)
        int paris = cityId("Paris");
        // Backdating the city and deleting all its rows leaves the widget without enough stored
        // weather to draw.
        CityRepository.getInstance(app).updateLastUpdateTime(paris, "2020-01-01 10:00 AM");
        WeatherDao.getInstance(app).deleteByCityId(paris);
        HourlyDao.getInstance(app).deleteByCityId(paris);
        AppWidgetHelper.refreshWidgets();
        // the widget shows the updating view and asks WeatherService for an update, which stores
        // the weather again; the service's next start (its ten-minute alarm) redraws the widget
        widget(ForecastWidget.class, showing(R.id.co_tv_updating, null));
        // More than one day row means the requested update has stored the weather again.
        assertTrue(AppDriver.idleUntil(() -> WeatherDao.getInstance(app).getDayWeathers(paris).size() > 1));
        // A fresh service instance is started directly, standing for the next alarm-driven start
        // that redraws the widget.
        Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
        widget(ForecastWidget.class, showing(R.id.co_tv_city, "Paris"));
    }

    /**
     * Finds a child view inside a tile the same way tapTile finds the tile, so the same binding
     * rule holds.
     */
    static View tile(Activity gallery, int position, int id) {
        RecyclerView grid = gallery.findViewById(R.id.co_recycler);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void galleryFromMainActivityPinsAndAppliesStylesAndLeadsBack() throws Exception {
        AppDriver.addCityBySearch("London");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerUnitsDialog();
        main.findViewById(R.id.iv_appwidget).performClick();
        Activity gallery = AppDriver.next(main);
        // Seven tiles, matching the positions in the constants above.
        assertEquals(7, ((RecyclerView) gallery.findViewById(R.id.co_recycler)).getAdapter().getItemCount());
        assertEquals(app.getString(R.string.co_widget_auto), ((TextView) tile(gallery, AUTO_STYLE_2, R.id.co_tv_name)).getText().toString());
        assertEquals(app.getString(R.string.co_summer_style), ((TextView) tile(gallery, SUMMER, R.id.co_tv_name)).getText().toString());
        // Before anything is placed, no tile is ticked.
        assertEquals(View.GONE, tile(gallery, SUMMER, R.id.co_iv_tick).getVisibility());
        AppDriver.screenshot(gallery, "gallery");

        // none placed: the launcher pins one and its callback stores the tapped style (ticked)
        tapTile(gallery, SUMMER);
        View w = widget(WeatherWidgetProvider.class, showing(R.id.cow_main_temp, null));
        assertEquals("GMT+00:00", ((TextClock) w.findViewById(R.id.cow_tc_now)).getTimeZone());
        assertTrue(text(w, R.id.cow_main_temp).matches("-?\\d+°"));
        AppDriver.screenshot(w, "widget-summer-london");
        // The tick appears only after the pin callback has stored the style, so it is polled for.
        assertTrue(AppDriver.idleUntil(() -> tile(gallery, SUMMER, R.id.co_iv_tick).getVisibility() == View.VISIBLE));
        // placed: a tap applies the style and the widget redraws in it
        tapTile(gallery, METAL);
        // With a widget already placed, a tap applies the style and toasts success instead of
        // pinning again.
        assertEquals(app.getString(R.string.co_apply_success), ShadowToast.getTextOfLatestToast());
        widget(WeatherWidgetProvider.class, showing(R.id.cow_max_temp, null));
        // Only one tile is ticked at a time: Metal on, Summer off.
        assertTrue(AppDriver.idleUntil(() -> tile(gallery, METAL, R.id.co_iv_tick).getVisibility() == View.VISIBLE
                && tile(gallery, SUMMER, R.id.co_iv_tick).getVisibility() == View.GONE));
        // the auto widget's third style is its fixed background
        tapTile(gallery, AUTO_STYLE_0);
        widget(ForecastWidget.class, showing(R.id.co_tv_city, "London"));
        tapTile(gallery, AUTO_STYLE_2);
        // The redraw counts only once the background image was created from the fixed background
        // resource.
        widget(ForecastWidget.class, v -> shadowOf(((ImageView) v.findViewById(R.id.co_iv_bg)).getDrawable()).getCreatedFromResId() == R.mipmap.vkjshdjfhg);

        // Back finishes the gallery and starts MainActivity.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whereTheLauncherCannotPinTheGalleryOpensTheGuideWhoseArrowsAndDotsFollowThePage() throws Exception {
        AppDriver.addCityBySearch("London");
        AppDriver.homeScreen(app, false);
        Activity gallery = tapTile(null, METAL);
        // The guide is a DialogFragment found by its tag in the gallery's support fragment
        // manager.
        DialogFragment guide = (DialogFragment) ((FragmentActivity) gallery).getSupportFragmentManager().findFragmentByTag("qm$a");
        View g = guide.getDialog().getWindow().getDecorView();
        int[] steps = {R.string.co_add_wg_step1, R.string.co_add_wg_step2, R.string.co_add_wg_step3, R.string.co_add_wg_step4};
        for (int page = 0; page < steps.length; page++) {
            if (page > 0) {
                g.findViewById(R.id.btn_next).performClick();
                // Two seconds of idling let the page change finish before the step text is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
            assertEquals(app.getString(steps[page]), text(g, R.id.tv_step));
            // The arrows use INVISIBLE, not GONE, at the ends: previous on the first page, next on
            // the last.
            assertEquals(page == 0 ? View.INVISIBLE : View.VISIBLE, g.findViewById(R.id.btn_previous).getVisibility());
            assertEquals(page == 3 ? View.INVISIBLE : View.VISIBLE, g.findViewById(R.id.btn_next).getVisibility());
            ViewGroup dots = g.findViewById(R.id.TabLayout);
            for (int j = 0; j < dots.getChildCount(); j++) {
                // Only the dot at the current page's index uses the selected drawable; all others
                // use the plain one.
                assertEquals(j == page ? R.drawable.kgjskgn : R.drawable.kgjsgl, shadowOf(((ImageView) dots.getChildAt(j)).getDrawable()).getCreatedFromResId());
            }
        }
        AppDriver.screenshot(g, "pin-guide-step4");
        g.findViewById(R.id.btn_previous).performClick();
        // Going back from the last page shows the third step again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(steps[2]), text(g, R.id.tv_step));
        // The guide only explains placing by hand; no widget is placed through it.
        assertEquals(0, AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WeatherWidgetProvider.class)).length);
    }
}
