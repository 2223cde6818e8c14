// Stand-in for com.google.android.gms.ads.doubleclick.AppEventListener (play-services-ads, not served
// here): InterstitialAdWrapper only passes it on.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
}
