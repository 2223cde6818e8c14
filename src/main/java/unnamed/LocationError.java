package unnamed;

/**
 * The availability report LocationHelper sends before it asks for a fix: whether the location
 * service it uses can be used on this device.
 */
public class LocationError {
    private final boolean available;

    public LocationError(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
