/*
 * Backs the city-management list, where each row shows a city's name, its temperature with a
 * weather description, a delete button and a drag handle styled by whether the city was located.
 * The list passed in is stored by reference, so addCity, removeCity and the positions reported by
 * the holder clicks all refer to the caller's list. The temperature unit and the locale are read
 * once when the adapter is built, so a later settings change needs a new adapter. Taps leave
 * through the two listener interfaces set by the setters.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import net.fenvaro.weather.worldweather_v3.CityManagerActivity;

import weather.forecast.barometer.temperature.R;

public class CityManageAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller rather than copied; a null list shows no rows.
     */
    private List<City> cities;

    /**
     * True shows Celsius temperatures, false Fahrenheit; fixed for the adapter's lifetime.
     */
    private boolean isMetric;

    private OnItemClickListener itemClickListener;
    private OnDeleteListener deleteListener;

    private Activity activity;

    private Locale locale;

    public CityManageAdapter(List<City> cityList, CityManagerActivity activity) {
        cities = cityList;
        this.activity = activity;
        isMetric = SettingsManager.getInstance(this.activity).isCelsius();
        locale = WeatherUtils.getLocale(activity);
    }

    @Override
    public int getItemCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createManageViewHolder(parent, viewType);
    }

    /**
     * Only changes the backing list; RecyclerView is not told here, so the caller must follow with
     * the matching notify call or rows and positions drift apart.
     */
    public void addCity(int index, City city) {
        cities.add(index, city);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((ManageViewHolder) holder, position);
    }

    /**
     * A null city or a city without a name is drawn as the add-or-locate row, with 18sp text in
     * its own color and the description and drag handle hidden. Named cities get 15sp text and
     * both views shown again, because a recycled holder may last have been the other kind.
     */
    public void bindView(ManageViewHolder holder, int position) {
        try {
            if (cities.get(position) == null || cities.get(position).getName() == null) {
                holder.cityNameView.setTextColor(0xFFE4413C);
                holder.cityNameView.setTextSize(18f);
                holder.cityNameView.setText(R.string.add_locate_city);
                holder.descriptionView.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
            } else {
                holder.cityNameView.setTextColor(0xFF444444);
                holder.cityNameView.setTextSize(15f);
                holder.cityNameView.setText(cities.get(position).getName());
                holder.dragHandle.setVisibility(View.VISIBLE);
                holder.descriptionView.setVisibility(View.VISIBLE);
            }
            // The description line is cleared when no weather data exists, so a recycled row
            // shows no other city's weather.
            if (cities.get(position).getWeather() == null) {
                holder.descriptionView.setText("");
            } else {
                DayWeather day = cities.get(position).getWeather();
                String description;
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
                    // Reached when the localized text is empty or the locale is outside the list,
                    // for example zh-SG or fr-FR.
                    description = day.getDescription();
                }
                // The temperature comes first in the chosen unit, so 21 and "Sunny" read "21°  ,
                // Sunny".
                holder.descriptionView.setText((isMetric ? cities.get(position).getWeather().getTempCelsius() : cities.get(position).getWeather().getTempFahrenheit()) + "°  ,  " + description);
            }
            // Located cities get the other delete icon and a drag handle at 45% opacity; others
            // reset it to full opacity, since the holder may be recycled.
            if (cities.get(position).isLocated()) {
                holder.deleteButton.setImageResource(R.drawable.kjgbknb);
                holder.dragHandle.setAlpha(0.45f);
            } else {
                holder.deleteButton.setImageResource(R.drawable.kksdgmm);
                holder.dragHandle.setAlpha(1f);
            }
        } catch (Exception e) {
            // Any exception during binding is printed and swallowed, leaving the row with whatever
            // was set before the throw.
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public ManageViewHolder createManageViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.jvbkhsjhf, parent, false);
        return new ManageViewHolder(view);
    }

    public City getCity(int position) {
        return cities.get(position);
    }

    /**
     * As with addCity, only the list changes; the caller owns the notify call and must pass a
     * position still in range.
     */
    public void removeCity(int position) {
        cities.remove(position);
    }

    class ManageViewHolder extends RecyclerView.ViewHolder {
        public TextView cityNameView;
        public ImageView deleteButton;
        public TextView descriptionView;
        public ImageView dragHandle;
        public RelativeLayout itemLayout;

        public ManageViewHolder(View itemView) {
            super(itemView);
            cityNameView = (TextView) itemView.findViewById(R.id.cityName);
            deleteButton = (ImageView) itemView.findViewById(R.id.cityDel);
            descriptionView = (TextView) itemView.findViewById(R.id.descTxt);
            dragHandle = (ImageView) itemView.findViewById(R.id.dragBtn);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            // Reports the holder's current adapter position, which is RecyclerView.NO_POSITION
            // while the row is being removed, so listeners should check it before indexing.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDeleteClick(v, getAdapterPosition());
                    }
                }
            });
            // The item listener has to be set before the first tap, as it is called directly.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

    }

}
