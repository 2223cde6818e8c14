/*
 * Lets the user search for a city and shows a default city list while the search box is empty.
 * Picking a city fetches its forecast, stores the city with its daily and hourly weather, and
 * returns the city to the caller. Default cities come from a bundled JSON asset into a static list
 * shared by every instance, which is written under the LocationActivity class lock. Searches,
 * weather fetches and database writes run on TaskExecutor, and each reports back through the
 * main-thread handler with one of three message codes. The updating flag, locked on updateTask,
 * decides whether a finished fetch or a cancelled progress dialog wins.
 */
package net.fenvaro.weather.worldweather_v3;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.BaseActivity;
import unnamed.CitySearchAdapter;
import unnamed.CityRepository;
import unnamed.WeatherDao;
import unnamed.HourlyDao;
import unnamed.City;
import unnamed.DayWeather;
import unnamed.WeatherFetcherFactory;
import unnamed.WeatherFetcher;
import unnamed.CitySearchApi;
import unnamed.AdManager;
import unnamed.WeatherUtils;
import unnamed.TaskExecutor;
import unnamed.AdCallback;
import unnamed.OnItemClickListener;

import weather.forecast.barometer.temperature.R;

public class LocationActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Default cities shared across instances and kept until clearDefaultCities empties them;
   * refilled by loadDefaultCities.
   */
  private static final List<City> cityList = new ArrayList();
  public static final String TAG;
  
  private EditText searchEdit;

  /**
   * Last submitted query, trimmed and with spaces turned into '+', read by searchTask on a worker
   * thread.
   */
  String searchKeyword;

  private RecyclerView recyclerView;

  /**
   * Rows currently shown: either a copy of the default list or the search API's result, and the
   * list that item clicks index into.
   */
  private List<City> searchResults;

  private CitySearchAdapter adapter;

  private ProgressDialog progressDialog;

  /**
   * Handler codes: search finished (3), city and weather stored (4), fetch or store failed (5).
   */
  private final int MSG_SEARCH_DONE = 3;

  private final int MSG_CITY_ADDED = 4;

  private final int MSG_UPDATE_FAILED = 5;

  /**
   * City last tapped; updateTask stores this one and compares it with the city it started with.
   */
  private City selectedCity;

  private ImageButton closeButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Loading runs on a background task, so the list may still be empty when resetSearch runs
    // below; in that case no default rows appear until the search text is cleared again.
    if (cityList.isEmpty()) {
      loadDefaultCities(this);
    }
    setContentView(R.layout.vjsdglsdfks);

    initViews();
    initList();

    this.resetSearch();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Dismissed here so the dialog does not outlive the activity's window.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  private void showCityExistDialog(final int position) {
    String template = getResources().getString(R.string.city_exist);
    // The string resource holds a $city placeholder that is replaced by the picked city's name.
    String message = template.replace("$city", selectedCity.getName());

    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
    builder.setMessage(message);
    builder.setTitle(R.string.dialog_tip);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // Confirming adds the city anyway, so a name already saved can be added a second time.
        addCity(position);
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });
    builder.create().show();
  }

  public static void loadDefaultCities(final Context context) {
    // Only the application context is captured, so the background task does not hold the activity.
    final Context appContext = context.getApplicationContext();

    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // The class lock keeps clearing and refilling from overlapping resetSearch's copy or
        // clearDefaultCities.
        synchronized (LocationActivity.class) {
          cityList.clear();

          try {
            InputStream inputStream = appContext.getAssets().open("defaultConfig/defaultCityLocation.json");
            StringBuilder builder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
              builder.append(line);
            }
            bufferedReader.close();

            String json = builder.toString();

            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("search_default_cities");

            String country = Locale.getDefault().getCountry();
            Log.d(TAG, "loadDefaultCity: " + country);

            for (int i = 0; i < jsonArray.length(); i++) {
              String localeStr = jsonArray.getJSONObject(i).getString("locale");
              // An entry matches when its locale string contains the device's country code.
              if (localeStr.contains(country)) {
                City city = new City();
                city.setId(0);
                city.setLocated(false);
                city.setName(jsonArray.getJSONObject(i).getString("cityName"));
                city.setLatitude(jsonArray.getJSONObject(i).getString("cityLatitude"));
                city.setLongitude(jsonArray.getJSONObject(i).getString("cityLongitude"));
                city.setRegionName(jsonArray.getJSONObject(i).getString("regionName"));
                city.setCountryName(jsonArray.getJSONObject(i).getString("countryName"));
                cityList.add(city);
              }
            }

            // No city for the current country: fall back to the popular ones
            if (cityList.isEmpty()) {
              for (int i = 0; i < jsonArray.length(); i++) {
                String localeStr = jsonArray.getJSONObject(i).getString("locale");
                // Fallback takes entries tagged POP that do not also match the country.
                if (localeStr.contains("POP") && !localeStr.contains(country)) {
                  City city = new City();
                  city.setId(0);
                  city.setLocated(false);
                  city.setName(jsonArray.getJSONObject(i).getString("cityName"));
                  city.setLatitude(jsonArray.getJSONObject(i).getString("cityLatitude"));
                  city.setLongitude(jsonArray.getJSONObject(i).getString("cityLongitude"));
                  city.setRegionName(jsonArray.getJSONObject(i).getString("regionName"));
                  city.setCountryName(jsonArray.getJSONObject(i).getString("countryName"));
                  cityList.add(city);

                  // Sorting inside the loop reorders the list after each add; the final order is
                  // by name, with a null city comparing equal to anything.
                  Collections.sort(cityList, new Comparator<City>() {
                    public int compareByName(City city1, City city2) {
                      if (city2 != null && city1 != null) {
                        return city1.getName().compareTo(city2.getName());
                      } else {
                        return 0;
                      }
                    }

                    @Override
                    public int compare(City city1, City city2) {
                      return compareByName(city1, city2);
                    }
                  });
                }
              }
            }
          } catch (IOException | JSONException e) {
            // A missing asset or malformed JSON is only logged; the list keeps whatever was added
            // before the failure.
            Log.e(TAG, "loadDefaultCity: ", e);
          }
        }
      }
    });


  }

  public static void clearDefaultCities() {
    // Empties the defaults so the next onCreate reloads them from the asset.
    synchronized (LocationActivity.class) {
      cityList.clear();
    }
  }

  private void initViews() {
    closeButton = (ImageButton) findViewById(R.id.closeBtn);
    closeButton.setOnClickListener(this);

    findViewById(R.id.backBtn).setOnClickListener(this);

    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    searchEdit = (EditText) findViewById(R.id.searchEdit);

    // Before KitKat the status bar spacer view is hidden.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      findViewById(R.id.statusBar).setVisibility(View.GONE);
    }

    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is visible only while there is text.
        closeButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  private void initList() {
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    adapter = new CitySearchAdapter();
    recyclerView.setAdapter(adapter);

    adapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // The duplicate check is by name against WeatherUtils.weatherItems; a match asks the user
        // before adding.
        if (searchResults != null && searchResults.size() > 0) {
          selectedCity = searchResults.get(position);

          boolean result = false;
          if (WeatherUtils.weatherItems != null && WeatherUtils.weatherItems.size() > 0) {
            for (City city : WeatherUtils.weatherItems) {
              if (selectedCity.getName().equals(city.getName())) {
                result = true;
                break;
              }
            }
          }

          if (result) {
            showCityExistDialog(position);
          } else {
            if (WeatherUtils.weatherItems == null
                || WeatherUtils.weatherItems.isEmpty()) {
              // Logged when no saved cities exist at the time a city is added from search.
              Analytics.logEvent(getApplicationContext(), "LocateFailButAddCities");
            }
            addCity(position);
          }
        }
      }
    });

    searchEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // The first tap makes the box focusable in touch mode if it is not already, and gives it
          // focus.
          if (!searchEdit.isFocusable()) {
              searchEdit.setFocusable(true);
              searchEdit.setFocusableInTouchMode(true);
              searchEdit.requestFocus();
          }
      }
    });

    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action starts a search; returning false lets the editor still run
        // its own handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          startSearch();
        }

        return false;
      }
    });

    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Clearing the text, by typing or by the close button, brings back the default list.
        if (TextUtils.isEmpty(s)) {
          resetSearch();
        }
      }
    });

    searchEdit.clearFocus();

    progressDialog = new ProgressDialog(this);
    // Not cancellable during searches; addCity makes it cancellable for the weather fetch.
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
  }
  
  private void resetSearch() {
    synchronized (LocationActivity.class) {
      // Shown rows are a copy, so later changes to the shared defaults do not alter them.
      if (searchResults != null) {
        searchResults.clear();
        searchResults = null;
      }

      if (!cityList.isEmpty()) {
        searchResults = new ArrayList<>(cityList);
        // The copy reaches the adapter through the handler like a search result; with no defaults
        // loaded nothing is sent, and the adapter keeps its old rows.
        handler.sendEmptyMessage(MSG_SEARCH_DONE);
      }

      searchEdit.requestFocus();
    }

  }

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_SEARCH_DONE:
          // Runs on the main thread, so the adapter is updated here rather than in searchTask. A
          // null or empty result shows the not-found toast.
          adapter.setCities(searchResults);
          adapter.notifyDataSetChanged();
          if (!isFinishing()) {
            progressDialog.dismiss();
          }
          if (searchResults == null || searchResults.size() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.city_no_found, Toast.LENGTH_SHORT).show();
          }
          break;
        case MSG_CITY_ADDED:
          if (!isFinishing()) {
            progressDialog.dismiss();

            Bundle bundle = new Bundle();
            bundle.putSerializable("newCity", selectedCity);
            // Result code 301 carries the new city in a bundle stored under "bundle", keyed
            // "newCity".
            setResult(301, new Intent().putExtra("bundle", bundle));

            // Finishes when the interstitial closes, or at once when showInterstitialAd returns
            // false.
            if (!AdManager.getInstance().showInterstitialAd(LocationActivity.this, new AdCallback() {
              @Override
              public void onAdClosed() {
                finish();
              }
            })) {
              finish();
            }
          }

          break;
        case MSG_UPDATE_FAILED:
          if (!isFinishing()) {
            progressDialog.dismiss();
          }
          Toast.makeText(getApplicationContext(), R.string.update_weather_fail, Toast.LENGTH_SHORT).show();
          break;
        default:
          break;
      }
    }
  };

  /**
   * Set to true by whichever of updateTask and the dialog's cancel listener claims the update
   * first; addCity resets it before each fetch.
   */
  boolean updating = false;

  private void startSearch() {
    searchKeyword = searchEdit.getText().toString();
    if (searchKeyword == null || searchKeyword.equals("")) {
      Toast.makeText(getApplicationContext(), R.string.cityname_empty, Toast.LENGTH_SHORT).show();
    } else {
      searchKeyword = searchKeyword.trim();
      if (!WeatherUtils.isNetworkAvailable(getApplicationContext())) {
        Toast.makeText(getApplicationContext(), R.string.open_gprs, Toast.LENGTH_SHORT).show();
      } else {
        // Trimmed first, then inner spaces become '+', so "New York" is sent as "New+York".
        searchKeyword = searchKeyword.replace(" ", "+");
        // The search runs on a worker thread; the dialog is shown right after queuing and
        // dismissed on MSG_SEARCH_DONE.
        TaskExecutor.getInstance().execute(searchTask);

        progressDialog.setMessage(getResources().getString(R.string.finding_city));
        progressDialog.show();
      }
    }
  }

  Runnable updateTask = new Runnable() {
    @Override
    public void run() {
      WeatherFetcher fetcher = WeatherFetcherFactory.create(getApplicationContext());
      // Captured so the identity check below can tell whether a different city was picked during
      // the fetch.
      final City city = selectedCity;

      List<DayWeather> dayWeatherList = fetcher.fetch(
      city.getLatitude(),
      city.getLongitude(), null);

      // Only one of the task and the cancel listener may claim the update
      synchronized (updateTask) {
        // The fetch above runs before the claim. If the dialog was cancelled first, or another
        // city has been picked since, the fetched data is dropped here.
        if (updating || city != selectedCity) {
          return;
        }

        updating = true;
      }

      // A null or empty forecast counts as a failure, and nothing is stored.
      if (dayWeatherList == null || dayWeatherList.size() <= 0) {
        handler.sendEmptyMessage(MSG_UPDATE_FAILED);
        return;
      }

      CityRepository cityRepository = CityRepository.getInstance(getApplicationContext());
      selectedCity.setLastUpdateTime(new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(new Date()));
      int cityId = cityRepository.insertCity(selectedCity);
      // A non-positive id from insertCity is treated as a failed insert, and the forecast is
      // dropped.
      if (cityId <= 0) {
        handler.sendEmptyMessage(MSG_UPDATE_FAILED);
        dayWeatherList.clear();
        return;
      }

      WeatherDao weatherDao = WeatherDao.getInstance(getApplicationContext());
      HourlyDao hourlyDao = new HourlyDao(getApplicationContext());

      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      Calendar calendar = Calendar.getInstance();

      selectedCity.setId(cityId);

      // Dates are yyyy-MM-dd strings, so comparing them as text orders days from earliest to
      // latest, and index 0 below is the earliest day.
      Collections.sort(dayWeatherList, new Comparator<DayWeather>() {
        @Override
        public int compare(DayWeather o1, DayWeather o2) {
          return o1.getDate().compareTo(o2.getDate());
        }
      });

      for (int i = 0; i < dayWeatherList.size(); i++) {
        DayWeather dayWeather = dayWeatherList.get(i);
        dayWeather.setCityId(cityId);

        try {
          Date date = sdf.parse(dayWeather.getDate());
          calendar.setTime(date);
          // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the stored weekday is 0 to 6; a
          // date that fails to parse keeps whatever weekday the day already had.
          dayWeather.setWeekday(calendar.get(Calendar.DAY_OF_WEEK) - 1);
        } catch (ParseException e) {
          //ignore
        }

        // Each day row is inserted first so that its id can link the day's hourly rows.
        int dayId = weatherDao.insert(dayWeather);
        hourlyDao.insert(cityId, dayId, dayWeather.getHourlyList());

        // The earliest day, with its new row id, becomes the city's weather that MSG_CITY_ADDED
        // returns to the caller.
        if (i == 0) {
          dayWeather.setId(dayId);
          selectedCity.setWeather(dayWeather);
        }

      }

      handler.sendEmptyMessage(MSG_CITY_ADDED);
      dayWeatherList.clear();
    }
  };

  Runnable searchTask = new Runnable() {
    @Override
    public void run() {
        CitySearchApi searchApi = new CitySearchApi(getApplicationContext());

      // Previous results are cleared and replaced by the API's list, which may be null;
      // MSG_SEARCH_DONE handles both cases.
      if (searchResults != null) {
        searchResults.clear();
        searchResults = null;
      }

      searchResults = searchApi.searchCities(searchKeyword);
      handler.sendEmptyMessage(MSG_SEARCH_DONE);
    }
  };

  public void addCity(final int position) {
    if (!WeatherUtils.isNetworkAvailable(getApplicationContext())) {
      Toast.makeText(getApplicationContext(), R.string.open_gprs, Toast.LENGTH_SHORT).show();
    } else {
      // During the weather fetch the dialog can be cancelled with back but not by touching outside
      // it.
      progressDialog.setCancelable(true);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setMessage(getResources().getString(R.string.update_weather_process));
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          // If the task has not yet claimed the update, cancelling claims it, so the finished
          // fetch is discarded; once the task has claimed it, cancelling only closes the dialog.
          synchronized (updateTask) {
            if (updating) {
              return;
            }

            updating = true;
          }
        }
      });

      // Reset before queuing the task so that the new pick can claim the update.
      updating = false;
      progressDialog.show();
      TaskExecutor.getInstance().execute(updateTask);
      progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
      });
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.closeBtn:
        // Clearing the text triggers the watcher that restores the default list.
        searchEdit.setText("");
        break;
      case R.id.backBtn:
        onBackPressed();
        break;
      default:
    }
  }

  @Override
  public void onBackPressed() {
    // Back just finishes, without the interstitial that the add flow shows.
    finish();
  }

  static {
    // TAG is assigned here and used by the default-city loader's log lines.
    TAG = LocationActivity.class.getSimpleName();
  }
}
