// Stand-in for the ad service helper (Google Mobile Ads wrapper, not served here): no ad ever loads,
// so every interstitial request fails and the banner container stays empty.
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

public class AdsHelper {

    /** No ad network: the load fails at once. */
    public static void loadInterstitialAd(Context context, String adUnitId, boolean personalized, AdLoadListener listener) {
        listener.onAdFailed();
    }

    /** No ad network: nothing is added to the container. */
    public static void showBannerAd(Context context, ViewGroup container, String adUnitId) {
    }

    public static boolean isAdsDisabled(Context context) {
        return false;
    }
}
