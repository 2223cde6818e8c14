// Stand-in for play-services-ads' internal interstitial delegate (not served here), with only the
// members InterstitialAdWrapper calls. There is no ad network: nothing is kept and nothing loads.
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.reward.AdMetadataListener;

public class InterstitialAdDelegate {

    public InterstitialAdDelegate(Context context) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void setAdClickListener(AdClickListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAppEventListener(AppEventListener listener) {
    }

    public void setAdMetadataListener(AdMetadataListener listener) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setManualImpressionsEnabled(boolean enabled) {
    }

    /** Never loading. */
    public boolean isLoading() {
        return false;
    }

    /** No ad, no metadata. */
    public Bundle getAdMetadata() {
        return new Bundle();
    }

    public void setMuted(boolean muted) {
    }

    public void destroy() {
    }
}
