// Stand-in for the Meizu push SDK: push is not available here, so there is no push id.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public final class PushManager {
    private PushManager() {
    }

    /** Always null: this build has no Meizu push registration. */
    public static String getPushId(Context context) {
        return null;
    }
}
