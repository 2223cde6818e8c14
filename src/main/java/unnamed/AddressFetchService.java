/*
 * Reverse-geocodes a Location passed in the Intent into at most one Address and reports the
 * outcome to a ResultReceiver that is also passed in the Intent. onHandleIntent stores the
 * receiver in a field before anything else, and sendResult and sendMessage both send through that
 * field, so they can only be called after it is set. Result code 0 carries the Address as a
 * parcelable in the bundle. Result code 1 carries an error string, chosen by which step failed.
 */
package unnamed;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import weather.forecast.barometer.temperature.R;

public class AddressFetchService extends IntentService {
    private ResultReceiver resultReceiver;

    public AddressFetchService() {
        super("FetchAddressIS");
    }

    private void sendResult(int resultCode, Bundle bundle) {
        resultReceiver.send(resultCode, bundle);
    }

    private void sendMessage(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.fenvaro.tools.location.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorResultString = "";
        // With no receiver there is nowhere to report to, so the method only logs and returns, and
        // it sends nothing.
        resultReceiver = intent.getParcelableExtra("com.fenvaro.tools.location.RECEIVER");
        if (resultReceiver == null) {
            Log.wtf("FetchAddressIS", "No receiver received. There is nowhere to send the results.");
            return;
        }
        Location location = intent.getParcelableExtra("com.fenvaro.tools.location.LOCATION_DATA_EXTRA");
        // A missing location is reported to the receiver with code 1, and no Geocoder is created.
        if (location == null) {
            String errorMessage = getString(R.string.no_location_data_provided);
            Log.wtf("FetchAddressIS", errorMessage);
            sendMessage(1, errorMessage);
            return;
        }
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // The last argument asks the Geocoder for at most one match, so only index 0 is ever
            // read below.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ioException) {
            // A failed lookup leaves addresses null, and the message set here is later sent by the
            // empty-result branch.
            errorResultString = getString(R.string.service_not_available);
            Log.e("FetchAddressIS", errorResultString, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorResultString = getString(R.string.invalid_lat_long_used);
            Log.e("FetchAddressIS", errorResultString + ". " + "Latitude = " + location.getLatitude() + ", Longitude = " +
                    location.getLongitude(), illegalArgumentException);
        }
        // A null list comes from a caught exception, and an empty list means no match was found.
        if (addresses == null || addresses.size() == 0) {
            // The message is only replaced when no exception has set one, so an I/O or
            // bad-coordinate error is reported instead of the generic not-found text.
            if (errorResultString.isEmpty()) {
                errorResultString = getString(R.string.no_address_found);
                Log.e("FetchAddressIS", errorResultString);
            }
            sendMessage(1, errorResultString);
        } else {
            Address address = addresses.get(0);
            Bundle bundle = new Bundle();
            bundle.putParcelable("com.fenvaro.tools.location.ADDRESS", address);
            Log.i("FetchAddressIS", getString(R.string.address_found));
            sendResult(0, bundle);
        }
    }
}
