// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (analytics SDK, not served here): init
// records nothing; unnamed.Analytics logs the app's events instead.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
