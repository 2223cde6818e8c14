package unnamed;

import android.content.Context;

public class DensityUtil {
    /**
     * Rounds to the nearest pixel, like ForecastWidget.dpToPx.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
