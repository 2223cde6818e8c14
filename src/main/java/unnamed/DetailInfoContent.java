package unnamed;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Content row of the "more info" list for one day. The type is the row's item type: 1
 * sunrise/sunset, 2 detailed, 3 ultraviolet.
 */
public class DetailInfoContent implements MultiItemEntity {

    private final int type;
    private final DayWeather dayWeather;

    public DetailInfoContent(int type, DayWeather dayWeather) {
        this.type = type;
        this.dayWeather = dayWeather;
    }

    public DayWeather getDayWeather() {
        return dayWeather;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
