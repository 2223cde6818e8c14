/*
 * Runs the main weather screen: a ViewPager of per-city forecast pages over a weather-based
 * background, with a title, tabs, pull-to-refresh, and buttons that lead to city management,
 * settings and widget settings. loadCitiesTask fills the static WeatherUtils.weatherItems list on
 * a TaskExecutor thread, with the located city first, and then builds the pager on the UI thread.
 * A posted first-launch settings dialog runs alongside it, and the splashFinished handshake lets
 * whichever of the two finishes second call onSplashOver. The weather service is bound on the
 * first window focus. Child-activity results, new intents and EventBus events all end by
 * re-selecting a page, saving the city order and current city id, and broadcasting
 * V3_NOTIFY_CHANGE.
 */
package net.fenvaro.weather.worldweather_v3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fenvaro.weather.worldweather_v3.view.TabIndicator;
import net.fenvaro.weather.worldweather_v3.view.VerticalSwipeRefreshLayout;
import net.fenvaro.weather.worldweather_v3.widgetlib.WidgetActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.BaseActivity;
import unnamed.IWeatherService;
import unnamed.LocationCityTask;
import unnamed.ForecastPagerAdapter;
import unnamed.CityRepository;
import unnamed.WeatherDao;
import unnamed.HourlyDao;
import unnamed.City;
import unnamed.DayWeather;
import unnamed.NotifyMessage;
import unnamed.AdManager;
import unnamed.SettingsManager;
import unnamed.ServiceBinder;
import unnamed.WeatherUtils;
import unnamed.TaskExecutor;
import unnamed.ActivityCallback;
import unnamed.AppUtils;
import unnamed.AdCallback;
import unnamed.AppWidgetHelper;
import unnamed.BackgroundUtils;
import unnamed.LocationError;
import unnamed.LocationResult;
import unnamed.LocationHelper;

import weather.forecast.barometer.temperature.R;

/**
 * The activity is itself the listener for its buttons, the first-launch dialog switches and the
 * location helper, so onClick, onCheckedChanged and onLocationResult receive events from views and
 * helpers set up in this class.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ActivityCallback, LocationHelper.LocationCallback, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "weather3" + MainActivity.class.getSimpleName();
    /**
     * Reset to false in onCreate. Because it is static, its value outlives this instance and is
     * shared by every MainActivity.
     */
    public static boolean splashShown = false;
    public ViewPager viewPager;
    /**
     * Resource id of the background last applied to the pager's parent. openWidgetSettings passes
     * it to WidgetActivity as the bgId extra. It starts at R.drawable.djfhskdf and falls back to
     * it when there is no city or no weather.
     */
    int backgroundRes = R.drawable.djfhskdf;
    /**
     * Id of the city to show first, read from the cityId intent extra, where -1 means none. When
     * auto update is on, onServiceConnected moves the pager to the matching page.
     */
    int pendingCityId = -1;
    /**
     * Runs on a TaskExecutor thread, so storage is read off the UI thread and views are touched
     * only through runOnUiThread.
     */
    Runnable loadCitiesTask = new Runnable() {
        @Override
        public void run() {
            List<City> dbCities = CityRepository.getInstance(getApplicationContext()).getCities();
            // A new list is assigned even when the repository returns null, so later readers see
            // an empty list rather than null. It is filled before it is assigned, so the UI thread
            // never sees a half-filled list.
            List<City> items = new ArrayList<>();
            if (dbCities != null) {
                // Located cities are pulled out and only the last one found is placed at index 0,
                // so any earlier located city is left out of the list. Example: stored [A, L, B]
                // with L located gives [L, A, B].
                City located = null;
                for (int i = 0; i < dbCities.size(); i++) {
                    if(dbCities.get(i).isLocated()){
                        located = dbCities.get(i);
                    }else {
                        items.add(dbCities.get(i));
                    }
                }
                if(located!=null){
                    items.add(0,located);
                }
            }
            WeatherUtils.weatherItems = items;

            int count = WeatherUtils.weatherItems.size();
            if (count > 0) {
                WeatherDao weatherDao = WeatherDao.getInstance(getApplicationContext());
                HourlyDao.getInstance(getApplicationContext());
                Time now = new Time();
                now.setToNow();
                boolean hasUpdated = false;
                for (int i = 0; i < count; i++) {
                    if(WeatherUtils.weatherItems.get(i).isLocated() && !hasUpdated){
                        hasUpdated = true;
                    }

                    // Each city gets the day weather stored under its id. The value may be null,
                    // and every later reader checks getWeather() for null before picking a
                    // background.
                    DayWeather weather = weatherDao.getDayWeather(WeatherUtils.weatherItems.get(i).getId());
                    WeatherUtils.weatherItems.get(i).setWeather(weather);
                }
            }

            // The hook runs here on the loader thread, before the splash handshake.
            onDataChanged();
            // Whichever of loading and the first-launch setup finishes second ends the splash
            synchronized (MainActivity.class) {
                if (splashFinished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSplashOver();
                        }
                    });
                } else {
                    splashFinished = true;
                }
            }


            // Posted after any onSplashOver post, so the UI thread hides the wait layout before
            // the adapter is created. Views used by onSplashOver in between come from bindViews.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initViewPager();
                }
            });
        }
    };
    /**
     * Set by whichever of loadCitiesTask and showFirstLaunchSetup reaches the handshake first, and
     * the second one sees true and calls onSplashOver. It is never reset, so the handshake
     * completes once per instance.
     */
    boolean splashFinished = false;
    /**
     * On connect the service is asked to refresh. With auto update on, the page is restored and
     * a weather update is started. RemoteExceptions are swallowed, so a dead service leaves the
     * pager unchanged.
     */
    ServiceConnection weatherConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // weatherService stays set from here on, and onRefresh checks it for null to tell
            // whether the connection has arrived yet.
            weatherService = IWeatherService.Stub.asInterface(service);
            try {
                weatherService.refreshWeather();
            } catch (RemoteException e) {
            }
            if (SettingsManager.getInstance(getApplicationContext()).isAutoUpdateEnabled()) {
                try {
                    if (viewPager != null) {
                        if (cityAdapter != null)
                            cityAdapter.notifyDataSetChanged();
                        // Starts from the saved last page; a city whose id matches pendingCityId
                        // takes over, and no match keeps the saved page.
                        int currentP = SettingsManager.getInstance(getApplicationContext()).getLastPage();

                        if(WeatherUtils.weatherItems!= null) {
                            for (int i = 0; i < WeatherUtils.weatherItems.size(); i++) {
                                if (pendingCityId == WeatherUtils.weatherItems.get(i).getId()) {
                                    currentP = i;
                                    break;
                                }
                            }
                        }

                        // An index outside the list falls back to page 0. Example: 3 cities and a
                        // saved last page of 5 gives 5 > 2, so page 0 is shown. With a null list
                        // only the negative check applies.
                        if(currentP<0 || (WeatherUtils.weatherItems!= null && currentP>(WeatherUtils.weatherItems.size()-1))){
                            viewPager.setCurrentItem(0, false);
                        }else {
                            viewPager.setCurrentItem(currentP, false);
                        }
                    }
                    weatherService.startWeatherUpdate();
                    if(cityAdapter!=null){
                        cityAdapter.resumeVisiblePages();
                    }
                } catch (RemoteException e) {
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private ImageView emptyView;
    private ForecastPagerAdapter cityAdapter;
    private TabIndicator tabIndicator;
    private VerticalSwipeRefreshLayout refreshLayout;
    private ImageView ivAdd, ivPro;
    private ImageView ivSetting;
    private ImageView ivAppWidget;
    private TextView tvTitle;
    private FrameLayout adLayout;
    private ServiceBinder.ServiceBinding serviceBinding;
    private IWeatherService weatherService;
    /**
     * True while a request started by refreshLocatedCity is outstanding from this activity's side;
     * stopLocation clears it.
     */
    private boolean locationPending = false;
    private boolean refreshing = false;
    /**
     * Shared by onClick and onOptionsItemSelected, so a button tap and a menu tap within 800 ms of
     * each other also debounce each other.
     */
    private long lastClickTime = 0;
    /**
     * Offset last fetched for a city's coordinates. Each background computation overwrites it, and
     * a null or empty value makes the background use plain sunrise and sunset.
     */
    private String utcOffset;
    /**
     * Page last reported by onPageSelected. It starts at 0, so a first selection of page 0 skips
     * saving the last page and city id.
     */
    private int selectedPosition = 0;
    /**
     * Set when binding starts in onWindowFocusChanged and never cleared, so later focus changes do
     * not bind again.
     */
    private boolean serviceBound = false;
    /**
     * Choices collected from the first-launch dialog switches and saved only when its OK button is
     * pressed. A switch that is never touched saves its default of true.
     */
    private boolean useCelsius = true;
    private boolean useKmh = true;
    private boolean use24HourFormat = true;
    private boolean notificationEnabled = true;
    private boolean extraOptionEnabled = true;

    /**
     * Application key handed to UMConfigure.init in onCreate.
     */
    private String umengAppKey = "YOUR_UMENG_APP_KEY";
    private String secondaryKey = "YOUR_SECONDARY_UMENG_APP_KEY";

    /**
     * Registered in initViewPager for V3_UPDATE_WHEN_OPEN only. On that broadcast it refreshes the
     * pages, asks the adapter to show its load-error state and redraws the title for the current
     * page. Exceptions are printed rather than thrown out of onReceive.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (TextUtils.equals(intent.getAction(), "V3_UPDATE_WHEN_OPEN")) {
                    if (cityAdapter != null) {
                        cityAdapter.notifyDataSetChanged();
                        cityAdapter.showLoadError();
                    }
                    if (viewPager != null)
                        updateTitleForPage(viewPager.getCurrentItem());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Re-selects a page after the city list or the current intent changes; it is called from
     * onLocationCityChange and onNewIntent. Without a pager or adapter it does nothing.
     */
    private void refreshCityPages() {
        if (viewPager == null)
            return;

        ForecastPagerAdapter adapter = cityAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            int pos = viewPager.getCurrentItem();
            // A cityId extra of -1, or no extra, ends the method right after the adapter refresh,
            // so the order save, the broadcast and the spinner reset below are skipped.
            if (getIntent() != null) {
                this.pendingCityId = getIntent().getIntExtra("cityId", -1);
                if (this.pendingCityId == -1) {
                    return;
                } else {
                    List<City> masterList = WeatherUtils.weatherItems;
                    for (int i = 0; i < masterList.size(); i++) {
                        City city = masterList.get(i);
                        if (this.pendingCityId == city.getId()) {
                            // The requested city is already showing, so nothing more is done and
                            // the extra is kept.
                            if (i == viewPager.getCurrentItem()) {
                                return;
                            }

                            // Clearing the extra stops a later call from jumping back to this
                            // city. If no city matches, pos stays on the current page.
                            getIntent().putExtra("cityId", -1);
                            pos = i;
                            break;
                        }
                    }
                }
            }
            // The background here comes from the page shown before pos is applied;
            // updateTitleForPage(pos) below sets it again for pos.
            if (adapter.getCount() > 0) {
                City item = WeatherUtils.weatherItems.get(viewPager.getCurrentItem());
                DayWeather weather = item.getWeather();
                if (weather != null) {
                    utcOffset = SettingsManager.getInstance(MainActivity.this).getUtcOffset(item.getLatitude(), item.getLongitude());
                    // When a UTC offset is stored for the city's coordinates, day or night is
                    // decided with that offset. Otherwise only sunrise and sunset are used.
                    int resId = WeatherUtils.getWeatherImage(weather.getWeatherCode(), TextUtils.isEmpty(utcOffset) ? WeatherUtils.isCurrentTimeInRange(weather.getSunrise(), weather.getSunset()) : WeatherUtils.isTimeInRangeWithOffset(weather.getSunrise(), weather.getSunset(), utcOffset));
                    ((View) viewPager.getParent()).setBackgroundResource(resId);
                    backgroundRes = resId;
                }
            } else {
                ((View) viewPager.getParent()).setBackgroundResource(R.drawable.djfhskdf);
                backgroundRes = R.drawable.djfhskdf;
            }
            if (WeatherUtils.weatherItems != null && WeatherUtils.weatherItems.size() > 0 && pos >= 0) {

                emptyView.setVisibility(View.GONE);
                tabIndicator.setupWithViewpager(viewPager);
                try {
                    // The offscreen limit is raised to pos when it is smaller. Example: limit 3
                    // and pos 5 gives limit 5. Any exception while moving falls back to page 0.
                    if (viewPager.getOffscreenPageLimit() < pos) {
                        viewPager.setOffscreenPageLimit(pos);
                    }
                    viewPager.setCurrentItem(pos, false);
                } catch (Exception e) {
                    viewPager.setCurrentItem(0, false);
                }
                // The adapter is told the selected page after the pager has moved to it.
                cityAdapter.selectPage(pos);
                updateTitleForPage(pos);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                updateTitleForPage(-1);
            }

            // The order saved is the list order, with the located city first, as an array of ids.
            if (WeatherUtils.weatherItems != null && WeatherUtils.weatherItems.size() > 0) {
                int cityIds[] = new int[WeatherUtils.weatherItems.size()];
                for (int i = 0; i < WeatherUtils.weatherItems.size(); i++) {
                    cityIds[i] = WeatherUtils.weatherItems.get(i).getId();
                }
                CityRepository.getInstance(getApplicationContext()).saveOrder(cityIds);

                try {
                    // setCityId records the id at pos. An out-of-range pos throws, and 0 is stored
                    // instead.
                    SettingsManager.getInstance(getApplicationContext()).setCityId(WeatherUtils.weatherItems.get(pos).getId());
                } catch (Exception e) {
                    SettingsManager.getInstance(getApplicationContext()).setCityId(0);
                }
            }
            // Sent at the end of every completed pass so listeners can redraw.
            sendBroadcast(new Intent("V3_NOTIFY_CHANGE"));

            onDataChanged();
            setRefreshing(false);
        }
    }

    /**
     * Runs on the UI thread once loading and first-launch setup are both done. It hides the wait
     * layout. With no cities it loads default cities and opens CityManagerActivity with request
     * code 101, so onActivityResult handles the return. Exceptions are only logged.
     */
    private void onSplashOver() {
        try {
            findViewById(R.id.waitLayout).setVisibility(View.GONE);
            Log.d(TAG, "onSplashOver: SystemUtil.citys=" + WeatherUtils.weatherItems);
            if (WeatherUtils.weatherItems != null && WeatherUtils.weatherItems.size() > 0) {
                if (emptyView != null)
                    emptyView.setVisibility(View.GONE);

                updateTitleForPage(0);
            } else {
                if (emptyView != null)
                    emptyView.setVisibility(View.VISIBLE);

                updateTitleForPage(-1);
                // Default cities are loaded before opening, and onActivityResult clears them again
                // for request code 101.
                LocationActivity.loadDefaultCities(MainActivity.this);
                startActivityForResult(new Intent(MainActivity.this, CityManagerActivity.class), 101);
            }
        } catch (Exception e) {
            Log.e(TAG, "onSplashOver: ", e);
        }
    }

    /**
     * Returns the sub-locality, falls back to the locality when the sub-locality is null or empty,
     * and returns "" when the address is null or the fallback is null. Example: an empty
     * sub-locality and locality X gives X. The result is never null.
     */
    private static String getLocalityName(Address address) {
        if (address == null)
            return "";

        String locality = address.getSubLocality();
        if (TextUtils.isEmpty(locality)) {
            locality = address.getLocality();
        }

        if (locality == null)
            return "";

        return locality;
    }

    /**
     * Pages are paused before leaving, and onActivityResult resumes them. Unlike openAddCity,
     * default cities are loaded after the start call.
     */
    private void openCityManager() {
        cityAdapter.pauseAllPages();
        startActivityForResult(new Intent(MainActivity.this, CityManagerActivity.class), 101);
        LocationActivity.loadDefaultCities(MainActivity.this);
    }

    /**
     * Looks up the views and sets this activity as the click listener. It must run after
     * setContentView in onCreate, and initViewPager repeats most of it.
     */
    private void bindViews() {
        adLayout = findViewById(R.id.adLayout);
        emptyView =  findViewById(R.id.emptyLayout);
        viewPager =  findViewById(R.id.viewPager);
        tabIndicator =  findViewById(R.id.tabIndicator);
        ivAdd =  findViewById(R.id.iv_add);
        ivPro =  findViewById(R.id.iv_pro);
        ivPro.setVisibility(View.VISIBLE);
        ivSetting =  findViewById(R.id.iv_setting);
        ivAppWidget = findViewById(R.id.iv_appwidget);
        tvTitle =  findViewById(R.id.tv_title);
        ivAdd.setOnClickListener(this);
        ivPro.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivAppWidget.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
    }

    /**
     * Runs on the UI thread once loadCitiesTask has filled the list. It creates the adapter, wires
     * page-change handling and the tab indicator, registers updateReceiver and starts
     * WeatherService.
     */
    private void initViewPager() {
            ivAdd = (ImageView) findViewById(R.id.iv_add);
            ivPro = (ImageView) findViewById(R.id.iv_pro);
            ivPro.setVisibility(View.VISIBLE);
            ivSetting = (ImageView) findViewById(R.id.iv_setting);
            ivAppWidget = findViewById(R.id.iv_appwidget);
            tvTitle = (TextView) findViewById(R.id.tv_title);

            ivAdd.setOnClickListener(this);
            ivPro.setOnClickListener(this);
            ivSetting.setOnClickListener(this);
            ivAppWidget.setOnClickListener(this);
            tvTitle.setOnClickListener(this);
        // With no cities the title shows the empty state and the spinner is stopped. The pager is
        // still built so that cities added later can appear.
        if (WeatherUtils.weatherItems.size() <= 0) {
            updateTitleForPage(-1);
            setRefreshing(false);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.statusBar).setVisibility(View.GONE);
        }

        adLayout = findViewById(R.id.adLayout);
        emptyView = findViewById(R.id.emptyLayout);
        viewPager = findViewById(R.id.viewPager);
        // The saved last page becomes the offscreen limit, and 0 maps to 3. Example: a last page
        // of 5 keeps 5 pages alive on each side of the current one.
        int lastPage = SettingsManager.getInstance(getApplicationContext()).getLastPage();
        viewPager.setOffscreenPageLimit(lastPage == 0 ? 3 : lastPage);
        cityAdapter = new ForecastPagerAdapter(getSupportFragmentManager(), MainActivity.this);
        viewPager.setAdapter(cityAdapter);
        cityAdapter.notifyDataSetChanged();

        // getCurrentItem is read right after setAdapter, before any page has been selected.
        if (cityAdapter.getCount() > 0) {
            City item = WeatherUtils.weatherItems.get(viewPager.getCurrentItem());
            DayWeather weather = item.getWeather();
            if (weather != null) {
                utcOffset = SettingsManager.getInstance(MainActivity.this).getUtcOffset(item.getLatitude(), item.getLongitude());
                int resId = WeatherUtils.getWeatherImage(weather.getWeatherCode(), TextUtils.isEmpty(utcOffset) ? WeatherUtils.isCurrentTimeInRange(weather.getSunrise(), weather.getSunset()) : WeatherUtils.isTimeInRangeWithOffset(weather.getSunrise(), weather.getSunset(), utcOffset));
                ((View) viewPager.getParent()).setBackgroundResource(resId);
                backgroundRes = resId;
            } else {
                ((View) viewPager.getParent()).setBackgroundResource(R.drawable.djfhskdf);
                backgroundRes = R.drawable.djfhskdf;
            }
        } else {
            ((View) viewPager.getParent()).setBackgroundResource(R.drawable.djfhskdf);
            backgroundRes = R.drawable.djfhskdf;
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any partial offset means a swipe is in progress, so all pages pause; they resume
                // once the offset is back to 0.
                if (positionOffset != 0) {
                    if(cityAdapter!=null) {

                        cityAdapter.pauseAllPages();
                    }
                } else {
                    if (cityAdapter != null) {
                        cityAdapter.resumeAllPages();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Settings are written only when the position really changes, so repeated
                // selections of the same page do not write again.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    SettingsManager.getInstance(getApplicationContext()).setLastPage(position);
                    SettingsManager.getInstance(getApplicationContext()).setCityId(WeatherUtils.weatherItems.get(position).getId());
                    updateTitleForPage(position);
                    cityAdapter.selectPage(position);
                }
                // The background is recomputed on every selection, even for the same position.
                City item = WeatherUtils.weatherItems.get(position);
                DayWeather weather = item.getWeather();
                if (weather != null) {
                    utcOffset = SettingsManager.getInstance(MainActivity.this).getUtcOffset(item.getLatitude(), item.getLongitude());
                    int resId = WeatherUtils.getWeatherImage(weather.getWeatherCode(), TextUtils.isEmpty(utcOffset) ? WeatherUtils.isCurrentTimeInRange(weather.getSunrise(), weather.getSunset()) : WeatherUtils.isTimeInRangeWithOffset(weather.getSunrise(), weather.getSunset(), utcOffset));
                    ((View) viewPager.getParent()).setBackgroundResource(resId);
                    backgroundRes = resId;
                } else {
                    ((View) viewPager.getParent()).setBackgroundResource(R.drawable.djfhskdf);
                    backgroundRes = R.drawable.djfhskdf;
                }
                // V3_OPEN_NOTIFY_ACTION is sent on every selection, whether or not the position
                // changed.
                sendBroadcast(new Intent("V3_OPEN_NOTIFY_ACTION"));

                onDataChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        tabIndicator = (TabIndicator) findViewById(R.id.tabIndicator);
        tabIndicator.setMode(1);
        tabIndicator.setMargin(16);
        tabIndicator.setupWithViewpager(viewPager);

        // The receiver is registered only here, once the pager exists. For that reason onDestroy
        // wraps unregisterReceiver in a try, since unregistering a receiver that was never
        // registered throws.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("V3_UPDATE_WHEN_OPEN");
        registerReceiver(updateReceiver, filter);

        try {
            // On Android O and later the service is not started while BackgroundUtils reports the
            // app as restricted. Failures to start are swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (BackgroundUtils.isRestricted(BaseApplication.getInstance())) {
                    return;
                } else {
                    startService(new Intent(MainActivity.this, WeatherService.class));
                }
            } else {
                startService(new Intent(MainActivity.this, WeatherService.class));
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the unit and notification dialog only when both saved unit strings are empty and
     * is_first_launch, which defaults to true, is still set. Otherwise it goes straight to the
     * splash handshake. Either way it ends by showing the banner and, unless the splash_to_main
     * extra is true, loading an interstitial.
     */
    private void showFirstLaunchSetup() {
        SharedPreferences sharedPreferences = getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
        String tempUnit = sharedPreferences.getString("tempUnit", "");
        String windSpeedUnit = sharedPreferences.getString("windSpeedUnit", "");

        if (TextUtils.isEmpty(tempUnit) && TextUtils.isEmpty(windSpeedUnit) && SettingsManager.getInstance(this).get("is_first_launch", Boolean.class, true)) {
            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            View view = inflater.inflate(R.layout.vhsjdfglgg, null, false);

            SwitchCompat switch_temp = (SwitchCompat) view.findViewById(R.id.switch_temp);
            SwitchCompat switch_wind_speed = (SwitchCompat) view.findViewById(R.id.switch_wind_speed);
            SwitchCompat switch_time_format = (SwitchCompat) view.findViewById(R.id.switch_time_format);
            SwitchCompat switch_notification = (SwitchCompat) view.findViewById(R.id.switch_notification);

            switch_temp.setOnCheckedChangeListener(this);
            switch_wind_speed.setOnCheckedChangeListener(this);
            switch_time_format.setOnCheckedChangeListener(this);
            switch_notification.setOnCheckedChangeListener(this);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
            builder.setCancelable(true);
            builder.setTitle(R.string.setting);
            builder.setView(view);
            // OK saves the collected choices, clears is_first_launch, closes the notification when
            // it is disabled and redraws the visible pages before its handshake.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SettingsManager.getInstance(MainActivity.this).setCelsius(useCelsius);
                    SettingsManager.getInstance(MainActivity.this).setKmh(useKmh);
                    SettingsManager.getInstance(MainActivity.this).setUse24HourFormat(use24HourFormat);
                    SettingsManager.getInstance(MainActivity.this).setNotificationEnabled(notificationEnabled);
                    SettingsManager.getInstance(MainActivity.this).put("is_first_launch", false);
                    if (!notificationEnabled)
                        sendBroadcast(new Intent("V3_CLOSE_NOTIFY_ACTION"));
                    if (cityAdapter != null)
                        cityAdapter.refreshVisiblePages();
                    dialog.dismiss();
                    // This runs on the UI thread, so onSplashOver is called directly rather than
                    // posted as in the loader.
                    synchronized (MainActivity.class) {
                        if (splashFinished) {
                            onSplashOver();
                        } else {
                            splashFinished = true;
                        }
                    }
                }
            });
            // Cancelling with Back or an outside tap also clears is_first_launch, so the dialog is
            // not shown again, but no choice is saved. dismiss() on OK does not trigger this
            // listener, so the handshake runs once.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SettingsManager.getInstance(MainActivity.this).put("is_first_launch", false);
                    synchronized (MainActivity.class) {
                        if (splashFinished) {
                            onSplashOver();
                        } else {
                            splashFinished = true;
                        }
                    }
                }
            });

            builder.show();
            setRefreshing(false);
        } else {
            synchronized (MainActivity.class) {
                if (splashFinished) {
                    onSplashOver();
                } else {
                    splashFinished = true;
                }
            }
        }

        AdManager.getInstance().showBannerAd(MainActivity.this, adLayout);
        if (!getIntent().getBooleanExtra("splash_to_main", false)) {
            AdManager.getInstance().loadInterstitialAd(MainActivity.this);
        }
    }

    /**
     * backgroundRes lets WidgetActivity show the current background. For request code 301,
     * onActivityResult only resumes the pages.
     */
    private void openWidgetSettings() {
        cityAdapter.pauseAllPages();
        Intent intent = new Intent(MainActivity.this, WidgetActivity.class);
        intent.putExtra("bgId", backgroundRes);
        startActivityForResult(intent, 301);
    }

    /**
     * Request code 201 makes onActivityResult redraw the visible pages on return.
     */
    private void openSettings() {
        cityAdapter.pauseAllPages();
        startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), 201);
    }

    /**
     * Default cities are loaded before the city manager opens with request code 101, and
     * onActivityResult clears them afterwards.
     */
    private void openAddCity() {
        cityAdapter.pauseAllPages();
        LocationActivity.loadDefaultCities(MainActivity.this);
        startActivityForResult(new Intent(MainActivity.this, CityManagerActivity.class), 101);
    }

    private void stopLocation() {
        // Only this activity's own request is stopped; the city manager may be locating by now.
        if (locationPending) {
            locationPending = false;
            LocationHelper.getInstance().stop();
        }
    }

    /**
     * Starts a location request only when the list holds a located city; the answer comes back
     * through onLocationResult. locationPending lets onStop cancel it.
     */
    private void refreshLocatedCity() {
        boolean hasLocated = false;
        if (WeatherUtils.weatherItems != null) {
            for (City city : WeatherUtils.weatherItems) {
                if (city.isLocated()) {
                    hasLocated = true;
                    break;
                }
            }
        }

        if (!hasLocated) return;

        locationPending = true;
        LocationHelper.getInstance().requestLocation(this, this, true);
        Log.d(TAG, "[location1]" + "localCityRefresh: startLocation");
    }

    @Override
    public void onWeatherUpdated() {

    }

    @Override
    public void onCityAdded() {

    }

    @Override
    public void onCityUpdated() {

    }

    /**
     * When showInterstitialAdOnce returns true, the activity stays open and the rate dialog
     * follows the ad's close. Otherwise the activity finishes at once.
     */
    @Override
    public void onExitConfirmed() {
        if (AdManager.getInstance().showInterstitialAdOnce(MainActivity.this, new AdCallback() {
            @Override
            public void onAdClosed() {
                AppUtils.showRateDialog(MainActivity.this);
            }
        })) return;
        finish();
    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onExitRequested() {

    }

    /**
     * Returns -1 before the pager is bound.
     */
    public int getCurrentPage() {
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    /**
     * Only logs an analytics event, and only when the check reports the service unavailable and
     * the activity is not finishing.
     */
    @Override
    public void onGoogleServiceCheck(LocationError error) {
        if (error == null) return;
        if (!error.isAvailable() && !isFinishing()) {
            Analytics.logEvent(MainActivity.this, "Locate_GoogleServiceUnavailable");
        }
    }

    /**
     * Updates the located city only when the new locality differs from its stored name. Example: a
     * located city named X with locality X does nothing, while locality Y shows a toast and runs
     * LocationCityTask on TaskExecutor. onLocationCityChange subscribes to that task's
     * LocationCityEvent.
     */
    @Override
    public void onLocationResult(LocationResult result) {
        if (isFinishing()) return;

        Address address = result.getAddress();
        City located = null;
        if (WeatherUtils.weatherItems != null) {
            for (City city : WeatherUtils.weatherItems) {
                if (city.isLocated()) {
                    located = city;
                    break;
                }
            }
        }

        // With no address, or no located city in the list, the result is dropped.
        if (address != null && located != null) {
            String locality = MainActivity.getLocalityName(address);
            // getLocalityName never returns null, so a null stored name simply counts as
            // different.
            if (!locality.equals(located.getName())) {
                Toast.makeText(this, R.string.co_updating_weather, Toast.LENGTH_SHORT).show();
                TaskExecutor.getInstance().execute(new LocationCityTask(result));
            }
        }
    }

    /**
     * Without network the spinner is always hidden, and a network-error toast is shown on every
     * call, including calls with false. Changes are posted to refreshLayout rather than applied at
     * once. Calls made before onCreate assigns refreshLayout do nothing.
     */
    public void setRefreshing(final boolean show) {
        if (refreshLayout == null) return;

        if (!WeatherUtils.isNetworkAvailable(MainActivity.this)) {
            Toast.makeText(MainActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(show);
                }
            });
        }
    }

    /**
     * A negative position shows the no-cities title. A position inside the list shows that city's
     * name, the location icon if it is the located city, and its weather background. Any other
     * position leaves the screen as it is. Example: with 3 cities, position 3 changes nothing.
     */
    public void updateTitleForPage(int position) {
        if (position < 0) {
            tvTitle.setText(R.string.no_cities);
            findViewById(R.id.location_icon).setVisibility(View.GONE);
        }

        if (position >= 0 && position < WeatherUtils.weatherItems.size()) {
            tvTitle.setText(WeatherUtils.weatherItems.get(position).getName());
            if (WeatherUtils.weatherItems.get(position).isLocated()) {
                findViewById(R.id.location_icon).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.location_icon).setVisibility(View.GONE);
            }
            City item = WeatherUtils.weatherItems.get(position);
            DayWeather weather = WeatherUtils.weatherItems.get(position).getWeather();
            utcOffset = item == null ? "" : SettingsManager.getInstance(MainActivity.this).getUtcOffset(item.getLatitude(), item.getLongitude());
            if (weather != null) {
                int resId = WeatherUtils.getWeatherImage(weather.getWeatherCode(), TextUtils.isEmpty(utcOffset) ? WeatherUtils.isCurrentTimeInRange(weather.getSunrise(), weather.getSunset()) : WeatherUtils.isTimeInRangeWithOffset(weather.getSunrise(), weather.getSunset(), utcOffset));
                ((View) viewPager.getParent()).setBackgroundResource(resId);
                backgroundRes = resId;
            } else {
                ((View) viewPager.getParent()).setBackgroundResource(R.drawable.djfhskdf);
                backgroundRes = R.drawable.djfhskdf;
            }
        }
    }

    /**
     * Empty public hook, called after the list or the page changes.
     */
    public void onDataChanged() {

    }

    /**
     * Pages paused before any child activity was launched are resumed first, whatever the request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (cityAdapter != null)
            cityAdapter.resumeAllPages();

        // Default cities loaded for the city manager are cleared whatever its result.
        if (requestCode == 101) {
            LocationActivity.clearDefaultCities();
        }
        // Result code 101 from the city manager means the list may have changed. The page is
        // re-selected from the currentP extra, which defaults to the current page, and then the
        // order and the current city id are saved.
        if (resultCode == 101) {
            if (requestCode == 101) {
                if (viewPager != null) {
                    ForecastPagerAdapter adapter = cityAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        int pos = viewPager.getCurrentItem();
                        if (data != null) {
                            pos = data.getIntExtra("currentP", pos);
                            boolean hasOperateCity = data.getBooleanExtra("hasOprated", false);
                        }

                        // As in refreshCityPages, the background comes from the page shown before
                        // pos is applied, and updateTitleForPage(pos) then sets it for pos.
                        if (adapter.getCount() > 0) {
                            City item = WeatherUtils.weatherItems.get(viewPager.getCurrentItem());
                            DayWeather weather = item.getWeather();
                            if (weather != null) {
                                utcOffset = SettingsManager.getInstance(MainActivity.this).getUtcOffset(item.getLatitude(), item.getLongitude());
                                int resId = WeatherUtils.getWeatherImage(weather.getWeatherCode(), TextUtils.isEmpty(utcOffset) ? WeatherUtils.isCurrentTimeInRange(weather.getSunrise(), weather.getSunset()) : WeatherUtils.isTimeInRangeWithOffset(weather.getSunrise(), weather.getSunset(), utcOffset));
                                ((View) viewPager.getParent()).setBackgroundResource(resId);
                                backgroundRes = resId;
                            }
                        } else {
                            ((View) viewPager.getParent()).setBackgroundResource(R.drawable.djfhskdf);
                            backgroundRes = R.drawable.djfhskdf;
                        }
                        if (WeatherUtils.weatherItems != null && WeatherUtils.weatherItems.size() > 0 && pos >= 0) {

                            emptyView.setVisibility(View.GONE);
                            tabIndicator.setupWithViewpager(viewPager);
                            try {
                                if (viewPager.getOffscreenPageLimit() < pos) {
                                    viewPager.setOffscreenPageLimit(pos);
                                }
                                viewPager.setCurrentItem(pos, false);
                            } catch (Exception e) {
                                viewPager.setCurrentItem(0, false);
                            }
                            cityAdapter.selectPage(pos);
                            updateTitleForPage(pos);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            updateTitleForPage(-1);
                        }

                        if (WeatherUtils.weatherItems != null && WeatherUtils.weatherItems.size() > 0) {
                            int cityIds[] = new int[WeatherUtils.weatherItems.size()];
                            for (int i = 0; i < WeatherUtils.weatherItems.size(); i++) {
                                cityIds[i] = WeatherUtils.weatherItems.get(i).getId();
                            }
                            CityRepository.getInstance(getApplicationContext()).saveOrder(cityIds);

                            try {
                                SettingsManager.getInstance(getApplicationContext()).setCityId(WeatherUtils.weatherItems.get(pos).getId());
                            } catch (Exception e) {
                                SettingsManager.getInstance(getApplicationContext()).setCityId(0);
                                Log.e("onDestroy", "catch", e);
                            }
                        }
                    }
                }
                sendBroadcast(new Intent("V3_NOTIFY_CHANGE"));
                onDataChanged();
                // Settings are saved after the list and page have been handled.
                SettingsManager.getInstance(MainActivity.this).save();

                setRefreshing(false);
            }
        } else {
            // Any return from SettingActivity with a result other than 101 redraws the visible
            // pages and notifies listeners.
            if (requestCode == 201) {
                ForecastPagerAdapter adapter = cityAdapter;
                if (adapter != null) {
                    adapter.refreshVisiblePages();
                    adapter.notifyDataSetChanged();
                }

                sendBroadcast(new Intent("V3_NOTIFY_CHANGE"));
                onDataChanged();
            }
        }
    }

    /**
     * super is not called, so Back does not finish the activity here. It notifies listeners and
     * shows the exit dialog.
     */
    @Override
    public void onBackPressed() {
        sendBroadcast(new Intent("V3_NOTIFY_CHANGE"));
        onDataChanged();
        AppUtils.showExitDialog(MainActivity.this, true, true, true);
    }

    /**
     * Wind speed is inverted: a checked switch_wind_speed sets useKmh to false. Example: checked,
     * then unchecked, then checked leaves useKmh false.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_temp:
                useCelsius = isChecked;
                break;
            case R.id.switch_wind_speed:
                useKmh = !isChecked;
                break;
            case R.id.switch_time_format:
                use24HourFormat = isChecked;
                break;
            case R.id.switch_notification:
                notificationEnabled = isChecked;
                break;
        }
    }

    /**
     * Taps within 800 ms of the last accepted tap are ignored. Example: a tap accepted at 1000 ms,
     * then a tap at 1700 ms is ignored (700 ≤ 800), and a tap at 1801 ms is accepted.
     */
    @Override
    public void onClick(View v) {
        long current = Calendar.getInstance().getTimeInMillis();
        if ((current - lastClickTime) <= 800) return;
        lastClickTime = current;

        switch (v.getId()) {
            // iv_setting and tv_title both open the city manager through openAddCity, and iv_add
            // opens settings. Each target waits for the interstitial to close when
            // showInterstitialAd returns true, and opens at once otherwise.
            case R.id.iv_setting:
            case R.id.tv_title:
                if (!AdManager.getInstance().showInterstitialAd(MainActivity.this, new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        openAddCity();
                    }
                })) {
                    openAddCity();
                }
                break;
            case R.id.iv_pro:
                AppUtils.openStorePage(MainActivity.this, "weather.forecast.barometer.temperature.pro");
                break;
            case R.id.iv_add:
                if (!AdManager.getInstance().showInterstitialAd(MainActivity.this, new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        openSettings();
                    }
                })) {
                    openSettings();
                }
                break;
            case R.id.iv_appwidget:
                if (!AdManager.getInstance().showInterstitialAd(MainActivity.this, new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        openWidgetSettings();
                    }
                })) {
                    openWidgetSettings();
                }
                break;
        }
    }

    /**
     * The first-launch dialog is posted so that it runs after this method returns, once
     * setContentView and bindViews have set adLayout. pendingCityId is read before loading starts,
     * and the loader starts after EventBus registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.init(this);
        UMConfigure.init(this, umengAppKey, "Umeng", 1, "");

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showFirstLaunchSetup();
            }
        });

        /*
         * Translucent status bar
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status bar
            Window window = getWindow();
            // The translucent-status flag is cleared unless the manufacturer string equals the one
            // given. Content is then laid out under a transparent status bar.
            if (!android.os.Build.MANUFACTURER.equals("HUAWEI")) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (getIntent() != null)
            pendingCityId = getIntent().getIntExtra("cityId", -1);

        setContentView(R.layout.vghjsjdhg);

        bindViews();

        EventBus.getDefault().register(this);
        TaskExecutor.getInstance().execute(loadCitiesTask);

        splashShown = false;

        refreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no cities, a pull opens the city manager instead of refreshing.
                if (WeatherUtils.weatherItems == null || WeatherUtils.weatherItems.size() <= 0) {
                    LocationActivity.loadDefaultCities(MainActivity.this);
                    startActivityForResult(new Intent(MainActivity.this, CityManagerActivity.class), 101);
                } else {
                    if (weatherService != null) {
                        try {
                            // A service weather update is started before the located city is
                            // looked up again.
                            weatherService.startWeatherUpdate();
                            refreshLocatedCity();
                        } catch (RemoteException e) {
                            setRefreshing(false);
                            e.printStackTrace();
                        }
                    } else {
                        // Before the service connection has arrived, a pull shows a failure toast.
                        Toast.makeText(MainActivity.this, R.string.co_update_weather_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jshhvsdd, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Saves state after super.onDestroy: the last page from the pager, the city order, and the
     * current city id, which is 0 when the list is empty or the index throws. It also logs the
     * stored city count. Example: 3 stored cities log the event citycount3.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sendBroadcast(new Intent("V3_NOTIFY_CHANGE"));
        onDataChanged();
        ServiceBinder.unbind(serviceBinding);
        // updateReceiver is registered only in initViewPager, so unregistering can throw if
        // loading never finished; the exception is printed.
        try {
            unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getDefault().unregister(this);
        // viewPager comes from bindViews in onCreate, so it is set here even if loading never
        // finished.
        int current = viewPager.getCurrentItem();
        SettingsManager.getInstance(getApplicationContext()).setLastPage(current);

        if (WeatherUtils.weatherItems != null && WeatherUtils.weatherItems.size() > 0) {
            int cityIds[] = new int[WeatherUtils.weatherItems.size()];
            for (int i = 0; i < WeatherUtils.weatherItems.size(); i++) {
                cityIds[i] = WeatherUtils.weatherItems.get(i).getId();
            }
            CityRepository repository = CityRepository.getInstance(getApplicationContext());
            repository.saveOrder(cityIds);

            List<City> list = repository.getCities();
            if (list != null && !list.isEmpty()) {
                Analytics.logEvent(getApplicationContext(), "citycount" + list.size());
                Log.d("citycount","citycount=" + list.size());
            }

            try {
                SettingsManager.getInstance(getApplicationContext()).setCityId(WeatherUtils.weatherItems.get(current).getId());
            } catch (Exception e) {
                SettingsManager.getInstance(getApplicationContext()).setCityId(0);
                Log.e("onDestroy", "catch", e);
            }
        } else {
            SettingsManager.getInstance(getApplicationContext()).setCityId(0);
        }
        AdManager.resetInstance();
        AppUtils.release(this);
    }

    /**
     * Called on the main thread. It replaces the first located city in the list with the event's
     * city and re-selects pages through refreshCityPages. With no located city the list is left
     * unchanged. It is ignored while finishing, before the adapter exists, or for a null city.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationCityChange(LocationCityTask.LocationCityEvent event) {
        if (isFinishing())
            return;

        if (event.city == null || cityAdapter == null)
            return;

        if (WeatherUtils.weatherItems != null) {
            List<City> masterList = WeatherUtils.weatherItems;
            for (int i = 0; i < masterList.size(); i++) {
                City city = masterList.get(i);
                if (city.isLocated()) {
                    masterList.set(i, event.city);
                    refreshCityPages();
                    break;
                }
            }
        }

        Log.d(TAG, "onLocationCityChange: ");
    }

    /**
     * setIntent makes refreshCityPages read cityId from the new intent. Before the adapter exists
     * the new intent is not stored, so getIntent() keeps the earlier one.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (cityAdapter == null || intent == null)
            return;

        pendingCityId = intent.getIntExtra("cityId", -1);
        this.setIntent(intent);
        refreshCityPages();

        Log.d(TAG, TAG + ".onNewIntent: ");
    }

    /**
     * POSTING mode runs this on whichever thread posted the message. Only the type
     * notifyDataSetChanged is handled.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNotifyEvent(NotifyMessage event) {
        if (event.getType().equals("notifyDataSetChanged")) {
            ForecastPagerAdapter adapter = cityAdapter;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shares lastClickTime and the 800 ms debounce with onClick. setBtn opens settings and home
     * opens the city manager, each after the interstitial when one is shown. The super result is
     * returned even for ignored taps.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        long current = Calendar.getInstance().getTimeInMillis();
        if ((current - lastClickTime) > 800) {
            lastClickTime = current;

            switch (item.getItemId()) {
                case R.id.setBtn:
                    if (!AdManager.getInstance().showInterstitialAd(MainActivity.this, new AdCallback() {
                        @Override
                        public void onAdClosed() {
                            openSettings();
                        }
                    })) {
                        openSettings();
                    }
                    break;
                case android.R.id.home:
                    if (!AdManager.getInstance().showInterstitialAd(MainActivity.this, new AdCallback() {
                        @Override
                        public void onAdClosed() {
                            openCityManager();
                        }
                    })) {
                        openCityManager();
                    }
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    /**
     * The widget button icon is chosen on every start from AppWidgetHelper.hasCurrentVersion.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (AppWidgetHelper.hasCurrentVersion()) {
            ivAppWidget.setImageResource(R.drawable.dkgsdf);
        } else {
            ivAppWidget.setImageResource(R.mipmap.vbsdfhsd);
        }
    }

    /**
     * Stops this activity's pending location request whenever the screen leaves the foreground.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopLocation();
    }

    /**
     * Binds the weather service on the first focus change. While the app is background-restricted
     * on O and later, binding is skipped and retried on the next focus change, because
     * serviceBound stays false. resumeFirstPage runs only when a bind happens and the adapter
     * exists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (BackgroundUtils.isRestricted(BaseApplication.getInstance())) {
                return;
            }
        }

        if (!serviceBound) {
            serviceBinding = ServiceBinder.bind(this, weatherConnection);
            serviceBound = true;

            if (cityAdapter != null)
                cityAdapter.resumeFirstPage();
        }
    }
}
