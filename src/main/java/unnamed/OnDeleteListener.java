package unnamed;

import android.view.View;

/**
 * Tap on a managed city's delete button (CityManageAdapter).
 */
public interface OnDeleteListener {
    void onDeleteClick(View view, int position);
}
