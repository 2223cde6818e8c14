/*
 * Builds the RemoteViews for a weather home-screen widget from data supplied by the provider
 * behind AppWidgetHelper. buildWidgetViews first resolves a city, falling back to the next city
 * id. It then loads the unit setting, the clock setting and the hourly and daily lists into
 * instance fields, and chooses a layout builder by styleId. Those builders read the fields rather
 * than taking parameters, so the fields are shared state that each synchronized build call resets.
 * A change-city broadcast is caught in onReceive and handed to refreshTask on the helper executor,
 * which moves the widget to the next city and requests a redraw.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import weather.forecast.barometer.temperature.R;

public class WeatherWidgetProvider extends ForecastWidgetProvider {
    public static final String TAG = "qq";

    /**
     * Maps one character of a temperature string to a digit image. The '0' case and every other
     * character, including '-', return the same drawable.
     */
    private static int digitToDrawable(char ch) {
        switch (ch) {
            case '1':
                return R.drawable.gsfsdf;

            case '2':
                return R.drawable.sdfsdf;

            case '3':
                return R.drawable.dsgksdflg;

            case '4':
                return R.drawable.kxcvgsdg;

            case '5':
                return R.drawable.sdkjnbsxv;

            case '6':
                return R.drawable.kvgsdjfjjhgh;

            case '7':
                return R.drawable.kcxzvhshdf;

            case '8':
                return R.drawable.jhvbsbdf;

            case '9':
                return R.drawable.jvzxhvsldf;

            case '0':
            default:
                return R.drawable.kdgvsfd;
        }
    }

    boolean is24HourFormat;
    @Override
    protected RemoteViews buildInterimViews(Context context, WidgetConfig widgetConfig, int appWidgetId) {
        return null;
    }

    boolean isCelsius;
    List<AppWidgetHelper.WeatherDetail> hourlyForecasts;
    List<AppWidgetHelper.ForecastEntry> dailyForecasts;

    /**
     * Draws the integer temperature as digit images read from the end of its decimal string. For
     * example, -12 gives "-12", length 3: the minus image is shown, the hundreds image is hidden,
     * tens uses charAt(1) = '1' and ones uses charAt(2) = '2'.
     */
    private void setTemperature(RemoteViews views, int temp, String description) {
        String temperature = "" + temp;

        if (temp >= 0) {
            views.setViewVisibility(R.id.cow_ic_minus, View.GONE);
        } else {
            views.setViewVisibility(R.id.cow_ic_minus, View.VISIBLE);
        }
        // The hundreds digit is only read when the absolute value is at least 100, so the string
        // then has at least three digits and charAt(length - 3) never lands on the minus sign.
        if (temp < 100 && temp > -100) {
            views.setViewVisibility(R.id.cow_ic_d100, View.GONE);
        } else {
            views.setImageViewResource(R.id.cow_ic_d100, digitToDrawable(temperature.charAt(temperature.length() - 3)));
            views.setViewVisibility(R.id.cow_ic_d100, View.VISIBLE);
        }
        // Values from -9 to 9 hide the tens image and show only the ones digit.
        if (temp < 10 && temp > -10) {
            views.setViewVisibility(R.id.cow_ic_d10, View.GONE);
        } else {
            views.setViewVisibility(R.id.cow_ic_d10, View.VISIBLE);
            views.setImageViewResource(R.id.cow_ic_d10, digitToDrawable(temperature.charAt(temperature.length() - 2)));
        }

        views.setImageViewResource(R.id.cow_ic_d1, digitToDrawable(temperature.charAt(temperature.length() - 1)));

        views.setTextViewText(R.id.cow_main_des, description + "");
    }

    /**
     * The package name is joined to "widget." with no separator. The same string is used by
     * setChangeCityClick for the click and by onReceive to recognise it, so both always agree.
     */
    public static String getChangeCityAction() {
        return  AppWidgetHelper.getApplication().getPackageName() + "widget." + TAG + ".action.ACTION_CHANGE_CITY" ;
    }

    private RemoteViews getNoCityViews() {
        return WidgetViewBuilder.buildNoCityViews();
    }

    private RemoteViews getFallbackViews() {
        return WidgetViewBuilder.buildUpdatingViews();
    }

    /**
     * Fewer than 7 hourly entries triggers requestHourlyUpdate, and fewer than 5 daily entries triggers
     * requestDailyUpdate. Rendering still goes ahead with at least 2 hourly and 4 daily entries, because
     * below only hourly index 0 and daily indices 0 to 2 are read.
     */
    private RemoteViews buildForecastViews() {
        if (hourlyForecasts == null || hourlyForecasts.size() <= 6) {
            AppWidgetHelper.getProvider().requestHourlyUpdate(currentCity.id);
        }
        if (dailyForecasts == null || dailyForecasts.size() <= 4) {
            AppWidgetHelper.getProvider().requestDailyUpdate(currentCity.id);
        }
        if (hourlyForecasts == null || hourlyForecasts.size() <= 1 || dailyForecasts == null || dailyForecasts.size() <= 3) {
            return getFallbackViews();
        }

        RemoteViews components = null;
        // Both sides are lowercased, so the manufacturer match ignores case. These two makers get
        // an alternative layout with the same view ids.
        if (Build.MANUFACTURER.toLowerCase().equals("Xiaomi".toLowerCase())||Build.MANUFACTURER.toLowerCase().equals("Meizu".toLowerCase())){
            components = new RemoteViews(AppWidgetHelper.getApplication().getPackageName(), R.layout.mvbsdfkjhsdf);
        }else {
            components = new RemoteViews(AppWidgetHelper.getApplication().getPackageName(), R.layout.vjksjdhfgjsdf);
        }
        components.setTextViewText(R.id.cow_location, currentCity.cityName);

        // setString calls setTimeZone on the clock views, so they show the city's local time and
        // not the device's.
        String timeZone = currentCity.timeZone.getID();
        components.setString(R.id.cow_tc_h, "setTimeZone", timeZone);
        components.setString(R.id.cow_tc_m, "setTimeZone", timeZone);

        setChangeCityClick(components, R.id.cow_div_location);
        // Hourly index 0 is treated as the current conditions.
        double temp = this.hourlyForecasts.get(0).temperature;
        if (!this.isCelsius) {
            // Celsius to Fahrenheit. For example, 20 gives 68, and the later int cast truncates
            // toward zero, so -3.7 becomes -3.
            temp = 1.8D * temp + 32.0D;
        }
        final String description = this.hourlyForecasts.get(0).description;
        setTemperature(components, (int) temp, description);

        int weatherCode = this.hourlyForecasts.get(0).weatherCode;
        components.setImageViewResource(R.id.cow_ic_main, AppWidgetHelper.getDayIcon(weatherCode));
        setCityClick(components, R.id.cow_div_current);

        // Locale.US keeps the month/day and short weekday name in English whatever the device
        // language is.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd E", Locale.US);
        AppWidgetHelper.ForecastEntry forecast = this.dailyForecasts.get(0);
        double minTemp = forecast.minTemp;
        double maxTemp = forecast.maxTemp;
        if (!this.isCelsius) {
            minTemp = 1.8D * minTemp + 32.0D;
            maxTemp = 1.8D * maxTemp + 32.0D;
        }
        // The entry's time is passed to Date as milliseconds since the epoch.
        components.setTextViewText(R.id.cow_date, sdf.format(new Date(forecast.time)));
        components.setTextViewText(R.id.cow_max_temp, (int) maxTemp + "\u00B0");
        components.setTextViewText(R.id.cow_min_temp, (int) minTemp + "\u00B0");
        // Each daily cell opens its own day through dayId, while the current block opens the city
        // as a whole.
        setDayClick(components, R.id.cow_div_day1, forecast.dayId);
        // Days at index 1 and 2 repeat the same steps and also set a weather icon, which day 0
        // does not.
        forecast = this.dailyForecasts.get(1);
        minTemp = forecast.minTemp;
        maxTemp = forecast.maxTemp;
        components.setTextViewText(R.id.cow_date_nx, sdf.format(new Date(forecast.time)));
        components.setImageViewResource(R.id.cow_ic_nx, AppWidgetHelper.getDayIcon(forecast.weatherCode));
        if (!this.isCelsius) {
            minTemp = 1.8D * minTemp + 32.0D;
            maxTemp = 1.8D * maxTemp + 32.0D;
        }
        components.setTextViewText(R.id.cow_temp_nx, (int) maxTemp + "\u00B0/" + (int) minTemp + "\u00B0");
        setDayClick(components, R.id.cow_div_day2, forecast.dayId);
        forecast = this.dailyForecasts.get(2);
        minTemp = forecast.minTemp;
        maxTemp = forecast.maxTemp;
        components.setTextViewText(R.id.cow_date_nx2, sdf.format(new Date(forecast.time)));
        components.setImageViewResource(R.id.cow_ic_nx2, AppWidgetHelper.getDayIcon(forecast.weatherCode));
        if (!this.isCelsius) {
            minTemp = 1.8D * minTemp + 32.0D;
            maxTemp = 1.8D * maxTemp + 32.0D;
        }
        components.setTextViewText(R.id.cow_temp_nx2, (int) maxTemp + "\u00B0/" + (int) minTemp + "\u00B0");
        setDayClick(components, R.id.cow_div_day3, forecast.dayId);
        return components;
    }

    private RemoteViews buildTodayViews() {
        // Only hourly data is used here, so the daily list is neither checked nor requested.
        if (hourlyForecasts == null || hourlyForecasts.size() <= 6) {
            AppWidgetHelper.getProvider().requestHourlyUpdate(currentCity.id);
        }
        if (hourlyForecasts == null || hourlyForecasts.size() <= 1) {
            return getFallbackViews();
        }
        RemoteViews components = null;
        if (Build.MANUFACTURER.toLowerCase().equals("Xiaomi".toLowerCase())||Build.MANUFACTURER.toLowerCase().equals("Meizu".toLowerCase())){
            components = new RemoteViews(AppWidgetHelper.getApplication().getPackageName(), R.layout.kvhjsldjgksldgf);
        }else {
            components = new RemoteViews(AppWidgetHelper.getApplication().getPackageName(), R.layout.vksjdlslkdfsd);
        }
        components.setTextViewText(R.id.cow_location, currentCity.cityName);

        String timeZone = currentCity.timeZone.getID();

        // When not in 24-hour mode, both the 12-hour and 24-hour patterns are set to "hh:mm a", so
        // the clock stays in 12-hour form whatever the system setting is.
        if (!this.is24HourFormat) {
            components.setCharSequence(R.id.cow_tc_now, "setFormat12Hour", "hh:mm a");
            components.setCharSequence(R.id.cow_tc_now, "setFormat24Hour", "hh:mm a");
        }

        components.setString(R.id.cow_tc_now, "setTimeZone", timeZone);
        components.setString(R.id.cow_tc_today, "setTimeZone", timeZone);

        setChangeCityClick(components, R.id.cow_div_location);
        double temp = this.hourlyForecasts.get(0).temperature;
        if (!this.isCelsius) {
            temp = 1.8D * temp + 32.0D;
        }
        final String description = this.hourlyForecasts.get(0).description;
        components.setTextViewText(R.id.cow_main_temp, (int) temp + "\u00B0");
        components.setTextViewText(R.id.cow_main_des, description);
        int weatherCode = this.hourlyForecasts.get(0).weatherCode;
        // The main icon and the large background image are both chosen from the same weather code
        // of the current hour.
        components.setImageViewResource(R.id.cow_ic_main, AppWidgetHelper.getIconCode(weatherCode));
        components.setImageViewResource(R.id.cow_summer_bg, AppWidgetHelper.getLargeIcon(weatherCode));
        setCityClick(components, R.id.cow_div_current);

        return components;
    }

    /**
     * The click sends a broadcast addressed to this provider class, and onReceive turns it into
     * refreshTask.
     */
    protected void setChangeCityClick(RemoteViews updateViews, int id) {
        WidgetViewBuilder.setBroadcastClick(updateViews, id, getChangeCityAction(), getClass());
    }

    protected void setCityClick(RemoteViews updateViews, int id) {
        WidgetViewBuilder.setClickIntent(updateViews, id, this.currentCity.id);
    }

    protected void setDayClick(RemoteViews updateViews, int id, int dayId) {
        WidgetViewBuilder.setClickIntentForDay(updateViews, id, this.currentCity.id, dayId);
    }

    AppWidgetHelper.CityInfo currentCity;

    /**
     * Synchronized because the builders share the city and forecast fields. Without a stored
     * location, no city lookup is tried at all.
     */
    @Override
    protected synchronized RemoteViews buildWidgetViews(Context context, WidgetConfig widgetConfig, int appWidgetId) {
        if(!AppWidgetHelper.getProvider().hasLocation()){
            return WidgetViewBuilder.buildNoCityViews();
        }

        // The fields are cleared first so that data from an earlier build cannot be rendered for
        // this one.
        currentCity = null;
        hourlyForecasts = null;
        dailyForecasts = null;

        int cityId = widgetConfig.cityId;

        // A negative cityId skips the direct lookup and goes straight to the fallback city.
        if (cityId >= 0) {
            this.currentCity = AppWidgetHelper.getProvider().getCityInfo(cityId);
        }
        if (this.currentCity == null) {
            // When the configured city cannot be found, the next id is asked for. A negative id or
            // a missing city ends in the no-city views.
            final int newCityId = AppWidgetHelper.getProvider().getNextCityId(cityId);
            if (newCityId >= 0) {
                this.currentCity = AppWidgetHelper.getProvider().getCityInfo(newCityId);
            }
            if (this.currentCity == null) {
                Log.w(TAG, "getRemoteViews: can't get city data by newWidgetCityId(" + newCityId + ")");
                return getNoCityViews();
            }
            // The fallback city id is stored and also used for the data loads below.
            setCityId(newCityId);
            cityId = newCityId;
        }

        this.is24HourFormat = AppWidgetHelper.getProvider().is24HourFormat();
        this.isCelsius = AppWidgetHelper.getProvider().isCelsius();
        // The lists are loaded by the resolved id, which after a fallback is newCityId.
        this.hourlyForecasts = AppWidgetHelper.getProvider().getDetailList(cityId);
        this.dailyForecasts = AppWidgetHelper.getProvider().getForecastEntries(cityId);

        // Styles 0 and -1 use the three-day forecast layout, style 1 uses the today layout, and
        // any other value gets the updating placeholder.
        if (widgetConfig.styleId == 0 ||
                widgetConfig.styleId == -1) {
            return buildForecastViews();
        } else if (widgetConfig.styleId == 1) {
            return buildTodayViews();
        } else {
            return getFallbackViews();
        }
    }

    /**
     * Runs on the helper executor and not in onReceive. It saves the next city id and asks for an
     * update only when that id is 0 or more.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            int nextCityId = WidgetViewBuilder.getNextCityId(loadConfig());
            if (nextCityId >= 0) {
                setCityId(nextCityId);
                // The id is saved before the update is requested, so the rebuild reads the new
                // city.
                WeatherWidgetProvider.this.notifyUpdate();
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the change-city action is handled here, and the executor keeps the config load and
        // save off the broadcast thread. Every other action goes to the base provider.
        if (getChangeCityAction().equals(intent.getAction())) {
            AppWidgetHelper.getExecutor().execute(refreshTask);
        } else {
            super.onReceive(context, intent);
        }
    }
}
