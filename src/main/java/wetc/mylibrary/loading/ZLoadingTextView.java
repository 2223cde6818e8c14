/*
 * A loading view locked to the text animation type, whose text comes from the z_text XML attribute
 * or else stays "Sample". The text is kept in a field and handed to the drawer each time the view
 * is attached.
 */
package wetc.mylibrary.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import unnamed.LoadingType;
import unnamed.LoadingView;
import unnamed.TextLoadingDrawer;

import weather.forecast.barometer.temperature.R;

public class ZLoadingTextView extends LoadingView {

    public ZLoadingTextView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute.
        this(context, attrs, -1);
    }

    public ZLoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attr) {
        super.setLoadingBuilder(LoadingType.TEXT);

        try {
            TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.ZLoadingTextView);

            String text = typedArray.getString(R.styleable.ZLoadingTextView_z_text);
            typedArray.recycle();

            // A missing or empty attribute keeps the default text.
            if (!TextUtils.isEmpty(text)) {
                this.text = text;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This initializer runs right after the super constructor returns and before initAttributes,
     * so it cannot overwrite the XML value.
     */
    private String text = "Sample";

    @Override
    public void onAttachedToWindow() {
        setText(text);
        super.onAttachedToWindow();
    }

    @Deprecated
    @Override
    public void setLoadingBuilder(LoadingType loadingType) {
        // Any requested type is ignored, and the view stays on the text loader.
        super.setLoadingBuilder(LoadingType.TEXT);
    }

    public void setText(String text) {
        this.text = text;
        // The drawer gets the text only when the current loader is a text drawer. In every case
        // the value is kept in the field and applied again on attach.
        if (loader instanceof TextLoadingDrawer) {
            ((TextLoadingDrawer) loader).setText(this.text);
        }
    }

}
