// Stand-in for the app's wrapper over com.google.android.gms.ads.InterstitialAd (Google Mobile Ads,
// not served here): never loaded, so it is never shown.
package unnamed;

public class InterstitialAd {

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
