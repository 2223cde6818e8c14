/*
 * An ImageView that shows a LoadingDrawable whose renderer is chosen by the z_type attribute and
 * tinted by z_color, black by default. The animation starts when the view is attached or becomes
 * visible, and stops when it is detached or hidden.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import weather.forecast.barometer.temperature.R;

public class LoadingView extends ImageView {

    protected LoadingRenderer loader;
    private LoadingDrawable drawable;

    public LoadingView(Context context, AttributeSet attrs) {
        // A defStyleAttr of -1 is passed on to the three-argument constructor.
        this(context, attrs, -1);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        try {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ZLoadingView);
            final int typeIndex = array.getInt(R.styleable.ZLoadingView_z_type, 0);
            final int color = array.getColor(R.styleable.ZLoadingView_z_color, Color.BLACK);

            array.recycle();
            // z_type is an index into the LoadingType constants; an out-of-range value throws here
            // and is caught below, leaving the view without a loading drawable.
            LoadingType type = LoadingType.values()[typeIndex];
            setLoadingBuilder(type);
            // ImageView.setColorFilter(int) tints the drawable set just above.
            setColorFilter(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLoading() {
        if (drawable != null) {
            drawable.start();
        }
    }

    private void stopLoading() {
        if (drawable != null) {
            drawable.stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoading();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoading();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Both the changed view (this view or an ancestor) and this view itself must be VISIBLE
        // for the animation to run.
        boolean isVisible = visibility == VISIBLE && getVisibility() == VISIBLE;
        if (isVisible) {
            startLoading();
        } else {
            stopLoading();
        }
    }

    public void setLoadingBuilder(LoadingType builder) {
        // Each call replaces the renderer and drawable; the new drawable is not started here but
        // by the next attach or visibility change.
        loader = builder.createRenderer();
        drawable = new LoadingDrawable(loader);
        drawable.attachContext(getContext());
        setImageDrawable(drawable);
    }
}
