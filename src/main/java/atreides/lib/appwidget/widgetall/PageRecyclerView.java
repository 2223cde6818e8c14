package atreides.lib.appwidget.widgetall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list that shows one item per page and snaps to a page after each swipe. The listener
 * hears the scroll progress and, when a scroll settles, the page it settled on.
 */
public class PageRecyclerView extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnScrollToPositionListener listener;
    private int currentPosition;

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    public void setOnScrollToPositionListener(OnScrollToPositionListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls smoothly to the page; the listener hears it when the scroll settles.
     */
    public void scrollToPage(int position) {
        currentPosition = position;
        smoothScrollToPosition(position);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Tells the listener the current page.
     */
    public void notifyPositionChanged() {
        if (listener != null) {
            listener.onScrollToPosition(currentPosition);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        View first = getChildAt(0);
        if (listener != null && first != null && first.getWidth() > 0) {
            listener.onScrolled(getChildAdapterPosition(first), -first.getLeft() / (float) first.getWidth());
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            View page = snapHelper.findSnapView(getLayoutManager());
            if (page != null) {
                currentPosition = getChildAdapterPosition(page);
                notifyPositionChanged();
            }
        }
    }

    public interface OnScrollToPositionListener {
        void onScrolled(int position, float progress);

        void onScrollToPosition(int position);
    }
}
