/*
 * Binds one HourlyWeather per row of a BaseQuickAdapter list that shows detailed hourly readings.
 * The constructor reads temperature and speed units, locale, and the day's sunrise and sunset
 * once. A settings change therefore shows only in a newly built adapter. convert formats each
 * field with those stored flags and picks the day or night icon by comparing the item's hour times
 * 3600 with the parsed sunrise and sunset seconds.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Locale;

import weather.forecast.barometer.temperature.R;

public class HourDetailAdapter extends BaseQuickAdapter<HourlyWeather, BaseViewHolder> {

    /**
     * Captured once at construction, so every row uses the same unit choice.
     */
    private boolean useCelsius;
    private boolean useMetric;
    private DayWeather dayWeather;
    private Locale locale;
    /**
     * Seconds of the day parsed from the DayWeather strings, compared in convert with the item's
     * hour multiplied by 3600.
     */
    private int sunsetSeconds;
    private int sunriseSeconds;

    /**
     * dayWeather must be non-null, with sunrise and sunset strings that WeatherUtils.parseClockTime
     * accepts.
     */
    public HourDetailAdapter(int layoutResId, Context context, List<HourlyWeather> data, DayWeather dayWeather) {
        super(layoutResId, data);
        this.dayWeather = dayWeather;
        this.sunriseSeconds = WeatherUtils.parseClockTime(dayWeather.getSunrise());
        this.sunsetSeconds = WeatherUtils.parseClockTime(dayWeather.getSunset());
        useCelsius = SettingsManager.getInstance(context).isCelsius();
        this.useMetric = SettingsManager.getInstance(context).isKmh();
        // Used only to decide whether rows show the localized description.
        locale = WeatherUtils.getLocale(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, HourlyWeather item) {
        if (item == null) return;
        // Both ends are inclusive. With sunset 18:30 (66600 s), hour 18 (64800) counts as day and
        // hour 19 (68400) as night.
        helper.setImageResource(R.id.iv_weather, WeatherUtils.getWeatherIconForTime(item.getWeatherCode(), dayWeather.getSunrise(), dayWeather.getSunset(),
            item.getTime() * 3600 >= sunriseSeconds && item.getTime() * 3600 <= sunsetSeconds));
        helper.setText(R.id.tv_temp, (useCelsius ? item.getTempC() : item.getTempF()) + "\u00b0");
        // A non-empty localized description is used only for zh-CN, zh-TW, zh-HK, ja, ko, ru, es
        // and pt; other locales get getDescription(). When it is empty, the day's description
        // is shown instead of the hour's.
        helper.setText(R.id.tv_status,
                !TextUtils.isEmpty(item.getLocalizedDescription()) ? (locale.getLanguage().equals(new Locale("zh").getLanguage())
                        && locale.getCountry().equals("CN"))
                        || ((locale.getLanguage().equals(new Locale("zh").getLanguage()))
                        && (locale.getCountry().equals("TW") || locale.getCountry().equals("HK")))
                        || locale.getLanguage().equals(new Locale("ja").getLanguage())
                        || locale.getLanguage().equals(new Locale("ko").getLanguage())
                        || locale.getLanguage().equals(new Locale("ru").getLanguage())
                        || locale.getLanguage().equals(new Locale("es").getLanguage())
                        || locale.getLanguage().equals(new Locale("pt").getLanguage())
                        ? item.getLocalizedDescription() : item.getDescription()
                : dayWeather.getDescription()
        );
        // Feels-like, heat index, dew point and wind chill follow the same Celsius or Fahrenheit
        // flag as the main temperature.
        helper.setText(R.id.tv_feels_like_temp, (useCelsius ? item.getFeelsLikeC() : item.getFeelsLikeF()) + "\u00b0");
        helper.setText(R.id.tv_heat_index_temp, (useCelsius ? item.getHeatIndexC() : item.getHeatIndexF()) + "\u00b0");
        helper.setText(R.id.tv_dew_point_temp, (useCelsius ? item.getDewPointC() : item.getDewPointF()) + "\u00b0");
        helper.setText(R.id.tv_wind_chill_temp, (useCelsius ? item.getWindChillC() : item.getWindChillF()) + "\u00b0");
        // isKmh picks km/h or mi/h for both speed and gust. Precipitation (mm) and visibility (km)
        // are always metric.
        helper.setText(R.id.tv_speed, useMetric ? (item.getWindSpeedKmph() + " km/h") : (item.getWindSpeedMiph() + " mi/h"));
        helper.setText(R.id.tv_gust, useMetric ? (item.getWindGustKmph() + " km/h") : (item.getWindGustMiph() + " mi/h"));
        // Takes mContext from the base adapter, not the constructor's context parameter.
        helper.setText(R.id.tv_direction, WeatherUtils.getWindDirectionText(mContext, item.getWindDirection()));
        helper.setText(R.id.tv_direction1, item.getWindDegree() + "\u00b0");
        helper.setText(R.id.tv_precipitation, item.getPrecipMm() + "mm");
        helper.setText(R.id.tv_humidity, item.getHumidity() + "%");
        helper.setText(R.id.tv_visibility, item.getVisibility() + " km");
        // Pressure units come from SettingsManager on every bind, unlike the other settings, which
        // are cached.
        helper.setText(R.id.tv_pressure, SettingsManager.getInstance(mContext).formatPressure(item.getPressure()));
        helper.setText(R.id.tv_cloud_cove, item.getCloudCover() + "%");
        helper.setText(R.id.tv_chance_of_rain, item.getChanceOfRain() + "%");
        helper.setText(R.id.tv_chance_of_windy, item.getChanceOfWindy() + "%");
        helper.setText(R.id.tv_chance_of_cloudy, item.getChanceOfCloudy() + "%");
        helper.setText(R.id.tv_chance_of_sunny, item.getChanceOfSunny() + "%");
        helper.setText(R.id.tv_chance_of_fog, item.getChanceOfFog() + "%");
        helper.setText(R.id.tv_chance_of_snow, item.getChanceOfSnow() + "%");
        helper.setText(R.id.tv_thunder, item.getChanceOfThunder() + "%");
    }
}
