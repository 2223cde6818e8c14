package net.fenvaro.weather.worldweather_v3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import weather.forecast.barometer.temperature.R;
import unnamed.WeatherUtils;
import weatherapi.WeatherApiServer;

/** Test support: what the host (a device and its user) does around the app, shared by the tests. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the weather service stand-in on the port of the app's setting {@code weather_api_url}. */
    public static HttpServer startWeatherServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return WeatherApiServer.start(Uri.parse(app.getString(R.string.weather_api_url)).getPort());
    }

    /** What a device gives the app: its own permissions, and WeatherService's binder to bindService. */
    public static Application hostDevice() {
        Application app = RuntimeEnvironment.getApplication();
        WeatherUtils.weatherItems = null; // a new process: no cities loaded by an earlier test
        shadowOf(app).grantPermissions(app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeatherService.class),
                Robolectric.buildService(WeatherService.class).create().get().onBind(null));
        return app;
    }

    /** The manifest's launcher activity, as the launcher starts it. */
    public static Activity launcher(Application app) throws Exception {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().getActivityInfo(main.getComponent(), PackageManager.GET_META_DATA);
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
    }

    /** Opens the activity that {@code from} started last. */
    public static Activity next(Activity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), started);
        Activity a = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
                started).setup().get();
        idle();
        return a;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the app's worker threads (network, database) finish; false on timeout. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    /** Types a name into LocationActivity's search, presses the search key and waits for the result rows. */
    public static RecyclerView search(Activity location, String name) throws InterruptedException {
        EditText edit = location.findViewById(R.id.searchEdit);
        edit.setText(name);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = location.findViewById(R.id.recyclerView);
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> progress == null || !progress.isShowing());
        return list;
    }

    /** Adds a city as a user does: LocationActivity, search by name, tap the first result. */
    public static void addCityBySearch(String name) throws Exception {
        Activity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        RecyclerView list = search(location, name);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemLayout).performClick();
        assertTrue("city not added: " + name, idleUntil(location::isFinishing));
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    public static void screenshot(View root, String name) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out.getPath());
    }

    /**
     * hostDevice with the one WeatherService a device runs: bindService hands over this service's binder, and the
     * returned controller's startCommand runs a start as the system does (MainActivity's startService, the alarm).
     */
    public static ServiceController<WeatherService> hostDeviceWithService() {
        Application app = RuntimeEnvironment.getApplication();
        WeatherUtils.weatherItems = null;
        shadowOf(app).grantPermissions(app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
        ServiceController<WeatherService> service =
                Robolectric.buildService(WeatherService.class, new Intent(app, WeatherService.class)).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeatherService.class),
                service.get().onBind(null));
        return service;
    }

    /** MainActivity opened by a new user: the saved cities load and the units dialog is answered with its defaults. */
    public static ActivityController<MainActivity> openMainAsNewUser() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue("no units dialog", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("pages not shown", idleUntil(() -> main.get().findViewById(R.id.waitLayout).getVisibility() != View.VISIBLE));
        return main;
    }

    /** From the launcher to MainActivity as a new user: consent ticked, Start tapped, a first-launch units dialog accepted. */
    public static MainActivity startMain() throws Exception {
        Activity splash = launcher(hostDevice());
        splash.findViewById(R.id.cb_privacy).performClick();
        splash.findViewById(R.id.btn_start).performClick();
        MainActivity main = (MainActivity) next(splash);
        idleUntil(() -> main.findViewById(R.id.waitLayout).getVisibility() != View.VISIBLE
                || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog units = ShadowDialog.getLatestDialog();
        if (units instanceof AlertDialog && units.isShowing()) {
            ((AlertDialog) units).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return main;
    }

    /** Runs the IntentService the app started last, as the system would (Robolectric only records startService). */
    public static void runIntentService(Application app, Class<? extends IntentService> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(service.getSimpleName() + " not started", intent);
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        idle();
    }

    /**
     * The home screen: a launcher that lists the widget providers the manifest declares (to the app's
     * query for its own user) and either pins the widgets the app asks for or cannot pin.
     */
    public static ShadowAppWidgetManager homeScreen(Application app, boolean pinSupported) {
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(update, 0)) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(app, receiver.activityInfo.name);
            launcher.addInstalledProvidersForProfile(null, info);
        }
        launcher.setRequestPinAppWidgetSupported(pinSupported);
        return launcher;
    }
}
