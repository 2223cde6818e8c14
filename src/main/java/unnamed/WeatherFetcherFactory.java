package unnamed;

import android.content.Context;

/**
 * Gives the weather fetcher the app uses.
 */
public class WeatherFetcherFactory {

    public static WeatherFetcher create(Context context) {
        return new WeatherFetcher(context);
    }
}
