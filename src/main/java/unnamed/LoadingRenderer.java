/*
 * Base for loading animations that owns a repeating ValueAnimator running from 0 to 1 and listens
 * to it. On each frame it passes the value to onAnimationValue and then asks its Drawable.Callback
 * to repaint, which leads to onDraw. init sets the 56 dp box and creates the animator, so it must
 * precede start, stop and isRunning. Subclasses supply painting, animator tweaks and reset
 * behaviour through the abstract hooks.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public abstract class LoadingRenderer implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private float strokeWidth;

    private float baseWidth;
    private float baseHeight;
    private ValueAnimator animator;
    private long duration;

    private Drawable.Callback callback;

    private void initAnimator() {
        // The value rises linearly from 0 to 1 and repeats until stop, after a 333 ms start delay.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(duration);
        animator.setStartDelay(333);
        animator.setInterpolator(new LinearInterpolator());
    }

    void setCallback(Drawable.Callback callback) {
        this.callback = callback;
    }

    void init(Context context) {
        // Sizes scale with screen density; at density 3, 56 dp is 168 px and 18 dp is 54 px.
        strokeWidth = dpToPx(context, 18);
        baseWidth = dpToPx(context, 56);
        baseHeight = dpToPx(context, 56);
        duration = 1333;
        initAnimator();
    }

    void start() {
        if (animator.isStarted()) {
            return;
        }
        // Listeners are added on each start and removed in stop, so a stop/start cycle does not
        // register them twice. configureAnimator runs last so a subclass can override the duration
        // set just before it.
        animator.addUpdateListener(this);
        animator.addListener(this);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(duration);
        configureAnimator(animator);
        animator.start();
    }

    void stop() {
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        // Repeat count and duration are zeroed before end so the animator finishes at once. The
        // listeners were removed just before, so no final update reaches onAnimationValue.
        animator.setRepeatCount(0);
        animator.setDuration(0);
        onReset();
        animator.end();
    }

    boolean isRunning() {
        return animator.isRunning();
    }


    void draw(Canvas canvas) {
        onDraw(canvas);
    }

    private void invalidateCallback() {
        if (callback != null) {
            // The callback installed by LoadingDrawable ignores its Drawable argument, so null is
            // passed.
            callback.invalidateDrawable(null);
        }
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationStart(Animator animation) {
    }

    /**
     * This method is final, so every frame first updates the subclass state and then triggers a
     * repaint.
     */
    public final void onAnimationUpdate(ValueAnimator animation) {
        onAnimationValue(animation, (Float) animation.getAnimatedValue());
        invalidateCallback();
    }

    protected abstract void onReset();

    protected abstract void setAlpha(int alpha);

    protected abstract void configureAnimator(ValueAnimator animator);

    protected abstract void onAnimationValue(ValueAnimator animator, float value);

    protected abstract void initPaint(Context context);

    protected abstract void onDraw(Canvas canvas);

    protected abstract void setColorFilter(ColorFilter filter);

    protected static float dpToPx(Context context, float value) {
        return value * context.getResources().getDisplayMetrics().density;
    }

    protected float getBaseHeight() {
        return baseHeight;
    }

    protected float getBaseWidth() {
        return baseWidth;
    }

    protected final float getCenterX() {
        // Centre of the base box computed in init, not of the drawable's current bounds.
        return getBaseWidth() * .5f;
    }

    protected final float getCenterY() {
        return getBaseHeight() * .5f;
    }

    protected final float getStrokeWidth() {
        return strokeWidth;
    }
}
