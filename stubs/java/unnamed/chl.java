// Stand-in for play-services-ads' internal interstitial delegate (obfuscated "chl", not served here),
// with only the members AdManager2 calls. It keeps what it is given; nothing is ever loaded.
package unnamed;

import android.content.Context;
import android.os.Bundle;

public class chl {
    private final Context context;
    private aao adListener;
    private ceo clickListener;
    private ahv appEventListener;
    private ahx metadataListener;
    private String adUnitId;
    private boolean manualImpressions;
    private boolean immersive;

    public chl(Context context) {
        this.context = context;
    }

    public void a(aao listener) {
        this.adListener = listener;
    }

    public void a(ceo listener) {
        this.clickListener = listener;
    }

    /** Load request: there is no ad network, so nothing loads. */
    public void a(aaq request) {
    }

    public void a(ahv listener) {
        this.appEventListener = listener;
    }

    public void a(ahx listener) {
        this.metadataListener = listener;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(boolean enabled) {
        this.manualImpressions = enabled;
    }

    /** isLoading: never. */
    public boolean a() {
        return false;
    }

    /** getAdMetadata: no ad, no metadata. */
    public Bundle b() {
        return new Bundle();
    }

    public void b(boolean immersive) {
        this.immersive = immersive;
    }

    /** destroy: drops the listeners. */
    public void c() {
        adListener = null;
        clickListener = null;
        appEventListener = null;
        metadataListener = null;
    }
}
