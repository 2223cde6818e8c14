/*
 * Shows a vertical list of hourly weather for one DayWeather passed in the arguments. onCreate
 * reads the day and an optional UTC offset. onCreateView then queries HourlyDao: with an offset it
 * gets the rows for the city's current hour, and without one it gets all of the day's rows.
 * Tapping a row opens HourDetailActivity with the whole list, after an interstitial ad if one is
 * shown.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.fenvaro.weather.worldweather_v3.HourDetailActivity;
import weather.forecast.barometer.temperature.R;

/**
 * Lists the hourly weather for one DayWeather. With a UTC offset, the list holds only the
 * hours the query returns for the offset-adjusted hour.
 */
public class HourlyForecastFragment extends Fragment {

    /**
     * This is read from the arguments in onCreate and must be non-null before onCreateView queries
     * by its ids.
     */
    private DayWeather dayWeather;
    /**
     * This is empty when the one-argument newInstance was used, and an empty value selects the
     * full-day query.
     */
    private String utcOffset;
    private RecyclerView rvHourly;
    /**
     * Built in onCreateView, shown by the adapter, and sent whole to the detail screen.
     */
    private List<HourlyWeather> hourWeatherList;

    /**
     * Without an offset, the list shows every hour of the day.
     */
    public static HourlyForecastFragment newInstance(final DayWeather dayWeather) {
        final HourlyForecastFragment fragment = new HourlyForecastFragment();
        final Bundle args = new Bundle();
        args.putSerializable("dayWeather", dayWeather);
        fragment.setArguments(args);
        return fragment;
    }

    public static HourlyForecastFragment newInstance(final DayWeather dayWeather, final String utcOffset) {
        final HourlyForecastFragment fragment = new HourlyForecastFragment();
        final Bundle args = new Bundle();
        args.putSerializable("dayWeather", dayWeather);
        args.putString("utcOffset", utcOffset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.asdhjhg, container, false);
        rvHourly = view.findViewById(R.id.rv_hourly_weather);
        hourWeatherList = new ArrayList<>();
        // As on the forecast page, "5.5" becomes "5" before parsing, and the lenient Calendar
        // rolls the hour over. For example, hour 22 plus 5 gives 3.
        if (!TextUtils.isEmpty(utcOffset)) {
            if (utcOffset.contains(".")) {
                utcOffset = utcOffset.substring(0, utcOffset.indexOf("."));
            }
            final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC " + utcOffset));
            cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + Integer.parseInt(utcOffset));
            hourWeatherList.addAll(new ArrayList<>(Arrays.asList(HourlyDao.getInstance(getContext()).getHourlyWeathersAt(dayWeather.getId(), dayWeather.getCityId(), cal.get(Calendar.HOUR_OF_DAY)))));
        } else {
            // With no offset, every hourly row for the day and city is loaded.
            hourWeatherList.addAll(new ArrayList<>(Arrays.asList(HourlyDao.getInstance(getContext()).getHourlyWeathers(dayWeather.getId(), dayWeather.getCityId()))));
        }
        final WeatherWidgetHourAdapter hourlyAdapter = new WeatherWidgetHourAdapter(R.layout.vjsldjlgsldf, hourWeatherList, getContext(), dayWeather);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        rvHourly.setLayoutManager(layoutManager);
        rvHourly.setHasFixedSize(true);
        rvHourly.setItemAnimator(new DefaultItemAnimator());
        rvHourly.setAdapter(hourlyAdapter);
        hourlyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View itemView, int position) {
                final boolean showInterstitialAd = AdManager.getInstance().showInterstitialAd(HourlyForecastFragment.this.getActivity(), new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        openHourDetail(position);
                    }
                });
                // When no ad was shown, the detail screen opens immediately. Otherwise it opens
                // from onAdClosed.
                if (!showInterstitialAd)
                    openHourDetail(position);
            }
        });
        return view;
    }

    private void openHourDetail(int position) {
        Intent intent = new Intent(getContext(), HourDetailActivity.class);
        intent.putExtra("dayWeather", dayWeather);
        intent.putExtra("position", position);
        intent.putExtra("utcOffset", utcOffset);
        // The total and the list come from the same hourWeatherList, so they always agree.
        intent.putExtra("total", hourWeatherList.size());
        intent.putExtra("hourWeatherList", (Serializable) hourWeatherList);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView, so dayWeather and utcOffset are set before the query
        // uses them.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dayWeather = (DayWeather) getArguments().get("dayWeather");
            // A missing offset becomes "" instead of null, so the isEmpty check in onCreateView
            // chooses the full-day query.
            utcOffset = getArguments().getString("utcOffset", "");
        }
    }
}
