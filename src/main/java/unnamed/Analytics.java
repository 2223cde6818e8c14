/*
 * Writes usage events and screen pauses and resumes to the Android log at info level under one
 * tag; pause and resume lines carry the simple class name of the given context.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Usage events. Each event is written to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause: " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume: " + context.getClass().getSimpleName());
    }
}
