/*
 * Carries one forecast hour as plain fields: an hour-of-day key, the id of its day row, and
 * weather values, several of them stored twice in two units. HourlyDao writes the whole object
 * into the data column through WeatherDatabase.toBytes, keyed by city, day id and getTime(). It
 * rebuilds the object with fromBytes and sets the day id from the table on each read.
 * HourDetailAdapter reads one object per detail card and picks one value of each unit pair by the
 * user's settings.
 */
package unnamed;

import java.io.Serializable;

/**
 * One forecast hour of a stored day (World Weather Online's hourly row).
 */
public class HourlyWeather implements Serializable {

    /** Hour of day 0-23 (for the two sun rows HourAdapter adds: seconds since midnight). */
    private int time;
    /**
     * Set on the sun rows HourAdapter adds, whose time counts seconds since midnight instead of
     * hours. A reader must check it before treating time as an hour, e.g. 23400 for a 06:30
     * sunrise.
     */
    private boolean sunEvent;
    /** Id of the day row this hour belongs to. */
    private int day;
    private int weatherCode;
    private String description;
    /**
     * Null until set; HourDetailAdapter tests it with TextUtils.isEmpty, so null and empty both
     * send the card to the day's description.
     */
    private String localizedDescription;
    /**
     * Each Celsius value here has a Fahrenheit twin that is stored, not derived. HourDetailAdapter
     * shows one of each pair by the Celsius setting, so both halves must be filled, e.g. 25 and
     * 77.
     */
    private int tempC;
    private int tempF;
    private int feelsLikeC;
    private int feelsLikeF;
    private int heatIndexC;
    private int heatIndexF;
    private int dewPointC;
    private int dewPointF;
    private int windChillC;
    private int windChillF;
    /**
     * Speed and gust come as km/h and mi/h pairs; HourDetailAdapter picks one by the km/h setting
     * and appends the unit, e.g. "18 km/h" or "11 mi/h".
     */
    private int windSpeedKmph;
    private int windSpeedMiph;
    private int windGustKmph;
    private int windGustMiph;
    /** 16-point compass text. */
    private String windDirection;
    /**
     * Shown as a bare number with a degree sign, beside the compass text that
     * WeatherUtils.getWindDirectionText turns into display text.
     */
    private int windDegree;
    /**
     * A double, so the card's "mm" text keeps Java's decimal form: 0.0 prints as "0.0mm" and 1.5
     * as "1.5mm".
     */
    private double precipMm;
    private int humidity;
    /** km. */
    private int visibility;
    /** hPa. */
    private int pressure;
    /**
     * Percent, shown with a "%" suffix like humidity and the chance fields.
     */
    private int cloudCover;
    /** Chances in percent. */
    private int chanceOfRain;
    private int chanceOfRemainDry;
    private int chanceOfWindy;
    private int chanceOfCloudy;
    private int chanceOfSunny;
    private int chanceOfFrost;
    private int chanceOfHighTemp;
    private int chanceOfFog;
    private int chanceOfSnow;
    private int chanceOfThunder;

    /**
     * Leaves every int at 0, every string null and sunEvent false; setters fill it, or it is read
     * back from HourlyDao's stored bytes.
     */
    public HourlyWeather() {
    }

    public int getTime() {
        return time;
    }

    /**
     * HourlyDao.insert copies this into the hour column, which its reads sort by and filter
     * against. For example, getHourlyWeathersAt(day, city, 15) keeps hours 15 to 23 of that day.
     */
    public void setTime(int time) {
        this.time = time;
    }

    public boolean isSunEvent() {
        return sunEvent;
    }

    public void setSunEvent(boolean sunEvent) {
        this.sunEvent = sunEvent;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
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

    public int getTempC() {
        return tempC;
    }

    public void setTempC(int tempC) {
        this.tempC = tempC;
    }

    public int getTempF() {
        return tempF;
    }

    public void setTempF(int tempF) {
        this.tempF = tempF;
    }

    public int getFeelsLikeC() {
        return feelsLikeC;
    }

    public void setFeelsLikeC(int feelsLikeC) {
        this.feelsLikeC = feelsLikeC;
    }

    public int getFeelsLikeF() {
        return feelsLikeF;
    }

    public void setFeelsLikeF(int feelsLikeF) {
        this.feelsLikeF = feelsLikeF;
    }

    public int getHeatIndexC() {
        return heatIndexC;
    }

    public void setHeatIndexC(int heatIndexC) {
        this.heatIndexC = heatIndexC;
    }

    public int getHeatIndexF() {
        return heatIndexF;
    }

    public void setHeatIndexF(int heatIndexF) {
        this.heatIndexF = heatIndexF;
    }

    public int getDewPointC() {
        return dewPointC;
    }

    public void setDewPointC(int dewPointC) {
        this.dewPointC = dewPointC;
    }

    public int getDewPointF() {
        return dewPointF;
    }

    public void setDewPointF(int dewPointF) {
        this.dewPointF = dewPointF;
    }

    public int getWindChillC() {
        return windChillC;
    }

    public void setWindChillC(int windChillC) {
        this.windChillC = windChillC;
    }

    public int getWindChillF() {
        return windChillF;
    }

    public void setWindChillF(int windChillF) {
        this.windChillF = windChillF;
    }

    public int getWindSpeedKmph() {
        return windSpeedKmph;
    }

    public void setWindSpeedKmph(int windSpeedKmph) {
        this.windSpeedKmph = windSpeedKmph;
    }

    public int getWindSpeedMiph() {
        return windSpeedMiph;
    }

    public void setWindSpeedMiph(int windSpeedMiph) {
        this.windSpeedMiph = windSpeedMiph;
    }

    public int getWindGustKmph() {
        return windGustKmph;
    }

    public void setWindGustKmph(int windGustKmph) {
        this.windGustKmph = windGustKmph;
    }

    public int getWindGustMiph() {
        return windGustMiph;
    }

    public void setWindGustMiph(int windGustMiph) {
        this.windGustMiph = windGustMiph;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public int getWindDegree() {
        return windDegree;
    }

    public void setWindDegree(int windDegree) {
        this.windDegree = windDegree;
    }

    public double getPrecipMm() {
        return precipMm;
    }

    public void setPrecipMm(double precipMm) {
        this.precipMm = precipMm;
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

    /**
     * HourDetailAdapter passes this hPa value to SettingsManager.formatPressure rather than
     * printing it, so the shown unit follows the settings.
     */
    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public int getCloudCover() {
        return cloudCover;
    }

    public void setCloudCover(int cloudCover) {
        this.cloudCover = cloudCover;
    }

    public int getChanceOfRain() {
        return chanceOfRain;
    }

    public void setChanceOfRain(int chanceOfRain) {
        this.chanceOfRain = chanceOfRain;
    }

    public int getChanceOfRemainDry() {
        return chanceOfRemainDry;
    }

    public void setChanceOfRemainDry(int chanceOfRemainDry) {
        this.chanceOfRemainDry = chanceOfRemainDry;
    }

    public int getChanceOfWindy() {
        return chanceOfWindy;
    }

    public void setChanceOfWindy(int chanceOfWindy) {
        this.chanceOfWindy = chanceOfWindy;
    }

    public int getChanceOfCloudy() {
        return chanceOfCloudy;
    }

    public void setChanceOfCloudy(int chanceOfCloudy) {
        this.chanceOfCloudy = chanceOfCloudy;
    }

    public int getChanceOfSunny() {
        return chanceOfSunny;
    }

    public void setChanceOfSunny(int chanceOfSunny) {
        this.chanceOfSunny = chanceOfSunny;
    }

    public int getChanceOfFrost() {
        return chanceOfFrost;
    }

    public void setChanceOfFrost(int chanceOfFrost) {
        this.chanceOfFrost = chanceOfFrost;
    }

    public int getChanceOfHighTemp() {
        return chanceOfHighTemp;
    }

    public void setChanceOfHighTemp(int chanceOfHighTemp) {
        this.chanceOfHighTemp = chanceOfHighTemp;
    }

    public int getChanceOfFog() {
        return chanceOfFog;
    }

    public void setChanceOfFog(int chanceOfFog) {
        this.chanceOfFog = chanceOfFog;
    }

    public int getChanceOfSnow() {
        return chanceOfSnow;
    }

    public void setChanceOfSnow(int chanceOfSnow) {
        this.chanceOfSnow = chanceOfSnow;
    }

    public int getChanceOfThunder() {
        return chanceOfThunder;
    }

    /**
     * Last of the percent chances; HourDetailAdapter shows it in the thunder row with a "%"
     * suffix.
     */
    public void setChanceOfThunder(int chanceOfThunder) {
        this.chanceOfThunder = chanceOfThunder;
    }
}
