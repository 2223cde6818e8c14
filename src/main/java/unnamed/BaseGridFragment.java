/*
 * Shows a two-column RecyclerView grid of full-width title rows and tappable icon items, filled
 * from the list a subclass returns from getItems. onCreateView builds the view, attaches a
 * GridAdapter and hands it that list. GridItem.type picks the row kind: 0 is a title and any other
 * value is an item. That value serves at once as the view type, the span size and the holder
 * choice. Each item row reports taps through its GridItem's listener, passing the item's key and
 * index, and a tick view shows whether the item is selected.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import weather.forecast.barometer.temperature.R;

public abstract class BaseGridFragment extends Fragment {
    public static final String TAG = "qi";
    private RecyclerView recyclerView;
    /**
     * Created in onCreateView, so it is null until the view exists; it is protected so subclasses
     * can reach it.
     */
    protected GridAdapter adapter;

    public static class GridAdapter extends RecyclerView.Adapter {
        List<GridItem> items;

        class BaseViewHolder extends RecyclerView.ViewHolder {
            BaseViewHolder(View itemView) {
                super(itemView);
            }
        }

        class TitleViewHolder extends BaseViewHolder {
            TextView titleView;

            TitleViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.co_title);
            }
        }

        class ItemViewHolder extends BaseViewHolder {
            ImageView icon;
            TextView nameView;
            View tickView;
            /**
             * These four fields are overwritten by bindHolder on every bind, so a recycled holder
             * reports the item it currently shows rather than an earlier one.
             */
            GridItem.OnItemClickListener listener;
            int index;
            String key;

            ItemViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.co_iv_icon);
                nameView = (TextView) itemView.findViewById(R.id.co_tv_name);
                tickView = itemView.findViewById(R.id.co_iv_tick);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // This passes the item's own index and key, not the adapter
                            // position.
                            listener.onItemClick(key, index);
                        }
                    }
                });
            }
        }

        Context context;

        public GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The item's type is used directly as the view type, so 0 selects TitleViewHolder in
            // createHolder and every other value selects ItemViewHolder.
            return items.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BaseViewHolder) holder, position);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Runs when setAdapter attaches this adapter; the cast fails unless the RecyclerView
            // uses a GridLayoutManager.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Title rows span both columns
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A span of 2 fills a row because onCreateView builds the manager with two
                    // columns. For example, items typed 0,1,1,1 lay out as a title row, then two
                    // items side by side, then one item alone.
                    return getItemViewType(position) == 0 ? 2 : 1;
                }
            });
        }

        public void setItems(List<GridItem> items) {
            // The list is held as given, and notifyDataSetChanged rebinds every row; later edits
            // to the same list show only after another notify.
            this.items = items;
            notifyDataSetChanged();
        }


        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.kkhjhsbdv, parent, false));
            } else {
                return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.vhjsdkkvbsbkf, parent, false));
            }
        }

        /**
         * A holder that is neither subclass is left unchanged.
         */
        public void bindHolder(BaseViewHolder holder, int position) {
            // Title rows take their text from titleRes. Item rows copy listener, index and key
            // into the holder for its click listener.
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).titleView.setText(items.get(position).titleRes);
            } else if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).nameView.setText(items.get(position).nameRes);
                ((ItemViewHolder) holder).listener = items.get(position).listener;
                ((ItemViewHolder) holder).index = items.get(position).index;
                ((ItemViewHolder) holder).key = items.get(position).key;
                ((ItemViewHolder) holder).tickView.setVisibility(items.get(position).selected ? View.VISIBLE : View.GONE);
                // The icon comes from imageRes, set through the helper.
                AppWidgetHelper.setImageResource(context, ((ItemViewHolder) holder).icon, items.get(position).imageRes);
            }
        }
    }

    protected abstract List<GridItem> getItems();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.bvjhvskdhf, container, false);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.co_recycler);
        // The layout manager is set before setAdapter so that the adapter's
        // onAttachedToRecyclerView finds it and can install the span lookup.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new GridAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // getItems is called once per view creation, and its result must be non-null because
        // getItemCount calls size on it.
        adapter.setItems(getItems());
        return itemView;
    }

    /**
     * One grid row. Title rows use titleRes; item rows use nameRes, imageRes, listener and
     * selected; key and index are handed back on click.
     */
    public static class GridItem {
        int index;
        public int titleRes;
        public int nameRes;
        public int imageRes;
        /**
         * The default type of 0 makes a new GridItem a spanning title row unless it is
         * changed.
         */
        public int type = 0;
        public OnItemClickListener listener;
        public boolean selected;
        String key;
        public int flags = 0;

        /**
         * Key and index are package-private with no setters, so only this constructor sets them;
         * display fields are assigned directly afterwards.
         */
        public GridItem(String key, int index) {
            this.index = index;
            this.key = key;
        }

        public interface OnItemClickListener {
            void onItemClick(String key, int index);
        }
    }
}
