/*
 * Cancels the held dialog, if any, and always clears the reference.
 */
package unnamed;

import android.app.Dialog;

public class DialogHelper {
    private Dialog dialog;

    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }
        dialog = null;
    }
}
