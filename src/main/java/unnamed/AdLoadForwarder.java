/*
 * Relays ad-metadata change notifications for one AbstractAdViewAdapter. When both of its zza and
 * zzb accessors return non-null, the bundle from zzb's getAdMetadata() is handed to zza's
 * onAdMetadataChanged. If either is null, the notification is dropped.
 */
package unnamed;

import android.os.Bundle;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.reward.AdMetadataListener;

public final class AdLoadForwarder extends AdMetadataListener {
    private final AbstractAdViewAdapter adapter;

    public AdLoadForwarder(AbstractAdViewAdapter abstractAdViewAdapter) {
        this.adapter = abstractAdViewAdapter;
    }

    @Override
    public final void onAdMetadataChanged() {
        if (AbstractAdViewAdapter.zzb(this.adapter) != null) {
            if (AbstractAdViewAdapter.zza(this.adapter) != null) {
                Bundle bundle = AbstractAdViewAdapter.zzb(this.adapter).getAdMetadata();
                AbstractAdViewAdapter.zza(this.adapter).onAdMetadataChanged(bundle);
            }
        }
    }
}
