/*
 * Backs the daily forecast list, where each row shows the weekday name, a weather icon, the date
 * as MM/dd, a description and the day's low-to-high temperature. Weekday labels come from the
 * array passed in, indexed by each day's day-of-week value. The temperature unit is read from
 * settings once at construction. A tap reports this adapter, the row view and the position the
 * holder was last bound at to the OnDayClickListener given through setOnItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import weather.forecast.barometer.temperature.R;

public class DailyForecastAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Must be non-null, since getItemCount calls size on it directly.
     */
    private List<DayWeather> days;

    /**
     * Indexed by DayWeather.getDayOfWeek, so it needs an entry for every value that method
     * returns.
     */
    private String[] weekNames;

    private OnDayClickListener listener;

    /**
     * Picks Celsius or Fahrenheit for the range text; read once, so a settings change needs a new
     * adapter.
     */
    private boolean useCelsius;

    private boolean useKmh;

    public DailyForecastAdapter(Context context, List<DayWeather> days, String[] week) {
        this.context = context;
        this.days = days;
        this.weekNames = week;
        useCelsius = SettingsManager.getInstance(context).isCelsius();
        useKmh = SettingsManager.getInstance(context).isKmh();
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.zkdghnsjdf, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null day leaves the holder untouched, so it keeps what an earlier bind drew.
        if (holder instanceof DayViewHolder) {
            DayWeather day = days.get(position);
            if (day != null) {
                DayViewHolder dayHolder = (DayViewHolder) holder;
                // Stored so the click listener in DayViewHolder can report which row was tapped.
                dayHolder.position = position;
                dayHolder.weekView.setText(weekNames[day.getDayOfWeek()]);
                dayHolder.iconView.setImageResource(WeatherUtils.getWeatherIcon(day.getWeatherCode(), null, null));
                // Parses the day's date with the pattern yyyy-MM-dd and formats it again as
                // month/day, both through WeatherUtils.
                dayHolder.dateView.setText(WeatherUtils.formatDate(WeatherUtils.parseDate(day.getDate(), "yyyy-MM-dd"), "MM/dd"));

                String description;
                // Looked up from the context on every bind, so it follows the locale at bind time.
                Locale locale = WeatherUtils.getLocale(context);

                // Use the localized description only for these locales
                if (!TextUtils.isEmpty(day.getLocalizedDescription()) &&
                        (locale.getLanguage().equals(new Locale("zh").getLanguage()) && locale.getCountry().equals("CN") ||
                                locale.getLanguage().equals(new Locale("zh").getLanguage()) && (locale.getCountry().equals("TW") || locale.getCountry().equals("HK")) ||
                                locale.getLanguage().equals(new Locale("ja").getLanguage()) ||
                                locale.getLanguage().equals(new Locale("ko").getLanguage()) ||
                                locale.getLanguage().equals(new Locale("ru").getLanguage()) ||
                                locale.getLanguage().equals(new Locale("es").getLanguage()) ||
                                locale.getLanguage().equals(new Locale("pt").getLanguage()))) {
                    description = day.getLocalizedDescription();
                } else {
                    description = day.getDescription();
                }
                dayHolder.descriptionView.setText(description);
                // With Celsius and a range of 12 to 20 the text is "12°～20°"; the separator is a
                // fullwidth tilde.
                dayHolder.tempRangeView.setText(useCelsius ? day.getMinCelsius() + "°～" + day.getMaxCelsius() + "°" :
                        day.getMinFahrenheit() + "°～" + day.getMaxFahrenheit() + "°");

            }
        }
    }

    public void setOnItemClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {

        TextView weekView;

        ImageView iconView;

        TextView dateView;

        TextView descriptionView;

        TextView tempRangeView;

        View rootView;

        /**
         * Set only on bind, so unlike getAdapterPosition it does not follow a row that moves until
         * the holder is bound again.
         */
        int position;

        public DayViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.weekView = (TextView) itemView.findViewById(R.id.tv_week);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_weather);
            this.dateView = itemView.findViewById(R.id.tv_weather);
            this.descriptionView = itemView.findViewById(R.id.tv_rain_percent);
            this.tempRangeView = itemView.findViewById(R.id.tv_wind);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(DailyForecastAdapter.this, rootView, position);
                }
            });
        }
    }

    public interface OnDayClickListener {
        void onItemClick(DailyForecastAdapter adapter, View root, int position);
    }
}
