/*
 * Lets the user review, reorder, delete and add saved cities, and refreshes the device-located
 * city, then returns the chosen position to the caller when the screen closes. onCreate builds the
 * `cities` list from the shared WeatherUtils.weatherItems and adds an unnamed placeholder row when
 * no row is marked located. A located refresh goes from the permission check to a LocationHelper
 * request to updateTask on an executor thread, which stores the forecast and reports back to the
 * main thread through `handler`. onBackPressed copies the named rows back into weatherItems and
 * sets a result holding "currentP" and "hasOprated". `currentIndex` and `locatedCity` link these
 * steps and must stay consistent with `cities`.
 */
package net.fenvaro.weather.worldweather_v3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.Analytics;
import unnamed.BaseActivity;
import unnamed.CityManageAdapter;
import unnamed.OnItemClickListener;
import unnamed.OnDeleteListener;
import unnamed.CityRepository;
import unnamed.WeatherDao;
import unnamed.HourlyDao;
import unnamed.City;
import unnamed.DayWeather;
import unnamed.NotifyMessage;
import unnamed.WeatherFetcherFactory;
import unnamed.WeatherFetcher;
import unnamed.AdManager;
import unnamed.LocationGuard;
import unnamed.SettingsManager;
import unnamed.WeatherUtils;
import unnamed.TaskExecutor;
import unnamed.DragHelper;
import unnamed.AdCallback;
import unnamed.LocationServices;
import unnamed.LocationError;
import unnamed.LocationResult;
import unnamed.LocationHelper;
import unnamed.AppWidgetHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import weather.forecast.barometer.temperature.R;

/**
 * Serves as the callback for both the permission request and LocationHelper; the location methods
 * near the end turn each outcome into a handler message or a weather update.
 */
public class CityManagerActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, LocationHelper.LocationCallback {

    public static final String TAG = "tag" + CityManagerActivity.class.getSimpleName();

    /**
     * Id of the city the user picked by a row click or through the picker; onBackPressed looks it
     * up in weatherItems to report its position.
     */
    private int cityId;
    /**
     * Rows shown by the adapter in display order, possibly led by an unnamed located placeholder;
     * only rows with a non-null name are written back by saveCities.
     */
    private List<City> cities;
    private RecyclerView cityList;
    private CityManageAdapter adapter;
    /**
     * Message codes sent to `handler` from the location callbacks and updateTask; the values only
     * need to differ from each other.
     */
    private final int MSG_LOCATION_FAIL = 0x01;
    private final int MSG_LOCATION_SUCCESS = 0x02;
    private final int MSG_UPDATE_SUCCESS = 0x04;
    private final int MSG_UPDATE_FAIL = 0x05;
    private String cityName;
    private ProgressDialog progressDialog;

    /**
     * Request codes for the permission prompt and the location-settings screen; the app-settings
     * screen uses the literal 401 instead, and onActivityResult matches both to retry locating.
     */
    private final int REQUEST_LOCATION_PERMISSION = 0x65;
    private final int REQUEST_LOCATION_SETTINGS = 0x66;
    private final int REQUEST_ADD_CITY = 201;

    private boolean hasCurrentCity;
    /**
     * Reported to the caller as "hasOprated"; any delete, add, relocation or restart sets it, so
     * the caller can tell that the list may have changed.
     */
    private boolean hasOperated = false;

    /**
     * Created on the thread that builds the activity, the main thread, so results from updateTask
     * and the location callbacks reach the UI through it. Each case dismisses the shared progress
     * dialog if it is showing; only MSG_UPDATE_SUCCESS leaves stringId at -1, because it shows its
     * own toast and closes the screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Messages can still arrive after the screen has started closing, for example a late
            // location callback; skipping them keeps dialogs and toasts off a finishing activity.
            if (isFinishing()) {
                return;
            }

            int stringId = -1;
            switch (msg.what) {
                case MSG_LOCATION_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // With no saved city at all, a failed fix would leave nothing to choose, so
                    // the manual picker opens instead.
                    if (WeatherUtils.weatherItems == null ||
                            WeatherUtils.weatherItems.isEmpty()) {
                        openLocationPicker();
                    }

                    stringId = R.string.location_fail;

                    break;

                case MSG_LOCATION_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    stringId = R.string.location_suc;

                    break;
                case MSG_UPDATE_SUCCESS:
                    // updateTask or onLocationResult has already changed `cities`; the refresh and
                    // the following onBackPressed publish the change and close the screen.
                    adapter.notifyDataSetChanged();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), R.string.update_suc, Toast.LENGTH_SHORT).show();
                    onBackPressed();

                    break;
                case MSG_UPDATE_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    stringId = R.string.update_fail;
                    break;
            }
            if (stringId != -1) {
                Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_SHORT).show();
            }
        }

        ;
    };

    /**
     * Position in `cities` of the located row or placeholder; updateTask writes the new located
     * city here, and deleteCity and the drag listener keep it pointing at the same row.
     */
    private int currentIndex = 0;
    /**
     * A fresh fix whose forecast is not stored yet; while non-null, locateCity skips a new fix and
     * retries updateWeather, and updateTask sets it back to null once stored.
     */
    private City locatedCity;
    /**
     * Shared by the row-click and delete listeners, so a tap within 2500 ms of the last accepted
     * tap on either is ignored.
     */
    long lastClickTime = 0;

    /**
     * Prefers the sub-locality and falls back to the locality, and never returns null: a null
     * address, or both parts null, gives "". An empty sub-locality with locality "X" gives "X".
     */
    public static String extractAddressName(Address address) {
        if (address == null) {
            return "";
        }
        String name = address.getSubLocality();
        if (TextUtils.isEmpty(name)) {
            name = address.getLocality();
        }
        name = name == null ? "" : name;
        return name;
    }

    /**
     * Removes a city from storage and from both in-memory lists in one pass on the calling thread.
     * The settings key joins the coordinates with a comma, so latitude "10.5" and longitude "20.0"
     * give "10.5,20.0". Hourly and daily rows are deleted before the city row.
     */
    private void deleteCity(City city) {
        ProgressDialog progressDialog = new ProgressDialog(CityManagerActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        SettingsManager.getInstance(CityManagerActivity.this).removeLocation(city.getLatitude() + "," + city.getLongitude());

        final int cityId = city.getId();

        new HourlyDao(getApplicationContext()).deleteByCityId(cityId);

        WeatherDao.getInstance(getApplicationContext()).deleteByCityId(cityId);

        CityRepository.getInstance(getApplicationContext()).removeCity(cityId);

        // Rows match by id. If the removed row lies before currentIndex, the located row moves up
        // one: currentIndex 3 with row 1 removed becomes 2; a removal after it leaves currentIndex
        // as it is.
        for (int i = 0; i < cities.size(); i++) {
            City c = cities.get(i);
            if (c.getId() == city.getId()) {
                cities.remove(c);
                if (i < currentIndex) currentIndex--;
                break;
            }
        }
        adapter.notifyDataSetChanged();

        // The shared list drops the same id at once, so code that reads weatherItems before
        // saveCities rewrites it no longer sees the city.
        for (int i = 0; i < WeatherUtils.weatherItems.size(); i++) {
            City c = WeatherUtils.weatherItems.get(i);
            if (c.getId() == city.getId()) {
                WeatherUtils.weatherItems.remove(c);
                break;
            }
        }

        AppWidgetHelper.refreshWidgets();
        onCityListChanged();
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), R.string.delete_suc, Toast.LENGTH_SHORT).show();
        hasOperated = true;
    }

    /**
     * Asks for confirmation before deleting; the index is captured when the dialog opens, so it
     * refers to the list as it stood then.
     */
    private void showRemoveDialog(final int index) {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_tip)
                .content(getString(R.string.dialog_remove_msg))
                .positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deleteCityAt(index);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void deleteCityAt(int index) {
        City city = cities.get(index);
        deleteCity(city);
    }

    /**
     * Installs the toolbar, whose navigation button closes through onBackPressed just like the
     * back key, and gives the list a vertical layout. Below KitKat the status-bar spacer view is
     * hidden.
     */
    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_city_manager);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        cityList = (RecyclerView) findViewById(R.id.cityList);
        cityList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.statusBar).setVisibility(View.GONE);
        }
    }

    /**
     * Builds `cities` and wires the adapter, click and delete listeners and drag support.
     * currentIndex takes the first located row's position; with none, an unnamed placeholder goes
     * at 0 and currentIndex keeps its initial 0. Example: items [A, B(located), C] give
     * currentIndex 1, while items [A, B] give [placeholder, A, B].
     */
    private void loadCities() {
        if (WeatherUtils.weatherItems != null && WeatherUtils.weatherItems.size() > 0) {
            cities = new ArrayList<City>(WeatherUtils.weatherItems.size());

            int i = 0;
            hasCurrentCity = false;
            for (City city : WeatherUtils.weatherItems) {
                if (city.isLocated()) {
                    currentIndex = i;
                    hasCurrentCity = true;
                    break;
                }
                i++;
            }

            if (!hasCurrentCity) {
                // Placeholder rows are recognised by their null name: a click on one starts
                // locating, and saveCities leaves them out.
                City placeholder = new City();
                placeholder.setId(0);
                placeholder.setLocated(true);
                placeholder.setName(null);

                cities = new ArrayList<City>(WeatherUtils.weatherItems.size() + 1);
                cities.add(0, placeholder);
            } else {
                cities = new ArrayList<City>(WeatherUtils.weatherItems.size());
            }
            cities.addAll(WeatherUtils.weatherItems);
        } else {
            cities = new ArrayList<City>(1);
            City city = new City();
            city.setId(0);
            city.setLocated(true);
            city.setName(null);

            cities.add(city);
        }

        adapter = new CityManageAdapter(cities, CityManagerActivity.this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(android.view.View view, int position) {
                if (lastClickTime + 2500 > System.currentTimeMillis()) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                try {
                    if (cities != null && cities.size() > 0) {
                        // A null name marks the placeholder, so tapping it locates the device; any
                        // other row becomes the chosen city and the screen closes with it
                        // selected.
                        if (cities.get(position).getName() == null) {
                            currentIndex = position;
                            locateCity();
                        } else {
                            cityName = cities.get(position).getName();
                            cityId = cities.get(position).getId();
                            onBackPressed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adapter.setOnDeleteListener(new OnDeleteListener() {
            public void onDeleteClick(android.view.View view, int position) {
                if (lastClickTime + 2500 > System.currentTimeMillis()) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                try {
                    // On the located row, the delete control triggers a new location instead of
                    // offering removal, so that row is replaced rather than deleted from here.
                    if (cities.get(position).isLocated()) {
                        locateCity();
                    } else {
                        showRemoveDialog(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cityList.setAdapter(adapter);

        // Drags start only from the view with id dragBtn; the same helper also serves as the
        // list's decoration, touch listener and scroll listener.
        final DragHelper dragHelper = new DragHelper();
        dragHelper.setHandleViewId(R.id.dragBtn);
        dragHelper.setDragListener(new DragHelper.DragListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                City item = adapter.getCity(fromPosition);
                // currentIndex follows the located row (or placeholder) to its new position.
                City located = cities.get(currentIndex);
                adapter.removeCity(fromPosition);

                adapter.addCity(toPosition, item);
                currentIndex = cities.indexOf(located);
                adapter.notifyDataSetChanged();
            }
        });

        cityList.addItemDecoration(dragHelper);
        cityList.addOnItemTouchListener(dragHelper);
        cityList.addOnScrollListener(dragHelper.getScrollListener());

        onCityListChanged();

        // With no saved city at all, locating starts as soon as the screen opens.
        if (WeatherUtils.weatherItems == null || WeatherUtils.weatherItems.size() <= 0) {
            locateCity();
        }
    }

    private void onCityListChanged() {
    }

    /**
     * Entry point for every located refresh. Only coarse location is checked, but both permissions
     * are requested, and the answer arrives in onRequestPermissionsResult. With permission, a
     * pending locatedCity means the fix exists and only its forecast is missing, so only the
     * download is retried.
     */
    private void locateCity() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Log.d(TAG, "locateCity: [location1]" + "requestPermissions");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);

        } else {

            if (locatedCity == null) {
                startLocation();
            } else {
                updateWeather();
            }
        }
    }

    /**
     * Creates the shared progress dialog once; until updateWeather installs its own listeners on
     * it, dismissing the dialog stops the location request.
     */
    private void ensureProgressDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LocationHelper.getInstance().stop();
                }
            });
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocation() {
        // Offline, locating is abandoned with a toast; the analytics event is logged only when
        // there is no saved city.
        if (!WeatherUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.open_gprs, Toast.LENGTH_SHORT).show();

            if (WeatherUtils.weatherItems == null ||
                    WeatherUtils.weatherItems.isEmpty()) {
                Analytics.logEvent(BaseApplication.getInstance(), "LocateFail_NetworkNotConnected");
            }

            return;
        }

        // With location services off, a dialog offers the system settings; coming back from them
        // retries through onActivityResult.
        if (!LocationServices.isEnabled(this)) {
            showLocationServiceDialog();
            return;
        }

        ensureProgressDialog();
        this.progressDialog.setMessage(getString(R.string.location_process_msg));
        this.progressDialog.show();

        // Results come back through this activity's LocationCallback methods: onLocationResult on
        // success, or one of the failure and timeout callbacks.
        LocationHelper.getInstance().requestLocation(this, this, false);
        Log.d(TAG, "[location1]" + "toLocation: startLocation");
    }

    /**
     * Downloads weather for locatedCity on the executor while the shared dialog shows. From here
     * on, dismissing the dialog resets the executor, and its cancel listener competes with
     * updateTask through isUpdating, so whichever claims the flag first wins. Returns quietly if
     * the screen is finishing, the device is offline, or LocationGuard reports busy.
     */
    private void updateWeather() {
        if (this.isFinishing()) {
            return;
        }

        ensureProgressDialog();
        if (!WeatherUtils.isNetworkAvailable(getApplicationContext())) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), R.string.open_gprs, Toast.LENGTH_SHORT).show();
            return;
        }

        if (LocationGuard.isBusy()) {
            return;
        }

        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TaskExecutor.reset();
            }
        });
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // If updateTask has already claimed the flag, cancelling changes nothing.
                // Otherwise the flag makes updateTask drop its result, and the city marked located
                // in the repository is deleted.
                synchronized (updateTask) {
                    if (isUpdating) {
                        return;
                    }
                    isUpdating = true;
                }

                List<City> cities = CityRepository.getInstance(CityManagerActivity.this).getCities();
                if (cities == null) {
                    return;
                }

                City target = null;
                for (City city : cities) {
                    if (city.isLocated()) {
                        target = city;
                        break;
                    }
                }

                if (target != null) {
                    deleteCity(target) ;
                }
            }
        });

        // Cleared just before the task starts, so a previous run's claim does not block this one.
        isUpdating = false;
        this.progressDialog.setMessage(getResources().getString(R.string.update_weather_process));
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
        TaskExecutor.reset();
        TaskExecutor.getExecutor().execute(this.updateTask);
    }

    /**
     * Runs on the executor thread. Fetches the forecast for locatedCity's coordinates and asks the
     * fetcher to fill in the names only when the name is empty. It then stores the city, its daily
     * and its hourly rows and puts the city into `cities` at currentIndex. Each outcome reaches
     * `handler`, except when the cancel listener claimed isUpdating first.
     */
    final Runnable updateTask = new Runnable() {
        public void run() {
            String lat = locatedCity.getLatitude();
            String lng = locatedCity.getLongitude();
            boolean doResolveCity = TextUtils.isEmpty(locatedCity.getName());

            WeatherFetcher fetcher = WeatherFetcherFactory.create(getApplicationContext());
            List<DayWeather> dayWeatherList = fetcher.fetch(lat, lng,
                    doResolveCity ? new WeatherFetcher.CityCallback() {

                        @Override
                        public void onResolved(String cityName, String adminArea, String countryName) {
                            locatedCity.setName(cityName);
                            locatedCity.setAdminArea(adminArea);
                            locatedCity.setCountryName(countryName);
                        }
                    } : null);

            // The fetch can take long, so this check comes after it and decides between the task
            // and the cancel listener; a cancel during the fetch discards the result without any
            // message.
            synchronized (updateTask) {
                if (isUpdating) {
                    return;
                } else {
                    isUpdating = true;
                }
            }

            if ((dayWeatherList != null) && (dayWeatherList.size() > 0)) {

                try {
                    CityRepository cityRepository = CityRepository.getInstance(getApplicationContext());
                    HourlyDao hourlyDao = new HourlyDao(getApplicationContext());
                    int cityId = -1;

                    // The stamp uses a 12-hour clock with an AM/PM marker in US locale, so 14:05
                    // is written as "02:05 PM" after the date.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                    locatedCity.setLastUpdateTime(timeFormat.format(new Date()));

                    // A non-positive id means the insert failed; that is reported as an update
                    // failure and nothing else is stored.
                    cityId = cityRepository.insertCity(locatedCity);

                    if (cityId <= 0) {
                        handler.sendEmptyMessage(MSG_UPDATE_FAIL);
                    } else {
                        WeatherDao weatherDao = WeatherDao.getInstance(getApplicationContext());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar calendar = Calendar.getInstance();

                        DayWeather dw;

                        locatedCity.setId(cityId);

                        // Dates are compared as strings, which matches calendar order for
                        // zero-padded yyyy-MM-dd, as month 09 sorts before month 10. After
                        // sorting, element 0 is the earliest day.
                        Collections.sort(dayWeatherList, new Comparator() {

                            @Override
                            public int compare(Object o1, Object o2) {
                                DayWeather dw1 = (DayWeather) o1;
                                DayWeather dw2 = (DayWeather) o2;

                                return dw1.getDate().compareTo(dw2.getDate());
                            }
                        });

                        for (int j = 0; j < dayWeatherList.size(); j++) {
                            dw = dayWeatherList.get(j);
                            dw.setCityId(cityId);

                            try {
                                calendar.setTime(sdf.parse(dw.getDate()));
                                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekday
                                // is 0 for Sunday up to 6 for Saturday. If the date fails to
                                // parse, weekday stays unset and the day is still stored.
                                dw.setWeekday(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                            } catch (ParseException e) {
                            }

                            // The id returned by the daily insert links that day's hourly rows to
                            // it.
                            int dayId = weatherDao.insert(dw);
                            hourlyDao.insert(cityId, dayId, dw.getHourlyList());

                            // The earliest day, with its stored id, becomes the city's current
                            // weather.
                            if (j == 0) {
                                dw.setId(dayId);
                                locatedCity.setWeather(dw);
                            }
                        }

                        // The located city being replaced goes from storage with its rows now that
                        // the new one is stored. An unnamed placeholder has nothing stored.
                        City replaced = cities.get(currentIndex);
                        if (replaced != null && !TextUtils.isEmpty(replaced.getName())) {
                            cityRepository.removeCity(replaced.getId());
                        }
                        if (cities.get(currentIndex) == null) {
                            CityManagerActivity.this.cities.set(currentIndex, locatedCity);
                        } else {
                            CityManagerActivity.this.cities.set(currentIndex, locatedCity);
                        }

                        // Clearing it makes the next locateCity take a new fix rather than
                        // download again for this one.
                        locatedCity = null;

                        // EventBus subscribers receive the "notifyDataSetChanged" message;
                        // MSG_UPDATE_SUCCESS then refreshes the list and closes the screen on the
                        // main thread.
                        EventBus.getDefault().post(new NotifyMessage("notifyDataSetChanged"));

                        handler.sendEmptyMessage(MSG_UPDATE_SUCCESS);
                    }

                    dayWeatherList.clear();
                } catch (Exception e) {
                    // Any exception while storing is reported as an update failure.
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_UPDATE_FAIL);
                }
            } else {
                handler.sendEmptyMessage(MSG_UPDATE_FAIL);

                // The failed download is logged to analytics only when no city is saved.
                if (WeatherUtils.weatherItems == null ||
                        WeatherUtils.weatherItems.isEmpty()) {
                    Analytics.logEvent(BaseApplication.getInstance(), "LocateFail_DownloadDataError");
                }
            }
        }

        ;
    };
    /**
     * Guard shared by updateTask and the dialog's cancel listener, read and set under a lock on
     * updateTask; true means one of them has claimed the result.
     */
    private boolean isUpdating = false;

    /**
     * Copies `cities` back into the shared weatherItems in display order, so drag reordering
     * reaches the caller. Null rows and unnamed placeholders are left out, so a position here can
     * be one less than the same row's position in `cities`.
     */
    private void saveCities() {
        if (WeatherUtils.weatherItems != null) {
            WeatherUtils.weatherItems.clear();
        } else {
            WeatherUtils.weatherItems = new ArrayList<City>();
        }

        if (cities != null && cities.size() >= 0) {
            for (City city : cities) {
                if (city != null && city.getName() != null) {
                    WeatherUtils.weatherItems.add(city);
                }
            }
        }
    }

    /**
     * The picker's answer comes back in onActivityResult under REQUEST_ADD_CITY.
     */
    private void openLocationPicker() {
        Intent intent = new Intent(this, LocationActivity.class);
        startActivityForResult(intent, REQUEST_ADD_CITY);
    }

    /**
     * Shown when permission is denied and the system still allows asking: OK asks again through
     * locateCity, while "not now" with no saved city falls back to the manual picker.
     */
    private void showPermissionRationale() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.co_open_location_permission))
                .setPositiveButton(getString(R.string.co_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locateCity();
                    }
                }).setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (WeatherUtils.weatherItems == null ||
                        WeatherUtils.weatherItems.isEmpty()) {

                    Analytics.logEvent(BaseApplication.getInstance(), "LocateFail_LocatePermissionDeny");

                    openLocationPicker();
                }
            }
        }).show();
    }

    /**
     * OK opens the location settings, and onActivityResult retries on return; "not now" with no
     * saved city falls back to the manual picker.
     */
    private void showLocationServiceDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.co_open_location_service))
                .setPositiveButton(getString(R.string.go), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLocationSettings();
                    }
                }).setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (WeatherUtils.weatherItems == null ||
                        WeatherUtils.weatherItems.isEmpty()) {

                    Analytics.logEvent(BaseApplication.getInstance(), "LocateFail_LocateNotEnabled");

                    openLocationPicker();
                }
            }
        }).show();
    }

    /**
     * Shown when the system will no longer show the permission prompt, so the permission can only
     * be granted from the app's settings screen.
     */
    private void showAppSettingsDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.jump_to_app_settings))
                .setPositiveButton(getString(R.string.go), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (WeatherUtils.weatherItems == null ||
                        WeatherUtils.weatherItems.isEmpty()) {

                    Analytics.logEvent(BaseApplication.getInstance(), "LocateFail_LocatePermissionDeny");

                    openLocationPicker();
                }
            }
        }).show();
    }

    /**
     * Request code 401 is matched in onActivityResult to retry locating; if starting the settings
     * screen throws, the exception is ignored and nothing else happens.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, 401);
        } catch (Exception ex) {
        }
    }

    private void openLocationSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 301 is the result code the picker returns, with the new City under "bundle" and
        // "newCity". The city is appended (unless onRestart, which runs first, already added it
        // from the repository) and the screen closes with it selected.
        if (requestCode == REQUEST_ADD_CITY && resultCode == 301) {
            if (data != null && data.getBundleExtra("bundle") != null) {
                Bundle bundle = data.getBundleExtra("bundle");
                City city = (City) bundle.getSerializable("newCity");

                if (city == null)
                    return;

                hasOperated = true;

                if (!this.cities.contains(city))
                    this.cities.add(city);
                cityName = city.getName();
                cityId = city.getId();
                onBackPressed();
            }
        } else if (requestCode == 401 || requestCode == REQUEST_LOCATION_SETTINGS) {
            // Settings screens give no useful result code, so returning from either one simply
            // retries; locateCity re-checks permission and services itself.
            locateCity();
        }
    }

    /**
     * Every exit runs through here. Writes the named rows back, then reports cityId's index in
     * weatherItems as "currentP", and leaves the extra out when nothing matches. Example: ids [3,
     * 7, 9] with cityId 7 give currentP 1. The loop does not break, so with duplicate ids the last
     * match wins. The result code is 0x65.
     */
    @Override
    public void onBackPressed() {
        saveCities();

        int currentP = -1;
        if (WeatherUtils.weatherItems != null) {
            int count = WeatherUtils.weatherItems.size();
            for (int i = 0; i < count; i++) {
                if (cityId == WeatherUtils.weatherItems.get(i).getId()) {
                    currentP = i;
                }
            }
        }

        Intent intent = new Intent();
        if (currentP >= 0) {
            intent.putExtra("currentP", currentP);
        }
        intent.putExtra("hasOprated", hasOperated);
        setResult(0x65, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews must run before loadCities, because loadCities attaches the adapter and drag
        // helper to cityList.
        setContentView(R.layout.chsdhsdf);
        setupViews();
        loadCities();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dskjgsssdd, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any location request that startLocation began once the screen is destroyed.
        LocationHelper.getInstance().stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed so that the result is always set before
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.addBtn) {
            try {
                // The limit counts rows of `cities`, placeholder included, so ten rows of any kind
                // block adding.
                if (cities != null && cities.size() >= 10) {
                    Toast.makeText(getApplicationContext(), R.string.max_city_number, Toast.LENGTH_SHORT).show();
                } else {

                    // When an interstitial is shown, the picker opens after it closes; otherwise
                    // it opens at once.
                    boolean adShown = AdManager.getInstance().showInterstitialAd(this, new AdCallback() {
                        @Override
                        public void onAdClosed() {
                            openLocationPicker();
                        }
                    });

                    if (!adShown) {
                        openLocationPicker();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {

            // Empty arrays, from an interrupted request, do nothing. Only the first result is
            // read, which belongs to the coarse permission requested first.
            if (permissions.length > 0
                    && grantResults.length > 0) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (locatedCity == null) {
                        Log.d(TAG, "[location1]" + "onRequestPermissionsResult: PERMISSION_GRANTED");
                        startLocation();
                    } else {
                        updateWeather();
                    }
                } else {
                    // When the system says no rationale is due after a denial, a new request would
                    // show no prompt, so the user is sent to app settings; otherwise the rationale
                    // dialog offers another request.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        showAppSettingsDialog();
                    } else {
                        showPermissionRationale();
                    }
                }
            }
        }
    }

    @Override
    public void onNoPermissionGrantedResult() {
        // The failure callbacks all end in MSG_LOCATION_FAIL, whose handler dismisses the dialog
        // and opens the picker when nothing is saved.
        handler.sendEmptyMessage(MSG_LOCATION_FAIL);
        Log.d(TAG, "onNoPermissionGrantedResult: ");
    }

    @Override
    public void onNoNetworkLocationResult() {
        handler.sendEmptyMessage(MSG_LOCATION_FAIL);
        Log.d(TAG, "onNoNetwordLocationResult: ");
    }

    @Override
    public void onLocationStart() {
    }

    @Override
    public void onLocationProgress(int reason) {
    }

    /**
     * Result of the last Google service check, used only to pick the analytics event name in
     * onLocationFailResult.
     */
    boolean hasGoogleService = false;

    @Override
    public void onGoogleServiceCheck(LocationError check) {
        this.hasGoogleService = check != null && check.isAvailable();

        if (!this.hasGoogleService
                && !isFinishing()) {
            Analytics.logEvent(this, "Locate_GoogleServiceUnavailable");
        }
    }

    @Override
    public void onLocationTimeOut() {

        Log.d(TAG, "[location1]" + "onLocationTimeOut: ");
        handler.sendEmptyMessage(MSG_LOCATION_FAIL);

        if (WeatherUtils.weatherItems == null ||
                WeatherUtils.weatherItems.isEmpty()) {

            Analytics.logEvent(BaseApplication.getInstance(), "LocateFail_LocateServiceTimeout");
        }
    }

    /**
     * Handles a fix. A missing address becomes one with empty locality, so name matching still
     * works with "". A fix named like the current located row changes nothing; one named like
     * another row makes that row located without a download; otherwise a new locatedCity is built
     * and its weather downloaded.
     */
    @Override
    public void onLocationResult(LocationResult result) {

        if (isFinishing()) {
            return;
        }

        Address address = result.getAddress();
        if (address == null) {
            address = new Address(Locale.getDefault());
            address.setLocality("");
        }

        Location location = result.getLocation();
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();

        // Same place as the current located row, so success is reported and everything is kept; a
        // placeholder's null name never matches here.
        if (this.cities != null
                && (this.cities.size() > this.currentIndex)
                && this.cities.get(this.currentIndex) != null
                && extractAddressName(address).equals(this.cities.get(this.currentIndex).getName())) {

            handler.sendEmptyMessage(MSG_LOCATION_SUCCESS);
            return;
        }

        try {
            int index = 0;
            boolean hasLocated = false;

            if (cities != null && cities.size() > 0) {

                String addressName = extractAddressName(address);
                int size = cities.size();

                // Finds the first row whose name equals the resolved name. Without a match,
                // index is the located row, or stays 0 if there is none.
                for (int i = 0; i < size; i++) {
                    if (cities.get(i) != null) {
                        if (addressName.equals(cities.get(i).getName())) {
                            index = i;
                            hasLocated = true;
                            break;
                        }

                        if (cities.get(i).isLocated()) {
                            index = i;
                        }

                    }
                }
            }

            hasOperated = true;

            if (hasLocated) {//定位到了已经重复了，删除之前的，直接用原来的，

                // The located flag moves in memory and in the repository. An old placeholder row
                // is dropped from the list, since nothing of it is stored; an old stored row is
                // unmarked in the repository instead. MSG_UPDATE_SUCCESS then closes the screen
                // with no download.
                cities.get(currentIndex).setLocated(false);
                cities.get(index).setLocated(true);

                CityRepository cityRepository = CityRepository.getInstance(this.getApplicationContext());
                cityRepository.setCurrentCity(cities.get(index).getId(), true);

                if (cities.get(currentIndex).getName() == null) {//如果是自定位城市，则删除
                    cities.remove(currentIndex);
                } else {
                    if (currentIndex != index) {
                        cityRepository.setCurrentCity(cities.get(currentIndex).getId(), false);
                    }
                }

                onCityListChanged();

                handler.sendEmptyMessage(MSG_UPDATE_SUCCESS);
            } else {//没有重复
                // The row at index (the located row found, or row 0) stays stored until
                // updateTask has stored the new fix: a failed download keeps it, and a cancel
                // deletes it through the dialog's cancel listener.

                locatedCity = new City();
                // Coordinates are kept as Double.toString strings, so 10.5 becomes "10.5". An
                // empty name set below makes updateTask ask the fetcher to resolve the names.
                locatedCity.setLatitude((latitude + ""));
                locatedCity.setLongitude((longitude + ""));

                locatedCity.setName(extractAddressName(address));
                locatedCity.setAdminArea(address.getAdminArea());
                locatedCity.setCountryName(address.getCountryName());
                locatedCity.setLocated(true);

                updateWeather();
            }
        } catch (Exception e) {
            // Any exception while matching rows counts as a location failure; analytics logs it
            // only when no city is saved.
            handler.sendEmptyMessage(MSG_LOCATION_FAIL);

            if (WeatherUtils.weatherItems == null ||
                    WeatherUtils.weatherItems.isEmpty()) {

                Analytics.logEvent(BaseApplication.getInstance(), "LocateFail_LocateServiceError");
            }

        }
    }

    @Override
    public void onLocationFailResult() {
        Log.d(TAG, "[location1]" + "onLocationFailResult: ");
        handler.sendEmptyMessage(MSG_LOCATION_FAIL);

        if (WeatherUtils.weatherItems == null ||
                WeatherUtils.weatherItems.isEmpty()) {

            // The event name depends on hasGoogleService, set by the most recent
            // onGoogleServiceCheck.
            Analytics.logEvent(BaseApplication.getInstance(),
                    this.hasGoogleService ?
                            "LocateFail_LocateServiceError_WithGMS" : "LocateFail_LocateServiceError_NoGMS");
        }
    }

    @Override
    protected void onRestart() {
        // Runs when the screen comes back from the picker or a settings screen. Stored cities
        // missing from the list are appended with their daily weather, then the change is
        // published; hasOperated becomes true on every restart.
        super.onRestart();

        List<City> cities = CityRepository.getInstance(this).getCities();
        for (City city : cities) {
            if (!this.cities.contains(city)) {
                List<DayWeather> dayWeathers = WeatherDao.getInstance(this).getDayWeathers(city.getId());
                city.setDayWeathers(dayWeathers);
                this.cities.add(city);
            }
        }
        adapter.notifyDataSetChanged();

        hasOperated = true;

        EventBus.getDefault().post(new NotifyMessage("notifyDataSetChanged"));

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

}
