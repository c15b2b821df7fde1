// Stand-in for the WeChat SDK base request (WXPayEntryActivity.onReq receives one; it reads nothing).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
