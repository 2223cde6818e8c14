/*
 * Builds the RemoteViews for a resizable weather widget that shows the current conditions, up to
 * six hourly slots and up to eight daily rows for one city. buildWidgetViews first resolves the
 * city, falling back to the provider's next city id. It then loads the settings and both forecast
 * lists into instance fields and derives a column and row grid from the widget's size options.
 * Last, it calls the visibility and bind helpers, which read those fields instead of taking
 * parameters. A change-city broadcast is caught in onReceive, which hands refreshTask to the
 * helper executor to store the next city id and request a redraw.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import atreides.lib.appwidget.AppWidgetConfigDataBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AppWidgetHelper.ForecastEntry;
import unnamed.AppWidgetHelper.WeatherDetail;
import weather.forecast.barometer.temperature.R;

/**
 * 天气预报 小窗口
 */
public class ForecastWidget extends AutoWidgetProvider {
    /**
     * TAG is used as the log tag and is also part of the change-city action string, so changing it
     * changes the broadcast this widget listens for.
     */
    public static final String TAG = "qo";
    public final int hourlyCount = 8;
    /**
     * These fields are rewritten on every build in buildWidgetViews while it holds the lock
     * on this instance. The bind methods read them instead of taking parameters.
     */
    List<AppWidgetHelper.ForecastEntry> dailyList;
    List<AppWidgetHelper.WeatherDetail> hourlyList;
    AppWidgetHelper.CityInfo currentCity;
    /**
     * These start at 5 and 2 and are then overwritten from the stored config and by
     * updateGridSize. They persist between builds on the same instance, which is what lets
     * updateGridSize compare new values with the previous ones.
     */
    int columnCount = 5, rowCount = 2;
    /**
     * is24Hour chooses between the "H:mm" and "h aa" hourly labels. useCelsius false makes
     * formatTemperature convert values to Fahrenheit.
     */
    boolean is24Hour, useCelsius;
    /**
     * This is the provider's date pattern. buildWidgetViews strips the year and the weekday from
     * it to get the month-day format.
     */
    String timeFormat;
    // 逐小时 id
    private int[] hourlyIds = new int[]{R.id.co_v_hourly1, R.id.co_v_hourly2, R.id.co_v_hourly3,
            R.id.co_v_hourly4, R.id.co_v_hourly5, R.id.co_v_hourly6};
    // 温度 ID 列表
    private int[] tempIds = new int[]{R.id.co_tv_temp1, R.id.co_tv_temp2, R.id.co_tv_temp3, R.id.co_tv_temp4,
            R.id.co_tv_temp5, R.id.co_tv_temp6};
    // 图标 ID 列表
    private int[] iconIds = new int[]{R.id.co_iv_icon1, R.id.co_iv_icon2, R.id.co_iv_icon3, R.id.co_iv_icon4,
            R.id.co_iv_icon5, R.id.co_iv_icon6};
    // 时间 ID 列表
    private int[] timeIds = new int[]{R.id.co_tv_time1, R.id.co_tv_time2, R.id.co_tv_time3, R.id.co_tv_time4,
            R.id.co_tv_time5, R.id.co_tv_time6};
    // 湿度 id
    private int[] humidityIds = new int[]{R.id.co_tv_hum1, R.id.co_tv_hum2, R.id.co_tv_hum3, R.id.co_tv_hum4,
            R.id.co_tv_hum5, R.id.co_tv_hum6};
    //未来8天
    private int[] dailyIds = new int[]{R.id.co_v_daily1, R.id.co_v_daily2, R.id.co_v_daily3, R.id.co_v_daily4,
            R.id.co_v_daily5, R.id.co_v_daily6, R.id.co_v_daily7, R.id.co_v_daily8};
    //月 日
    private int[] dailyDateIds = new int[]{R.id.co_tv_daily_date1, R.id.co_tv_daily_date2, R.id.co_tv_daily_date3,
            R.id.co_tv_daily_date4, R.id.co_tv_daily_date5, R.id.co_tv_daily_date6, R.id.co_tv_daily_date7,
            R.id.co_tv_daily_date8};
    //周几
    private int[] dailyWeekIds = new int[]{R.id.co_tv_daily_week1, R.id.co_tv_daily_week2, R.id.co_tv_daily_week3,
            R.id.co_tv_daily_week4, R.id.co_tv_daily_week5, R.id.co_tv_daily_week6, R.id.co_tv_daily_week7,
            R.id.co_tv_daily_week8};
    //每天图标
    private int[] dailyIconIds = new int[]{R.id.co_iv_daily_icon1, R.id.co_iv_daily_icon2, R.id.co_iv_daily_icon3,
            R.id.co_iv_daily_icon4, R.id.co_iv_daily_icon5, R.id.co_iv_daily_icon6, R.id.co_iv_daily_icon7,
            R.id.co_iv_daily_icon8};
    //每天气象的描述
    private int[] dailyDescribeIds = new int[]{R.id.co_tv_daily_describe1, R.id.co_tv_daily_describe2,
            R.id.co_tv_daily_describe3, R.id.co_tv_daily_describe4, R.id.co_tv_daily_describe5,
            R.id.co_tv_daily_describe6, R.id.co_tv_daily_describe7, R.id.co_tv_daily_describe8};
    //每天降雨图
    private int[] dailyProrainIds = new int[]{R.id.co_v_daily_prorain1, R.id.co_v_daily_prorain2, R.id.co_v_daily_prorain3,
            R.id.co_v_daily_prorain4, R.id.co_v_daily_prorain5, R.id.co_v_daily_prorain6, R.id.co_v_daily_prorain7,
            R.id.co_v_daily_prorain8};
    //每天降水几率
    private int[] dailyProbabilityIds = new int[]{R.id.co_tv_daily_probability1, R.id.co_tv_daily_probability2, R.id.co_tv_daily_probability3,
            R.id.co_tv_daily_probability4, R.id.co_tv_daily_probability5, R.id.co_tv_daily_probability6, R.id.co_tv_daily_probability7,
            R.id.co_tv_daily_probability8};
    //每天最低温度
    private int[] dailyLowTempIds = new int[]{R.id.co_tv_daily_low_temp1, R.id.co_tv_daily_low_temp2, R.id.co_tv_daily_low_temp3,
            R.id.co_tv_daily_low_temp4, R.id.co_tv_daily_low_temp5, R.id.co_tv_daily_low_temp6, R.id.co_tv_daily_low_temp7,
            R.id.co_tv_daily_low_temp8};
    //每天最高温度
    private int[] dailyHighTempIds = new int[]{R.id.co_tv_daily_high_temp1, R.id.co_tv_daily_high_temp2, R.id.co_tv_daily_high_temp3,
            R.id.co_tv_daily_high_temp4, R.id.co_tv_daily_high_temp5, R.id.co_tv_daily_high_temp6, R.id.co_tv_daily_high_temp7,
            R.id.co_tv_daily_high_temp8};
    //每天线
    private int[] dailyTampIds = new int[]{R.id.co_v_daily_tamp1, R.id.co_v_daily_tamp2, R.id.co_v_daily_tamp3,
            R.id.co_v_daily_tamp4, R.id.co_v_daily_tamp5, R.id.co_v_daily_tamp6, R.id.co_v_daily_tamp7,
            R.id.co_v_daily_tamp8};


    /**
     * Reads the default display's width in pixels. updateGridSize divides it by five to get the
     * width of one grid column.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 110 dp at density
     * 2.75 gives 302.5 + 0.5, which becomes 303.
     */
    public static int dpToPx(Context context, float dp) {

        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);

    }

    /**
     * Fills the header from the first hourly entry, which serves as the current conditions. It
     * returns without touching any view when the list is empty. It reads currentCity, so it must
     * run after buildWidgetViews has resolved the city.
     */
    private void bindCurrentWeather(Context context, RemoteViews remoteViews, SimpleDateFormat dateFormat, SimpleDateFormat dayFormat) {
        if (hourlyList == null || hourlyList.isEmpty()) {
            return;
        }
        WeatherDetail current = hourlyList.get(0);
        remoteViews.setImageViewResource(R.id.co_iv_icon, AppWidgetHelper.getWeatherIconResource(current.weatherCode));
        remoteViews.setTextViewText(R.id.co_tv_main_describe, current.description + "");
        // Passes the city's zone id to the view's setTimeZone method through RemoteViews
        // reflection, so the date view follows the city's zone rather than the device's.
        remoteViews.setString(R.id.co_tv_date, "setTimeZone", currentCity.timeZone.getID());
        remoteViews.setTextViewText(R.id.co_tv_temp, formatTemperature(current.temperature));
        remoteViews.setTextViewText(R.id.co_tv_humidity, context.getString(R.string.co_title_humidity_short) + " " + current.humidity + "%");
        // Only the two-column width gets the smaller size 17. Every other width, including one
        // column, uses 23.
        remoteViews.setFloat(R.id.co_tv_temp, "setTextSize", columnCount == 2 ? 17f : 23f);
    }

    /**
     * Chooses which header pieces are shown for column counts 1 to 5. At two columns the date is
     * hidden and the second city label appears, and at four or five columns the temperature/date
     * block appears as well. Counts outside 1 to 5 leave the header as the layout defines it.
     */
    private void setLayoutVisibility(RemoteViews remoteViews) {
        if (columnCount == 1) {
            remoteViews.setViewVisibility(R.id.co_iv_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_view_middle, View.GONE);
            remoteViews.setViewVisibility(R.id.co_view_temp_date, View.GONE);
            remoteViews.setViewVisibility(R.id.co_tv_date, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_tv_city_two, View.GONE);
        } else if (columnCount == 2) {
            remoteViews.setViewVisibility(R.id.co_iv_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_view_middle, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_view_temp_date, View.GONE);
            remoteViews.setViewVisibility(R.id.co_tv_date, View.GONE);
            remoteViews.setViewVisibility(R.id.co_tv_city_two, View.VISIBLE);
        } else if (columnCount == 3) {
            remoteViews.setViewVisibility(R.id.co_iv_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_view_middle, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_view_temp_date, View.GONE);
            remoteViews.setViewVisibility(R.id.co_tv_date, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_tv_city_two, View.GONE);
        } else if (columnCount == 4) {
            remoteViews.setViewVisibility(R.id.co_iv_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_view_middle, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_view_temp_date, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_tv_date, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_tv_city_two, View.GONE);
        } else if (columnCount == 5) {
            remoteViews.setViewVisibility(R.id.co_iv_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_view_middle, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_view_temp_date, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_tv_date, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.co_tv_city_two, View.GONE);
        }
        // Row-based visibility comes after the header choices. That call decides whether the
        // hourly strip shows and how many day rows show, and it then sets the fields inside each
        // day row by column count.
        applyHourlyVisibility(remoteViews);
    }

    /**
     * Fills hourly slots in list order and stops at the shorter of six slots and the list length.
     * A null entry is skipped, which leaves its slot unfilled. tf formats the hourly labels and df
     * is the month-day format used at midnight.
     */
    private void bindHourly(RemoteViews remoteViews, SimpleDateFormat tf, SimpleDateFormat df) {
        if (hourlyList == null || hourlyList.isEmpty()) {
            return;
        }
        for (int i = 0; i < timeIds.length && i < hourlyList.size(); i++) {
            WeatherDetail data = hourlyList.get(i);
            if (data == null) {
                continue;
            }
            String timeStr;
            // The first slot is labelled NOW instead of a time, matching bindCurrentWeather's use
            // of entry 0 as the current conditions.
            if (i == 0) {
                timeStr = "NOW";
                remoteViews.setTextViewText(timeIds[i], timeStr);
            } else {
                Date date = new Date(data.time);
                timeStr = tf.format(date);
                // A midnight label from a 24-hour pattern ("0:00" from H:mm, "00:00" from HH:mm)
                // is replaced with the date, so the day change is visible. With the 12-hour "h aa"
                // pattern, midnight formats as "12 AM" and keeps its time label.
                if (timeStr.equals("00:00") || timeStr.equals("0:00")) {
                    timeStr = df.format(date);
                }
                remoteViews.setTextViewText(timeIds[i], timeStr);
            }
            remoteViews.setTextViewText(humidityIds[i], data.humidity + "%");
            remoteViews.setImageViewResource(iconIds[i], AppWidgetHelper.getWeatherIconResource(data.weatherCode));
            remoteViews.setTextViewText(tempIds[i], formatTemperature(data.temperature));

            // At five or more columns every filled slot shows. At two to four columns, slots with
            // index up to columnCount show, so three columns shows indexes 0 to 3, which is four
            // slots. At one column only slot 0 shows. Slots past the end of the list are not
            // touched.
            if (columnCount >= 5) {
                remoteViews.setViewVisibility(hourlyIds[i], View.VISIBLE);
            } else if (columnCount == 4) {
                if (i <= columnCount) {
                    remoteViews.setViewVisibility(hourlyIds[i], View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(hourlyIds[i], View.GONE);
                }
            } else if (columnCount == 3) {
                if (i <= columnCount) {
                    remoteViews.setViewVisibility(hourlyIds[i], View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(hourlyIds[i], View.GONE);
                }
            } else if (columnCount == 2) {
                if (i <= columnCount) {
                    remoteViews.setViewVisibility(hourlyIds[i], View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(hourlyIds[i], View.GONE);
                }
            } else if (columnCount == 1) {
                if (i < columnCount) {
                    remoteViews.setViewVisibility(hourlyIds[i], View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(hourlyIds[i], View.GONE);
                }
            }
        }
    }

    // true for hours 6..17
    private boolean isDaytime(SimpleDateFormat hourFormat, long timeStamp) {
        // hourFormat must produce a bare hour such as "07"; any other text makes parseInt throw
        // NumberFormatException.
        String timeStr = hourFormat.format(new Date(timeStamp));
        // For example, "07" parses to 7 and passes both clauses, "18" fails the second clause, and
        // "05" fails the first.
        int time = Integer.parseInt(timeStr);
        return (time < 0 || time >= 6) && (time < 18 || time >= 24);
    }

    /**
     * Reads the default display's height in pixels. updateGridSize subtracts getScaleUnit from it
     * before dividing it into rows.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Picks an amount by screen-height band, which updateGridSize subtracts from the height before
     * splitting it into 4.5 row units. For example, a height of 1920 falls in the middle band and
     * gives 500.
     */
    private int getScaleUnit(int height) {
        if (height <= 1280) {
            return 250;
        } else if (height <= 1920) {
            return 500;
        } else {
            return 850;
        }
    }

    /**
     * Derives the widget's column and row counts by measuring its current size options against a
     * screen split into five columns and 4.5 rows. It stores the counts in the fields and persists
     * them in the config only when they change. An unchanged grid, or a count that comes out zero,
     * returns early and keeps the previous values.
     */
    private void updateGridSize(Context context, WidgetConfig info, int appWidgetId) {

        //屏幕宽
        int screenWidth = getScreenWidth(context);

        //屏幕高
        int screenHeight = getScreenHeight(context);

        //获取widge的大小
        Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
        // Width is taken from the minimum-width option and height from the maximum-height option.
        // Both are in dp and are converted to pixels below.
        int min_width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int max_height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        int widthPx = dpToPx(context, min_width);
        int heightPx = dpToPx(context, max_height);
        // 获取每块宽高
        float screenHeightUnit = Math.abs(screenHeight - getScaleUnit(screenHeight)) / 4.5f;
        float screenWidthUnit = screenWidth / 5f;

        //计算列数和行数
        int column = Math.round(widthPx / screenWidthUnit);
        int rows = (int) Math.ceil(heightPx / screenHeightUnit);
        // A width under half a column unit rounds to zero columns, and a zero height option gives
        // zero rows. Either case keeps the old grid instead of storing zero.
        if ((rows == rowCount && column == columnCount) || column == 0 || rows == 0) {
            return;
        }
        columnCount = column;
        rowCount = rows;
        // Counts are stored as strings because buildWidgetViews parses info.columns and info.rows
        // back with Integer.parseInt on the next build.
        info.columns = "" + columnCount;
        info.rows = "" + rowCount;
        AppWidgetConfigDataBase.getInstance().widgetConfigDao().insert(info);
    }

    /**
     * The input is treated as Celsius. For Fahrenheit it applies C*1.8+32 and truncates toward
     * zero, so 21 gives 69.8 and shows 69, and -3 gives 26.6 and shows 26. The text carries a
     * degree sign but no unit letter.
     */
    public String formatTemperature(int temp) {
        if (!useCelsius) {
            temp = (int) ((temp * 1.8) + 32);
        }
        return temp + "°";
    }

    /**
     * count is the number of day rows to show, counted from the first; any value above eight shows
     * all eight.
     */
    private void setDailyCount(RemoteViews remoteViews, int count) {
        // A count of 0 hides every day row.
        for (int i = 0; i < dailyIds.length; i++) {
            remoteViews.setViewVisibility(dailyIds[i], i < count ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Maps rowCount to the sections shown. One row hides both the hourly strip and all day rows,
     * and two rows show hours only. Three, four and five rows show 3, 5 and 8 days, and six rows
     * passes 9, which shows all eight. Above six rows the strip and day rows are left unchanged.
     * The fields inside each row are set afterwards.
     */
    private void applyHourlyVisibility(RemoteViews remoteViews) {
        if (rowCount <= 1) {
            remoteViews.setViewVisibility(R.id.co_ll_hour, View.GONE);
            setDailyCount(remoteViews, 0);
        } else if (rowCount <= 2) {
            setDailyCount(remoteViews, 0);
            remoteViews.setViewVisibility(R.id.co_ll_hour, View.VISIBLE);
        } else if (rowCount <= 3) {
            setDailyCount(remoteViews, 3);
            remoteViews.setViewVisibility(R.id.co_ll_hour, View.VISIBLE);
        } else if (rowCount <= 4) {
            setDailyCount(remoteViews, 5);
            remoteViews.setViewVisibility(R.id.co_ll_hour, View.VISIBLE);
        } else if (rowCount <= 5) {
            setDailyCount(remoteViews, 8);
            remoteViews.setViewVisibility(R.id.co_ll_hour, View.VISIBLE);
        } else if (rowCount <= 6) {
            setDailyCount(remoteViews, 9);
            remoteViews.setViewVisibility(R.id.co_ll_hour, View.VISIBLE);
        }
        // Fields are set on all eight rows whatever count was shown above. Children of a row set
        // to GONE are not drawn anyway.
        applyDailyVisibility(remoteViews, 8);
    }

    /**
     * Chooses the fields shown in each day row by column count. Five or more columns show
     * everything, including the rain view. Four drops the rain view, three also drops the
     * description, two also drops the date, and one also drops the temperature line, leaving only
     * weekday and icon. numberDay must not exceed eight, the length of the id arrays.
     */
    private void applyDailyVisibility(RemoteViews remoteViews, int numberDay) {
        for (int i = 0; i < numberDay; i++) {
            if (columnCount > 4) {
                // 显示顺序 dayOfWeek，date，description，icon，temp，rain
                remoteViews.setViewVisibility(dailyWeekIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyDateIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyDescribeIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyIconIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyTampIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyProrainIds[i], View.VISIBLE);
            } else if (columnCount == 4) {
                // 显示顺序 dayOfWeek，date，description，icon，temp
                remoteViews.setViewVisibility(dailyProrainIds[i], View.GONE);
                remoteViews.setViewVisibility(dailyWeekIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyDateIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyDescribeIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyIconIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyTampIds[i], View.VISIBLE);
            } else if (columnCount == 3) {
                // 显示顺序  dayOfWeek，date，icon，temp
                remoteViews.setViewVisibility(dailyProrainIds[i], View.GONE);
                remoteViews.setViewVisibility(dailyDescribeIds[i], View.GONE);
                remoteViews.setViewVisibility(dailyWeekIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyDateIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyIconIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyTampIds[i], View.VISIBLE);
            } else if (columnCount == 2) {
                // 显示顺序  icon，todayTamp，week
                remoteViews.setViewVisibility(dailyProrainIds[i], View.GONE);
                remoteViews.setViewVisibility(dailyDescribeIds[i], View.GONE);
                remoteViews.setViewVisibility(dailyDateIds[i], View.GONE);
                remoteViews.setViewVisibility(dailyIconIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyWeekIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyTampIds[i], View.VISIBLE);
            } else if (columnCount == 1) {
                remoteViews.setViewVisibility(dailyProrainIds[i], View.GONE);
                remoteViews.setViewVisibility(dailyDescribeIds[i], View.GONE);
                remoteViews.setViewVisibility(dailyDateIds[i], View.GONE);
                remoteViews.setViewVisibility(dailyTampIds[i], View.GONE);
                remoteViews.setViewVisibility(dailyWeekIds[i], View.VISIBLE);
                remoteViews.setViewVisibility(dailyIconIds[i], View.VISIBLE);
            }
        }
    }


    /**
     * Returned when the provider has no location or no city can be resolved.
     */
    private RemoteViews getEmptyViews() {
        return WidgetViewBuilder.buildNoCityViews();
    }

    /**
     * Returned when either forecast list has fewer than two entries.
     */
    private RemoteViews getFallbackViews() {
        return WidgetViewBuilder.buildUpdatingViews();
    }

    @Override
    protected RemoteViews buildInterimViews(Context context, WidgetConfig info, int widgetId) {
        return null;
    }


    // 进入当前城市
    protected void setCityAction(RemoteViews remoteViews, int viewID) {
        WidgetViewBuilder.setClickIntent(remoteViews, viewID, currentCity.id);
    }

    //逐小时点击
    protected void setHourClickAction(RemoteViews remoteViews, int viewID, int hour) {
        WidgetViewBuilder.setHourClick(remoteViews, viewID, currentCity.id, hour);
    }

    // 切换城市的广播
    protected void setChangeCityAction(RemoteViews remoteViews, int viewID) {
        WidgetViewBuilder.setBroadcastClick(remoteViews, viewID, getChangeCityAction(), getClass());
    }

    /**
     * dayId comes from the daily entry and is sent along with the current city id.
     */
    protected void setDayClickAction(RemoteViews remoteViews, int viewID, int dayId) {
        WidgetViewBuilder.setClickIntentForDay(remoteViews, viewID, currentCity.id, dayId);
    }

    /**
     * Picks the background by style. A pending style, if present, is used for this build, then
     * cleared and saved, so later builds fall back to styleId. Styles 0 and 1 take an image from
     * two different helper lookups keyed by the current weather code and by day or night. Style 2
     * is a fixed image, and any other value leaves the background untouched.
     */
    public void bindBackground(RemoteViews remoteViews, WidgetConfig info, SimpleDateFormat hourFormat) {
        int value = info.styleId;
        if (!TextUtils.isEmpty(info.pendingStyle)) {
            // pendingStyle must be numeric. Other text throws NumberFormatException before the
            // value is cleared.
            value = Integer.parseInt(info.pendingStyle);
            info.pendingStyle = "";
            AppWidgetConfigDataBase.getInstance().widgetConfigDao().insert(info);
        }
        if (value == 0) {
            if (hourlyList == null || hourlyList.isEmpty()) {
                return;
            }
            WeatherDetail data = hourlyList.get(0);
            // Day or night is judged from the first entry's hour, and hourDF carries the city's
            // time zone.
            int res = AppWidgetHelper.getIconMipmap(data.weatherCode, isDaytime(hourFormat, data.time));
            remoteViews.setImageViewResource(R.id.co_iv_bg, res);
        } else if (value == 1) {
            if (hourlyList == null || hourlyList.isEmpty()) {
                return;
            }
            WeatherDetail data = hourlyList.get(0);
            int res = AppWidgetHelper.getDrawableForCode(data.weatherCode, isDaytime(hourFormat, data.time));
            remoteViews.setImageViewResource(R.id.co_iv_bg, res);
        } else if (value == 2) {
            remoteViews.setImageViewResource(R.id.co_iv_bg, R.mipmap.vkjshdjfhg);
        } else {
            return;
        }
    }

    /**
     * The whole build holds the instance lock because the bind helpers read the shared fields that
     * this method clears and reloads. The steps run in order: resolve the city, load settings and
     * lists, resolve the grid, set visibility, bind, then attach click targets.
     */
    @Override
    protected RemoteViews buildWidgetViews(Context context, WidgetConfig info, int widgetId) {
        synchronized (this) {
            if (AppWidgetHelper.getProvider().hasLocation()) {
                // Clearing the fields first ensures no data from an earlier build or city survives
                // into this one.
                currentCity = null;
                hourlyList = null;
                dailyList = null;
                int cityId = info.cityId;
                // A negative stored id, such as the -1 a new config starts with, skips the direct
                // lookup and goes straight to the next-city fallback.
                if (cityId >= 0) {
                    //获取当前城市
                    currentCity = AppWidgetHelper.getProvider().getCityInfo(cityId);
                }
                if (currentCity == null) {
                    // When the stored id no longer resolves, the provider's next city is used.
                    // Once it resolves, its id is saved through setCityId so later builds find it
                    // directly.
                    cityId = AppWidgetHelper.getProvider().getNextCityId(cityId);
                    if (cityId < 0) {
                        Log.w(TAG, "getRemoteViews: can't get city data by newWidgetCityId(" + cityId + ")");
                        return getEmptyViews();
                    }

                    currentCity = AppWidgetHelper.getProvider().getCityInfo(cityId);
                    if (currentCity == null) {
                        Log.w(TAG, "getRemoteViews: can't get city data by newWidgetCityId(" + cityId + ")");
                        return getEmptyViews();
                    }
                    setCityId(cityId);
                }
                is24Hour = AppWidgetHelper.getProvider().is24HourFormat();
                useCelsius = AppWidgetHelper.getProvider().isCelsius();
                timeFormat = AppWidgetHelper.getProvider().getDatePattern();
                hourlyList = AppWidgetHelper.getProvider().getDetailList(cityId);
                dailyList = AppWidgetHelper.getProvider().getForecastEntries(cityId);

                // A refresh is requested when there are six or fewer hourly entries or fewer than
                // eight daily ones. Drawing still goes ahead as long as each list has at least two
                // entries, so five hourly and three daily entries trigger both requests and still
                // render.
                if (hourlyList == null || hourlyList.size() <= 6) {
                    AppWidgetHelper.getProvider().requestHourlyUpdate(cityId);
                }
                if (dailyList == null || dailyList.size() < 8) {
                    AppWidgetHelper.getProvider().requestDailyUpdate(cityId);
                }
                if (hourlyList == null || hourlyList.size() <= 1) {
                    return getFallbackViews();
                }
                if (dailyList == null || dailyList.size() <= 1) {
                    return getFallbackViews();
                }
                //获取自定义的布局
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.vhsdfkkl);
                //获取根据手机自动获取布局大小
                if (!TextUtils.isEmpty(info.columns)) {
                    // The saved grid replaces the current field values first. updateGridSize then
                    // recomputes the grid from the widget's present size and saves it if it
                    // differs.
                    columnCount = Integer.parseInt(info.columns);
                }
                if (!TextUtils.isEmpty(info.rows)) {
                    rowCount = Integer.parseInt(info.rows);
                }
                // This must run before setLayoutVisibility and the bind calls, because they read
                // columnCount and rowCount.
                updateGridSize(context, info, widgetId);
                // The month-day pattern defaults to "MM-dd". When the provider gives a pattern,
                // its year part and every letter E are removed. For example, "E yyyy/MM/dd"
                // becomes "E MM/dd", then " MM/dd", and after trim "MM/dd".
                String MDEFormat = "MM-dd";
                String weekFormat = "E";
                if (!TextUtils.isEmpty(timeFormat)) {
                    //获取当前天气日期
                    MDEFormat = timeFormat.replace("yyyy/", "")
                            .replace("/yyyy", "");
                    //去掉周几
                    if (MDEFormat.contains("E")) {
                        MDEFormat = MDEFormat.replace("E", "").trim();
                    }
                }
                // An English locale is fixed for every formatter, so weekday names and AM/PM
                // appear in English whatever the device locale.
                SimpleDateFormat timeDF = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                //当前日期的时间格式
                SimpleDateFormat mdeDF = new SimpleDateFormat(MDEFormat, Locale.ENGLISH);
                //获取当前日期的周几
                SimpleDateFormat weekDF = new SimpleDateFormat(weekFormat, Locale.ENGLISH);
                //获取小时的时间格式
                SimpleDateFormat hourDF = new SimpleDateFormat("HH", Locale.ENGLISH);
                //获取13:00的时间格式
                SimpleDateFormat timeCurrentDF = new SimpleDateFormat(is24Hour ? "H:mm" : "h aa", Locale.ENGLISH);
                // Giving each formatter the city's zone makes the hourly labels, dates, weekdays
                // and day/night choice follow the city's local time rather than the device's.
                if (currentCity != null) {
                    //城市名称
                    remoteViews.setTextViewText(R.id.co_tv_city, currentCity.cityName);
                    remoteViews.setTextViewText(R.id.co_tv_city_two, currentCity.cityName);

                    timeDF.setTimeZone(currentCity.timeZone);
                    mdeDF.setTimeZone(currentCity.timeZone);
                    timeCurrentDF.setTimeZone(currentCity.timeZone);
                    weekDF.setTimeZone(currentCity.timeZone);
                    hourDF.setTimeZone(currentCity.timeZone);
                    remoteViews.setViewVisibility(R.id.co_rl_today, View.VISIBLE);

                }
                // Visibility is applied before binding. The bind calls only fill content and do
                // not change what setLayoutVisibility chose.
                setLayoutVisibility(remoteViews);
                //绑定当前天气
                bindCurrentWeather(context, remoteViews, mdeDF, weekDF);
                //绑定逐小时
                bindHourly(remoteViews, timeCurrentDF, mdeDF);
                //绑定后8天
                bindDaily(remoteViews, mdeDF, weekDF);
                //背景图片
                bindBackground(remoteViews, info, hourDF);
                // 进入当前城市
                setCityAction(remoteViews, R.id.co_layout);
                //切换城市
                setChangeCityAction(remoteViews, R.id.co_view_middle);
                //进入逐小时界面
                for (int i = 0; i < hourlyIds.length && i < hourlyList.size(); i++) {
                    WeatherDetail data = hourlyList.get(i);
                    if (data != null) {
                        setHourClickAction(remoteViews, hourlyIds[i], data.hour);
                    }
                }
                //进入后8天界面
                for (int i = 0; i < dailyIds.length && i < dailyList.size(); i++) {
                    ForecastEntry data = dailyList.get(i);
                    if (data != null) {
                        setDayClickAction(remoteViews, dailyIds[i], data.dayId);
                    }
                }
                return remoteViews;
            } else {
                return getEmptyViews();
            }
        }
    }

    /**
     * Fills day rows in order, up to eight. A null entry hides that row's date and ends the whole
     * method, so the rows after it stay unfilled. dayFormat gives the weekday name and mdeDF gives
     * the month-day text.
     */
    private void bindDaily(RemoteViews remoteViews, SimpleDateFormat mdeDF, SimpleDateFormat dayFormat) {
        if (dailyList == null || dailyList.isEmpty()) {
            return;
        }
        for (int i = 0; i < dailyDateIds.length && i < dailyList.size() && i < 8; i++) {
            ForecastEntry data = dailyList.get(i);
            if (data == null) {
                remoteViews.setViewVisibility(dailyDateIds[i], View.GONE);
                return;
            }

            // time is the day's time in epoch milliseconds.
            String today = dayFormat.format(new Date(data.time));
            // With the English "E" pattern a weekday such as "Mon" is shown as "MON".
            remoteViews.setTextViewText(dailyWeekIds[i], today.toUpperCase());
            if (columnCount == 1) {
                // The weekday text is 8.5 in single-column rows and 12 in all wider ones.
                remoteViews.setFloat(dailyWeekIds[i], "setTextSize", 8.5f);
            } else {
                remoteViews.setFloat(dailyWeekIds[i], "setTextSize", 12f);
            }
            String dateStr = mdeDF.format(new Date(data.time));
            remoteViews.setTextViewText(dailyDateIds[i], dateStr);
            remoteViews.setImageViewResource(dailyIconIds[i], AppWidgetHelper.getWeatherIconResource(data.weatherCode));
            remoteViews.setTextViewText(dailyDescribeIds[i], data.description + "");
            remoteViews.setTextViewText(dailyProbabilityIds[i], data.chanceOfRain + "%");
            remoteViews.setTextViewText(dailyLowTempIds[i], formatTemperature(data.minTemp));
            remoteViews.setTextViewText(dailyHighTempIds[i], formatTemperature(data.maxTemp));
        }
    }


    /**
     * The same string is used to build the change-city click broadcast and to match it in
     * onReceive, so both sides always agree.
     */
    public static String getChangeCityAction() {
        return AppWidgetHelper.getApplication().getPackageName() + "widget." + TAG + ".action.ACTION_CHANGE_CITY";
    }

    /**
     * A change-city broadcast is consumed here and never reaches the superclass. Its work is
     * handed to the helper executor.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // change cityid here
        if (getChangeCityAction().equals(intent.getAction())) {
            AppWidgetHelper.getExecutor().execute(refreshTask);
            return;
        }
        super.onReceive(context, intent);
    }

    /**
     * The next city is chosen by WidgetViewBuilder from the current config. A non-negative id is
     * saved, and notifyUpdate is then called so the widget is rebuilt for that city.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // A negative id means no city was found, and nothing is redrawn.
            int nextCityId = WidgetViewBuilder.getNextCityId(getConfig());
            if (nextCityId >= 0) {
                setCityId(nextCityId);
                notifyUpdate();
            }
        }
    };
}
