package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;

public class TextLoadingDrawer extends LoadingRenderer {
    private Paint mPaint;
    private String mText;
    private int mVisibleCount = 0;

    private boolean hasText() {
        return mText != null && !mText.isEmpty();
    }

    @Override
    protected void onReset() {

    }

    @Override
    protected void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    protected void configureAnimator(ValueAnimator animator) {
        // This overrides the base 1333 ms, because start() calls this after setting the duration.
        animator.setDuration(333);
        animator.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    protected void onAnimationValue(ValueAnimator animator, float value) {
        // The value runs from 0 to 1, so alpha runs from 100 to 255. For example, 0.5 gives 77 +
        // 100 = 177.
        mPaint.setAlpha((int) (155 * value) + 100);
    }

    @Override
    protected void initPaint(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setTextSize(56);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mText = "Demo42";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasText()) {
            return;
        }
        float width = mPaint.measureText(mText, 0, mText.toCharArray().length);
        Paint paint = new Paint(mPaint);
        paint.setAlpha(100);

        // The faint full text is drawn first. The revealed prefix is then drawn over it at the
        // same x.
        canvas.drawText(mText, 0, mText.toCharArray().length, getCenterX() - width / 2, getCenterY(), paint);
        canvas.drawText(mText, 0, mVisibleCount, getCenterX() - width / 2, getCenterY(), mPaint);
    }

    @Override
    protected void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    public void setText(String text) {
        // Null or empty text is ignored, which keeps the previous text and size.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        float width = mPaint.measureText(text);
        // Shrink the text size so the text fits within the base width
        if (width >= getBaseWidth()) {
            // The width was measured at the current size, 56 as set in initPaint until a longer
            // text shrank it. For example, 280 px of text at 56 with a base width of 168 px gives
            // size 168 / (280 / 56) = 33.6.
            mPaint.setTextSize(getBaseWidth() / (width / mPaint.getTextSize()));
        }
        mText = text;
        // A shorter text must not be drawn past its end.
        mVisibleCount = Math.min(mVisibleCount, text.length());
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // Reveal one more character per repeat, then start over
        if (hasText() && ++mVisibleCount > mText.toCharArray().length) {
            mVisibleCount = 0;
        }
    }
}
