/*
 * Hosts the settings screen: the activity shows a toolbar with an up button and places
 * SettingsFragment into R.id.content, and the fragment loads its preferences into the
 * "weather_settings" file. The fragment keeps each list preference's summary equal to its chosen
 * entry, both at creation and through a change listener on that file. The notification checkbox
 * bypasses the file: its state is read from and written to SettingsManager, and toggling it
 * broadcasts an open or close action. A change of update interval starts WeatherService through
 * the static activeContext, so that path works only between the activity's onCreate and onDestroy.
 */
package net.fenvaro.weather.worldweather_v3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import unnamed.BaseActivity;
import unnamed.SettingsManager;

import weather.forecast.barometer.temperature.R;

public class SettingActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared when that activity is destroyed. The fragment checks it for null
     * before each use.
     */
    public static Context activeContext;
    private Toolbar toolbar;

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        private PreferenceScreen generalScreen;
        private ListPreference tempUnitPref;
        private ListPreference updateIntervalPref;
        private ListPreference windSpeedUnitPref;
        private ListPreference pressureUnitPref;
        private ListPreference use24HourPref;
        private CheckBoxPreference notificationPref;

        /**
         * Sets each list summary to the label of its stored value; ListPreference.getEntry gives
         * null when the stored value matches none of the values, which leaves that summary empty.
         */
        private void refreshSummaries() {
            updateIntervalPref.setSummary(updateIntervalPref.getEntry());
            tempUnitPref.setSummary(tempUnitPref.getEntry());
            windSpeedUnitPref.setSummary(windSpeedUnitPref.getEntry());
            pressureUnitPref.setSummary(pressureUnitPref.getEntry());
            use24HourPref.setSummary(use24HourPref.getEntry());
        }

        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            // Must come before addPreferencesFromResource, so that defaults and later writes go to
            // the "weather_settings" file instead of the default preferences file, and so that the
            // listener registered below watches that same file.
            getPreferenceManager().setSharedPreferencesName("weather_settings");
            addPreferencesFromResource(R.xml.sdkshdfjkshdfjsdf);
            generalScreen = (PreferenceScreen) findPreference("general_setting");
            updateIntervalPref = (ListPreference) findPreference("update_interval");
            tempUnitPref = (ListPreference) findPreference("tempUnit");
            windSpeedUnitPref = (ListPreference) findPreference("windSpeedUnit");
            pressureUnitPref = (ListPreference) findPreference("pressureUnit");
            use24HourPref = (ListPreference) findPreference("use_24hour");

            this.notificationPref = (CheckBoxPreference) findPreference("notification");
            // The shown state comes from SettingsManager, not from the preference file, because
            // the change listener below never lets the checkbox store its own value.
            this.notificationPref.setChecked(SettingsManager.getInstance(getActivity()).isNotificationEnabled());
            this.notificationPref.setSummary(this.notificationPref.isChecked() ? "Yes" : "No");

            // Registered here and removed in onDestroy, so only changes made while the fragment
            // exists update a summary.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            refreshSummaries();
            // The checkbox state is applied manually, so the change itself is always rejected
            this.notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // For a CheckBoxPreference, newValue is a Boolean, and the cast unboxes the
                    // requested state.
                    boolean isEnable = (boolean) newValue;
                    SettingsFragment.this.notificationPref.setChecked(isEnable);
                    // SettingsManager is written before the broadcast, so the stored flag changes
                    // even when sending the broadcast throws.
                    SettingsManager.getInstance(SettingsFragment.this.getActivity()).setNotificationEnabled(isEnable);
                    if (isEnable) {
                        SettingsFragment.this.notificationPref.setSummary("Yes");
                        try {
                            SettingsFragment.this.getActivity().sendBroadcast(new Intent("V3_OPEN_NOTIFY_ACTION"));
                        } catch (Exception e) {
                            return false;
                        }
                    } else {
                        SettingsFragment.this.notificationPref.setSummary("No");
                        try {
                            SettingsFragment.this.getActivity().sendBroadcast(new Intent("V3_CLOSE_NOTIFY_ACTION"));
                        } catch (Exception e) {
                            return false;
                        }
                    }
                    return false;
                }
            });
        }

        public void onDestroy() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            return layoutInflater.inflate(R.layout.kgskdghsdf, viewGroup, false);
        }


        /**
         * Runs for every key written to the "weather_settings" file; keys other than the five
         * listed, including "notification", change nothing here.
         */
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            String entry;
            if (key.equals("update_interval")) {
                // String.valueOf turns a null entry into the text "null", while refreshSummaries
                // passes a null entry through, which leaves the summary empty.
                entry = String.valueOf(updateIntervalPref.getEntry());
                updateIntervalPref.setSummary(entry);
                // The service is started only while an activity is still registered and
                // WeatherService reports that it is not running; an already running service is
                // left alone.
                if (SettingActivity.activeContext != null && !WeatherService.isServiceRunning(SettingActivity.activeContext)) {
                    SettingActivity.activeContext.startService(new Intent(SettingActivity.activeContext, WeatherService.class));
                }
            } else if (key.equals("tempUnit")) {
                entry = String.valueOf(tempUnitPref.getEntry());
                tempUnitPref.setSummary(entry);
            } else if (key.equals("windSpeedUnit")) {
                entry = String.valueOf(windSpeedUnitPref.getEntry());
                windSpeedUnitPref.setSummary(entry);
            } else if (key.equals("pressureUnit")) {
                entry = String.valueOf(pressureUnitPref.getEntry());
                pressureUnitPref.setSummary(entry);
            } else if (key.equals("use_24hour")) {
                entry = String.valueOf(use24HourPref.getEntry());
                use24HourPref.setSummary(entry);
            }

        }
    }


    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.setting);
        // Set before the fragment transaction, which commits asynchronously, so any preference
        // change the fragment reports already finds this activity.
        activeContext = this;
        getFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).commit();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.setting);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.statusBar).setVisibility(View.GONE);
        }
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kvsjhdshjfhhh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        // Compared before clearing, so a newer SettingActivity that has already replaced the field
        // keeps its reference when an older instance is destroyed later.
        if (activeContext == this) {
            activeContext = null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow is handled like the back key; the item is still passed to the
        // superclass, whose result is returned.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public void onResume() {
        super.onResume();
        // Asks for the options menu to be rebuilt each time the screen returns to the foreground.
        invalidateOptionsMenu();
    }
}
