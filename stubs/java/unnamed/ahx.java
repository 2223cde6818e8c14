// Stand-in for com.google.android.gms.ads.reward.AdMetadataListener (obfuscated "ahx",
// play-services-ads, not served here): a() = onAdMetadataChanged().
package unnamed;

public abstract class ahx {

    public abstract void a();
}
