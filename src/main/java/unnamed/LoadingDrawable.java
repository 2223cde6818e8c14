/*
 * Wraps a LoadingRenderer as an animatable Drawable. The renderer's invalidate and schedule
 * requests are routed back through this drawable, and drawing, sizing, alpha, color filter and
 * start/stop are delegated to the renderer. attachContext must run before start, because the
 * renderer creates its animator only in init.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class LoadingDrawable extends Drawable implements Animatable {

    private final LoadingRenderer animator;

    LoadingDrawable(LoadingRenderer animator) {
        this.animator = animator;
        // Forwarding lets each animation frame repaint whatever view hosts this drawable; the
        // Drawable argument passed in is ignored.
        this.animator.setCallback(new Callback() {
            public void invalidateDrawable(Drawable d) {
                invalidateSelf();
            }

            public void scheduleDrawable(Drawable d, Runnable what, long when) {
                scheduleSelf(what, when);
            }

            public void unscheduleDrawable(Drawable d, Runnable what) {
                unscheduleSelf(what);
            }
        });
    }

    void attachContext(Context context) {
        if (animator != null) {
            animator.init(context);
            animator.initPaint(context);
        }
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn while the drawable has empty bounds.
        if (getBounds().isEmpty()) {
            return;
        }
        animator.draw(canvas);
    }

    public int getIntrinsicHeight() {
        // Truncates the renderer's pixel size; for example, 56 dp at density 2.625 gives 147 px.
        return (int) animator.getBaseHeight();
    }

    public int getIntrinsicWidth() {
        return (int) animator.getBaseWidth();
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void setAlpha(int alpha) {
        animator.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter filter) {
        animator.setColorFilter(filter);
    }

    public void start() {
        animator.start();
    }

    public void stop() {
        animator.stop();
    }
}
