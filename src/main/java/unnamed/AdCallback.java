package unnamed;

/**
 * Runs the action an interstitial ad was shown in front of, once the ad is closed.
 */
public interface AdCallback {
    void onAdClosed();
}
