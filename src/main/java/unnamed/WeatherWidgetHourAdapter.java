/*
 * Binds compact hourly rows for the widget list: time, day or night icon, temperature with its
 * unit, and humidity. The constructor reads the 12/24-hour and Celsius or Fahrenheit preferences
 * and parses the day's sunrise and sunset into seconds once. convert then formats each item with
 * those stored values.
 */
package unnamed;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import weather.forecast.barometer.temperature.R;

public class WeatherWidgetHourAdapter extends BaseQuickAdapter<HourlyWeather, BaseViewHolder> {

    private Context context;
    private boolean useCelsius, use24Hour;
    private DayWeather day;
    private int sunsetSeconds;
    private int sunriseSeconds;

    /**
     * day must be non-null, with sunrise and sunset strings that WeatherUtils.parseClockTime
     * accepts.
     */
    public WeatherWidgetHourAdapter(int layoutResId, List<HourlyWeather> data, Context context, DayWeather day) {
        super(layoutResId, data);
        this.context = context;
        this.day = day;
        this.sunriseSeconds = WeatherUtils.parseClockTime(day.getSunrise());
        this.sunsetSeconds = WeatherUtils.parseClockTime(day.getSunset());
        this.useCelsius = SettingsManager.getInstance(context).isCelsius();
        this.use24Hour = SettingsManager.getInstance(context).is24HourFormat();
    }

    @Override
    protected void convert(BaseViewHolder helper, HourlyWeather item) {
        if (item == null) return;
        // Hours before 12 get AM on a 1-12 clock, e.g. 0 gives "12AM", 9 gives "9AM", 12 gives "12PM" and 13 gives "1PM".
        helper.setText(R.id.tv_time, (use24Hour ? item.getTime() + ":00" : ((item.getTime() + 11) % 12 + 1 + (item.getTime() < 12 ? "AM" : "PM"))));
        // Inclusive day test. An hour equal to the sunset hour still gets the day icon when sunset
        // falls later in that hour.
        helper.setImageResource(R.id.iv_weather, WeatherUtils.getWeatherIconForTime(item.getWeatherCode(), day.getSunrise(), day.getSunset(),
            item.getTime() * 3600 >= sunriseSeconds && item.getTime() * 3600 <= sunsetSeconds));
        // Unlike the detail adapter, the unit letter is appended, e.g. "21°C".
        helper.setText(R.id.tv_temp, (useCelsius ? item.getTempC() + "\u00b0C" : item.getTempF() + "\u00b0F"));
        // The humidity label comes from resources and is joined to the value with a single space.
        helper.setText(R.id.tv_humidity, context.getString(R.string.widget_humidity) + " " + item.getHumidity() + "%");
    }
}
