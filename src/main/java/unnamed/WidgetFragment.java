package unnamed;

/**
 * The widget gallery shown by WidgetActivity: the auto section places ForecastWidget, the style
 * section WeatherWidgetProvider.
 */
public class WidgetFragment extends WidgetConfigFragment {

    @Override
    protected Class<ForecastWidget> getAutoProviderClass() {
        return ForecastWidget.class;
    }

    @Override
    protected Class<WeatherWidgetProvider> getStyleProviderClass() {
        return WeatherWidgetProvider.class;
    }
}
