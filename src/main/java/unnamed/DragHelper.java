package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag to reorder for a vertical list. A touch that starts on a row's handle view picks the row up;
 * it follows the finger, and each time the finger enters another row the listener is told to move
 * the item there. Add it to the RecyclerView as item decoration, item touch listener and scroll
 * listener.
 */
public class DragHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface DragListener {
        void onItemMove(int from, int to);
    }

    private int handleViewId;
    private DragListener dragListener;
    private int dragPosition = RecyclerView.NO_POSITION;
    /** Finger position inside the dragged row, and the finger's latest y in the list. */
    private float grabY;
    private float lastY;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Rows moved under a still finger.
            if (dragPosition != RecyclerView.NO_POSITION) {
                moveTo(recyclerView);
            }
        }
    };

    public void setHandleViewId(int handleViewId) {
        this.handleViewId = handleViewId;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /** The row laid out at y, by layout bounds (a dragged row's translation is ignored). */
    private static View rowAt(RecyclerView rv, float y) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        View row = rowAt(rv, e.getY());
        View handle = row == null ? null : row.findViewById(handleViewId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        rv.offsetDescendantRectToMyCoords(handle, bounds);
        if (!bounds.contains((int) e.getX(), (int) e.getY())) {
            return false;
        }
        dragPosition = rv.getChildAdapterPosition(row);
        grabY = e.getY() - row.getTop();
        lastY = e.getY();
        return dragPosition != RecyclerView.NO_POSITION;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        lastY = e.getY();
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            moveTo(rv);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragPosition = RecyclerView.NO_POSITION;
        }
        rv.invalidate();
    }

    private void moveTo(RecyclerView rv) {
        View target = rowAt(rv, lastY);
        int to = target == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(target);
        if (to != RecyclerView.NO_POSITION && to != dragPosition && dragListener != null) {
            dragListener.onItemMove(dragPosition, to);
            dragPosition = to;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** Lifts the dragged row to the finger; every other (possibly rebound) row lies flat. */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            boolean dragged = dragPosition != RecyclerView.NO_POSITION && parent.getChildAdapterPosition(child) == dragPosition;
            child.setTranslationY(dragged ? lastY - grabY - child.getTop() : 0);
            // A raised Z also draws it above the rows it passes over.
            child.setTranslationZ(dragged ? 8 : 0);
        }
    }
}
