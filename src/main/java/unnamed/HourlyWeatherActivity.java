/*
 * Shows hourly forecasts for one saved city as swipeable day pages with tabs. onCreate makes sure
 * the shared WeatherUtils.weatherItems list is filled, then picks the city at the intent's
 * "position". It collects that city's current DayWeather plus later days from WeatherDao and hands
 * them to DayPagerAdapter, finishing at once if nothing was collected. The coordinator background
 * depends on the weather code and on whether the time falls between sunrise and sunset, using the
 * city's UTC offset when one is stored, and it is recomputed on each page selection. Home goes
 * through an interstitial ad and finishes when the ad closes or when none is shown.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weather.forecast.barometer.temperature.R;

public class HourlyWeatherActivity extends BaseActivity {
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FrameLayout adLayout;

    private List<DayWeather> forecasts;
    /**
     * Stays null when no city is selected or no offset is stored, which makes the background use
     * isCurrentTimeInRange and leaves page 0 without an offset.
     */
    private String utcOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cksdjlsdjf);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.vp_weather);
        adLayout = findViewById(R.id.ad_layout);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.hour_weather);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        forecasts = new ArrayList<>();

        // Must run before the shared list is read, because it fills WeatherUtils.weatherItems when
        // the list is null or empty.
        loadLocations();
        List<City> locations = WeatherUtils.weatherItems;

        DayWeather todayDailyForecast = null;
        // The "position" extra, defaulting to 0, must index an existing entry in the shared list.
        City selectedLocation = locations.get(getIntent().getIntExtra("position", 0));
        if (selectedLocation != null) {
            todayDailyForecast = selectedLocation.getWeather();
            SettingsManager preferences = SettingsManager.getInstance(this);
            utcOffset = preferences.getUtcOffset(selectedLocation.getLatitude(), selectedLocation.getLongitude());
        }

        if (todayDailyForecast != null) {
            // utcOffset selects the three-argument background variant when present; otherwise
            // only sunrise and sunset are used.
            int backgroundResource = WeatherUtils.getWeatherImage(todayDailyForecast.getWeatherCode(), TextUtils.isEmpty(utcOffset) ?
                    WeatherUtils.isCurrentTimeInRange(todayDailyForecast.getSunrise(), todayDailyForecast.getSunset()) :
                    WeatherUtils.isTimeInRangeWithOffset(todayDailyForecast.getSunrise(), todayDailyForecast.getSunset(), utcOffset));
            coordinatorLayout.setBackgroundResource(backgroundResource);

            // Both ids must be positive. The first page is the city's day weather looked up by
            // city id, and the following pages are the days WeatherDao returns after today's id.
            if (selectedLocation.getId() > 0 && todayDailyForecast.getId() > 0) {
                forecasts.add(WeatherDao.getInstance(this).getDayWeather(selectedLocation.getId()));
                forecasts.addAll(new ArrayList<>(Arrays.asList(WeatherDao.getInstance(this).getWeathersAfter(selectedLocation.getId(), todayDailyForecast.getId()))));
            }
        }

        // forecasts is never null here. It is empty when the city had no day weather or when
        // either id was not positive.
        if (forecasts == null || forecasts.isEmpty()) {
            finish();
            return;
        }
        DayPagerAdapter pagerAdapter = new DayPagerAdapter(this, getSupportFragmentManager());
        // utcOffset is assigned before setAdapter so the page-0 fragment is created with it.
        // setForecasts must also run before attaching, because getCount reads the list.
        pagerAdapter.utcOffset = utcOffset;
        pagerAdapter.setForecasts(forecasts);
        viewPager.setAdapter(pagerAdapter);

        // Tab labels come from DayPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        if (getIntent() != null) {
            // A dailyId of 0 means no preselection. Otherwise the first page whose id matches is
            // shown, and with no match the pager stays on page 0.
            int dailyId = getIntent().getIntExtra("dailyId", 0);
            if (dailyId != 0) {
                for (int i = 0; i < forecasts.size(); i++) {
                    if (forecasts.get(i).getId() == dailyId) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
        // The listener is registered after the preselection, so the jump to dailyId does not pass
        // through it. The background set from today's forecast stays until the user changes page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int backgroundResource = WeatherUtils.getWeatherImage(forecasts.get(position).getWeatherCode(),
                        TextUtils.isEmpty(utcOffset) ?
                                WeatherUtils.isCurrentTimeInRange(forecasts.get(position).getSunrise(), forecasts.get(position).getSunset()) :
                                WeatherUtils.isTimeInRangeWithOffset(forecasts.get(position).getSunrise(), forecasts.get(position).getSunset(), utcOffset));

                coordinatorLayout.setBackgroundResource(backgroundResource);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kvsjhdshjfhhh, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // showInterstitialAd returning false finishes the activity straight away. Otherwise
            // finish waits for onAdClosed, so the activity closes exactly once either way.
            if (!AdManager.getInstance().showInterstitialAd(this, new AdCallback() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            })) {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the shared list only when it is null or empty, and a non-empty list is left as it
     * is. Cities come from CityRepository with a located city moved to index 0. Each city then
     * gets its DayWeather from WeatherDao by city id.
     */
    private void loadLocations() {
        if (WeatherUtils.weatherItems == null || WeatherUtils.weatherItems.isEmpty()) {
            CityRepository cityRepository = CityRepository.getInstance(getApplicationContext());
            List<City> citys = cityRepository.getCities();
            WeatherUtils.weatherItems = new ArrayList<>();
            boolean hasCheckLocation = false;
            if (citys != null) {
                // The current-location city always goes first
                City curCity = null;
                for (int i = 0; i < citys.size(); i++) {
                    if (citys.get(i).isLocated()) {
                        // curCity keeps the last located city seen. Non-located cities keep their
                        // repository order.
                        curCity = citys.get(i);
                    } else {
                        WeatherUtils.weatherItems.add(citys.get(i));
                    }
                }
                if (curCity != null) {
                    WeatherUtils.weatherItems.add(0, curCity);
                }
            }
            // The size is taken after the located city is inserted, so it is included in the
            // weather loop.
            final int size = WeatherUtils.weatherItems.size();
            if (size > 0) {
                WeatherDao weatherDao = WeatherDao.getInstance(getApplicationContext());
                Time time = new Time();
                time.setToNow();
                for (int i = 0; i < size; i++) {
                    if (WeatherUtils.weatherItems.get(i).isLocated() && !hasCheckLocation) {
                        hasCheckLocation = true;
                    }
                    DayWeather dayWeather = weatherDao.getDayWeather(WeatherUtils.weatherItems.get(i).getId());
                    WeatherUtils.weatherItems.get(i).setWeather(dayWeather);
                }
            }
        }
    }

    /**
     * Pages backed by HourlyForecastFragment instances, one per DayWeather, with titles built from
     * a localized day name and the date.
     */
    static class DayPagerAdapter extends FragmentStatePagerAdapter {

        private Context context;
        String utcOffset;
        private String[] weekNames;
        private List<DayWeather> forecasts;

        public DayPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
            // Indexed by DayWeather.getDayOfWeek() when titles are built.
            weekNames = context.getResources().getStringArray(R.array.week);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Only page 0 receives utcOffset.
                return HourlyForecastFragment.newInstance(forecasts.get(position), utcOffset);
            } else {
                return HourlyForecastFragment.newInstance(forecasts.get(position));
            }
        }

        public void setForecasts(List<DayWeather> forecasts) {
            // Works on a fresh list and skips null entries, so page indices follow the non-null
            // forecasts only.
            this.forecasts = new ArrayList<>();
            if (forecasts != null) {
                for (DayWeather forecast : forecasts) {
                    if (forecast != null) {
                        this.forecasts.add(forecast);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // forecasts is null until setForecasts has run.
            return forecasts.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title keeps this placeholder if parsing, formatting or indexing throws.
            String title = "-";
            try {
                if (position == 0) {
                    // Page 0 shows the today label, then on a second line the stored date, parsed
                    // as yyyy-MM-dd and rewritten as MM/dd.
                    title = context.getString(R.string.today) + '\n' + WeatherUtils.formatDate(
                            WeatherUtils.parseDate(forecasts.get(position).getDate(), "yyyy-MM-dd"),
                            "MM/dd");
                } else {
                    // A getDayOfWeek value outside weekNames throws and falls through to the
                    // placeholder.
                    title = weekNames[forecasts.get(position).getDayOfWeek()] + '\n' + WeatherUtils.formatDate(
                            WeatherUtils.parseDate(forecasts.get(position).getDate(), "yyyy-MM-dd"),
                            "MM/dd");
                }


            } catch (Exception e) {
                // Keeps the "-" placeholder title
            }

            return title;
        }
    }
}
