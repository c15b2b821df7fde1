/*
 * Handles push broadcasts with the action "com.gh.ts.getmessage". It acts only when the "userid"
 * extra equals the "ghtskey" manifest meta-data value. It then parses the "message" extra as JSON
 * and sends it, by keywords in its content or title, to a refund, auto-accept or new-order sender,
 * or to a generic notification. Every path posts notification id 0, so each push replaces the last
 * one. Sound depends on whether the app is in front: a bundled sound plus a Message to
 * IndexActivity.handlerCallBack, or GhMusicService playing a tone. Order pushes can also start
 * BluetoothPrintService when the "blueInfo" preferences record a bound printer.
 */
package com.gh.ts;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.gh.mutipush.GhMusicService;
import com.gh.print.BluetoothPrintService;
import com.dalrolin.sj.IndexActivity;
import com.dalrolin.sj.MainActivity;
import com.dalrolin.sj.R;

import java.util.List;

import myapp.MyApp;

import org.json.JSONObject;

import util.ToastUtil;

/**
 * A fresh instance may serve each broadcast, so fields are set at the start of onReceive and only
 * hold values for the current call chain.
 */
public class GhReceiverDo extends BroadcastReceiver {
    private static final String TAG = "GhReceiverDo";
    /**
     * Set in onReceive before any sender runs. The senders read the "userInfo" preferences through
     * it, and the handler below uses it for toasts.
     */
    private Context mycontext;
    private MyApp myApp;
    /**
     * Values of Message.what that the handler at the end of the class switches on.
     */
    private final static int ERROR = 0;
    private final static int PRINT = 1;
    private final static int NETWORK_ERROR = 2;
    /**
     * Order number taken from a "dno|<number>" task_extra value and handed to
     * BluetoothPrintService. It keeps the last parsed value on this instance.
     */
    private String dno = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, intent.getAction());
        myApp = (MyApp) context.getApplicationContext();
        // Must be assigned before the send methods are called, because they read shared
        // preferences through mycontext rather than their context parameter.
        mycontext = context;
        String action = intent.getAction();

        // Any other action is only logged and ignored.
        if (action.equals("com.gh.ts.getmessage")) {
            String checkuserid = "";
            try {
                // Reads the "ghtskey" meta-data string from the app's own manifest entry. If the
                // lookup throws NameNotFoundException, the stack trace is printed and checkuserid
                // keeps its initial value.
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                checkuserid = appInfo.metaData.getString("ghtskey");

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Everything below sits inside one catch of Exception. A missing extra, message text
            // that is not JSON, or a missing "content" or "title" key is logged and the broadcast
            // ends with no notification.
            try {

                String userid = intent.getStringExtra("userid");
                Log.e("checkuser", userid + "_______________" + checkuserid);

                // Pushes addressed to another key are dropped silently.
                if (userid.equals(checkuserid)) {
                    String message = intent.getStringExtra("message");
                    JSONObject jsonObject = new JSONObject(message);
                    Log.e("checkuser", jsonObject.toString() + "_______________" + checkuserid);

                    // getString throws when a key is absent, so both fields are required even on
                    // paths that only use one of them.
                    String content = jsonObject.getString("content");
                    String title = jsonObject.getString("title");

                    // Checks run in this order and stop at the first match. Content holding both
                    // "退款订单" and "下单提醒" goes to the refund sender. A title of "管理员通知" is only
                    // consulted after all three content keywords fail, and then uses the new-order
                    // sender, which prints the content on a bound printer.
                    if (content.contains("退款订单")) {
                        sendRefundOrderNotification(context, message);//退款订单
                    } else if (content.contains("自动接单")) {
                        sendReceiptNotification(context, message);//自动接单
                    } else if (content.contains("下单提醒")) {
                        sendNewOrderNotification(context, message);//新订单
                    }else if(title.contains("管理员通知")){
                        sendNewOrderNotification(context, message);//新订单
                    }else {

                        // Fallback for any other push: a notification that opens MainActivity with
                        // an empty "message" extra.
                        Log.e("推送其他","----------------");
                        //不是以上几种情景的其他消息
                        String pkgName = context.getPackageName();
                        Intent mainIntent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mainIntent.putExtra("message", "");
                        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this
                        // intent's extras instead of keeping its old ones.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        Notification notification;
                        // On API 26 and above a notification must name a channel, and custom sound
                        // belongs to the channel rather than to the notification.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The foreground and background blocks each create their own channel
                            // id, so "chat" is only the starting value before one of them
                            // overwrites it.
                            NotificationChannel channel = null;
                            String channel_id = "chat";
                            // App on top: use a channel with the bundled wave sound and post a
                            // Message with arg1 88 to IndexActivity.handlerCallBack. Unlike the
                            // order senders, this path puts no JSON in obj.
                            if (isForeground(context)) {//前台播放
                                channel_id = "subscribe-other";
                                String channel_name = "订阅消息-其他";
                                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                channel = new NotificationChannel(channel_id, channel_name, importance);
                                // The sound must be set before createNotificationChannel. Android
                                // keeps a channel's sound fixed once the channel exists, which is
                                // why foreground and background use separate ids.
                                channel.setSound(Uri.parse("android.resource://" + pkgName + "/" + R.raw.wave), null);
                                Message msg = new Message();
                                msg.arg1 = 88;
                                IndexActivity.handlerCallBack.sendMessage(msg);
                            }
                            // App not on top: the channel has no custom sound. Only content
                            // containing "管理员" starts GhMusicService with type "paymusic".
                            if (!isForeground(context)) {//后台播放
                                channel_id = "subscribe-otherback";

                                String channel_name = "订阅消息-其他后台";
                                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                channel = new NotificationChannel(channel_id, channel_name, importance);


                                if (content.contains("管理员")) {
                                    Intent musicIntent = new Intent(context, GhMusicService.class);
                                    musicIntent.putExtra("type","paymusic");

                                    // From API 26, a service started while the app is in the
                                    // background has to go through startForegroundService.
                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                        context. startForegroundService(musicIntent);
                                    }else{
                                        context.startService(musicIntent);
                                    }
                                }

                            }
                            // Calling this again for an existing id does not change that channel's
                            // sound. It only refreshes user-visible details such as the name.
                            manager.createNotificationChannel(channel);
                            notification = new Notification.Builder(context)
                                    .setChannelId(channel_id)
                                    .setContentTitle(title)
                                    .setContentText(content)
                                    .setContentIntent(pendingIntent)
                                    .setCategory(Notification.CATEGORY_MESSAGE)
                                    .setWhen(System.currentTimeMillis())
                                    .setPriority(Notification.PRIORITY_DEFAULT)
                                    .setAutoCancel(true)
                                    .setOngoing(true)
                                    .setDefaults(Notification.DEFAULT_VIBRATE)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .build();
                        } else {
                            // Below API 26 there are no channels, so the sound is set on the built
                            // notification's sound field instead.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                            builder.setContentTitle(title)
                                    .setContentText(content)
                                    .setContentIntent(pendingIntent)
                                    .setWhen(System.currentTimeMillis())
                                    .setPriority(Notification.PRIORITY_DEFAULT)
                                    .setAutoCancel(true)
                                    .setOngoing(true)
                                    .setDefaults(Notification.DEFAULT_VIBRATE)
                                    .setSmallIcon(R.drawable.ic_launcher);
                            notification = builder.build();
                            // Pre-26 app on top: bundled wave sound plus the arg1 88 handler
                            // message, for any content.
                            if (isForeground(context)) {
                                if (content.contains("管理员")) {
                                }
                                notification.sound = Uri.parse("android.resource://" + pkgName + "/" + R.raw.wave);
                                Message msg = new Message();
                                msg.arg1 = 88;
                                IndexActivity.handlerCallBack.sendMessage(msg);
                            }
                            // Pre-26 in background: the music service plays only for admin
                            // content, as in the channel branch.
                            if (!isForeground(context) && content.contains("管理员")) {
                                Intent musicIntent = new Intent(context, GhMusicService.class);
                                musicIntent.putExtra("type","paymusic");

                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                    context. startForegroundService(musicIntent);
                                }else{
                                    context.startService(musicIntent);
                                }

                            }

                        }
                        // Plain assignment replaces every flag the builder set, including the
                        // ongoing flag from setOngoing(true). Only auto-cancel remains, so the
                        // notification can be swiped away.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.when = System.currentTimeMillis();
                        // Fixed id 0, shared with all other notifications from this receiver, so
                        // the newest push replaces whatever is showing.
                        manager.notify(0, notification);
                    }
                }
            }catch (Exception e){
                Log.e("checkuser", "_______________"+e.getMessage());

                e.printStackTrace();
            }
        }


    }

    /**
     * 自动接单
     */

    private void sendReceiptNotification(Context context, String jsonstr) {
        // Auto-accept push. It may first start printing the order, then shows a notification only
        // when "ghtsmusic" is unset. Any exception jumps to the fixed fallback notification at the
        // end.
        try {
            Log.e("获取信息", jsonstr + "  Receipt");
            JSONObject jsonObject = new JSONObject(jsonstr);
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            // task_extra is required here. A push without it throws and reaches the catch block,
            // which shows only the generic "消息提示" notification.
            String task_extra = jsonObject.getString("task_extra");
            // Printing needs both a non-empty stored printer "name" and "flag" equal to "1".
            // Otherwise the order is only notified.
            SharedPreferences blueInfo = context.getSharedPreferences("blueInfo",Context.MODE_PRIVATE);
            if(blueInfo!= null){
                String flag = blueInfo.getString("flag","0");
                String name = blueInfo.getString("name","");

                if(!name.equals("")  &&  flag.equals("1")){
                    // Example: "dno|A1001" (9 chars) splits on the escaped pipe into
                    // ["dno","A1001"], so dno becomes "A1001". "dno|" is only 4 chars and is
                    // skipped. Text without a pipe gives a single part that does not equal "dno".
                    if(task_extra.length()>4){
                        String[] extraParts = task_extra.split("\\|");
                        if("dno".equals(extraParts[0])) {
                            dno = extraParts[1];
                            Intent printIntent = new Intent(context, BluetoothPrintService.class);
                            printIntent.putExtra("type", "CheckDno");
                            printIntent.putExtra("dno", dno);
                            // The print service receives type "CheckDno" and the number. This runs
                            // before the notification and whatever the "ghtsmusic" setting is.
                            context.startService(printIntent);
                        }

                    }
                }

            }
            // Android's JSONObject.getString returns a JSON null as the text "null". That text, or
            // an empty string, means no notification is posted.
            if (!content.equals("") && !content.equals("null")) {

                SharedPreferences preferences = mycontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                // When "ghtsmusic" holds any value, the method posts nothing and plays nothing.
                // Printing above has already been started either way.
                String ghtsmusic = preferences.getString("ghtsmusic", "");
                Log.e("前台播放------ghtsmusic", ghtsmusic + "      =============");

                if (ghtsmusic.equals("")) {
                    //没有接收推送的前台 和 后台声音

                    String pkgName = context.getPackageName();
                    Intent intent = new Intent(context, IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The "message" extra separates this launch from the refund ("refundOrder")
                    // and new-order ("newOrder") notifications, which all open IndexActivity.
                    intent.putExtra("message", "receiptOrder");
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = null;
                        String channel_id = "chat";
                        // App on top: a channel with the bundled receipt sound, and the raw JSON
                        // sent to IndexActivity.handlerCallBack in obj with arg1 77.
                        if (isForeground(context)) {//前台播放
                            Log.e("前台播放------", "=============");
                            channel_id = "subscribe-receipt";
                            String channel_name = "订阅消息-自动接单";
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            channel = new NotificationChannel(channel_id, channel_name, importance);
                            channel.setSound(Uri.parse("android.resource://" + pkgName + "/" + R.raw.receipt), null);

                            Message msg = new Message();
                            msg.arg1 = 77;
                            msg.obj = jsonstr;
                            IndexActivity.handlerCallBack.sendMessage(msg);

                        }
                        // App in background: a silent channel, while GhMusicService plays with
                        // type "receiptmusic".
                        if (!isForeground(context)) {//后台播放
                            Log.e("后台播放------", "=============");
                            channel_id = "subscribe-receiptback";

                            String channel_name = "订阅消息-自动接单后台";
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            channel = new NotificationChannel(channel_id, channel_name, importance);


                            Intent musicIntent = new Intent(context, GhMusicService.class);
                            musicIntent.putExtra("type","receiptmusic");

                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                context. startForegroundService(musicIntent);
                            }else{
                                context.startService(musicIntent);
                            }
                        }
                        // Same channel and builder settings as the generic branch in onReceive.
                        // Only the id, name and sound differ.
                        manager.createNotificationChannel(channel);
                        notification = new Notification.Builder(context)
                                .setChannelId(channel_id)
                                .setContentTitle(title)
                                .setContentText(content)
                                .setContentIntent(pendingIntent)
                                .setCategory(Notification.CATEGORY_MESSAGE)
                                .setWhen(System.currentTimeMillis())
                                .setPriority(Notification.PRIORITY_DEFAULT)
                                .setAutoCancel(true)
                                .setOngoing(true)
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .build();
                    } else {
                        // Pre-26 path: the same foreground and background split, with the sound
                        // set on the notification field and the service started for background.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        builder.setContentTitle(title)
                                .setContentText(content)
                                .setContentIntent(pendingIntent)
                                .setWhen(System.currentTimeMillis())
                                .setPriority(Notification.PRIORITY_DEFAULT)
                                .setAutoCancel(true)
                                .setOngoing(true)
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setSmallIcon(R.drawable.ic_launcher);
                        notification = builder.build();

                        if (isForeground(context)) {
                            notification.sound = Uri.parse("android.resource://" + pkgName + "/" + R.raw.receipt);

                            Log.e("前台播放------", "=============");
                            Message msg = new Message();
                            msg.arg1 = 77;
                            msg.obj = jsonstr;
                            IndexActivity.handlerCallBack.sendMessage(msg);

                        }
                        if (!isForeground(context)) {//后台播放
                            Log.e("后台播放------", "=============");
                            Intent musicIntent = new Intent(context, GhMusicService.class);
                            musicIntent.putExtra("type","receiptmusic");

                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                context. startForegroundService(musicIntent);
                            }else{
                                context.startService(musicIntent);
                            }
                        }
                    }
                    // As elsewhere, this assignment clears the ongoing flag, and id 0 replaces any
                    // earlier notification.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.when = System.currentTimeMillis();
                    manager.notify(0, notification);
                }
            }
        } catch (Exception e) {
            // Fallback after any exception, including JSON errors or a missing key. It shows a
            // fixed generic notification that opens IndexActivity without a "message" extra. It is
            // built with NotificationCompat on every API level and not marked ongoing.
            e.getStackTrace();
            String pkgName = context.getPackageName();
            Uri uri = Uri.parse("android.resource://" + pkgName + "/" + R.raw.receipt);
            Intent intent = new Intent(context, IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle("消息提示")
                    .setContentText("您有新的消息,请注意查收")
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.ic_launcher);
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.when = System.currentTimeMillis();
            manager.notify(0, notification);
        }
    }

    /**
     * 退款订单
     */

    private void sendRefundOrderNotification(Context context, String jsonstr) {
        // Refund push. It has no printing step, and its notification is shown only when
        // "ghtsmusic" is unset. Errors lead to a fixed "信息提示" fallback.
        try {
            Log.e("获取信息", jsonstr + "  RefundOrder");
            JSONObject jsonObject = new JSONObject(jsonstr);
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            // A JSON null content arrives as "null" and, like an empty string, suppresses the
            // notification.
            if (!content.equals("") && !content.equals("null")) {
                SharedPreferences preferences = mycontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

                String ghtsmusic = preferences.getString("ghtsmusic", "");
                Log.e("content", content + "  ghtsmusic");
                if (ghtsmusic.equals("")) {

                    //没有接收推送的前台 和 后台声音


                    String pkgName = context.getPackageName();
                    Intent intent = new Intent(context, IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("message", "refundOrder");
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = null;
                        String channel_id = "chat";
                        // App on top: a channel with the bundled refund sound, and the JSON sent
                        // to IndexActivity.handlerCallBack with arg1 99.
                        if (isForeground(context)) {//前台播放
                            channel_id = "subscribe-refund";
                            String channel_name = "订阅消息-退款";
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            channel = new NotificationChannel(channel_id, channel_name, importance);
                            channel.setSound(Uri.parse("android.resource://" + pkgName + "/" + R.raw.refund), null);

                            Message msg = new Message();
                            msg.arg1 = 99;
                            msg.obj = jsonstr;
                            IndexActivity.handlerCallBack.sendMessage(msg);

                        }
                        // App in background: a silent channel, and GhMusicService started with
                        // type "refundMusic".
                        if (!isForeground(context)) {//后台播放
                            channel_id = "subscribe-refundback";

                            String channel_name = "订阅消息-退款后台";
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            channel = new NotificationChannel(channel_id, channel_name, importance);

                            Intent musicIntent = new Intent(context, GhMusicService.class);
                            musicIntent.putExtra("type","refundMusic");

                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                context. startForegroundService(musicIntent);
                            }else{
                                context.startService(musicIntent);
                            }

                        }
                        // The channel must exist before a notification naming its id is posted, or
                        // the system will not show it.
                        manager.createNotificationChannel(channel);
                        notification = new Notification.Builder(context)
                                .setChannelId(channel_id)
                                .setContentTitle(title)
                                .setContentText(content)
                                .setContentIntent(pendingIntent)
                                .setCategory(Notification.CATEGORY_MESSAGE)
                                .setWhen(System.currentTimeMillis())
                                .setPriority(Notification.PRIORITY_DEFAULT)
                                .setAutoCancel(true)
                                .setOngoing(true)
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .build();
                    } else {
                        // Pre-26 path mirrors the channel branch: refund sound on the notification
                        // when on top, music service when in background.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        builder.setContentTitle(title)
                                .setContentText(content)
                                .setContentIntent(pendingIntent)
                                .setWhen(System.currentTimeMillis())
                                .setPriority(Notification.PRIORITY_DEFAULT)
                                .setAutoCancel(true)
                                .setOngoing(true)
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setSmallIcon(R.drawable.ic_launcher);
                        notification = builder.build();
                        if (isForeground(context)) {
                            notification.sound = Uri.parse("android.resource://" + pkgName + "/" + R.raw.refund);

                            Message msg = new Message();
                            msg.arg1 = 99;
                            msg.obj = jsonstr;
                            IndexActivity.handlerCallBack.sendMessage(msg);
                        }
                        if (!isForeground(context)) {//后台播放

                            Intent musicIntent = new Intent(context, GhMusicService.class);
                            musicIntent.putExtra("type","refundMusic");

                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                context. startForegroundService(musicIntent);
                            }else{
                                context.startService(musicIntent);
                            }
                        }
                    }
                    // Clears every builder flag except auto-cancel, and reuses id 0.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.when = System.currentTimeMillis();
                    manager.notify(0, notification);
                }
            }
        } catch (Exception e) {
            // Generic fallback for any exception: fixed title and text, opening IndexActivity
            // without a "message" extra.
            e.getStackTrace();
            String pkgName = context.getPackageName();
            Uri uri = Uri.parse("android.resource://" + pkgName + "/" + R.raw.refund);
            Intent intent = new Intent(context, IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle("信息提示")
                    .setContentText("你有新的消息,请注意查收")
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.ic_launcher);
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.when = System.currentTimeMillis();
            manager.notify(0, notification);
        }
    }

    /**
     * 新订单通知
     */

    private void sendNewOrderNotification(Context context, String jsonstr) {
        // New-order push, also reached for admin notices. It may print first, then notifies when
        // "ghtsmusic" is unset. Any exception leads to the generic fallback, which still opens
        // IndexActivity with "newOrder".
        try {
            Log.e("获取信息", jsonstr + "  newOrder");
            JSONObject jsonObject = new JSONObject(jsonstr);
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");

            // Required even for admin notices. Without it the print step never runs and only the
            // fallback notification appears.
            String task_extra = jsonObject.getString("task_extra");
            SharedPreferences blueInfo = context.getSharedPreferences("blueInfo",Context.MODE_PRIVATE);
            if(blueInfo!= null){
                String flag = blueInfo.getString("flag","0");
                String name = blueInfo.getString("name","");

                if(!name.equals("") && flag.equals("1")){
                    // With a printer bound, an admin notice prints its content text plus four
                    // newlines through type "PringContent". Every other push goes through the
                    // "dno|<number>" check instead.
                    if(title.equals("管理员通知")) {
                        Intent printIntent = new Intent(context, BluetoothPrintService.class);
                        printIntent.putExtra("type", "PringContent");
                        printIntent.putExtra("dno", content+"\n\n\n\n");
                        context.startService(printIntent);
                    }else if(task_extra.length()>4){
                        String[] extraParts = task_extra.split("\\|");
                        if("dno".equals(extraParts[0])) {
                            dno = extraParts[1];
                            Intent printIntent = new Intent(context, BluetoothPrintService.class);
                            printIntent.putExtra("type", "CheckDno");
                            printIntent.putExtra("dno", dno);
                            context.startService(printIntent);
                        }
                    }
                }

            }

            // Empty content or the text "null" skips the notification, but printing above has
            // already been started.
            if (!content.equals("") && !content.equals("null")) {
                SharedPreferences preferences = mycontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String ghtsmusic = preferences.getString("ghtsmusic", "");
                if (ghtsmusic.equals("")) {

                    //没有接收推送的前台 和 后台声音

                    String pkgName = context.getPackageName();

                    Intent intent = new Intent(context, IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("message", "newOrder");
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = null;
                        String channel_id = "chat";
                        // App on top: a channel with the bundled wave sound, and the JSON posted
                        // with arg1 88, the same code the generic path uses, but here with obj
                        // filled in.
                        if (isForeground(context)) {//前台播放
                            Log.e("55555555555555555","-------------------");
                            channel_id = "subscribe_wave";
                            String channel_name = "订阅消息_新订单";
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            channel = new NotificationChannel(channel_id, channel_name, importance);
                            channel.setSound(Uri.parse("android.resource://" + pkgName + "/" + R.raw.wave), null);


                            Message msg = new Message();
                            msg.arg1 = 88;
                            msg.obj = jsonstr;
                            IndexActivity.handlerCallBack.sendMessage(msg);
                        }
                        // App in background: a silent channel, and GhMusicService started with
                        // type "paymusic".
                        if (!isForeground(context)) {//后台播放
                            channel_id = "subscribe_waveback";

                            String channel_name = "订阅消息_新订单后台";
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            channel = new NotificationChannel(channel_id, channel_name, importance);

                            Log.e("99999999999","-------------------");
                            Intent musicIntent = new Intent(context, GhMusicService.class);
                            musicIntent.putExtra("type","paymusic");

                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                context. startForegroundService(musicIntent);
                            }else{
                                context.startService(musicIntent);
                            }
                        }
                        manager.createNotificationChannel(channel);
                        notification = new Notification.Builder(context)
                                .setChannelId(channel_id)
                                .setContentTitle(title)
                                .setContentText(content)
                                .setContentIntent(pendingIntent)
                                .setCategory(Notification.CATEGORY_MESSAGE)
                                .setWhen(System.currentTimeMillis())
                                .setPriority(Notification.PRIORITY_DEFAULT)
                                .setAutoCancel(true)
                                .setOngoing(true)
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .build();
                    } else {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        builder.setContentTitle(title)
                                .setContentText(content)
                                .setContentIntent(pendingIntent)
                                .setWhen(System.currentTimeMillis())
                                .setPriority(Notification.PRIORITY_DEFAULT)
                                .setAutoCancel(true)
                                .setOngoing(true)
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setSmallIcon(R.drawable.ic_launcher);
                        notification = builder.build();

                        // This pre-26 branch uses isAppOnForeground, not isForeground. A screen
                        // that is off counts as background, so the music service plays instead of
                        // the bundled sound.
                        if (isAppOnForeground(context)) {
                            // Only content containing "下单提醒" gets the wave sound. Admin notices
                            // routed here still get the arg1 88 message but no custom sound.
                            if (content.contains("下单提醒")) {
                                notification.sound = Uri.parse("android.resource://" + pkgName + "/" + R.raw.wave);
                            }
                            Message msg = new Message();
                            msg.arg1 = 88;
                            msg.obj = jsonstr;
                            IndexActivity.handlerCallBack.sendMessage(msg);
                        }

                        // Evaluated again, so the screen state and process importance are read a
                        // second time.
                        if (!isAppOnForeground(context)) {//后台播放
                            Intent musicIntent = new Intent(context, GhMusicService.class);
                            musicIntent.putExtra("type","paymusic");

                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                context. startForegroundService(musicIntent);
                            }else{
                                context.startService(musicIntent);
                            }
                        }
                    }
                    // Replaces all flags with auto-cancel and posts under the shared id 0.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.when = System.currentTimeMillis();
                    manager.notify(0, notification);
                }
            }
        } catch (Exception e) {
            // Any exception, such as missing "title", "content" or "task_extra", lands here. A
            // generic notification still opens IndexActivity with "newOrder", so tapping it leads
            // to the same screen as a normal new-order notification.
            e.getStackTrace();
            String pkgName = context.getPackageName();
            Uri uri = Uri.parse("android.resource://" + pkgName + "/" + R.raw.wave);
            Intent intent = new Intent(context, IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("message", "newOrder");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle("信息提示")
                    .setContentText("您有新的消息,请注意查收")
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.ic_launcher);
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.when = System.currentTimeMillis();
            manager.notify(0, notification);
        }
    }

    /**
     * Returns true only when the screen is on and a running process named exactly like the package
     * reports IMPORTANCE_FOREGROUND. With the screen off it is false whatever the app shows. A
     * null process list also gives false.
     */
    public static boolean isAppOnForeground(Context context) {
        boolean onForeground = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isOpenScreen = powerManager.isScreenOn();
        if (isOpenScreen) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getPackageName();

            List<ActivityManager.RunningAppProcessInfo> appTask = activityManager.getRunningAppProcesses();
            if (appTask == null) {
                onForeground = false;
            } else {
                // The loop does not stop at a match. Later entries can only set the result to
                // true, never back to false.
                for (ActivityManager.RunningAppProcessInfo process : appTask) {
                    if (process.processName.equals(packageName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        onForeground = true;
                    }
                }
            }

        }
        return onForeground;
    }

    /**
     * Returns true when the top activity of the first task from getRunningTasks(1) belongs to this
     * package. A null context, an empty task list or an empty package name all give false.
     */
    private boolean isForeground(Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks.isEmpty()) {
                return false;
            }
            ComponentName cn = tasks.get(0).topActivity;
            String currentPackageName = cn.getPackageName();
            if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }
    /**
     * Built when the receiver is instantiated, so it uses the looper of the constructing thread.
     * PRINT does nothing. NETWORK_ERROR shows a fixed delay toast. ERROR shows msg.obj as text via
     * ToastUtil. The toasts use mycontext as it is when the message runs.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PRINT:

                    break;
                case NETWORK_ERROR:
                    Toast.makeText(mycontext, "网络延迟,请联系平台或者稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR:
                    ToastUtil.showToastByThread(mycontext, msg.obj + "");
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage after this
            // callback.
            return false;
        }
    });
}
