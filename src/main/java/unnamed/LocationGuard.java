package unnamed;

/**
 * Tells whether a locate request (LocationHelper) or a located-city update (LocationCityTask) is
 * running, so that a second update of the located city does not start beside it.
 */
public class LocationGuard {
    private static volatile boolean locating;
    private static volatile boolean updating;

    public static boolean isBusy() {
        return locating || updating;
    }

    static void setLocating(boolean busy) {
        locating = busy;
    }

    /** Claims the update; false when one is already running. */
    static synchronized boolean startUpdate() {
        if (updating) {
            return false;
        }
        updating = true;
        return true;
    }

    static void endUpdate() {
        updating = false;
    }
}
