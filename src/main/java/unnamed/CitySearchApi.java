package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import weather.forecast.barometer.temperature.R;

/**
 * Finds places by name through the weather service's search (World Weather Online premium v1).
 */
public class CitySearchApi {

    private final Context context;

    public CitySearchApi(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Blocking. The places matching the keyword (id 0, not yet stored); an empty list when the
     * service finds none, null when it cannot be asked.
     */
    public List<City> searchCities(String keyword) {
        try {
            // Words are joined with '+', the service's space.
            String[] words = keyword.trim().split("[ +]+");
            StringBuilder query = new StringBuilder();
            for (String word : words) {
                query.append(query.length() == 0 ? "" : "+").append(URLEncoder.encode(word, "UTF-8"));
            }
            JSONObject response = new JSONObject(WeatherFetcher.get(context.getString(R.string.weather_api_url)
                    + "search.ashx?query=" + query + "&format=json"));
            List<City> cities = new ArrayList<>();
            // No match comes back as {"data":{"error":[…]}} instead of a result list.
            JSONObject search = response.optJSONObject("search_api");
            if (search == null) {
                return cities;
            }
            JSONArray result = search.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject place = result.getJSONObject(i);
                City city = new City();
                city.setName(WeatherFetcher.text(place, "areaName"));
                city.setRegionName(WeatherFetcher.text(place, "region"));
                city.setCountryName(WeatherFetcher.text(place, "country"));
                city.setLatitude(place.getString("latitude"));
                city.setLongitude(place.getString("longitude"));
                cities.add(city);
            }
            return cities;
        } catch (Exception e) {
            return null;
        }
    }
}
