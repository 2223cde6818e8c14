// Stand-in for play-services-ads' internal interstitial delegate (obfuscated "chl", not served here),
// with only the members AdManager2 calls. There is no ad network: nothing is kept and nothing loads.
package unnamed;

import android.content.Context;
import android.os.Bundle;

public class chl {

    public chl(Context context) {
    }

    public void a(aao listener) {
    }

    public void a(ceo listener) {
    }

    public void a(aaq request) {
    }

    public void a(ahv listener) {
    }

    public void a(ahx listener) {
    }

    public void a(String adUnitId) {
    }

    public void a(boolean enabled) {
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
    }

    public void c() {
    }
}
