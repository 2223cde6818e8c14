/*
 * Draws a horizontal row of page-indicator icons, one per entry in the shared
 * WeatherUtils.weatherItems list, and marks the icon at selectedPosition with the selected bitmap.
 * setupWithViewpager registers pageListener on a ViewPager and reads tabCount from its adapter.
 * Each page selection then stores the new position and redraws. onDraw does nothing until tabCount
 * is positive. drawIndicators places icons at a fixed step of icon width plus margin, starting
 * from a left edge chosen by mode, and uses the separate "special" bitmaps for located entries.
 */
package net.fenvaro.weather.worldweather_v3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import unnamed.WeatherUtils;

import weather.forecast.barometer.temperature.R;

public class TabIndicator extends LinearLayout {
    float scrollOffset;
    int selectedPosition, iconHalfWidth, margin, tabCount;
    private Paint translucentPaint = null, whitePaint = null;
    private Bitmap selectedIcon, normalIcon;
    private ViewPager viewPager;
    private Bitmap specialSelectedIcon = null, specialNormalIcon;
    /**
     * Chooses the starting x in drawIndicators: 2 centres the row, 1 starts at the left edge, and
     * any other value starts at getWidth().
     */
    private int mode = 2;

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            scrollOffset = 0.0f;
            selectedPosition = position;
            invalidate();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        translucentPaint = new Paint();
        translucentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        translucentPaint.setAntiAlias(true);
        translucentPaint.setColor(Color.parseColor("#50ffffff"));

        whitePaint = new Paint();
        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);
        // Spacing grows with screen density; for example, a density of 3 gives 25 + 27 = 52 px.
        // setMargin can replace it later.
        margin = (int) (25 + 9 * context.getResources().getDisplayMetrics().density);

        selectedIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.qjskdjg);
        normalIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.qwfjsdfhg);
        // Half of the smaller side of the selected icon, so a 40x30 bitmap gives min(20, 15) = 15.
        // Each icon slot is this value times two, plus margin.
        iconHalfWidth = Math.min(selectedIcon.getWidth() >> 1, selectedIcon.getHeight() >> 1);

        // These are decoded from the same resources as selectedIcon and normalIcon, so located
        // entries draw with identical images.
        specialSelectedIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.qjskdjg);
        specialNormalIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.qwfjsdfhg);
    }

    private void drawIndicators(Canvas canvas) {
        if (WeatherUtils.weatherItems == null) {
            return;
        }
        float left = 0;
        if (mode == 2) {
            // Centres a row of tabCount slots using integer arithmetic: width 1080, iconHalfWidth
            // 15 and margin 52 with 3 tabs gives (1080 - 90 - 156) / 2 + 15 = 432.
            left = (getWidth() - iconHalfWidth * 2 * tabCount - margin * tabCount) / 2 + iconHalfWidth;
        } else if (mode == 1) {
            left = 0;
        } else {
            left = getWidth();
        }
        int top = getHeight() / 2;
        // The row length comes from the list size, while the centring above uses tabCount.
        for (int i = 0; i < WeatherUtils.weatherItems.size(); i++) {
            Bitmap bitmap;
            if (WeatherUtils.weatherItems.get(i).isLocated()) {
                bitmap = selectedPosition == i ? specialSelectedIcon : specialNormalIcon;
                // Both special bitmaps are centred using the height of specialSelectedIcon.
                canvas.drawBitmap(bitmap, i * (iconHalfWidth * 2 + margin) + left, (getHeight() - specialSelectedIcon.getHeight()) / 2, null);
            } else {
                if (selectedPosition == i) {
                    bitmap = selectedIcon;
                    canvas.drawBitmap(bitmap, i * (iconHalfWidth * 2 + margin) + left, (getHeight() - selectedIcon.getHeight()) / 2, null);
                } else {
                    bitmap = normalIcon;
                    canvas.drawBitmap(bitmap, i * (iconHalfWidth * 2 + margin) + left, (getHeight() - normalIcon.getHeight()) / 2, null);
                }
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // tabCount stays 0 until setupWithViewpager has read it from an adapter, so nothing is
        // drawn before that.
        if (tabCount <= 0) {
            return;
        }
        drawIndicators(canvas);
    }

    /**
     * Neither setter calls invalidate, so a change shows up on the next redraw.
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setupWithViewpager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (this.viewPager != null) {
            // Removing the listener before adding it keeps a repeated call from registering
            // pageListener twice on the same pager.
            this.viewPager.removeOnPageChangeListener(pageListener);
            this.viewPager.addOnPageChangeListener(pageListener);
            // The pager must already have an adapter when this method is called, because
            // getAdapter() is dereferenced directly.
            this.tabCount = this.viewPager.getAdapter().getCount();
            invalidate();
        }
    }
}
