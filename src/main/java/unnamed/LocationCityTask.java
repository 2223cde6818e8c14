package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import net.fenvaro.weather.worldweather_v3.BaseApplication;
import net.fenvaro.weather.worldweather_v3.CityManagerActivity;

/**
 * Replaces the located city with the place of a new fix, as CityManagerActivity's update task
 * does: fetches its weather (the fetcher names the place when the address has no name), stores the
 * city with its days and hours, deletes the old located city, then posts a LocationCityEvent.
 * Runs on TaskExecutor; nothing is changed when the fetch fails or another update runs.
 */
public class LocationCityTask implements Runnable {

    /** Posted on the EventBus with the newly stored located city. */
    public static class LocationCityEvent {
        public City city;

        public LocationCityEvent(City city) {
            this.city = city;
        }
    }

    private final LocationResult result;

    public LocationCityTask(LocationResult result) {
        this.result = result;
    }

    @Override
    public void run() {
        if (!LocationGuard.startUpdate()) {
            return;
        }
        try {
            update(BaseApplication.getInstance());
        } finally {
            LocationGuard.endUpdate();
        }
    }

    private void update(Context context) {
        Location location = result.getLocation();
        Address address = result.getAddress();
        final City city = new City();
        city.setLatitude(location.getLatitude() + "");
        city.setLongitude(location.getLongitude() + "");
        city.setName(CityManagerActivity.extractAddressName(address));
        if (address != null) {
            city.setAdminArea(address.getAdminArea());
            city.setCountryName(address.getCountryName());
        }
        city.setLocated(true);

        List<DayWeather> days = WeatherFetcherFactory.create(context).fetch(city.getLatitude(), city.getLongitude(),
                TextUtils.isEmpty(city.getName()) ? new WeatherFetcher.CityCallback() {
                    @Override
                    public void onResolved(String cityName, String adminArea, String countryName) {
                        city.setName(cityName);
                        city.setAdminArea(adminArea);
                        city.setCountryName(countryName);
                    }
                } : null);
        if (days == null || days.isEmpty()) {
            return;
        }

        CityRepository repository = CityRepository.getInstance(context);
        List<City> oldCities = repository.getCities();
        city.setLastUpdateTime(new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(new Date()));
        int cityId = repository.insertCity(city);
        if (cityId <= 0) {
            return;
        }
        city.setId(cityId);

        // Earliest day first; it becomes the city's current weather with its stored id.
        Collections.sort(days, new Comparator<DayWeather>() {
            @Override
            public int compare(DayWeather o1, DayWeather o2) {
                return o1.getDate().compareTo(o2.getDate());
            }
        });
        WeatherDao weatherDao = WeatherDao.getInstance(context);
        HourlyDao hourlyDao = HourlyDao.getInstance(context);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < days.size(); i++) {
            DayWeather day = days.get(i);
            day.setCityId(cityId);
            try {
                calendar.setTime(sdf.parse(day.getDate()));
                day.setWeekday(calendar.get(Calendar.DAY_OF_WEEK) - 1);
            } catch (ParseException e) {
                // stored without a weekday, as in CityManagerActivity
            }
            int dayId = weatherDao.insert(day);
            hourlyDao.insert(cityId, dayId, day.getHourlyList());
            if (i == 0) {
                day.setId(dayId);
                city.setWeather(day);
            }
        }

        // The old located city goes with its rows, and with its stored UTC offset unless the new
        // fix has the same coordinates (the fetch above has just stored the offset under them).
        for (City old : oldCities) {
            if (old.isLocated()) {
                String key = old.getLatitude() + "," + old.getLongitude();
                if (!key.equals(city.getLatitude() + "," + city.getLongitude())) {
                    SettingsManager.getInstance(context).removeLocation(key);
                }
                repository.removeCity(old.getId());
            }
        }

        EventBus.getDefault().post(new LocationCityEvent(city));
    }
}
