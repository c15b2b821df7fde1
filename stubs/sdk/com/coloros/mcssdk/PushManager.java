// Stand-in for the OPPO push SDK (com.coloros.mcssdk): push is not available here;
// register() answers the callback with a failure code and no registration id.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {
    /** Result code handed to onRegister: OPPO push is not available on this device. */
    private static final int NOT_AVAILABLE = -1;

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        if (callback != null) {
            callback.onRegister(NOT_AVAILABLE, null);
        }
    }
}
