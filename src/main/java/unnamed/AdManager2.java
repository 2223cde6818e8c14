package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Thin wrapper that passes every call to a chl built from the context.
 */
public final class AdManager2 {
    private final chl delegate;

    public AdManager2(Context context) {
        this.delegate = new chl(context);
        amg.a(context, "Context cannot be null");
    }

    public final void setAdListener(aao adListener) {
        this.delegate.a(adListener);
        // The listener always reaches the delegate. A listener that is also a ceo is registered a
        // second time, and null clears both. A non-null listener that is not a ceo leaves any
        // earlier ceo registration in place.
        if (adListener != null && (adListener instanceof ceo)) {
            this.delegate.a((ceo) adListener);
        } else if (adListener == null) {
            this.delegate.a((ceo) null);
        }
    }

    public final void loadAd(aaq request) {
        // request must be non-null.
        this.delegate.a(request.a());
    }

    public final void setAppEventListener(ahv listener) {
        this.delegate.a(listener);
    }

    public final void setEventListener(ahx listener) {
        this.delegate.a(listener);
    }

    public final void setAdUnitId(String str) {
        this.delegate.a(str);
    }

    public final void setManualImpressionsEnabled(boolean z) {
        this.delegate.a(z);
    }

    public final boolean isLoading() {
        return this.delegate.a();
    }

    public final void destroy() {
        this.delegate.c();
    }

    public final void setMuted(boolean z) {
        this.delegate.b(z);
    }

    public final Bundle getAdMetadata() {
        return this.delegate.b();
    }
}
