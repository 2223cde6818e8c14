// Stand-in for com.google.android.gms.ads.reward.AdMetadataListener (play-services-ads, not served
// here).
package com.google.android.gms.ads.reward;

public abstract class AdMetadataListener {

    public abstract void onAdMetadataChanged();
}
