// Stand-in for com.google.android.gms.ads.AdListener (obfuscated "aao", play-services-ads, not served
// here): AdManager2 only passes it on.
package unnamed;

public abstract class aao {
}
