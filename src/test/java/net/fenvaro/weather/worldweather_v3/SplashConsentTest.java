/*
 * Drives the launcher splash through two launches: a first open where Start stays disabled until
 * the privacy box is ticked, and a later open that hides the consent bar and hands over to
 * MainActivity on a timer. The first test's Start tap stores is_first_open=false in the default
 * shared preferences. The second test repeats that consent and tap on its own first launcher, so
 * the SplashActivity instances it builds afterwards all see a returning user. Delays are checked
 * by idling the main looper by exact amounts of time.
 */
package net.fenvaro.weather.worldweather_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import weather.forecast.barometer.temperature.R;
import wetc.mylibrary.activity.PrivacyActivity;

/** The launcher's splash: consent on the first open, the timed hand-over on later opens. */
@RunWith(RobolectricTestRunner.class)
public class SplashConsentTest {

    @Test
    public void firstOpenStartWaitsForConsentThenStoresItAndOpensMain() throws Exception {
        Application app = AppDriver.hostDevice();
        Activity splash = AppDriver.launcher(app);
        View start = splash.findViewById(R.id.btn_start);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_bottom).getVisibility());
        assertFalse(start.isEnabled());
        // performClick reaches the listener even on a disabled view, so the null check below shows
        // the app's own handler refuses to go on without consent.
        start.performClick();
        // peekNextStartedActivity looks without consuming, so nothing is taken from the
        // started-activity queue here.
        assertNull("Start went on without consent", shadowOf(splash).peekNextStartedActivity());

        splash.findViewById(R.id.tv_privacy_policy).performClick();
        // Consuming the policy intent here leaves the queue empty, so the later checks see only
        // what Start or the timer launches.
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), policy.getComponent().getClassName());
        // Robolectric only records started activities, so the privacy screen is built from the
        // captured intent to inspect its page.
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class, policy).setup().get();
        // The WebView is taken as the single first child of the content frame, i.e. the activity's
        // whole content view.
        WebView page = (WebView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        String url = policy.getStringExtra("privacy_url");
        assertTrue(url.startsWith("https://"));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        splash.findViewById(R.id.cb_privacy).performClick();
        assertTrue(start.isEnabled());
        // Idling the full 2500 ms of the later-open delay shows that a first open has no timer and
        // waits for the user.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertNull("the first open went on by itself", shadowOf(splash).peekNextStartedActivity());
        start.performClick();
        // The default of true makes a missing key fail, so this proves the flag was written as
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_first_open", true));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself after starting MainActivity, so Back cannot return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterOpenHidesConsentAndOpensMainAfterTwoAndAHalfSeconds() throws Exception {
        Application app = AppDriver.hostDevice();
        Activity first = AppDriver.launcher(app);
        first.findViewById(R.id.cb_privacy).performClick();
        first.findViewById(R.id.btn_start).performClick();
        // Consumes the MainActivity intent from the consent tap, so the launches below start from
        // an empty queue.
        shadowOf(first).getNextStartedActivity();

        // left before the delay ends: nothing opens afterwards
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroyed before the delay runs out; the check below requires that it then starts
        // nothing once the 2500 ms have passed.
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(left.get()).peekNextStartedActivity());

        Activity splash = AppDriver.launcher(app);
        assertEquals(View.GONE, splash.findViewById(R.id.rl_bottom).getVisibility());
        // Idling 2499 ms and then 1 ms pins the hand-over to exactly 2500 ms: nothing at 2499,
        // MainActivity at 2500.
        ShadowLooper.idleMainLooper(2499, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("splash_to_main", false));
        assertTrue(splash.isFinishing());
    }
}
