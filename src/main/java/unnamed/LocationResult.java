package unnamed;

import android.location.Address;
import android.location.Location;

/**
 * A location fix and the address resolved for it. The address is null when it could not be
 * resolved.
 */
public class LocationResult {
    private final Location location;
    private final Address address;

    public LocationResult(Location location, Address address) {
        this.location = location;
        this.address = address;
    }

    public Location getLocation() {
        return location;
    }

    public Address getAddress() {
        return address;
    }
}
