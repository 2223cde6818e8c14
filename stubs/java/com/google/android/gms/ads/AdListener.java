// Stand-in for com.google.android.gms.ads.AdListener (play-services-ads, not served here):
// InterstitialAdWrapper only passes it on.
package com.google.android.gms.ads;

public abstract class AdListener {
}
