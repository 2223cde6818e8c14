/*
 * Shows one hour's forecast from a list of hourly entries passed in the launching intent, in a
 * horizontal list that previous and next buttons step through one item at a time. onCreate reads
 * the day record, the hourly list, the UTC offset, the start position and the total from the
 * intent. It finishes at once if the day or the list is missing or empty. Otherwise it derives the
 * toolbar date from the day's date and the position. The calendar field keeps that date between
 * clicks: onClick moves it a day forward or back when a step crosses midnight, then rebuilds the
 * title and the button states from the new position.
 */
package net.fenvaro.weather.worldweather_v3;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import unnamed.AdManager;
import unnamed.AdCallback;
import unnamed.BaseActivity;
import unnamed.DayWeather;
import unnamed.HourlyWeather;
import unnamed.SettingsManager;
import unnamed.HourDetailAdapter;
import unnamed.WeatherUtils;

import weather.forecast.barometer.temperature.R;

public class HourDetailActivity extends BaseActivity implements View.OnClickListener {

    private List<HourlyWeather> hourWeatherList;
    private DayWeather dayWeather;
    private HourlyWeather hourWeather;
    /**
     * Index of the shown entry in hourWeatherList; it starts from the intent extra and changes by
     * one per button click.
     */
    private int position;
    /**
     * Upper bound for stepping, read from the intent rather than taken from the list size; 0
     * disables both buttons.
     */
    private int total;
    private ImageView previousButton;
    private ImageView nextButton;
    /**
     * Date of the shown hour, set in onCreate and shifted by whole days in onClick; only its month
     * and day reach the title.
     */
    private Calendar calendar;
    private RecyclerView recyclerView;
    private HourDetailAdapter adapter;
    private FrameLayout adLayout;
    private Toolbar toolbar;
    /**
     * When this is empty, isDay below is decided by the device-clock check instead of the offset
     * check.
     */
    private String utcOffset;
    private CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, the layout extends under a transparent status bar; the
        // translucent-status flag is left set when the manufacturer string is HUAWEI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            String manufacturer = Build.MANUFACTURER;
            if (!"HUAWEI".equals(manufacturer)) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.csjhvgsdf);

        dayWeather = (DayWeather) getIntent().getExtras().getSerializable("dayWeather");
        hourWeatherList = (List<HourlyWeather>) getIntent().getExtras().getSerializable("hourWeatherList");
        utcOffset = getIntent().getStringExtra("utcOffset");
        position = getIntent().getIntExtra("position", 0);
        total = getIntent().getIntExtra("total", 0);

        // Missing or empty data ends the activity before any view is looked up, so the view fields
        // stay unset in that case.
        if (dayWeather == null || hourWeatherList == null || hourWeatherList.isEmpty()) {
            finish();
        } else {
            coordinatorLayout = findViewById(R.id.coordinator_layout);
            toolbar = findViewById(R.id.toolbar);
            recyclerView = findViewById(R.id.rv_hour_detail);
            previousButton = findViewById(R.id.iv_previous);
            nextButton = findViewById(R.id.iv_next);
            adLayout = findViewById(R.id.ad_layout);


            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            previousButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);

            if (hourWeatherList != null) {
                // position must be a valid index into the list; the entry there gives the hour for
                // the title.
                hourWeather = hourWeatherList.get(position);
                adapter = new HourDetailAdapter(R.layout.vklklsdjf, this, hourWeatherList, dayWeather);
            }

            if (hourWeather != null) {
                calendar = Calendar.getInstance();
                calendar.setTime(WeatherUtils.parseDate(dayWeather.getDate(), "yyyy-MM-dd"));

                // In 12-hour mode, hours before 12 get "AM" and the others "PM", on a 1-12 clock. For
                // example, 0 gives "12AM", 9 gives "9AM", 12 gives "12PM" and 14 gives "2PM".
                String hour = SettingsManager.getInstance(this).is24HourFormat()? hourWeather.getTime()+":00" : (hourWeather.getTime()+11)%12+1+(hourWeather.getTime()<12? "AM":"PM");

                // Entries are counted as consecutive hours from the first entry's hour, so
                // firstDayCount is how many belong to the day's own date. For example, if the
                // first entry is at hour 20, firstDayCount is 4: positions 0-3 keep the date, 4-27
                // add one day, and 28 or more add two.
                int firstDayCount = 24 - hourWeatherList.get(0).getTime();

                if (firstDayCount <= position && position < (48 - hourWeatherList.get(0).getTime())) {
                    calendar.add(Calendar.DATE, 1);
                } else if (position >= (48 - hourWeatherList.get(0).getTime())) {
                    calendar.add(Calendar.DATE, 2);
                }

                getSupportActionBar().setTitle(WeatherUtils.formatDate(calendar.getTime(),"MM/dd") +" "+ hour);

                // The offset only decides which WeatherUtils check sets isDay; neither check is
                // given the shown hour, only the day's sunrise and sunset, and the result picks
                // the background image.
                boolean isDay = TextUtils.isEmpty(utcOffset)?
                        WeatherUtils.isCurrentTimeInRange(dayWeather.getSunrise(), dayWeather.getSunset()) :
                        WeatherUtils.isTimeInRangeWithOffset(dayWeather.getSunrise(), dayWeather.getSunset(), utcOffset);
                int resId = WeatherUtils.getWeatherImage(dayWeather.getWeatherCode(), isDay);
                coordinatorLayout.setBackgroundResource(resId);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(position);
            // Consuming every touch stops swiping, so the list moves only through scrollToPosition
            // and the buttons.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Only the first and last positions set the buttons here; a middle start position
            // leaves them in their layout state until the first click.
            if(total == 0) {
                previousButton.setEnabled(false);
                nextButton.setEnabled(false);
            }else {
                if(position == 0) {
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(true);
                } else if(position == total - 1) {
                    previousButton.setEnabled(true);
                    nextButton.setEnabled(false);
                }
            }

            // Sets the hour on the calendar after the title was already built from its date
            // fields.
            calendar.set(Calendar.HOUR_OF_DAY, hourWeatherList.get(position).getTime());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kvsjhdshjfhhh, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        {
            if (item.getItemId() == android.R.id.home) {
                // The home arrow finishes when the interstitial closes, or at once when
                // showInterstitialAd returns false.
                if (!AdManager.getInstance().showInterstitialAd(this, new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                })) {
                    finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // Each step moves one index and scrolls smoothly to it. The midnight check uses the entry
        // being left, before position changes: leaving an hour-0 entry backwards subtracts a day,
        // and leaving an hour-23 entry forwards adds one.
        switch (v.getId()) {
            case R.id.iv_previous:
                if (position > 0) {
                    if(hourWeatherList.get(position).getTime() == 0) {
                        calendar.add(Calendar.DATE, -1);
                    }
                    --position;
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, position);
                }
                break;
            case R.id.iv_next:
                if (position < total-1 ) {
                    if(hourWeatherList.get(position).getTime() == 23) {
                        calendar.add(Calendar.DATE, 1);
                    }
                    ++position;
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, position);
                }
                break;
        }

        // Button states are recomputed from the new position on every click, including a click
        // that did not move.
        if(position == 0) {
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
        }else if(position == total - 1) {
            previousButton.setEnabled(true);
            nextButton.setEnabled(false);
        }else {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
        }

        // Same 12/24-hour formatting as in onCreate, applied here to the newly shown entry.
        String hour = SettingsManager.getInstance(this).is24HourFormat()? hourWeatherList.get(position).getTime()+":00" :
                (hourWeatherList.get(position).getTime()+11)%12+1+(hourWeatherList.get(position).getTime()<12? "AM":"PM");

        getSupportActionBar().setTitle(WeatherUtils.formatDate(calendar.getTime(),"MM/dd") +" "+ hour);

    }
}
