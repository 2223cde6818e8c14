/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter (com.chad.library.adapter.base,
 * not served here), under the member names the callers use: one layout per row, convert() binds a
 * row, field b is the context (mContext), a(a) sets the item click listener (setOnItemClickListener).
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    protected Context b;
    protected List<T> data;
    private final int layoutResId;
    private a listener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /** setOnItemClickListener */
    public void a(a listener) {
        this.listener = listener;
    }

    /** The layout inflated for a row of this view type. */
    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        b = parent.getContext();
        @SuppressWarnings("unchecked")
        final K holder = (K) new BaseViewHolder(LayoutInflater.from(b).inflate(getLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getBindingAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.a(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** OnItemClickListener: onItemClick(adapter, view, position). */
    public interface a {
        void a(BaseQuickAdapter adapter, View view, int position);
    }
}
