/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseMultiItemQuickAdapter
 * (com.chad.library.adapter.base, not served here), under the member names the callers use:
 * b(type, layout) is addItemType, a(helper, item) is the convert called for every row, and
 * reload() is expandAll (every header row followed by its content rows).
 */
package unnamed;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public abstract class zi<T extends zp, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public zi(List<T> data) {
        super(0, data);
    }

    /** addItemType */
    protected void b(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    @Override
    protected void convert(K helper, T item) {
        a(helper, item);
    }

    protected abstract void a(K helper, T item);

    /** Expands every header: each is marked expanded and followed by its content rows. */
    @SuppressWarnings("unchecked")
    public void reload() {
        final List<T> rows = new ArrayList<>();
        for (T item : data) {
            rows.add(item);
            if (item instanceof IExpandable) {
                final IExpandable<T> header = (IExpandable<T>) item;
                header.setExpanded(true);
                rows.addAll(header.getSubItems());
            }
        }
        data.clear();
        data.addAll(rows);
        notifyDataSetChanged();
    }

    /** IExpandable: a header row that carries the rows it expands to. */
    public interface IExpandable<S> {
        boolean isExpanded();

        void setExpanded(boolean expanded);

        List<S> getSubItems();
    }
}
