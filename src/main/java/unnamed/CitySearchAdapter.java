/*
 * Backs the city search results list, where each row shows a city name followed by its region and
 * country in parentheses, and a tap reports the row's adapter position. The adapter starts with no
 * list and shows nothing until setCities supplies one. setCities only swaps the reference, so the
 * caller must notify the adapter afterwards.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import weather.forecast.barometer.temperature.R;

public class CitySearchAdapter extends RecyclerView.Adapter {

    /**
     * Null until setCities is called; getItemCount then reports 0.
     */
    private List<City> cities;
    private OnItemClickListener itemClickListener;

    @Override
    public int getItemCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCityViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((CityViewHolder) holder, position);
    }

    /**
     * An empty region or country sets an empty string instead of being skipped, so a recycled row
     * never keeps another city's value; a region "Ontario" shows as "(Ontario)".
     */
    public void bindView(CityViewHolder holder, int position) {
        holder.getCityNameView().setText(cities.get(position).getName());
        if (TextUtils.isEmpty(cities.get(position).getRegionName()))
            holder.getRegionNameView().setText("");
        else
            holder.getRegionNameView().setText("(" + cities.get(position).getRegionName() + ")");
        if (TextUtils.isEmpty(cities.get(position).getCountryName()))
            holder.getCountryNameView().setText("");
        else
            holder.getCountryNameView().setText("(" + cities.get(position).getCountryName() + ")");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Swaps the list reference without notifying RecyclerView, and may receive null, which shows
     * no rows.
     */
    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    public CityViewHolder createCityViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kgjdfdf, parent, false);
        return new CityViewHolder(view);
    }

    class CityViewHolder extends RecyclerView.ViewHolder {

        private final TextView cityNameView;

        private final TextView regionNameView;

        private final TextView countryNameView;

        public CityViewHolder(View itemView) {
            super(itemView);
            cityNameView = (TextView) itemView.findViewById(R.id.cityName);
            regionNameView = (TextView) itemView.findViewById(R.id.regionName);
            countryNameView = (TextView) itemView.findViewById(R.id.countryName);
            // Only the itemLayout child carries the click listener, and taps do nothing while no
            // listener is set. The position may be RecyclerView.NO_POSITION during removal.
            itemView.findViewById(R.id.itemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }

        public TextView getCityNameView() {
            return cityNameView;
        }

        public TextView getRegionNameView() {
            return regionNameView;
        }

        public TextView getCountryNameView() {
            return countryNameView;
        }
    }

}
