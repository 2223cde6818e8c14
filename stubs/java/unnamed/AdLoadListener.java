// Stand-in for the ad service's load listener (Google Mobile Ads wrapper, not served here): the four
// callbacks do nothing unless overridden; overriders call super.
package unnamed;

public abstract class AdLoadListener {

    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailed() {
    }

    public void onAdShown() {
    }

    public void onAdClosed() {
    }
}
