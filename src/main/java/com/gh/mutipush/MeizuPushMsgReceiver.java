/*
 * Meizu push receiver that passes the registration push id to DBUtil, signals MainActivity, and
 * rebroadcasts incoming non-empty messages with userid and message extras. The status and
 * notification callbacks are left empty, and the notification builder only gets the launcher icon
 * as its status bar icon.
 */
package com.gh.mutipush;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.dalrolin.sj.MainActivity;
import com.dalrolin.sj.R;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import dbutil.DBUtil;

/**
 * 魅族通道
 */
public class MeizuPushMsgReceiver extends MzPushMessageReceiver {
    /**
     * Reset before each broadcast, so the userid extra never carries a value from an earlier
     * message.
     */
    private String userid = "";

    /**
     * @param context 应该android的mContext
     * @param pushid  接收pushid
     */
    @Override
    @Deprecated
    public void onRegister(Context context, String pushid) {
        // The push id always goes to DBUtil first; MainActivity's static handler is signaled with
        // arg1 755 only if it exists, so if there is no handler the id is only passed to DBUtil.
        DBUtil.updateDeviceToken(context, pushid, "");
        if (MainActivity.h != null) {
            Message msg = new Message();
            msg.arg1 = 755;
            MainActivity.h.sendMessage(msg);
        }
    }

    /**
     * 收到消息后以广播转发
     */
    @Override
    public void onMessage(Context context, String message) {
        // Empty payloads are dropped without sending any broadcast.
        if (!"".equals(message)) {
            userid = "";
            Intent intent = new Intent("");
            intent.putExtra("userid", userid);
            intent.putExtra("message", message.toString());
            context.sendBroadcast(intent);
        }
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
    }

    /**
     * Results for the push switch, register, unregister, tag and alias status are ignored.
     */
    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    /**
     * Notification arrival, click and deletion need no handling here.
     */
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {

    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }

    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
        builder.setmStatusbarIcon(R.drawable.ic_launcher);    //设置通知栏小图标
    }
}
