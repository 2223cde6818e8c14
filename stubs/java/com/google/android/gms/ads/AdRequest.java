// Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads, not served here):
// getRequest() gives the request handed to the delegate.
package com.google.android.gms.ads;

public class AdRequest {

    public AdRequest getRequest() {
        return this;
    }
}
