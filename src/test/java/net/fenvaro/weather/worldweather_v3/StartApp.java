package net.fenvaro.weather.worldweather_v3;

import static net.fenvaro.weather.worldweather_v3.AppDriver.screenshot;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import weather.forecast.barometer.temperature.R;

/**
 * The start under Robolectric (the app's host here): the weather service stand-in on this machine, the manifest's
 * launcher activity, the consent ticked and Start tapped as a new user would, then the activities the app opens.
 * Each screen is written to target/screens/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startWeatherServer();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void launcherStartReachesMainActivity() throws Exception {
        Application app = AppDriver.hostDevice();
        Activity splash = AppDriver.launcher(app);
        screenshot(splash, "1-splash");
        splash.findViewById(R.id.cb_privacy).performClick();
        splash.findViewById(R.id.btn_start).performClick();
        Activity main = AppDriver.next(splash);
        assertEquals(MainActivity.class, main.getClass());
        // the cities load on a worker thread; a new user is then asked for units
        AppDriver.idleUntil(() -> main.findViewById(R.id.waitLayout).getVisibility() != View.VISIBLE
                || ShadowDialog.getLatestDialog() != null);
        Dialog units = ShadowDialog.getLatestDialog();
        if (units != null) {
            screenshot(units.getWindow().getDecorView(), "2-first-launch-dialog");
            ((AlertDialog) units).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.idle();
        }
        screenshot(main, "3-main");
        Intent started = org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity();
        if (started != null) {
            screenshot(AppDriver.next(main), "4-" + started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
    }
}
