// Stand-in for the WeChat SDK base response: the result code WXPayEntryActivity.onResp reads
// (0 paid, -1 failed, -2 cancelled by the user).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
