package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.reward.AdMetadataListener;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Thin wrapper that passes every call to an InterstitialAdDelegate built from the context.
 */
public final class InterstitialAdWrapper {
    private final InterstitialAdDelegate delegate;

    public InterstitialAdWrapper(Context context) {
        this.delegate = new InterstitialAdDelegate(context);
        Preconditions.checkNotNull(context, "Context cannot be null");
    }

    public final void setAdListener(AdListener adListener) {
        this.delegate.setAdListener(adListener);
        // The listener always reaches the delegate. A listener that is also an AdClickListener is
        // registered a second time, and null clears both. A non-null listener that is not an
        // AdClickListener leaves any earlier click registration in place.
        if (adListener != null && (adListener instanceof AdClickListener)) {
            this.delegate.setAdClickListener((AdClickListener) adListener);
        } else if (adListener == null) {
            this.delegate.setAdClickListener(null);
        }
    }

    public final void loadAd(AdRequest request) {
        // request must be non-null.
        this.delegate.loadAd(request.getRequest());
    }

    public final void setAppEventListener(AppEventListener listener) {
        this.delegate.setAppEventListener(listener);
    }

    public final void setAdMetadataListener(AdMetadataListener listener) {
        this.delegate.setAdMetadataListener(listener);
    }

    public final void setAdUnitId(String adUnitId) {
        this.delegate.setAdUnitId(adUnitId);
    }

    public final void setManualImpressionsEnabled(boolean enabled) {
        this.delegate.setManualImpressionsEnabled(enabled);
    }

    public final boolean isLoading() {
        return this.delegate.isLoading();
    }

    public final void destroy() {
        this.delegate.destroy();
    }

    public final void setMuted(boolean muted) {
        this.delegate.setMuted(muted);
    }

    public final Bundle getAdMetadata() {
        return this.delegate.getAdMetadata();
    }
}
