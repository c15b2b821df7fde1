package com.gh.mutipush;

import com.igexin.sdk.PushService;

/**
 * 继承 PushService 使用个推消息通道.
 */
public class GtDemoPushService extends PushService {

}
