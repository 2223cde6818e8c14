package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import weather.forecast.barometer.temperature.R;

/**
 * Exit and rate dialogs and the store page. The activity registered with init receives the
 * confirmed exit through ActivityCallback.onExitConfirmed.
 */
public class AppUtils {
    private static ActivityCallback callback;

    /**
     * Registers the activity; it must implement ActivityCallback.
     */
    public static void init(Activity activity) {
        callback = (ActivityCallback) activity;
    }

    /**
     * Unregisters the activity, unless another one was registered since.
     */
    public static void release(Activity activity) {
        if (callback == activity) {
            callback = null;
        }
    }

    /**
     * Asks whether to leave the app. OK hands the exit to the registered activity; cancel only
     * closes the dialog.
     *
     * @param cancelable whether Back or a touch outside closes the dialog
     * @param showTitle  whether the app name is shown as the title
     * @param showCancel whether a cancel button is shown beside OK
     */
    public static void showExitDialog(Activity activity, boolean cancelable, boolean showTitle, boolean showCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(cancelable);
        if (showTitle) {
            builder.setTitle(R.string.app_name);
        }
        builder.setMessage(R.string.exit_app_msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onExitConfirmed();
                }
            }
        });
        if (showCancel) {
            // A button without a listener only dismisses the dialog.
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }

    /**
     * Asks for a rating; OK opens this app's store page.
     */
    public static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.rate_app_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(activity, activity.getPackageName());
                    }
                })
                .setNegativeButton(R.string.not_now, null)
                .show();
    }

    /** Opens the store page of the package in the market app. */
    public static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
