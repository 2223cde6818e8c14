/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder (com.chad.library.adapter.base,
 * not served here), under the member names the callers use: a(id, text) setText, b(id, res)
 * setImageResource, c(id, res) setBackgroundRes, c(id) getView, h() item view type, field a the
 * item view.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public View a;
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
        a = view;
    }

    public BaseViewHolder a(int viewId, CharSequence value) {
        final TextView view = c(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder b(int viewId, int imageResId) {
        final ImageView view = c(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseViewHolder c(int viewId, int backgroundRes) {
        final View view = c(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T c(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public int h() {
        return getItemViewType();
    }
}
