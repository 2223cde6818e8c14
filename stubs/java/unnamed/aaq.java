// Stand-in for com.google.android.gms.ads.AdRequest (obfuscated "aaq", play-services-ads, not served
// here): a() gives the request handed to the delegate.
package unnamed;

public class aaq {

    public aaq a() {
        return this;
    }
}
