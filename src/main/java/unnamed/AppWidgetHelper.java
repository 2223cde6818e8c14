/*
 * Holds the static state of a home-screen weather widget library and the lookup tables its widgets
 * draw from. init stores an Application and a WidgetDataProvider, and the provider-based icon
 * lookups, the version checks and refreshWidgets all read them, so init must run before those.
 * There are two kinds of icon lookup. Switch tables turn a numeric weather code, sometimes with a
 * day flag, into a drawable or mipmap id. Chains ask the provider for an icon code and map that
 * drawable id to another image set. refreshWidgets broadcasts updates from one background thread,
 * and the nested classes carry the provider's data.
 */
package unnamed;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.ImageView;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import weather.forecast.barometer.temperature.R;

public class AppWidgetHelper {
    public static final String TAG = "qj";

    /**
     * One worker thread, so jobs queued by refreshWidgets or through getExecutor run one at a
     * time, in the order they were submitted.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Both fields stay null until init is called, and the getters return them as they are.
     */
    private static Application application;
    private static WidgetDataProvider provider;

    /**
     * Groups numeric weather codes that share an image, so 116 and 119 both give ksdfhh, and 227
     * gives jdksf. Any code that is not listed, including 0 or a negative value, falls to kvjfslf.
     * Every drawable returned here is among the ids that getDayIcon, getLargeIcon and
     * getWeatherIconResource test for.
     */
    public static int getConditionIcon(int weatherCode) {
        switch (weatherCode) {
            case 113:
                return R.drawable.hvsjdfj;
            case 116:
            case 119:
                return R.drawable.ksdfhh;
            case 122:
                return R.drawable.kjgvsldf;
            case 143:
                return R.drawable.jvjskdfk;
            case 176:
                return R.drawable.ksdfwww;
            case 179:
                return R.drawable.vjslklsl;
            case 182:
            case 311:
            case 314:
            case 317:
            case 320:
            case 362:
            case 365:
                return R.drawable.nmfkgk;
            case 185:
            case 263:
            case 266:
            case 281:
            case 284:
            case 293:
            case 296:
            case 353:
                return R.drawable.jdjfjg;
            case 200:
                return R.drawable.mbndsf;
            case 227:
            case 230:
            case 323:
            case 326:
            case 329:
            case 332:
            case 335:
            case 338:
            case 368:
            case 371:
                return R.drawable.jdksf;
            case 248:
            case 260:
                return R.drawable.kdklnnn;
            case 299:
            case 302:
            case 356:
                return R.drawable.mgmsdkf;
            case 305:
            case 308:
            case 359:
                return R.drawable.kjfgg;
            case 350:
                return R.drawable.kgkksfgh;
            case 374:
            case 377:
                return R.drawable.kcgjedh;
            case 386:
            case 389:
                return R.drawable.ksdkkg;
            case 392:
            case 395:
                return R.drawable.kfgjhf;
            default:
                return R.drawable.kvjfslf;
        }
    }

    /**
     * Splits the small numeric codes into five day/night mipmap pairs and uses isDay to pick one
     * member of a pair. Codes 5, 11 and 37 return vhjsdflsdjf whatever isDay is. Unlisted codes
     * get the same pair as codes 1 and 30 to 33, so getIconMipmap(99, false) returns vjshdhg.
     * getDrawableForCode uses the same groups, case for case, but returns drawables.
     */
    public static int getIconMipmap(int code, boolean isDay) {
        switch (code) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 34:
            case 35:
            case 36:
            case 38:
                return isDay ? R.mipmap.hvshdg : R.mipmap.vjhsjdhg;

            case 1:
            case 30:
            case 31:
            case 32:
            case 33:
                return isDay ? R.mipmap.vhjsdhfgksd : R.mipmap.vjshdhg;

            case 7:
            case 8:
                return isDay ? R.mipmap.vhsdfhsg : R.mipmap.nvbnbsldf;
            case 25:
            case 26:
            case 12:
            case 39:
            case 40:
            case 13:
            case 41:
            case 14:
            case 42:
            case 15:
            case 16:
            case 17:
            case 18:
                return isDay ? R.mipmap.hvjsdhgds : R.mipmap.hvsjdhfkg;
            case 29:
            case 43:
            case 44:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                return isDay ? R.mipmap.vhjshdjkhg : R.mipmap.hvshdfjhg;
            case 37:
            case 11:
            case 5:
                return R.mipmap.vhjsdflsdjf;
             default:
                return isDay ? R.mipmap.vhjsdhfgksd : R.mipmap.vjshdhg;
        }
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Overwrites any earlier values, so a second call swaps the application and provider for all
     * later lookups. No argument is checked for null.
     */
    public static void init(Application application, WidgetDataProvider provider){
        AppWidgetHelper.application = application;
        AppWidgetHelper.provider = provider;
    }

    public static void setImageResource(Context context, ImageView imageView, int resourceId) {
        imageView.setImageResource(resourceId);
    }

    /**
     * Two-step lookup. The provider turns code into a drawable id, and this chain maps that id to
     * its counterpart in a second image set, for example ksdfhh to nvndrfjsldfj. An id with no
     * branch falls to jvbkshdfsd, the same image kvjfslf maps to. Throws NullPointerException if
     * init has not supplied a provider.
     */
    public static int getDayIcon(int code) {
        int mCode = getProvider().getIconCode(code);
        if (mCode == R.drawable.hvsjdfj) {
            return R.drawable.vkjsdjghh;
        } else if (mCode == R.drawable.ksdfhh) {
            return R.drawable.nvndrfjsldfj;
        } else if (mCode == R.drawable.kdklnnn) {
            return R.drawable.vjshdhgdf;
        } else if (mCode == R.drawable.ksdfwww) {
            return R.drawable.vkgjdslfd;
        } else if (mCode == R.drawable.vjslklsl) {
            return R.drawable.vnbndhfsdlf;
        } else if (mCode == R.drawable.ksdkfjw) {
            return R.drawable.vjhdjslkf;
        } else if (mCode == R.drawable.kvkskdjf) {
            return R.drawable.hjgskdksdfg;
        } else if (mCode == R.drawable.vcnsndfl) {
            return R.drawable.kgjsldfj;
        } else if (mCode == R.drawable.vnnsdkfhjj) {
            return R.drawable.jaqhfdksd;
        } else if (mCode == R.drawable.kkdskfj) {
            return R.drawable.vnufhsdf;
        } else if (mCode == R.drawable.jvjsdjfll) {
            return  R.drawable.vhsfhsdf;
        } else if (mCode == R.drawable.jvjskdfk) {
            return R.drawable.vdskjgsddsf;
        } else if (mCode == R.drawable.jdjfjg) {
            return R.drawable.skjvhgghh;
        } else if (mCode == R.drawable.mgmsdkf) {
            return R.drawable.ksdgvjsldgljkcx;
        } else if (mCode == R.drawable.kjfgg) {
            return R.drawable.vjsdkjfx;
        } else if (mCode == R.drawable.ksdkkg) {
            return R.drawable.skjdgjnxcv;
        } else if (mCode == R.drawable.jdksf) {
            return R.drawable.vnshdjfj;
        } else if (mCode == R.drawable.kfgjhf) {
            return R.drawable.kjcvksldf;
        } else if (mCode == R.drawable.mbndsf) {
            return R.drawable.jvkjgvbjndn;
        } else if (mCode == R.drawable.nmfkgk) {
            return R.drawable.kdsgjjgjjdf;
        } else if (mCode == R.drawable.kgkksfgh) {
            return R.drawable.vjsldfjgbgv;
        } else if (mCode == R.drawable.kcgjedh) {
            return R.drawable.kjgvsdllsdf;
        } else if (mCode == R.drawable.kjgvsldf) {
            return  R.drawable.vjhsdjfjkg;
        } else if (mCode == R.drawable.kvjfslf) {
            return R.drawable.jvbkshdfsd;
        } else if (mCode == R.drawable.ckjgf) {
            return R.drawable.vkjsdkjnvnf;
        } else if (mCode == R.drawable.kcvnhd) {
            return R.drawable.vksjdfhhj;
        } else if (mCode == R.drawable.klcgjj) {
            return R.drawable.vhsjdhff;
        } else {
            return R.drawable.jvbkshdfsd;
        }
    }

    /**
     * Drawable counterpart of getIconMipmap with identical code groups. Codes 5, 11 and 37 give
     * knbndfrl for day and night alike. Any unlisted code behaves like code 1, so
     * getDrawableForCode(0, true) returns knbkdfjf.
     */
    public static int getDrawableForCode(int code, boolean isDay) {
        switch (code) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 34:
            case 35:
            case 36:
            case 38:
                return isDay ? R.drawable.kjgsdlkgf : R.drawable.kdgngbsdf;
            case 1:
            case 30:
            case 31:
            case 32:
            case 33:
                return isDay ? R.drawable.knbkdfjf : R.drawable.kdgj;
            case 7:
            case 8:
                return isDay ? R.drawable.kdgjksg : R.drawable.kjgksdf;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 25:
            case 26:
            case 39:
            case 40:
            case 41:
            case 42:
                return isDay ? R.drawable.kgjlwsl: R.drawable.kdgjg;
            case 11:
            case 5:
            case 37:
                return R.drawable.knbndfrl;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 29:
            case 43:
            case 44:
                return isDay ? R.drawable.jkgbnnb : R.drawable.kdjgkn;
            default:
                return isDay ? R.drawable.knbkdfjf : R.drawable.kdgj;
        }
    }

    /**
     * Exposes the shared single-thread executor, so work submitted through it queues in the same
     * line as refreshWidgets jobs.
     */
    public static Executor getExecutor() {
        return executor;
    }

    /**
     * Passes the code straight to the provider with no mapping of its own, and throws
     * NullPointerException before init.
     */
    public static int getIconCode(int code) {
        return getProvider().getIconCode(code);
    }

    public static WidgetDataProvider getProvider() {
        return provider;
    }

    /**
     * Maps the provider's icon id onto a smaller set of large images, so many ids share one
     * result. For example, jdjfjg, mgmsdkf, kjfgg, ksdkkg and mbndsf all give kjdjhjdd. Unmatched
     * ids return vjsjdfhhfg, which hvsjdfj, ksdfhh, ksdkfjw, kvjfslf and ckjgf also map to. klcgjj
     * has no branch here, so it lands on that default.
     */
    public static int getLargeIcon(int code) {
        int mCode = getProvider().getIconCode(code);

        if (mCode == R.drawable.hvsjdfj) {
            return R.drawable.vjsjdfhhfg;
        } else if (mCode == R.drawable.ksdfhh) {
            return R.drawable.vjsjdfhhfg;
        } else if (mCode == R.drawable.kdklnnn) {
            return R.drawable.qfkasdkfj;
        } else if (mCode == R.drawable.ksdfwww) {
            return R.drawable.kjdjhjdd;
        } else if (mCode == R.drawable.vjslklsl) {
            return R.drawable.nvshdfh;
        } else if (mCode == R.drawable.ksdkfjw) {
            return R.drawable.vjsjdfhhfg;
        } else if (mCode == R.drawable.kvkskdjf) {
            return R.drawable.vhshdflk;
        } else if (mCode == R.drawable.vcnsndfl) {
            return R.drawable.qfkasdkfj;
        } else if (mCode == R.drawable.vnnsdkfhjj) {
            return R.drawable.kjdjhjdd;
        } else if (mCode == R.drawable.kkdskfj) {
            return R.drawable.nvshdfh;
        } else if (mCode == R.drawable.jvjsdjfll) {
            return  R.drawable.vhshdflk;
        } else if (mCode == R.drawable.jvjskdfk) {
            return R.drawable.vhshdf;
        } else if (mCode == R.drawable.jdjfjg) {
            return R.drawable.kjdjhjdd;
        } else if (mCode == R.drawable.mgmsdkf) {
            return R.drawable.kjdjhjdd;
        } else if (mCode == R.drawable.kjfgg) {
            return R.drawable.kjdjhjdd;
        } else if (mCode == R.drawable.ksdkkg) {
            return R.drawable.kjdjhjdd;
        } else if (mCode == R.drawable.jdksf) {
            return R.drawable.nvshdfh;
        } else if (mCode == R.drawable.kfgjhf) {
            return R.drawable.nvshdfh;
        } else if (mCode == R.drawable.mbndsf) {
            return R.drawable.kjdjhjdd;
        } else if (mCode == R.drawable.nmfkgk) {
            return R.drawable.nvshdfh;
        } else if (mCode == R.drawable.kgkksfgh) {
            return R.drawable.nvshdfh;
        } else if (mCode == R.drawable.kcgjedh) {
            return R.drawable.nvshdfh;
        } else if (mCode == R.drawable.kjgvsldf) {
            return  R.drawable.vhshdflk;
        } else if (mCode == R.drawable.kvjfslf) {
            return R.drawable.vjsjdfhhfg;
        } else if (mCode == R.drawable.ckjgf) {
            return R.drawable.vjsjdfhhfg;
        } else if (mCode == R.drawable.kcvnhd) {
            return R.drawable.nvshdfh;
        } else {
            return R.drawable.vjsjdfhhfg;
        }
    }

    /**
     * Writes 0 under currentVersion in the private preferences file, which makes hasCurrentVersion
     * return false afterwards. apply changes the in-memory preferences at once and saves to disk
     * in the background. Shares the class lock with hasCurrentVersion, and throws
     * NullPointerException if init has not run.
     */
    public static synchronized void resetVersion() {
        SharedPreferences sp = application.getSharedPreferences("CowWeatherAppWidgetLib.version", Context.MODE_PRIVATE);
        sp.edit().putInt("currentVersion", 0).apply();
    }

    /**
     * Same provider lookup as getDayIcon, but it maps to the numbered weather_icon drawables.
     * ckjgf, kcvnhd and klcgjj come back unchanged. Unmatched ids fall to weather_icon30, the same
     * result as kvjfslf.
     */
    public static int getWeatherIconResource(int code) {
        int mCode = getProvider().getIconCode(code);
        if (mCode == R.drawable.hvsjdfj) {
            return R.drawable.weather_icon01;
        } else if (mCode == R.drawable.ksdfhh) {
            return R.drawable.weather_icon02;
        } else if (mCode == R.drawable.kdklnnn) {
            return R.drawable.weather_icon03;
        } else if (mCode == R.drawable.ksdfwww) {
            return R.drawable.weather_icon04;
        } else if (mCode == R.drawable.vjslklsl) {
            return R.drawable.weather_icon05;
        } else if (mCode == R.drawable.ksdkfjw) {
            return R.drawable.weather_icon06;
        } else if (mCode == R.drawable.kvkskdjf) {
            return R.drawable.weather_icon07;
        } else if (mCode == R.drawable.vcnsndfl) {
            return R.drawable.weather_icon08;
        } else if (mCode == R.drawable.vnnsdkfhjj) {
            return R.drawable.weather_icon09;
        } else if (mCode == R.drawable.kkdskfj) {
            return R.drawable.weather_icon10;
        } else if (mCode == R.drawable.jvjsdjfll) {
            return  R.drawable.weather_icon11;
        } else if (mCode == R.drawable.jvjskdfk) {
            return R.drawable.weather_icon15;
        } else if (mCode == R.drawable.jdjfjg) {
            return R.drawable.weather_icon16;
        } else if (mCode == R.drawable.mgmsdkf) {
            return R.drawable.weather_icon17;
        } else if (mCode == R.drawable.kjfgg) {
            return R.drawable.weather_icon18;
        } else if (mCode == R.drawable.ksdkkg) {
            return R.drawable.weather_icon19;
        } else if (mCode == R.drawable.jdksf) {
            return R.drawable.weather_icon21;
        } else if (mCode == R.drawable.kfgjhf) {
            return R.drawable.weather_icon22;
        } else if (mCode == R.drawable.mbndsf) {
            return R.drawable.weather_icon23;
        } else if (mCode == R.drawable.nmfkgk) {
            return R.drawable.weather_icon24;
        } else if (mCode == R.drawable.kgkksfgh) {
            return R.drawable.weather_icon25;
        } else if (mCode == R.drawable.kcgjedh) {
            return R.drawable.weather_icon26;
        } else if (mCode == R.drawable.kjgvsldf) {
            return  R.drawable.weather_icon28;
        } else if (mCode == R.drawable.kvjfslf) {
            return R.drawable.weather_icon30;
        } else if (mCode == R.drawable.ckjgf) {
            return R.drawable.ckjgf;
        } else if (mCode == R.drawable.kcvnhd) {
            return R.drawable.kcvnhd;
        } else if (mCode == R.drawable.klcgjj) {
            return R.drawable.klcgjj;
        } else {
            return R.drawable.weather_icon30;
        }
    }

    /**
     * True for any stored value other than 0, including the -1 default when the key has never been
     * written. It therefore reports true until resetVersion stores 0, which is the only value this
     * class writes to the key.
     */
    public static synchronized boolean hasCurrentVersion() {
        SharedPreferences sp = application.getSharedPreferences("CowWeatherAppWidgetLib.version", Context.MODE_PRIVATE);
        return sp.getInt("currentVersion", -1) != 0;
    }

    /**
     * Queues the work on the single-thread executor so the caller never waits on AppWidgetManager.
     * Does nothing if init has not run. Any exception during the lookup or the broadcasts is
     * swallowed, so a failure just skips the refresh.
     */
    public static void refreshWidgets() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Application application = getApplication();
                if (application == null) return;
                try {
                    // Send the update action to every widget provider of this package
                    final AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(application);
                    List<AppWidgetProviderInfo> appWidgetProviderInfos;
                    // From API 26 the manager can list only this package's providers. Older
                    // versions return the providers of every installed app, and the package check
                    // below narrows them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        appWidgetProviderInfos = mAppWidgetManager.getInstalledProvidersForPackage(application.getPackageName(), null);
                    } else {
                        appWidgetProviderInfos = mAppWidgetManager.getInstalledProviders();
                    }
                    for (AppWidgetProviderInfo appWidgetProviderInfo : appWidgetProviderInfos) {
                        // Keeps only this app's providers, which matters for the unfiltered list
                        // returned before API 26.
                        if (application.getPackageName().equals(appWidgetProviderInfo.provider.getPackageName())) {
                            Intent update = new Intent(BaseWidgetProvider.getUpdateAction());
                            // Setting the component makes the broadcast explicit, so only that
                            // provider receives the action taken from
                            // BaseWidgetProvider.getUpdateAction().
                            update.setComponent(appWidgetProviderInfo.provider);
                            application.sendBroadcast(update);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Callback the host app hands to init, through which the library reads all weather, settings
     * and navigation data. Cities are identified by an int id. WidgetViewBuilder treats -1 from
     * getNextCityId as no next city, and treats a null or empty intent array as nothing to launch.
     */
    public interface WidgetDataProvider {
        List<WeatherDetail> getDetailList(int cityId);
        List<ForecastEntry> getForecastEntries(int cityId);
        boolean isCelsius();
        void logEvent(String event);
        String getDatePattern();
        boolean hasLocation();
        Intent[] getDefaultIntents();
        Intent[] getFallbackIntents();
        Intent[] getIntentsForDay(int cityId, int day);
        Intent[] getIntentsForSlot(int cityId, int hour);
        Intent[] getIntentsForCity(int cityId);
        int getNextCityId(int cityId);
        boolean is24HourFormat();
        void requestHourlyUpdate(int cityId);
        void requestDailyUpdate(int cityId);
        CityInfo getCityInfo(int cityId);
        /**
         * getDayIcon, getLargeIcon and getWeatherIconResource compare the result against drawable
         * ids. A value none of them tests selects each method's default image.
         */
        int getIconCode(int weatherType);
    }

    /**
     * Plain holder with public, mutable fields for one reading returned by getDetailList.
     */
    public static class WeatherDetail {

        public int hour;
        public int temperature;
        public int humidity;
        public String description;
        public long time = -1;
        public String location;
        public int weatherCode;

        public WeatherDetail(int hour, int temperature, int humidity, String description, long time, String location, int weatherCode) {
            this.hour = hour;
            this.temperature = temperature;
            this.humidity = humidity;
            this.description = description;
            this.time = time;
            this.location = location;
            this.weatherCode = weatherCode;
        }
    }

    /**
     * One forecast entry returned by getForecastEntries.
     */
    public static class ForecastEntry {
        public String description;
        public int chanceOfRain;
        public String name;
        public long time = -1;
        public int minTemp;
        public int maxTemp;
        public int weatherCode;
        public int dayId;


        /**
         * The arguments come in a different order from the field declarations: chanceOfRain comes
         * before time, and name before description. Swapping the two Strings or neighbouring ints
         * still compiles but stores the values in the wrong fields.
         */
        public ForecastEntry(int dayId, int minTemp, int maxTemp, int chanceOfRain, long time, String name, String description, int weatherCode) {
            this.dayId = dayId;
            this.minTemp = minTemp;
            this.maxTemp = maxTemp;
            this.chanceOfRain = chanceOfRain;
            this.time = time;
            this.name = name;
            this.description = description;
            this.weatherCode = weatherCode;
        }
    }

    /**
     * City id, display name and time zone returned by getCityInfo.
     */
    public static class CityInfo {
        public int id;
        public String cityName;
        public TimeZone timeZone;

        public CityInfo(int id, String cityName, TimeZone timeZone) {
            this.id = id;
            this.cityName = cityName;
            this.timeZone = timeZone;
        }
    }
}
