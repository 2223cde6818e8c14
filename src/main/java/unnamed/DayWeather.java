/*
 * Plain holder for one stored day of one city, filled only through its setters, with no checks or
 * conversions between fields. Java serialization writes every field except the hour list, which is
 * transient. A deserialized copy therefore has a null list until setHourlyList is given one.
 * HourDetailAdapter reads the sunrise, sunset and description of the day its hours belong to.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * One stored day of one city. Besides the day's range and astronomy it carries "now" values:
 * today's come from the service's current condition, the other days' from a midday hour. The
 * hours arrive with the fetch and are stored separately (HourlyDao), so they are not serialized.
 */
public class DayWeather implements Serializable {

    /**
     * Zero until setId is called, as for every other int field; the class itself assigns nothing.
     */
    private int id;
    private int cityId;
    /** "yyyy-MM-dd". */
    private String date;
    /** 0 = Sunday … 6 = Saturday. */
    private int weekday;
    /** "hh:mm AM". */
    private String sunrise;
    /**
     * Same clock text as sunrise. HourDetailAdapter's constructor parses both with
     * WeatherUtils.parseClockTime to choose day or night icons for the hours, so both must be set
     * before that adapter is built for this day.
     */
    private String sunset;
    private String moonrise;
    private String moonset;
    /**
     * Also the fallback text of an hour's detail card: HourDetailAdapter shows it whenever that
     * hour's localized description is null or empty, in place of the hour's own description.
     */
    private String description;
    private String localizedDescription;
    private int weatherCode;
    /**
     * Each Celsius field has a Fahrenheit twin and nothing here converts between them, so a caller
     * filling one must fill the other, e.g. 20 and 68.
     */
    private int tempCelsius;
    private int tempFahrenheit;
    /**
     * No check keeps the minimum at or below the maximum, in either scale.
     */
    private int minCelsius;
    private int maxCelsius;
    private int minFahrenheit;
    private int maxFahrenheit;
    /** km/h. */
    private int windSpeed;
    /** 16-point compass text, "N", "NNE" … */
    private String windDirection;
    /** Inches. */
    private double precipitation;
    private int humidity;
    /** km. */
    private int visibility;
    /** hPa. */
    private int pressure;
    private int uvIndex;
    private transient List<HourlyWeather> hourlyList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Reads the value stored by setWeekday; the getter and setter names differ but share the
     * weekday field.
     */
    public int getDayOfWeek() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public String getMoonrise() {
        return moonrise;
    }

    public void setMoonrise(String moonrise) {
        this.moonrise = moonrise;
    }

    public String getMoonset() {
        return moonset;
    }

    public void setMoonset(String moonset) {
        this.moonset = moonset;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocalizedDescription() {
        return localizedDescription;
    }

    public void setLocalizedDescription(String localizedDescription) {
        this.localizedDescription = localizedDescription;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
    }

    public int getTempCelsius() {
        return tempCelsius;
    }

    public void setTempCelsius(int tempCelsius) {
        this.tempCelsius = tempCelsius;
    }

    public int getTempFahrenheit() {
        return tempFahrenheit;
    }

    public void setTempFahrenheit(int tempFahrenheit) {
        this.tempFahrenheit = tempFahrenheit;
    }

    public int getMinCelsius() {
        return minCelsius;
    }

    public void setMinCelsius(int minCelsius) {
        this.minCelsius = minCelsius;
    }

    public int getMaxCelsius() {
        return maxCelsius;
    }

    public void setMaxCelsius(int maxCelsius) {
        this.maxCelsius = maxCelsius;
    }

    public int getMinFahrenheit() {
        return minFahrenheit;
    }

    public void setMinFahrenheit(int minFahrenheit) {
        this.minFahrenheit = minFahrenheit;
    }

    public int getMaxFahrenheit() {
        return maxFahrenheit;
    }

    public void setMaxFahrenheit(int maxFahrenheit) {
        this.maxFahrenheit = maxFahrenheit;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public double getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(double precipitation) {
        this.precipitation = precipitation;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    /**
     * May return null: the field starts null and, being transient, is null again after
     * deserialization.
     */
    public List<HourlyWeather> getHourlyList() {
        return hourlyList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getHourlyList.
     */
    public void setHourlyList(List<HourlyWeather> hourlyList) {
        this.hourlyList = hourlyList;
    }
}
