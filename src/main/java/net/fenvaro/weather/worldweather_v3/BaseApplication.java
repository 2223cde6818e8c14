/*
 * Application subclass that, when the process starts, keeps itself in a static field and registers
 * a WidgetData instance with AppWidgetHelper as the source of widget data. WidgetData answers
 * widget calls from stored data. It reads cities from CityRepository, days from WeatherDao and
 * hours from HourlyDao. It works out dates in each city's own time zone, built from the UTC offset
 * that SettingsManager holds for the city's coordinates. It also builds the intents that widget
 * taps open, picks the next city to show, and asks WeatherService for a refresh by binding to it.
 */
package net.fenvaro.weather.worldweather_v3;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import unnamed.Analytics;
import unnamed.AppWidgetHelper;
import unnamed.City;
import unnamed.CityRepository;
import unnamed.DayWeather;
import unnamed.HourlyDao;
import unnamed.HourlyWeather;
import unnamed.HourlyWeatherActivity;
import unnamed.IWeatherService;
import unnamed.SettingsManager;
import unnamed.WeatherDao;

/**
 * The application class. It hands the widgets their data provider.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    /**
     * Set in onCreate, so this returns null until the application has been created.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The provider is an inner instance, so every repository and DAO call it makes uses this
        // application as its Context.
        AppWidgetHelper.init(this, new WidgetData());
    }

    /**
     * The widgets' view of the saved cities and their stored weather. Temperatures are Celsius,
     * times are in the city's zone (its stored UTC offset).
     */
    class WidgetData implements AppWidgetHelper.WidgetDataProvider {

        /**
         * Linear scan of the saved list. It returns null when the id is not saved, and
         * getDetailList, getForecastEntries and getCityInfo then return null too.
         */
        private City findCity(int cityId) {
            for (City city : CityRepository.getInstance(BaseApplication.this).getCities()) {
                if (city.getId() == cityId) {
                    return city;
                }
            }
            return null;
        }

        private TimeZone getTimeZone(City city) {
            String offset = SettingsManager.getInstance(BaseApplication.this).getUtcOffset(city.getLatitude(), city.getLongitude());
            // With no stored offset for the coordinates, the device's zone is used.
            if (TextUtils.isEmpty(offset)) {
                return TimeZone.getDefault();
            }
            // "5.75" hours becomes "GMT+05:45"
            int minutes = Math.round(Float.parseFloat(offset) * 60);
            // The offset is rounded to whole minutes, and the sign is written apart from the
            // absolute hours and minutes: "-3.5" gives -210 minutes, 210 / 60 = 3 and 210 % 60 =
            // 30, so "GMT-03:30".
            return TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
        }

        private SimpleDateFormat getDateFormat(TimeZone timeZone) {
            // Each call builds its own format, so the zone set on it affects only that caller;
            // Locale.US keeps the digits in the yyyy-MM-dd form the stored dates use.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(timeZone);
            return format;
        }

        /**
         * The stored days from today (the date in the city's zone) on.
         */
        private List<DayWeather> getDays(int cityId, SimpleDateFormat format) {
            String today = format.format(new Date());
            List<DayWeather> days = new ArrayList<>();
            for (DayWeather day : WeatherDao.getInstance(BaseApplication.this).getDayWeathers(cityId)) {
                // yyyy-MM-dd strings sort in the same order as the dates they name, so a plain
                // string comparison keeps today and every later day.
                if (day.getDate().compareTo(today) >= 0) {
                    days.add(day);
                }
            }
            return days;
        }

        /**
         * Midnight of the day in the city's zone.
         */
        private long getDayStart(DayWeather day, SimpleDateFormat format) {
            try {
                // Parsing in the city's zone yields that zone's midnight as epoch milliseconds; a
                // date that does not parse gives -1.
                return format.parse(day.getDate()).getTime();
            } catch (ParseException e) {
                return -1;
            }
        }

        private Intent getMainIntent() {
            Intent intent = new Intent(BaseApplication.this, MainActivity.class);
            // Needed to start an activity from a context that is not an activity, such as the
            // application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        /**
         * Asks WeatherService to update the saved cities through its binder. Nothing is removed.
         */
        private void requestUpdate() {
            // BIND_AUTO_CREATE creates the service if it is not running. The connection unbinds
            // itself right after its single call, so the binding does not outlast the request, and
            // a RemoteException just drops the request.
            bindService(new Intent(BaseApplication.this, WeatherService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        IWeatherService.Stub.asInterface(service).startWeatherUpdate();
                    } catch (RemoteException ignore) {
                    }
                    unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        }

        /**
         * The hours from the current one in the city's zone (HourlyDao adds the next days' hours).
         */
        @Override
        public List<AppWidgetHelper.WeatherDetail> getDetailList(int cityId) {
            City city = findCity(cityId);
            if (city == null) {
                return null;
            }
            TimeZone timeZone = getTimeZone(city);
            SimpleDateFormat format = getDateFormat(timeZone);
            List<AppWidgetHelper.WeatherDetail> details = new ArrayList<>();
            List<DayWeather> days = getDays(cityId, format);
            // No day from today on is stored: the result is an empty list, while an unknown city
            // gives null.
            if (days.isEmpty()) {
                return details;
            }
            // day id -> midnight of that day
            Map<Integer, Long> dayStarts = new HashMap<>();
            for (DayWeather day : days) {
                dayStarts.put(day.getId(), getDayStart(day, format));
            }
            // The first hour is the current hour in the city's zone when the first kept day is
            // today's date there, otherwise 0, which takes the whole first day.
            int hour = days.get(0).getDate().equals(format.format(new Date())) ? Calendar.getInstance(timeZone).get(Calendar.HOUR_OF_DAY) : 0;
            for (HourlyWeather weather : HourlyDao.getInstance(BaseApplication.this).getHourlyWeathersFrom(days.get(0).getId(), cityId, hour)) {
                // Hours that belong to a day not kept above have no entry in the map and are
                // skipped.
                Long dayStart = dayStarts.get(weather.getDay());
                if (dayStart != null) {
                    // The detail's instant is the day's midnight plus getTime() hours: hour 15
                    // adds 15 × 3,600,000 = 54,000,000 ms.
                    details.add(new AppWidgetHelper.WeatherDetail(weather.getTime(), weather.getTempC(), weather.getHumidity(),
                            weather.getDescription(), dayStart + weather.getTime() * DateUtils.HOUR_IN_MILLIS, city.getName(), weather.getWeatherCode()));
                }
            }
            return details;
        }

        /**
         * The days from today; chanceOfRain is the day's highest hourly chance of rain, time the day's
         * noon, so the date reads the same in the device's zone.
         */
        @Override
        public List<AppWidgetHelper.ForecastEntry> getForecastEntries(int cityId) {
            City city = findCity(cityId);
            if (city == null) {
                return null;
            }
            SimpleDateFormat format = getDateFormat(getTimeZone(city));
            List<AppWidgetHelper.ForecastEntry> entries = new ArrayList<>();
            for (DayWeather day : getDays(cityId, format)) {
                // Starts at 0, so a day with no stored hours reports a 0 chance of rain.
                int chanceOfRain = 0;
                for (HourlyWeather hour : HourlyDao.getInstance(BaseApplication.this).getHourlyWeathers(day.getId(), cityId)) {
                    chanceOfRain = Math.max(chanceOfRain, hour.getChanceOfRain());
                }
                // Noon is the day's midnight plus 12 × 3,600,000 = 43,200,000 ms.
                entries.add(new AppWidgetHelper.ForecastEntry(day.getId(), day.getMinCelsius(), day.getMaxCelsius(), chanceOfRain,
                        getDayStart(day, format) + 12 * DateUtils.HOUR_IN_MILLIS, city.getName(), day.getDescription(), day.getWeatherCode()));
            }
            return entries;
        }

        @Override
        public boolean isCelsius() {
            return SettingsManager.getInstance(BaseApplication.this).isCelsius();
        }

        /**
         * The widgets' analytics event.
         */
        @Override
        public void logEvent(String event) {
            Analytics.logEvent(BaseApplication.this, event);
        }

        /**
         * The widgets' date pattern.
         */
        @Override
        public String getDatePattern() {
            return "yyyy/MM/dd EEE";
        }

        @Override
        public boolean hasLocation() {
            // True as soon as any city is saved, whether or not it is the located one.
            return !CityRepository.getInstance(BaseApplication.this).getCities().isEmpty();
        }

        @Override
        public Intent[] getDefaultIntents() {
            return new Intent[]{getMainIntent()};
        }

        @Override
        public Intent[] getFallbackIntents() {
            return new Intent[]{getMainIntent()};
        }

        @Override
        public Intent[] getIntentsForDay(int cityId, int day) {
            // "position" indexes the pages as MainActivity and HourlyWeatherActivity load them: the located city first
            List<Integer> pages = new ArrayList<>();
            for (City city : CityRepository.getInstance(BaseApplication.this).getCities()) {
                // The located city is put at the front and the others are appended in saved order.
                // Ids 3, 7 (located) and 9 give pages [7, 3, 9], so city 9 is position 2; an id
                // that is not saved gives -1.
                pages.add(city.isLocated() ? 0 : pages.size(), city.getId());
            }
            Intent hourly = new Intent(BaseApplication.this, HourlyWeatherActivity.class);
            hourly.putExtra("position", pages.indexOf(cityId)).putExtra("dailyId", day);
            // The main screen comes first with the city id, then the hourly screen with the page
            // position and the day id.
            return new Intent[]{getMainIntent().putExtra("cityId", cityId), hourly};
        }

        @Override
        public Intent[] getIntentsForSlot(int cityId, int type) {
            return new Intent[]{getMainIntent().putExtra("cityId", cityId)};
        }

        @Override
        public Intent[] getIntentsForCity(int cityId) {
            return new Intent[]{getMainIntent().putExtra("cityId", cityId)};
        }

        /**
         * The city after cityId in the saved order (wrapping round), or the first city when cityId
         * is not saved; -1 when there is none.
         */
        @Override
        public int getNextCityId(int cityId) {
            List<City> cities = CityRepository.getInstance(BaseApplication.this).getCities();
            if (cities.isEmpty()) {
                return -1;
            }
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getId() == cityId) {
                    // The modulo wraps the last city round to the first: ids [4, 8, 15] with
                    // cityId 15 give i = 2, (2 + 1) % 3 = 0, so 4.
                    return cities.get((i + 1) % cities.size()).getId();
                }
            }
            return cities.get(0).getId();
        }

        @Override
        public boolean is24HourFormat() {
            return SettingsManager.getInstance(BaseApplication.this).is24HourFormat();
        }

        /**
         * Called when the hourly list is short: asks for an update.
         */
        @Override
        public void requestHourlyUpdate(int cityId) {
            requestUpdate();
        }

        /**
         * Called when the daily list is short: asks for an update.
         */
        @Override
        public void requestDailyUpdate(int cityId) {
            requestUpdate();
        }

        @Override
        public AppWidgetHelper.CityInfo getCityInfo(int cityId) {
            City city = findCity(cityId);
            // The time zone is rebuilt on each call from the currently stored offset.
            return city == null ? null : new AppWidgetHelper.CityInfo(city.getId(), city.getName(), getTimeZone(city));
        }

        @Override
        public int getIconCode(int weatherType) {
            return AppWidgetHelper.getConditionIcon(weatherType);
        }
    }
}
