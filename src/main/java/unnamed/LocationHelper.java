package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.core.content.ContextCompat;

/**
 * Finds the device's position with the platform LocationManager and resolves its address through
 * AddressFetchService. One request runs at a time; every callback arrives on the main thread.
 */
public class LocationHelper {

    /**
     * The whole request, fix and address, must finish within this time. A fix whose address has
     * not arrived by then is delivered without one.
     */
    private static final long TIMEOUT_MS = 30 * 1000;
    /** A stored fix younger than this answers a request that accepts one. */
    private static final long MAX_FIX_AGE_MS = 5 * 60 * 1000;

    private static LocationHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private LocationManager manager;
    private LocationCallback callback;
    private Location fix;
    private ResultReceiver receiver;

    public interface LocationCallback {
        default void onNoPermissionGrantedResult() {
        }

        /** No location provider usable (system location switched off). */
        default void onNoNetworkLocationResult() {
        }

        default void onLocationStart() {
        }

        default void onLocationProgress(int reason) {
        }

        /** Reports whether the location service can be used, before a fix is asked for. */
        default void onGoogleServiceCheck(LocationError check) {
        }

        default void onLocationTimeOut() {
        }

        default void onLocationResult(LocationResult result) {
        }

        default void onLocationFailResult() {
        }
    }

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (fix != null) {
                deliver(null);
            } else {
                LocationCallback cb = callback;
                stop();
                cb.onLocationTimeOut();
            }
        }
    };

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            manager.removeUpdates(this);
            onFix(location);
        }

        // Abstract below API 30, so they must be implemented; nothing to do here.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Starts a request, replacing any running one. With useLastKnown a recent stored fix is taken
     * at once; otherwise a new fix is awaited. Prefers the network provider; GPS needs the fine
     * permission.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(Activity activity, LocationCallback callback, boolean useLastKnown) {
        stop();
        boolean fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onNoPermissionGrantedResult();
            return;
        }

        context = activity.getApplicationContext();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : fine && manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        callback.onGoogleServiceCheck(new LocationError(provider != null));
        if (provider == null) {
            callback.onNoNetworkLocationResult();
            return;
        }

        this.callback = callback;
        LocationGuard.setLocating(true);
        callback.onLocationStart();
        handler.postDelayed(timeout, TIMEOUT_MS);

        // The address comes back from AddressFetchService: code 0 carries it, 1 a failure message.
        receiver = new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (receiver == this) {
                    deliver(resultCode == 0 ? (Address) resultData.getParcelable("com.fenvaro.tools.location.ADDRESS") : null);
                }
            }
        };

        try {
            Location last = manager.getLastKnownLocation(provider);
            if (useLastKnown && last != null && System.currentTimeMillis() - last.getTime() < MAX_FIX_AGE_MS) {
                onFix(last);
            } else {
                manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // The permission was taken back between the check and the request.
            stop();
            callback.onLocationFailResult();
        }
    }

    private void onFix(Location location) {
        fix = location;
        Intent intent = new Intent(context, AddressFetchService.class);
        intent.putExtra("com.fenvaro.tools.location.RECEIVER", receiver);
        intent.putExtra("com.fenvaro.tools.location.LOCATION_DATA_EXTRA", location);
        context.startService(intent);
    }

    private void deliver(Address address) {
        LocationCallback cb = callback;
        Location location = fix;
        stop();
        cb.onLocationResult(new LocationResult(location, address));
    }

    /**
     * Ends the running request: no more updates, no timeout, and no callback for it.
     */
    public void stop() {
        handler.removeCallbacks(timeout);
        if (manager != null) {
            manager.removeUpdates(listener);
        }
        callback = null;
        fix = null;
        receiver = null;
        LocationGuard.setLocating(false);
    }
}
