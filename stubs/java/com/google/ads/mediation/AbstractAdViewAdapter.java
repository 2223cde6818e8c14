// Stand-in for play-services-ads' com.google.ads.mediation.AbstractAdViewAdapter (not served here):
// only the two static accessors AdLoadForwarder calls, with the two roles they return.
package com.google.ads.mediation;

import android.os.Bundle;

public abstract class AbstractAdViewAdapter {

    /** The adapter's interstitial. */
    public interface Interstitial {
        Bundle getAdMetadata();
    }

    /** The adapter's listener for ad metadata. */
    public interface MetadataListener {
        void onAdMetadataChanged(Bundle metadata);
    }

    protected Interstitial interstitial;
    protected MetadataListener metadataListener;

    public static MetadataListener zza(AbstractAdViewAdapter adapter) {
        return adapter.metadataListener;
    }

    public static Interstitial zzb(AbstractAdViewAdapter adapter) {
        return adapter.interstitial;
    }
}
