package net.fenvaro.weather.worldweather_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import weather.forecast.barometer.temperature.R;
import weatherapi.WeatherApiServer;

/**
 * The start under Robolectric (the app's host here): the weather service stand-in on this machine, the manifest's
 * launcher activity, the consent ticked and Start tapped as a new user would, then the activity it started.
 * Each screen is written to target/screens/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = WeatherApiServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** What a device gives the app: its own permissions, and WeatherService's binder to bindService. */
    static void hostDevice(Application app) {
        shadowOf(app).grantPermissions(app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeatherService.class),
                Robolectric.buildService(WeatherService.class).create().get().onBind(null));
    }

    static Activity launcher(Application app) throws Exception {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().getActivityInfo(main.getComponent(), PackageManager.GET_META_DATA);
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
    }

    static Activity next(Activity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), started);
        Activity a = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Lets MainActivity's background load finish; returns the first-launch dialog when it shows. */
    static Dialog awaitLoaded(Activity main) throws Exception {
        for (int i = 0; i < 200 && main.findViewById(R.id.waitLayout).getVisibility() == View.VISIBLE; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) return dialog;
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    static void screenshot(View root, String name) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out.getPath());
    }

    @Test
    public void launcherStartReachesMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        hostDevice(app);
        Activity splash = launcher(app);
        screenshot(splash, "1-splash");
        splash.findViewById(R.id.cb_privacy).performClick();
        splash.findViewById(R.id.btn_start).performClick();
        Activity main = next(splash);
        assertEquals(MainActivity.class, main.getClass());
        Dialog units = awaitLoaded(main);
        if (units != null) {
            screenshot(units.getWindow().getDecorView(), "2-first-launch-dialog");
            ((AlertDialog) units).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        screenshot(main, "3-main");
        Intent started = shadowOf(main).peekNextStartedActivity();
        if (started != null) screenshot(next(main), "4-" + started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }
}
