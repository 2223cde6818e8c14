package unnamed;

import android.content.Context;
import android.location.LocationManager;

/**
 * The system location setting.
 */
public class LocationServices {

    /**
     * True when the GPS or the network location provider is switched on.
     */
    public static boolean isEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
