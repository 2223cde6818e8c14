package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * One saved city: its place (coordinates as text, exactly as the search or the location fix gave
 * them), the located flag and, once loaded, its earliest stored day. Two cities are equal when
 * their ids are equal.
 */
public class City implements Serializable {

    private int id;
    private String name;
    private String latitude;
    private String longitude;
    private String regionName;
    private String countryName;
    private String adminArea;
    private boolean located;
    /** "yyyy-MM-dd hh:mm a", Locale.US. */
    private String lastUpdateTime;
    private DayWeather weather;
    private List<DayWeather> dayWeathers;

    public City() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public boolean isLocated() {
        return located;
    }

    public void setLocated(boolean located) {
        this.located = located;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /** The earliest stored day (today), carrying its database id; null when nothing is stored. */
    public DayWeather getWeather() {
        return weather;
    }

    public void setWeather(DayWeather weather) {
        this.weather = weather;
    }

    public void setDayWeathers(List<DayWeather> dayWeathers) {
        this.dayWeathers = dayWeathers;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof City && ((City) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
