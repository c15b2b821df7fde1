// Stand-in for the Alipay SDK pay task: Alipay is not present in this build, so every
// payment comes back unpaid, with the status a user-cancelled payment gives (6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The answer of every pay() call: not paid. */
    private static final String NOT_PAID =
            "resultStatus={6001};memo={Alipay is not available in this build, payment not made};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return NOT_PAID;
    }
}
