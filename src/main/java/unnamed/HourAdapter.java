/*
 * Builds the rows of an hourly forecast strip in a RecyclerView and merges two extra sun-event
 * rows, sunrise and sunset, into the hourly list. The constructor parses the sunrise and sunset
 * strings into seconds of the day. It finds where each row belongs by comparing every hour (an
 * hour of day, multiplied by 3600) with those seconds, then stores the merged array. bindHourView
 * draws either a sun-event row or a weather row. The view holder's click handler uses sunriseIndex
 * and sunsetIndex to map a row position back to the original hourly index.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import weather.forecast.barometer.temperature.R;

public class HourAdapter extends RecyclerView.Adapter {
    public static final String TAG = "dgj";
    private Context context;
    private HourlyWeather[] hours;
    private SimpleDateFormat timeFormat;
    /**
     * Stays at 24 when the sunrise string is null or empty. Compared with hour*3600, 24 lies
     * between hour 0 (0) and hour 1 (3600).
     */
    int sunriseSeconds = 24;
    int sunsetSeconds = 24;
    /**
     * Final position of the sunrise row in hours after the merge. The click handler relies on it
     * to skip and offset positions.
     */
    int sunriseIndex = 0;
    int sunsetIndex = 0;
    String nowLabel = null;
    private OnItemClickListener listener;

    /**
     * With an empty utcOffset, day or night is judged from the device's current time. Otherwise it
     * is judged through the given offset.
     */
    public HourAdapter(Context context, String sunrise, String sunset, HourlyWeather[] weathers, String utcOffset) {

        Log.d(TAG, "HourAdapter: "+sunrise+" "+sunset);
        if (sunrise != null && !sunrise.isEmpty()) {
            sunriseSeconds = WeatherUtils.parseClockTime(sunrise);
        }
        if (sunset != null && !sunset.isEmpty()) {
            sunsetSeconds = WeatherUtils.parseClockTime(sunset);
        }

        this.context = context;
        nowLabel = this.context.getString(R.string.now);
        boolean isDaytime;
        if (TextUtils.isEmpty(utcOffset)) {
            isDaytime = WeatherUtils.isCurrentTimeInRange(sunrise, sunset);
        } else {
            isDaytime = WeatherUtils.isTimeInRangeWithOffset(sunrise, sunset, utcOffset);
        }
        // Minutes of the current hour as seconds, e.g. 14:25 gives 1500; added to the previous
        // hour in the sunset test only when isDaytime is false.
        int secondsIntoHour = Calendar.getInstance().get(Calendar.MINUTE) * 60;

        // Find the positions where the sunrise and sunset entries are inserted
        sunriseIndex = weathers.length;
        // Both defaults also mean "not found" in the loop tests. If neither event is found,
        // sunriseIndex < sunsetIndex still holds, so sunrise is appended before sunset.
        sunsetIndex = weathers.length + 1;
        for (int i = 0; i < weathers.length; i++) {
            // Takes the first pair of consecutive hours that brackets sunrise. With hours 5, 6, 7
            // and sunrise 6:10 (22200 s), i=1 matches (21600 <= 22200 <= 25200), so the row goes
            // at 2, before hour 7.
            if (sunriseIndex == weathers.length && weathers[i].getTime() * 3600 <= sunriseSeconds && i + 1 < weathers.length && weathers[i + 1].getTime() * 3600 >= sunriseSeconds) {
                sunriseIndex = i+1;
            }
            // Sunset matches the first hour past it whose previous hour is not past it; the row
            // goes at that hour when isDaytime, one further otherwise.
            if (sunsetIndex == weathers.length + 1 && weathers[i].getTime() * 3600  > sunsetSeconds && i - 1 >= 0 && weathers[i - 1].getTime() * 3600 + (isDaytime ? 0 : secondsIntoHour) <= sunsetSeconds) {
                // Sunset 18:30 (66600 s) with hours 17, 18, 19 matches at i=2 (68400 > 66600,
                // 64800 <= 66600). By day the row goes at 2. By night at 14:25 (64800+1500 = 66300
                // <= 66600) it goes at 3.
                sunsetIndex = isDaytime ? i : i+1;
            }
        }
        // The array is copied into an ArrayList because the list from Arrays.asList is fixed-size
        // and cannot take inserts.
        List<HourlyWeather> localList = new ArrayList<>(Arrays.asList(weathers));
        HourlyWeather sunriseItem = new HourlyWeather();
        HourlyWeather sunsetItem = new HourlyWeather();
        // Sun rows carry seconds of the day in time, while hourly rows carry an hour of the day.
        // isSunEvent tells the two apart when binding.
        sunriseItem.setTime(sunriseSeconds);
        sunriseItem.setSunEvent(true);
        sunsetItem.setTime(sunsetSeconds);
        sunsetItem.setSunEvent(true);
        // The lower index is inserted first, and the later index then moves up by one for it; a
        // row that is not found is appended at the end.
        if (sunriseIndex < sunsetIndex) {
            localList.add(sunriseIndex, sunriseItem);
            // Math.min turns an index past the end into an append. An unfound sunset (length+1)
            // becomes length+2, which is clamped to the list size.
            sunsetIndex = Math.min(sunsetIndex + 1, localList.size());
            localList.add(sunsetIndex, sunsetItem);
        } else {
            localList.add(sunsetIndex, sunsetItem);
            // Sunset went in first, so a sunrise position at or after it shifts up by one. With an
            // unfound sunrise (length), the size is now length+1, so it becomes length+1 and lands
            // at the end.
            if (sunriseIndex < localList.size()) {
                sunriseIndex++;
                localList.add(sunriseIndex, sunriseItem);
            } else {
                localList.add(sunriseItem);
            }
        }
        this.hours = new HourlyWeather[localList.size()];
        localList.toArray(this.hours);
        // Used only for sun rows. bindHourView reapplies the pattern each time, so a later
        // 12/24-hour change is picked up there.
        timeFormat = new SimpleDateFormat(SettingsManager.getInstance(context).is24HourFormat() ? "HH:mm" : "h:mm a", Locale.US);
    }

    @Override
    public int getItemCount() {
        return hours == null ? 0 : hours.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHourViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHourView((HourViewHolder)holder, position);
    }

    public void bindHourView(HourViewHolder holder, int position) {
        holder.position = position;
        // A null entry leaves the holder showing whatever it was last bound to. Only the position
        // is updated.
        if (hours[position] == null) {
            return;
        }

        // Holds seconds of the day for sun rows but an hour of the day for weather rows.
        int seconds = hours[position].getTime();
        if (hours[position].isSunEvent()) {
            Date date = new Date();
            // Builds today's date with the hour and minute taken from seconds. For example, 22200
            // gives 6:10. The pattern shows only hours and minutes.
            date.setHours(seconds / 3600);
            date.setMinutes((seconds - (seconds / 3600) * 3600) / 60);
            timeFormat.applyPattern(SettingsManager.getInstance(context).is24HourFormat() ? "HH:mm" : "h:mm a");
            holder.timeText.setText(timeFormat.format(date));
            holder.timeText.setTextColor(0xbfffffff);
            holder.tempText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            // Sun rows before noon are labelled and drawn as sunrise, and the rest as sunset.
            holder.tempText.setText(seconds / 3600 < 12 ? context.getResources().getString(R.string.five_sunrise) : context.getResources().getString(R.string.five_sunset));
            // INVISIBLE rather than GONE keeps the row's layout the same width as the weather
            // rows.
            holder.rateText.setVisibility(View.INVISIBLE);
            holder.iconView.setImageResource(seconds / 3600 < 12 ? R.mipmap.jvckshjdhg : R.mipmap.hvhshgfd);
        } else {
            // The hour is scaled to seconds to compare with sunriseSeconds/sunsetSeconds, both ends
            // inclusive, to pick the day or night icon.
            if (seconds * 3600 >= sunriseSeconds && seconds * 3600 <= sunsetSeconds) {
                holder.iconView.setImageResource(WeatherUtils.getWeatherIconForCode(hours[position].getWeatherCode(), true));
            } else {
                holder.iconView.setImageResource(WeatherUtils.getWeatherIconForCode(hours[position].getWeatherCode(), false));
            }
            if (SettingsManager.getInstance(context).is24HourFormat()) {
                holder.timeText.setText(seconds + ":00");
            } else {
                // e.g. 15 gives "3 PM", 9 gives "9 AM", 0 gives "12 AM" and 12 gives "12 PM".
                holder.timeText.setText((seconds + 11) % 12 + 1 + (seconds < 12 ? " AM" : " PM"));
            }
            holder.timeText.setTextColor(0xbfffffff);
            holder.tempText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.tempText.setText((SettingsManager.getInstance(context).isCelsius() ? hours[position].getTempC() : hours[position].getTempF()) + "\u00b0");
            // The row shows the largest of these ten chances. For example, rain 20 and cloudy 60
            // give "60%".
            int[] rates = {hours[position].getChanceOfRain(), hours[position].getChanceOfFog(), hours[position].getChanceOfFrost(), hours[position].getChanceOfHighTemp(), hours[position].getChanceOfCloudy(), hours[position].getChanceOfRemainDry(),hours[position].getChanceOfSnow(), hours[position].getChanceOfSunny(),hours[position].getChanceOfThunder(), hours[position].getChanceOfWindy()};
            int maxRate = rates[0];
            for (int i = 1; i < rates.length; i++) {
                maxRate = rates[i] > maxRate ? rates[i] : maxRate;
            }

            holder.rateText.setVisibility(View.VISIBLE);
            // The percentage appears only when isDayCondition accepts the weather code. Otherwise
            // the text is empty but stays visible.
            holder.rateText.setText(WeatherUtils.isDayCondition(hours[position].getWeatherCode()) ? maxRate + "%" : "");

            // The first row's time label is replaced by nowLabel in yellow. This happens only when
            // position 0 is a weather row, because sun rows return earlier.
            if (position == 0) {
                holder.timeText.setText(nowLabel);
                holder.timeText.setTextColor(0xffffE400);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public HourViewHolder createHourViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.kgjosdfigs, parent, false);
        return new HourViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(HourAdapter hourAdapter, View v, int position);
    }

    class HourViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind so the click listener knows which row the holder currently shows.
         */
        protected int position;
        public TextView timeText;
        public TextView tempText;
        public ImageView iconView;
        public TextView rateText;
        public HourViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.timeTxt);
            tempText = itemView.findViewById(R.id.tempTxt);
            iconView = itemView.findViewById(R.id.icon);
            rateText = itemView.findViewById(R.id.rate);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("kkk", "onClick: a="+listener+"position="+position);
                    if (listener != null && position != sunriseIndex && position != sunsetIndex) {
                        // Map back to the index in the original hourly array, skipping the sun entries
                        int index = position > sunriseIndex ? (position - 1) : position;
                        // With sunriseIndex 2 and sunsetIndex 9, a click at position 10 becomes 9
                        // and then 8. A click at position 1 stays 1.
                        index = position > sunsetIndex ? (index - 1) : index;
                        listener.onItemClick(HourAdapter.this, itemView, index);
                    }
                }
            });
        }
    }
}
