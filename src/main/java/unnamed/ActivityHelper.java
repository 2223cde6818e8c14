package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup shared by full-screen activities; it must run before setContentView.
 */
public class ActivityHelper {

    /**
     * Hides the status bar, so the layout covers the whole screen.
     */
    public static void setup(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
