/*
 * Shows a WidgetFragment under a white-titled toolbar, on a background taken from the launching
 * intent's "bgId" extra, with layout extending under a transparent status bar on Lollipop and
 * later. Leaving by the back key or by any menu item runs the normal back handling and then starts
 * MainActivity with the "hasOprated" extra set to true.
 */
package net.fenvaro.weather.worldweather_v3.widgetlib;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import net.fenvaro.weather.worldweather_v3.MainActivity;

import unnamed.BaseActivity;
import unnamed.WidgetFragment;

import weather.forecast.barometer.temperature.R;

public class WidgetActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        // The superclass back handling runs first, and only afterwards is MainActivity started
        // with the flag.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("hasOprated", true);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent-status flag is cleared on every manufacturer except one reporting
            // "HUAWEI". The transparent colour set below then comes from
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
            if (!Build.MANUFACTURER.equals("HUAWEI")) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.vshdfksjdf);

        View statusBarView = findViewById(R.id.statusBar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // Below KitKat the status-bar placeholder view is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            statusBarView.setVisibility(View.GONE);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.widgets));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View rootView = findViewById(R.id.rootView);
        // Falls back to the same default drawable when there is no intent or when the extra is
        // missing.
        int bgId = getIntent() != null ? getIntent().getIntExtra("bgId", R.drawable.djfhskdf) : R.drawable.djfhskdf;
        rootView.setBackgroundResource(bgId);
        WidgetFragment widgetFragment = new WidgetFragment();
        // Using replace keeps a single WidgetFragment in the container if onCreate runs again.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_widget, widgetFragment).commit();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kvsjhdshjfhhh, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only home, is treated as back before the superclass handles it.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
