/*
 * Keeps one shared interstitial ad, limits how often it appears, and passes banner requests
 * straight to AdsHelper. loadInterstitialAd fills interstitialAd later through an AdLoadListener.
 * Both show methods then need ads to be enabled and the ad to be loaded before they call show().
 * They also store the caller's AdCallback, which the listener's close event reaches. No show
 * method can return true until a load has delivered an ad.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

public class AdManager {
    private static AdManager instance;

    private static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";

    private InterstitialAd interstitialAd;
    private boolean personalizedAds = true;
    private int showCount = 0;
    private int showEvery = 3;
    private boolean interstitialShown = false;

    private AdCallback adCallback;

    /**
     * The instance is created lazily under the class lock. After resetInstance clears it, the next
     * call builds a fresh manager with showCount at 0 and interstitialShown false.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public void loadInterstitialAd(final Context context) {
        // A load starts only while no ad is held. Once onAdLoaded stores the ad, later calls do
        // nothing.
        if (interstitialAd == null) {
            AdsHelper.loadInterstitialAd(context, interstitialAdUnitId, personalizedAds, new AdLoadListener() {

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                }

                @Override
                public void onAdFailed() {
                    super.onAdFailed();
                }

                @Override
                public void onAdShown() {
                    super.onAdShown();
                }

                @Override
                public void onAdClosed() {
                    // adCallback is the callback passed to the most recent show call that called
                    // show(). It stays null until then.
                    super.onAdClosed();
                    if (adCallback != null) {
                        adCallback.onAdClosed();
                    }
                }
            });
        }
    }

    public void showBannerAd(final Context context, ViewGroup container) {
        AdsHelper.showBannerAd(context, container, bannerAdUnitId);
    }

    /**
     * Each call made while ads are enabled counts as one request, and only requests whose count is
     * a multiple of showEvery show the ad. With showEvery 3, requests 0, 3 and 6 show it, and the
     * two in between only advance showCount. Returns true only when show() was called. While ads
     * are disabled, showCount stays put.
     */
    public boolean showInterstitialAd(final Context context, AdCallback callback) {
        boolean isAdsDisabled = AdsHelper.isAdsDisabled(context);
        boolean shown = false;

        if (!isAdsDisabled) {
            // Only every showEvery-th request actually shows the ad
            if (interstitialAd != null && interstitialAd.isLoaded() && showCount % showEvery == 0) {
                interstitialAd.show();
                adCallback = callback;
                interstitialShown = true;
                shown = true;
            }
            // The count advances even when the ad was not loaded, so a missed slot waits for the
            // next multiple of showEvery.
            showCount++;
        }

        return shown;
    }

    /**
     * Ignores showCount. Returns false once showInterstitialAd has set interstitialShown, or when
     * ads are disabled or no ad is loaded.
     */
    public boolean showInterstitialAdOnce(final Context context, AdCallback callback) {
        boolean isAdsDisabled = AdsHelper.isAdsDisabled(context);

        if (!isAdsDisabled) {
            if (interstitialAd != null && interstitialAd.isLoaded() && !interstitialShown) {
                interstitialAd.show();
                adCallback = callback;
                return true;
            }
        }
        return false;
    }
}
