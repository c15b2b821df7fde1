// Stand-in for the Huawei HMS agent: HMS is not available here; connect and getToken
// answer their handlers with a failure code (no token is ever produced).
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    /** Result code handed to the handlers: HMS is not available on this device. */
    private static final int NOT_AVAILABLE = -1;

    private HMSAgent() {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(NOT_AVAILABLE);
        }
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            if (handler != null) {
                handler.onResult(NOT_AVAILABLE);
            }
        }
    }
}
