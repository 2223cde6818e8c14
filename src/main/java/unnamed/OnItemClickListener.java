package unnamed;

import android.view.View;

/**
 * Row tap in the city lists (CityManageAdapter, CitySearchAdapter). The position is the adapter
 * position and may be -1 while the list is changing.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
