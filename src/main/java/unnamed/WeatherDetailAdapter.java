/*
 * Feeds a multi-type detail list built on BaseMultiItemQuickAdapter. The constructor maps item
 * types 0 to 3 to layouts, and convert fills each recycled holder by its type. Type 0 is a titled
 * row with an arrow icon, type 1 shows sun and moon times, type 2 fills a grid from the day's
 * weather and the first hourly entry, and type 3 shows the UV index on a bar with a label above it
 * and a dialog on tap. Type 0 items must be DetailInfoItem and the others DetailInfoContent, or
 * the casts fail.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import weather.forecast.barometer.temperature.R;

public class WeatherDetailAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private Context context;
    private boolean useCelsius;
    /**
     * Chooses between the two line colors in type 2 and the two container backgrounds in type 0.
     */
    private boolean isDay;
    private boolean use24Hour;
    /**
     * One formatter shared by every bind, whose pattern is switched inside each type 1 bind;
     * SimpleDateFormat is not thread-safe, so binds must stay on one thread.
     */
    private SimpleDateFormat sdf;
    private boolean useKmh;

    /**
     * Only index 0 is read; null or empty skips the hourly figures in type 2.
     */
    private HourlyWeather[] hourlyData;

    public WeatherDetailAdapter(Context context,
                                List<MultiItemEntity> data,
                                boolean useCelsius,
                                boolean isDay,
                                boolean use24Hour,
                                HourlyWeather[] hourlyData) {
        super(data);

        this.context = context;
        this.useCelsius = useCelsius;
        this.isDay = isDay;
        this.use24Hour = use24Hour;

        // Locale.US makes the a marker match AM and PM whatever the device locale is.
        sdf = new SimpleDateFormat("hh:mm a", Locale.US);

        // The keys 0 to 3 are the same values the switch in convert(...) branches on.
        addItemType(1, R.layout.ksjgljsdfsd);
        addItemType(0, R.layout.cnsldlfj);
        addItemType(2, R.layout.vksjgjgfgg);
        addItemType(3, R.layout.chsjdhksdf);
        // Selects km/h or mi/h for wind speed and gust in type 2; read once from settings.
        useKmh = SettingsManager.getInstance(context).isKmh();
        this.hourlyData = hourlyData;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        Date sunrise, sunset, moonrise, moonset;

        // Branches on the type the library resolved for the item, matching the keys registered in
        // the constructor.
        switch (helper.getItemViewType()) {
            case 1:

                final DetailInfoContent infoContent = (DetailInfoContent) item;
                try {
                    // The pattern may have been switched for display on an earlier bind
                    sdf.applyPattern("hh:mm a");
                    // All four times are parsed before any is shown; if one fails, the catch shows
                    // all four raw strings, even those that parsed.
                    sunrise = sdf.parse(infoContent.getDayWeather().getSunrise());
                    sunset = sdf.parse(infoContent.getDayWeather().getSunset());
                    moonrise = sdf.parse(infoContent.getDayWeather().getMoonrise());
                    moonset = sdf.parse(infoContent.getDayWeather().getMoonset());
                    // Example: "06:45 PM" parsed above is shown as "18:45" with use24Hour or as
                    // "6:45 PM" without.
                    sdf.applyPattern(use24Hour ? "HH:mm" : "h:mm a");

                    helper.setText(R.id.tv_sunrise, sdf.format(sunrise));
                    helper.setText(R.id.tv_sunset, sdf.format(sunset));
                    helper.setText(R.id.tv_moonrise, sdf.format(moonrise));
                    helper.setText(R.id.tv_moonset, sdf.format(moonset));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // The pattern is still the parse pattern here, since the display pattern is
                    // applied only after all four parses succeed.
                    helper.setText(R.id.tv_sunrise, infoContent.getDayWeather().getSunrise());
                    helper.setText(R.id.tv_sunset, infoContent.getDayWeather().getSunset());
                    helper.setText(R.id.tv_moonrise, infoContent.getDayWeather().getMoonrise());
                    helper.setText(R.id.tv_moonset, infoContent.getDayWeather().getMoonset());
                }

                break;
            case 2:
                final DetailInfoContent detailContent = (DetailInfoContent) item;
                // Each of the 21 separator lines takes the day color when isDay is true and the
                // gray one otherwise, so recycled holders are always recolored.
                helper.setBackgroundRes(R.id.line1, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line2, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line3, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line4, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line5, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line6, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line7, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line8, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line9, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line10, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line11, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line12, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line13, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line14, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line15, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line16, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line17, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line18, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line19, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line20, isDay ? R.color.line : R.color.line_gray);
                helper.setBackgroundRes(R.id.line21, isDay ? R.color.line : R.color.line_gray);

                // The figures further down, read from index 0 of hourlyData, are set only when it
                // holds an entry; without one they keep their layout text.
                helper.setText(R.id.tv_precipitation, detailContent.getDayWeather().getPrecipitation() + "''");
                helper.setText(R.id.tv_humidity, detailContent.getDayWeather().getHumidity() + "%");
                // The day temperature reads Celsius or Fahrenheit from the same DayWeather
                // according to useCelsius.
                helper.setText(R.id.tv_temperature, (useCelsius ? detailContent.getDayWeather().getTempCelsius() : detailContent.getDayWeather().getTempFahrenheit()) + "°");
                helper.setText(R.id.tv_visibility, detailContent.getDayWeather().getVisibility() + "km");
                // The pressure text, unit included, comes from SettingsManager.formatPressure.
                helper.setText(R.id.tv_pressure, SettingsManager.getInstance(context).formatPressure(detailContent.getDayWeather().getPressure()));
                // Wind levels above 18 show as ">18". getRangeIndex is called twice with the same
                // speed.
                String level = WeatherUtils.getRangeIndex(detailContent.getDayWeather().getWindSpeed()) > 18 ?
                        ">18" : String.valueOf(WeatherUtils.getRangeIndex(detailContent.getDayWeather().getWindSpeed()));
                // Example: direction "NE" and level 4 give "NE 4 " followed by the localized level
                // word.
                helper.setText(R.id.tv_wind, detailContent.getDayWeather().getWindDirection() + " " + level +
                        " " + mContext.getString(R.string.level));

                // These values are taken from the first hourly entry
                if (hourlyData == null || hourlyData.length == 0) {
                    break;
                }
                // Heat index, dew point and wind chill each follow useCelsius, like the day
                // temperature above.
                helper.setText(R.id.tv_heat_index_temp, (useCelsius ? hourlyData[0].getHeatIndexC() : hourlyData[0].getHeatIndexF()) + "°");
                helper.setText(R.id.tv_dew_point_temp, (useCelsius ? hourlyData[0].getDewPointC() : hourlyData[0].getDewPointF()) + "°");

                helper.setText(R.id.tv_wind_chill_temp, (useCelsius ? hourlyData[0].getWindChillC() : hourlyData[0].getWindChillF()) + "°");
                // Speed and gust each pick the km/h or mi/h value by useKmh and add the matching
                // unit suffix.
                helper.setText(R.id.tv_speed, useKmh ? hourlyData[0].getWindSpeedKmph() + " km/h" : hourlyData[0].getWindSpeedMiph() + " mi/h");
                helper.setText(R.id.tv_gust, useKmh ? hourlyData[0].getWindGustKmph() + " km/h" : hourlyData[0].getWindGustMiph() + " mi/h");
                // The direction text is localized through WeatherUtils, while the raw degree value
                // goes to a separate view with a degree sign.
                helper.setText(R.id.tv_direction, WeatherUtils.getWindDirectionText(mContext, hourlyData[0].getWindDirection()));
                helper.setText(R.id.tv_direction1, hourlyData[0].getWindDegree() + "°");
                helper.setText(R.id.tv_cloud_cove, hourlyData[0].getCloudCover() + "%");

                // Each chance value is shown as given with a percent sign; no range check is made
                // here.
                helper.setText(R.id.tv_chance_of_rain, hourlyData[0].getChanceOfRain() + "%");
                helper.setText(R.id.tv_chance_of_windy, hourlyData[0].getChanceOfWindy() + "%");
                helper.setText(R.id.tv_chance_of_cloudy, hourlyData[0].getChanceOfCloudy() + "%");
                helper.setText(R.id.tv_chance_of_sunny, hourlyData[0].getChanceOfSunny() + "%");
                helper.setText(R.id.tv_chance_of_fog, hourlyData[0].getChanceOfFog() + "%");
                helper.setText(R.id.tv_chance_of_snow, hourlyData[0].getChanceOfSnow() + "%");
                helper.setText(R.id.tv_thunder, hourlyData[0].getChanceOfThunder() + "%");

                break;
            case 0:
                // The container background follows isDay, like the separator lines of type 2.
                helper.setBackgroundRes(R.id.rl_rise_set, isDay ? R.drawable.kdsmgn
                        : R.drawable.kdkgkg);
                final DetailInfoItem detailInfoItem = (DetailInfoItem) item;
                helper.setText(R.id.text, detailInfoItem.getTitle());
                ImageView switchView = helper.getView(R.id.iv_switch);

                // The same drawable is loaded by Glide as a bitmap and passed through
                // IconTransformation with 0f when the item is expanded and 270f when collapsed.
                if (detailInfoItem.isExpanded()) {
                    Glide.with(context).asBitmap()
                            .load(R.drawable.kgfdkjsdgf)
                            .transform(new IconTransformation(context, 0f))
                            .into(switchView);

                } else {
                    Glide.with(context).asBitmap()
                            .load(R.drawable.kgfdkjsdgf)
                            .transform(new IconTransformation(context, 270f))
                            .into(switchView);
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                break;
            case 3:
                final DayWeather dayWeather = ((DetailInfoContent) item).getDayWeather();

                final TextView titleView = helper.getView(R.id.tv_ultraviolet);

                final TextView uvTextView = helper.getView(R.id.tv_uv);
                final ProgressBar progressBar = helper.getView(R.id.pb_ultraviolet);

                // The one index drives the title suffix, the number label and the bar.
                int uvIndex = dayWeather.getUvIndex();

                titleView.setText(mContext.getString(R.string.ultraviolet_light) +
                        WeatherUtils.getStrengthText(mContext, uvIndex));

                // One-digit values get a space on each side, so 7 shows as " 7 " while 11 shows as
                // "11".
                uvTextView.setText(uvIndex >= 10 ? uvIndex + "" : " " + uvIndex + " ");
                // Progress is the index times ten, so index 6 sets 60; the bar's own maximum caps
                // what getProgress later returns.
                progressBar.setProgress(uvIndex * 10);

                // Place the UV value above the matching point of the progress bar
                uvTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the current pass so that uvTextView has a measured width;
                        // read during bind, the width could still be 0.
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) uvTextView.getLayoutParams();

                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        int maxUv = 12;

                        int uvTextWidth = uvTextView.getWidth();

                        // Rough position across the full screen width: on a 1080px screen with
                        // progress 60, uvMargin is 1080 * 60 / 120 = 540.
                        int uvMargin = (screenWidth * progressBar.getProgress() / (maxUv * 10));
                        // Near the right end the label is pinned 4dp inside the right edge. Near
                        // the left end, where uvMargin is smaller than the label's width, it sits
                        // 4dp from the left.
                        if (uvMargin + uvTextWidth > screenWidth) {
                            marginLayoutParams.leftMargin = screenWidth - uvTextWidth -
                                    WeatherUtils.dpToPx(context, 4f);
                        } else if (uvMargin < uvTextWidth) {
                            marginLayoutParams.leftMargin = WeatherUtils.dpToPx(context, 4f);
                        } else {
                            // Otherwise the offset is scaled to the width less 16dp on each side,
                            // plus 4dp. If dpToPx gives 48 for 16dp and 12 for 4dp, a 1080px
                            // screen at progress 60 gets (1080 - 96) * 60 / 120 + 12 = 504.
                            marginLayoutParams.leftMargin = (screenWidth - WeatherUtils.dpToPx(context, 16f) * 2) *
                                    progressBar.getProgress() / (maxUv * 10) + WeatherUtils.dpToPx(context, 4f);
                        }
                        uvTextView.setLayoutParams(marginLayoutParams);
                    }
                });

                // Each bind sets a fresh listener. A tap opens a light-themed dialog with a custom
                // layout and one OK button that dismisses it, and a tap outside or back also
                // closes it.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                                .title(R.string.ultraviolet)
                                .customView(R.layout.vskvdgbjvnbjsd, true)
                                .positiveText(R.string.ok)
                                .positiveColorRes(R.color.colorPrimary)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction
                                            which) {
                                        dialog.dismiss();
                                    }
                                })
                                .cancelable(true)
                                .canceledOnTouchOutside(true)
                                .theme(Theme.LIGHT);
                        builder.show();
                    }
                });

                break;
        }
    }
}
