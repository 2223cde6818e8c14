package unnamed;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored widget config, found by key (the provider class's simple name), so there is at most
 * one row per widget kind.
 */
@Entity
public class WidgetConfig {
    @PrimaryKey
    @NonNull
    public String key = "";
    public int widgetId;
    public int styleId;
    /**
     * The city shown; -1 until a city is chosen.
     */
    public int cityId;
    /**
     * Style number as text, applied once by ForecastWidget and then cleared.
     */
    public String pendingStyle;
    /**
     * Grid size as text, saved by ForecastWidget.
     */
    public String columns;
    public String rows;
}
