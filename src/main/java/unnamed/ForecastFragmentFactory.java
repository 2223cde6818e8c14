/*
 * Shows one city's weather page: the current temperature, range, wind, description and icon, a
 * horizontal strip of hourly rows, a daily list that toggles between its full length and five
 * rows, and a block of detail cards. The page index from the arguments selects a City in
 * WeatherUtils.weatherItems. refreshUi reads that city's day from WeatherDao and its hours from
 * HourlyDao, then binds every view and adapter. onDataChanged rebinds the temperatures, detail
 * cards and daily list from the weather cached on the City, with no new database read.
 * onCreateView must run before refreshUi, because refreshUi writes into the views it finds. Taps
 * may show an interstitial ad first, and the target screen opens when the ad closes, or at once if
 * no ad was shown.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.fenvaro.weather.worldweather_v3.HourDetailActivity;
import net.fenvaro.weather.worldweather_v3.MainActivity;
import net.fenvaro.weather.worldweather_v3.view.FlowTextView;
import weather.forecast.barometer.temperature.R;

/**
 * The ForecastFragment hooks map onto a few paths. refresh and onLoadFailed both rebuild the page
 * from the database. markPendingRefresh defers that rebuild to onResume. onSelected reloads the
 * list items, and onUnselected releases them.
 */
public class ForecastFragmentFactory extends Fragment implements View.OnClickListener, ForecastFragment {

    /**
     * Log tag for the expand and collapse messages in onClick.
     */
    public static final String TAG = "dge";
    private RelativeLayout rootLayout;
    private TextView tvTemp;
    private TextView tvTempRange;
    private FlowTextView tvWeather;
    private ImageView ivDecoration;
    private ImageView ivTempRange;
    private TextView tvWind;
    private ImageView ivWind;
    private TextView tvHourWeather;
    private View dividerLine;
    private RecyclerView rvHourly, rvDaily;
    private ImageView ivMore;
    private RecyclerView rvMoreInfo;
    /**
     * Rows from HourlyDao starting at the city's current hour, set by refreshUi. Index 0 supplies
     * the headline temperature, the description and the icon. The whole array is handed to the
     * hour detail screen.
     */
    private HourlyWeather[] hourWeathers;
    private List<MultiItemEntity> infoItems;
    private WeatherDetailAdapter infoAdapter;
    private DailyForecastAdapter dailyAdapter;

    private MainActivity mainActivity;

    /**
     * Tracks whether the daily list shows every row. Only the iv_more branch of onClick flips it,
     * and it starts false.
     */
    private boolean isExpanded = false;
    /**
     * Index of this page in WeatherUtils.weatherItems. The click lambdas declare their own
     * position parameter, which shadows this field inside them.
     */
    private int position;
    private boolean isCelsius;
    private boolean isWindMph;
    private boolean isPressureInHg;
    private boolean isDaytime;
    private DayWeather dayWeather;
    private HourAdapter hourlyAdapter;
    private boolean pendingRefresh = false;
    /**
     * Backs dailyAdapter, which setupDailyList builds from this list. onClick edits the list in
     * place and then notifies the adapter instead of creating a new one.
     */
    private List<DayWeather> dailyWeathers;
    /**
     * Every daily row WeatherDao returned. onClick uses it as the source when it expands or
     * collapses dailyWeathers.
     */
    private List<DayWeather> allDailyWeathers;
    /**
     * Offset from settings for the city's coordinates. refreshUi cuts it at the first '.' and
     * parses the rest as whole hours, and it is also passed to the hourly adapter and the detail
     * screen.
     */
    private String utcOffset;
    private NestedScrollView scrollView;
    private List<ListItem> listItems;

    /**
     * The page index travels in the arguments and is read back in onActivityCreated. It must be a
     * valid index into WeatherUtils.weatherItems for anything to render.
     */
    public static ForecastFragmentFactory newInstance(final int position) {
        final ForecastFragmentFactory fragment = new ForecastFragmentFactory();
        final Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Every view reference is captured here, so refreshUi and onDataChanged need this method
        // to have run first.
        final View view = inflater.inflate(R.layout.vhdshgf, container, false);
        rootLayout = view.findViewById(R.id.mainLayout);
        scrollView = view.findViewById(R.id.nested_scroll_view);
        tvTemp = view.findViewById(R.id.tv_temp);
        tvTempRange = view.findViewById(R.id.tv_temp_range);
        tvWeather = view.findViewById(R.id.tv_weather);
        ivDecoration = view.findViewById(R.id.iv_dec);
        ivTempRange = view.findViewById(R.id.iv_temp_range);
        tvWind = view.findViewById(R.id.tv_wind);
        ivWind = view.findViewById(R.id.iv_wind);
        tvHourWeather = view.findViewById(R.id.tv_hour_weather);
        dividerLine = view.findViewById(R.id.line);
        rvHourly = view.findViewById(R.id.rv_hourly_weather);
        rvDaily = view.findViewById(R.id.rv_daily_weather);
        ivMore = view.findViewById(R.id.iv_more);
        rvMoreInfo = view.findViewById(R.id.rv_more_info);
        // The arrow bitmap is loaded into ivMore through a CustomTarget. When Glide clears the
        // load, the view shows the placeholder instead of a recycled bitmap.
        Glide.with(getContext()).asBitmap().load(R.drawable.kgfdkjsdgf).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ivMore.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                ivMore.setImageDrawable(placeholder);
            }
        });

        // The scroll view's top margin is the action bar height plus the status bar height. For
        // example, a 56dp action bar at density 3 gives 168px, and with a 72px status bar the
        // margin is 240px.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);

        int topPadding = actionBarHeight;
        // The status bar height is added only on API 19 and up. Below that, the margin is the
        // action bar height alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topPadding += statusBarHeight;
        }
        // These params replace the scroll view's XML layout params entirely: full width, wrap
        // content, and only a top margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, topPadding, 0, 0);
        scrollView.setLayoutParams(params);

        // Both taps are routed to onClick, which tells them apart by view id.
        ivMore.setOnClickListener(this);
        tvHourWeather.setOnClickListener(this);

        return view;
    }


    @Override
    public void refreshItems() {
        // The method returns early once onDestroyView has set listItems to null. Expanded
        // expandable items are skipped, so an open item is not reloaded while it is showing.
        final List<ListItem> list = listItems;
        if (list == null)
            return;
        for (final ListItem listItem : list) {
            if (!(listItem instanceof ExpandableItem && ((ExpandableItem) listItem).isExpanded())) {
                listItem.load();
            }
        }
    }

    /**
     * Only sets a flag; the refresh itself runs later in onResume().
     */
    @Override
    public void markPendingRefresh() {
        pendingRefresh = true;
    }

    @Override
    public void onSelected() {
        refreshItems();
    }

    @Override
    public void onUnselected() {
        // Calls onPause directly, so the page runs the same release loop when it scrolls out of
        // view as when the fragment pauses.
        onPause();
    }

    @Override
    public void refresh() {
        refreshUi();
    }

    @Override
    public void onLoadFailed() {
        // A failed load still rebuilds from whatever the database already holds.
        refreshUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared even when refreshUi returns early because no data exists.
        if (pendingRefresh) {
            refreshUi();
        }
        pendingRefresh = false;
        // List items reload only on the page the activity reports as current. Other pages keep
        // their items until onSelected.
        final MainActivity activity = (MainActivity) getContext();
        if (activity != null) {
            if (position == activity.getCurrentPage()) {
                refreshItems();
            }
        }
    }

    @Override
    public void onDataChanged() {
        // This reads the weather that refreshUi cached on the City, not the database. If refreshUi
        // has not yet stored a day, nothing changes.
        final DayWeather dayWeather = WeatherUtils.weatherItems.get(position).getWeather();
        if (dayWeather == null) {
            return;
        }
        if (hourlyAdapter != null)
            hourlyAdapter.notifyDataSetChanged();
        // Unit settings are read again so that a switch between Celsius and Fahrenheit shows up
        // without a database reload.
        isCelsius = SettingsManager.getInstance(getContext()).isCelsius();
        isWindMph = !SettingsManager.getInstance(getContext()).isKmh();
        isPressureInHg = SettingsManager.getInstance(getContext()).isPressureInHg();
        // Unlike refreshUi, which prefers the first hourly row, this uses the day's own
        // temperature.
        tvTemp.setText(String.format(Locale.getDefault(), "%d", isCelsius ? dayWeather.getTempCelsius() : dayWeather.getTempFahrenheit()));
        // The range is shown bold as max then min. For example, max 25 and min 17 in Celsius gives
        // "25°～17°C".
        tvTempRange.setText(Html.fromHtml(isCelsius ? "<b>" + dayWeather.getMaxCelsius() + "°～" + dayWeather.getMinCelsius() + "°C</b>" : "<b>" + dayWeather.getMaxFahrenheit() + "°～" + dayWeather.getMinFahrenheit() + "°F</b>"));
        // isDaytime and hourWeathers keep the values from the last refreshUi.
        bindMoreInfo(dayWeather);
        // With -1 ids no query runs, and the daily adapter is rebuilt from the current
        // dailyWeathers, whether it is expanded or collapsed.
        loadDailyList(-1, -1);
    }

    /**
     * listItems becomes null so that a later refreshItems or onPause() returns without touching
     * released items.
     */
    @Override
    public void onDestroyView() {
        if (rootLayout != null) {
            // The background is dropped and the children are detached before the view is released.
            rootLayout.setBackgroundResource(0);
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        if (listItems != null) {
            listItems.clear();
            listItems = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each item is released on pause, and refreshItems reloads the items when the page is
        // shown again.
        if (listItems != null)
            for (ListItem listItem : listItems) {
                listItem.release();
            }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, position stays at its default of 0. It must be set before refreshUi
        // reads it.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
        mainActivity = (MainActivity) getContext();
        refreshUi();
    }

    private void refreshUi() {
        // An index outside weatherItems, or a missing list, leaves every view untouched.
        if (WeatherUtils.weatherItems == null || position < 0 || position >= WeatherUtils.weatherItems.size())
            return;
        final City city = WeatherUtils.weatherItems.get(position);
        dayWeather = WeatherDao.getInstance(getContext()).getDayWeather(city.getId());
        if (dayWeather == null) {
            return;
        }
        // The day is cached on the City so that onDataChanged can rebind without a new read.
        city.setWeather(dayWeather);
        utcOffset = SettingsManager.getInstance(getContext()).getUtcOffset(city.getLatitude(), city.getLongitude());
        if (!TextUtils.isEmpty(utcOffset)) {
            // Only the whole-hour part is kept before parsing. For example, "5.5" becomes "5" and
            // "-3.5" becomes "-3", so half-hour zones are off by 30 minutes.
            if (utcOffset.contains(".")) {
                utcOffset = utcOffset.substring(0, utcOffset.indexOf("."));
            }
            final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC " + utcOffset));
            // Calendar is lenient by default, so an hour past 23 or below 0 rolls into the next or
            // previous day. For example, hour 22 plus an offset of 5 sets hour 27, which reads
            // back as 3.
            cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + Integer.parseInt(utcOffset));
            hourWeathers = HourlyDao.getInstance(getContext()).getHourlyWeathersFrom(dayWeather.getId(), dayWeather.getCityId(), cal.get(Calendar.HOUR_OF_DAY));
            isDaytime = WeatherUtils.isTimeInRangeWithOffset(dayWeather.getSunrise(), dayWeather.getSunset(), utcOffset);
        } else {
            // With no offset, the device's local hour picks the starting row, and daytime is
            // judged against the device clock.
            hourWeathers = HourlyDao.getInstance(getContext()).getHourlyWeathersFrom(dayWeather.getId(), dayWeather.getCityId(), Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            isDaytime = WeatherUtils.isCurrentTimeInRange(dayWeather.getSunrise(), dayWeather.getSunset());
        }
        isCelsius = SettingsManager.getInstance(getContext()).isCelsius();
        isWindMph = !SettingsManager.getInstance(getContext()).isKmh();
        isPressureInHg = SettingsManager.getInstance(getContext()).isPressureInHg();
        String windLevel;
        // The speed is mapped to a level index, and anything above 18 is shown as ">18". For
        // example, index 12 shows as "12".
        if (WeatherUtils.getRangeIndex(dayWeather.getWindSpeed()) > 18)
            windLevel = ">18";
        else
            windLevel = String.valueOf(WeatherUtils.getRangeIndex(dayWeather.getWindSpeed()));
        //temp
        if (hourWeathers != null && hourWeathers.length > 0) {
            // The first hourly row, which is the current hour, takes precedence over the day's
            // summary temperature.
            tvTemp.setText(String.format(Locale.getDefault(), "%d", isCelsius ? hourWeathers[0].getTempC() : hourWeathers[0].getTempF()));
        } else {
            tvTemp.setText(String.format(Locale.getDefault(), "%d", isCelsius ? dayWeather.getTempCelsius() : dayWeather.getTempFahrenheit()));
        }
        tvTempRange.setText(Html.fromHtml(isCelsius ? "<b>" + dayWeather.getMaxCelsius() + "°～" + dayWeather.getMinCelsius() + "°C</b>" : "<b>" + dayWeather.getMaxFahrenheit() + "°～" + dayWeather.getMinFahrenheit() + "°F</b>"));
        // wind
        tvWind.setText(Html.fromHtml("<b>" + dayWeather.getWindDirection() + "</b>&nbsp;<b>" + windLevel + "</b> " + getContext().getString(R.string.level)));
        //day or night
        tvHourWeather.setBackgroundResource(isDaytime ? R.drawable.kdsmgn : R.drawable.kdkgkg);
        // The branches are swapped and the condition is negated, so the divider gets the same
        // drawable as tvHourWeather.
        dividerLine.setBackgroundResource(!isDaytime ? R.drawable.kdkgkg : R.drawable.kdsmgn);
        //description
        final Locale locale = WeatherUtils.getLocale(getContext());
        String description;
        // The localized text is used only for zh-CN, zh-TW, zh-HK, ja, ko, ru, es and pt, and only
        // when it is non-empty. Every other locale, or an empty localized text, falls back to
        // getDescription. The source is the first hourly row when there is one.
        if (hourWeathers != null && hourWeathers.length > 0) {
            if (!TextUtils.isEmpty(hourWeathers[0].getLocalizedDescription())) {
                if (locale.getLanguage().equals(new Locale("zh").getLanguage()) && locale.getCountry().equals("CN")) {
                    //简体中文
                    description = hourWeathers[0].getLocalizedDescription();
                } else if (locale.getLanguage().equals(new Locale("zh").getLanguage()) && (locale.getCountry().equals("TW") || locale.getCountry().equals("HK"))) {
                    //繁体中文
                    description = hourWeathers[0].getLocalizedDescription();
                } else if (locale.getLanguage().equals(new Locale("ja").getLanguage())) {
                    //日语
                    description = hourWeathers[0].getLocalizedDescription();
                } else if (locale.getLanguage().equals(new Locale("ko").getLanguage())) {
                    //韩语
                    description = hourWeathers[0].getLocalizedDescription();
                } else if (locale.getLanguage().equals(new Locale("ru").getLanguage())) {
                    //俄语
                    description = hourWeathers[0].getLocalizedDescription();
                } else if (locale.getLanguage().equals(new Locale("es").getLanguage())) {
                    //西班牙语
                    description = hourWeathers[0].getLocalizedDescription();
                } else if (locale.getLanguage().equals(new Locale("pt").getLanguage())) {
                    //葡萄牙
                    description = hourWeathers[0].getLocalizedDescription();
                } else {
                    //其他
                    description = hourWeathers[0].getDescription();
                }
            } else {
                description = hourWeathers[0].getDescription();
            }
        } else {
            // This applies the same locale rule as above to the day's own descriptions, for when
            // there are no hourly rows.
            if (!TextUtils.isEmpty(dayWeather.getLocalizedDescription())) {
                if (locale.getLanguage().equals(new Locale("zh").getLanguage()) && locale.getCountry().equals("CN")) {
                    //简体中文
                    description = dayWeather.getLocalizedDescription();
                } else if (locale.getLanguage().equals(new Locale("zh").getLanguage()) && (locale.getCountry().equals("TW") || locale.getCountry().equals("HK"))) {
                    //繁体中文
                    description = dayWeather.getLocalizedDescription();
                } else if (locale.getLanguage().equals(new Locale("ja").getLanguage())) {
                    //日语
                    description = dayWeather.getLocalizedDescription();
                } else if (locale.getLanguage().equals(new Locale("ko").getLanguage())) {
                    //韩语
                    description = dayWeather.getLocalizedDescription();
                } else if (locale.getLanguage().equals(new Locale("ru").getLanguage())) {
                    //俄语
                    description = dayWeather.getLocalizedDescription();
                } else if (locale.getLanguage().equals(new Locale("es").getLanguage())) {
                    //西班牙语
                    description = dayWeather.getLocalizedDescription();
                } else if (locale.getLanguage().equals(new Locale("pt").getLanguage())) {
                    //葡萄牙
                    description = dayWeather.getLocalizedDescription();
                } else {
                    //其他
                    description = dayWeather.getDescription();
                }
            } else {
                description = dayWeather.getDescription();
            }
        }
        tvWeather.setText(description);
        // The icon code follows the same rule as the description: the first hourly row if there is
        // one, otherwise the day.
        ivDecoration.setImageResource(WeatherUtils.getWeatherIconForCode(hourWeathers != null && hourWeathers.length > 0 ? hourWeathers[0].getWeatherCode() : dayWeather.getWeatherCode(), isDaytime));
        Glide.with(getContext()).asBitmap().load(R.drawable.kjgwqfsdf).transform(new IconTransformation(getContext(), 0)).into(ivTempRange);
        // The wind icon gets the angle that directionToAngle returns for the wind direction. The
        // temperature-range icon above is given angle 0.
        Glide.with(getContext()).asBitmap().load(R.drawable.kdnglnbnn).transform(new IconTransformation(getContext(), WeatherUtils.directionToAngle(dayWeather.getWindDirection()))).into(ivWind);
        // Vertical scrolling is turned off so that vertical drags go to the surrounding
        // NestedScrollView.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // Each refreshUi builds a fresh adapter from the newly read hours and sunrise and sunset
        // times.
        hourlyAdapter = new HourAdapter(getContext(), dayWeather.getSunrise(), dayWeather.getSunset(), hourWeathers, utcOffset);
        hourlyAdapter.setOnItemClickListener((adapter, view, position) -> {
            // showInterstitialAd returns whether an ad was shown. If it was, the detail screen
            // opens from onAdClosed. If not, it opens right away.
            final boolean showInterstitialAd = AdManager.getInstance().showInterstitialAd(getActivity(), new AdCallback() {
                @Override
                public void onAdClosed() {
                    openHourDetail(position, city);
                }
            });
            if (!showInterstitialAd)
                openHourDetail(position, city);
        });
        // Nested scrolling is disabled so that the list does not take scroll events from the outer
        // NestedScrollView.
        rvHourly.setNestedScrollingEnabled(false);
        rvHourly.setHasFixedSize(true);
        rvHourly.setItemAnimator(new DefaultItemAnimator());
        rvHourly.setLayoutManager(layoutManager);
        rvHourly.setAdapter(hourlyAdapter);
        // When the city id or day id is not above 0, loadDailyList is not called, and the daily
        // list keeps whatever it showed before.
        if (city.getId() > 0 && dayWeather.getId() > 0)
            loadDailyList(city.getId(), dayWeather.getId());
        bindMoreInfo(dayWeather);
    }

    /**
     * Sends the page index, not the tapped row, as "position". The tapped day's id goes under
     * "dailyId".
     */
    private void openDailyDetail(final int position) {
        Intent intent = new Intent(getContext(), HourlyWeatherActivity.class);
        intent.putExtra("position", this.position);
        // The tapped index points into dailyWeathers as it is currently shown, whether expanded or
        // collapsed.
        intent.putExtra("dailyId", dailyWeathers.get(position).getId());
        startActivity(intent);
    }

    private void openHourDetail(int position, City city) {
        Intent intent = new Intent(getContext(), HourDetailActivity.class);
        // The day is looked up from the first hourly row's day id, not from dayWeather. The detail
        // screen gets the day that the first row belongs to.
        final int dayId = hourWeathers[0].getDay();
        final DayWeather firstHourDay = WeatherDao.getInstance(getContext()).getDayWeather(city.getId(), dayId);
        intent.putExtra("dayWeather", firstHourDay);
        intent.putExtra("position", position);
        intent.putExtra("utcOffset", utcOffset);
        intent.putExtra("total", hourWeathers.length);
        // Arrays.asList returns a serializable list, so the whole hourly array can travel in the
        // intent together with the tapped index and the total count.
        intent.putExtra("hourWeatherList", (Serializable) Arrays.asList(hourWeathers));
        startActivity(intent);
    }

    private void openHourWeather() {
        // Only the page index is sent, and the hourly screen works out the rest from it.
        Intent intent = new Intent(getContext(), HourlyWeatherActivity.class);
        intent.putExtra("position", this.position);
        startActivity(intent);
    }

    /**
     * With a valid city id and day id, all daily rows are reloaded and the first 10 kept: 7 rows give
     * 7, 15 give 10. Otherwise the existing dailyWeathers is reused as is.
     */
    private void loadDailyList(int cityId, int dayId) {
        if (cityId > 0 && dayId > 0) {
            allDailyWeathers = WeatherDao.getInstance(getContext()).getDailyWeathers(cityId, dayId);
            dailyWeathers = new ArrayList<>();
            if (allDailyWeathers != null) {
                for (int i = 0; i < 10; i++) {
                    if (i < allDailyWeathers.size()) {
                        dailyWeathers.add(allDailyWeathers.get(i));
                    }
                }
            }
        }
        // This runs even when no reload happened, so the existing list is rebound to a new
        // adapter.
        setupDailyList(dailyWeathers);
    }

    private void setupDailyList(final List<DayWeather> dailyList) {
        // A null or empty list leaves rvDaily with whatever adapter it had before.
        if (dailyList != null && dailyList.size() > 0) {
            // The weekday names are passed to the adapter with the rows.
            final String[] week = getResources().getStringArray(R.array.week);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            dailyAdapter = new DailyForecastAdapter(getContext(), dailyList, week);
            rvDaily.setNestedScrollingEnabled(false);
            rvDaily.setHasFixedSize(true);
            rvDaily.setItemAnimator(new DefaultItemAnimator());
            rvDaily.setLayoutManager(layoutManager);
            rvDaily.setAdapter(dailyAdapter);
            dailyAdapter.setOnItemClickListener(new DailyForecastAdapter.OnDayClickListener() {
                @Override
                public void onItemClick(DailyForecastAdapter adapter, View view, int position) {
                    // The same rule as the hourly rows applies: the detail opens after the ad
                    // closes, or at once when no ad was shown.
                    final boolean showInterstitialAd = AdManager.getInstance().showInterstitialAd(ForecastFragmentFactory.this.getActivity(), new AdCallback() {
                        @Override
                        public void onAdClosed() {
                            openDailyDetail(position);
                        }
                    });
                    if (!showInterstitialAd)
                        openDailyDetail(position);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hour_weather:
                boolean showInterstitialAd = AdManager.getInstance().showInterstitialAd(getActivity(), new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        openHourWeather();
                    }
                });
                if (!showInterstitialAd)
                    openHourWeather();
                break;
            case R.id.iv_more:
                // Before any daily data exists, the tap does nothing and isExpanded is not
                // changed.
                if (dailyWeathers == null) {
                    return;
                }
                // When the full list is missing, the shown rows stay as they are, but the refresh
                // still runs.
                if (allDailyWeathers != null) {
                    // Expanding copies every row. Collapsing keeps five rows, not the ten loaded
                    // at first. For example, with 15 rows the list shows 10 on load, 15 after
                    // expanding and 5 after collapsing.
                    if (!isExpanded) {
                        Log.d(TAG, "onClick: isExpand=1");
                        dailyWeathers.clear();
                        dailyWeathers.addAll(allDailyWeathers);
                        isExpanded = true;
                        // The arrow is drawn with angle 180 while the list is expanded and angle 0
                        // after collapsing.
                        Glide.with(getContext()).asBitmap().load(R.drawable.kgfdkjsdgf).transform(new IconTransformation(getContext(), 180)).into(ivMore);
                    } else {
                        Log.d(TAG, "onClick: isExpand=2");
                        dailyWeathers.clear();
                        if (allDailyWeathers != null) {
                            for (int i = 0; i < 5; i++) {
                                if (i < allDailyWeathers.size()) {
                                    dailyWeathers.add(allDailyWeathers.get(i));
                                }
                            }
                        }
                        isExpanded = false;
                        Glide.with(getContext()).asBitmap().load(R.drawable.kgfdkjsdgf).transform(new IconTransformation(getContext(), 0)).into(ivMore);
                    }
                }
                // The adapter was built from this same list, so notifying it redraws the new
                // contents.
                if (dailyAdapter != null)
                    dailyAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void bindMoreInfo(final DayWeather dayWeather) {
        // Three sections are built, using content types 1, 2 and 3, each with a title and the day.
        // They are added as ultraviolet, then detailed, then sunrise and sunset, and that
        // insertion order is the order on screen.
        infoItems = new ArrayList<>();
        //sunrise_sunset
        final DetailInfoItem sunriseSunsetHeader = new DetailInfoItem();
        final DetailInfoContent sunriseSunsetItem = new DetailInfoContent(1, dayWeather);
        sunriseSunsetHeader.setTitle(getString(R.string.sunrise_sunset));
        sunriseSunsetHeader.setContent(sunriseSunsetItem);
        //detailed
        final DetailInfoItem detailedHeader = new DetailInfoItem();
        final DetailInfoContent detailedItem = new DetailInfoContent(2, dayWeather);
        detailedHeader.setTitle(getString(R.string.detailed));
        detailedHeader.setContent(detailedItem);
        //ultraviolet
        final DetailInfoItem ultravioletHeader = new DetailInfoItem();
        final DetailInfoContent ultravioletItem = new DetailInfoContent(3, dayWeather);
        ultravioletHeader.setTitle(getString(R.string.ultraviolet));
        ultravioletHeader.setContent(ultravioletItem);
        infoItems.add(ultravioletHeader);
        infoItems.add(detailedHeader);
        infoItems.add(sunriseSunsetHeader);
        // The adapter takes isCelsius, isDaytime and hourWeathers from the fields, so refreshUi
        // must set them first to get current values.
        infoAdapter = new WeatherDetailAdapter(getContext(), infoItems, isCelsius, isDaytime, SettingsManager.getInstance(getContext()).is24HourFormat(), hourWeathers);
        final LinearLayoutManager infoLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvMoreInfo.setNestedScrollingEnabled(false);
        // Unlike the hourly and daily lists, this list is not marked as fixed size.
        rvMoreInfo.setHasFixedSize(false);
        rvMoreInfo.setItemAnimator(new DefaultItemAnimator());
        rvMoreInfo.setAdapter(infoAdapter);
        rvMoreInfo.setLayoutManager(infoLayoutManager);
        // The sections are expanded only after the adapter is attached, so every card opens shown.
        infoAdapter.expandAll();
    }
}
