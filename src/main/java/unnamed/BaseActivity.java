/*
 * Base activity that lays content out under a transparent status bar and sizes placeholder views
 * to match the system bars. onCreate sets the window flags on Lollipop and later, then measures
 * the status-bar and navigation-bar heights once. onStart runs after a subclass's onCreate has set
 * its content view. It applies navBarHeight to a view with id navBar, and statusBarHeight to a
 * statusBar view only on samsung devices. The static helpers take any Context.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import weather.forecast.barometer.temperature.R;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "dfy";
    protected int navBarHeight = 0;
    protected int statusBarHeight = 0;

    public static int getStatusBarHeight(Context context) {
        // Stays -1 when both the public lookup and the reflective fallback fail, and -1 is what
        // the caller then receives.
        int staHeight = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            staHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        // Fall back to the internal dimension resource when the public lookup fails
        if (staHeight <= 0) {
            try {
                Class clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                int internalId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
                staHeight = context.getResources().getDimensionPixelSize(internalId);
            } catch (Exception e) {
                // A failed reflective lookup is only printed, so the earlier value is kept.
                e.printStackTrace();
            }
        }
        return staHeight;
    }

    public static boolean hasNavigationBar(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context
                    .WINDOW_SERVICE);
            if (windowManager == null) {
                return false;
            } else {
                Display display = windowManager.getDefaultDisplay();
                Point usableSize = new Point();
                Point realSize = new Point();
                display.getSize(usableSize);
                display.getRealSize(realSize);
                // A navigation bar is inferred when the real display size differs from the usable
                // size in either dimension. For example, real 1080x2340 against usable 1080x2214
                // gives true.
                return (realSize.x != usableSize.x || realSize.y != usableSize.y);
            }
        } else {
            // Before API 17, a software bar is assumed only when the device has neither a
            // permanent menu key nor a hardware back key.
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!hasMenuKey && !hasBackKey) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static int getNavigationBarHeight(Context context) {
        // Returns 0 without a resource lookup when no bar is detected.
        if (!hasNavigationBar(context)) {
            return 0;
        }
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Layout is extended under the system bars, so subclasses must reserve space through
            // the navBar and statusBar placeholder views sized in onStart.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        statusBarHeight = getStatusBarHeight(this);
        // getNavigationBarHeight already returns 0 when no bar is detected, so both branches give
        // the same result.
        navBarHeight = hasNavigationBar(this) ? getNavigationBarHeight(this) : 0;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Layouts without a navBar view are skipped. The view must exist in the content view that
        // the subclass set during onCreate.
        View navBarView = findViewById(R.id.navBar);
        if (navBarView != null) {
            ViewGroup.LayoutParams params = navBarView.getLayoutParams();
            params.height = navBarHeight;
            navBarView.setLayoutParams(params);
        }

        if (Build.MANUFACTURER.equals("samsung")) {
            View staBarView = findViewById(R.id.statusBar);
            if (staBarView != null) {
                ViewGroup.LayoutParams params = staBarView.getLayoutParams();
                // If the lookup returned -1, the height becomes -1, which ViewGroup.LayoutParams
                // reads as MATCH_PARENT.
                params.height = statusBarHeight;
                Log.d(TAG, "onStart: staHeight=" + statusBarHeight);
                staBarView.setLayoutParams(params);
            }
        }
    }
}
