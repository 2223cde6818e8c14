/*
 * Shows the launch screen and moves on to MainActivity, with an interstitial ad in between when
 * AdManager can show one. The "is_first_open" flag in the default shared preferences, true when
 * absent, decides the path. On first launch a bottom panel asks the user to tick a privacy
 * checkbox, which enables the start button, and pressing start clears the flag and navigates. On
 * later launches the panel is hidden and navigation fires by itself after 2500 ms. Both paths end
 * in openMainActivity, which finishes the splash, and onDestroy cancels a pending delayed
 * navigation.
 */
package net.fenvaro.weather.worldweather_v3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import unnamed.AdManager;
import unnamed.ActivityHelper;
import unnamed.AdCallback;
import androidx.appcompat.app.AppCompatActivity;

import weather.forecast.barometer.temperature.R;

import wetc.mylibrary.activity.PrivacyActivity;

public class SplashActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    /**
     * Loaded in loadFirstOpenFlag and set to false by onStartClicked; updateBottomLayout and
     * scheduleNavigation read it, so they must run after it is loaded.
     */
    private boolean isFirstOpen;
    private RelativeLayout bottomLayout;
    private AppCompatCheckBox privacyCheckBox;
    private TextView privacyPolicyView;
    private Button startButton;
    /**
     * Created when the field is initialised during activity construction, so posted navigation
     * runs on that thread; its callbacks are cleared in onDestroy.
     */
    private final Handler handler = new Handler();

    /**
     * Must run before any use of the four view fields, which it fills only after setContentView.
     */
    private void initWindow() {
        ActivityHelper.setup(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // On Lollipop and above the content is laid out under the navigation bar, which draws
            // its own background colour; KitKat gets the translucent flag instead.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(0x4D212121);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.vhsdjhsdf);

        privacyCheckBox = findViewById(R.id.cb_privacy);
        startButton = findViewById(R.id.btn_start);
        bottomLayout = findViewById(R.id.rl_bottom);
        privacyPolicyView = findViewById(R.id.tv_privacy_policy);
    }

    private void loadFirstOpenFlag() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isFirstOpen = prefs.getBoolean("is_first_open", true);
    }

    private void updateBottomLayout() {
        // The panel is shown only on first open, and in that case scheduleNavigation posts
        // nothing, so the user must press start.
        bottomLayout.setVisibility(isFirstOpen ? View.VISIBLE : View.GONE);
        scheduleNavigation();
    }

    private void scheduleNavigation() {
        if (!isFirstOpen)
            handler.postDelayed(new Runnable() {
                public void run() {
                    // If showInterstitialAd returns false, the main screen opens at once.
                    // Otherwise it opens only from onAdClosed, so it is reached exactly once.
                    if (!AdManager.getInstance().showInterstitialAd(SplashActivity.this, new AdCallback() {
                        public void onAdClosed() {
                            openMainActivity();
                        }
                    }))
                        openMainActivity();
                }
            }, 2500L);
    }

    private void bindListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                int viewId = view.getId();
                if (viewId == R.id.btn_start)
                    onStartClicked();
                else if (viewId == R.id.tv_privacy_policy)
                    openPrivacyPolicy();
            }
        };
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Start is usable only while the privacy box is ticked; its state before the first
                // tick comes from the layout.
                startButton.setEnabled(isChecked);
            }
        });
        startButton.setOnClickListener(clickListener);
        privacyPolicyView.setOnClickListener(clickListener);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        intent.putExtra("privacy_url", "https://privacy.example/privacypolicy/PrivacyPolicy.txt");
        startActivity(intent);
    }

    private void onStartClicked() {
        // Clearing isFirstOpen right away makes any further tap do nothing, so navigation starts
        // once.
        if (privacyCheckBox.isChecked() && isFirstOpen) {
            // commit writes synchronously, so the flag is stored before the screen is left, and
            // the next launch skips the panel.
            prefs.edit().putBoolean("is_first_open", false).commit();
            isFirstOpen = false;
            if (!AdManager.getInstance().showInterstitialAd(this, new AdCallback() {
                public void onAdClosed() {
                    openMainActivity();
                }
            }))
                openMainActivity();
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("splash_to_main", true);
        startActivity(intent);
        // finish removes the splash from the back stack, so pressing back on the main screen does
        // not return here.
        finish();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // From Android P the window may draw into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attr);
        }
        // The ad request starts first, giving it the 2500 ms delay, or the time spent on the
        // first-run panel, to load.
        AdManager.getInstance().loadInterstitialAd(this);
        initWindow();
        // Order matters: initWindow must find the views first, and the flag must be read before
        // updateBottomLayout uses it.
        loadFirstOpenFlag();
        updateBottomLayout();
        bindListeners();
    }

    public void onDestroy() {
        // A splash left before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



}
