/*
 * Plays a looping alert sound for payment, refund or receipt events while running as a foreground
 * service. Requests arrive in two ways: a start command whose "type" extra becomes a numbered
 * message for commandHandler, or a broadcast on the package-prefixed action that MyReceiver
 * catches. Both paths end in one of the three play methods. Those methods share the single player
 * field, so only one sound plays at a time and later requests are dropped until it is cleared.
 * After a sound starts, heartBeatRunnable checks once a second and stops and releases the player
 * as soon as this app's activity is on top.
 */
package com.gh.mutipush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalrolin.sj.R;

import java.util.List;

public class GhMusicService extends Service {
    private static final String TAG = "ghpushservice";
    /**
     * Registered in onCreate for the action built from the package name plus
     * "receiver.for.playmusic".
     */
    private MyReceiver receiver;
    /**
     * Application context, set in onCreate; the error toast in onStartCommand uses it.
     */
    public Context context;
    /**
     * Created without a looper argument, so it posts to the thread that builds the service, which
     * for an Android service is the main thread; it carries the heartbeat checks.
     */
    private Handler cmHandler = new Handler();

    public GhMusicService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get the Messenger, so they can only send messages to IncomingHandler.
        return mMessenger.getBinder();
    }

    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the notification must name an existing channel, here the one
            // that onCreate creates before it calls startForeground.
            builder.setChannelId("wwww");
        }
        builder.setSmallIcon(R.drawable.ic_launcher);
        return builder.build();
    }

    @Override
    public void onCreate() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // MyReceiver checks this same action string, so senders must put this package name
        // directly in front of the suffix, with no separator.
        filter.addAction(getPackageName() + "receiver.for.playmusic");
        registerReceiver(receiver, filter);
        super.onCreate();
        context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before startForeground, because the notification built by
            // getNotification refers to it by id.
            NotificationChannel channel = new NotificationChannel("wwww", "qqqqq", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // Id 1 identifies this ongoing notification; running in the foreground makes the system
        // less likely to kill the service while it waits for requests.
        startForeground(1, getNotification());
    }

    /**
     * Only logs that the service was started.
     */
    @Override
    public void onStart(Intent intent, int startid) {
        Log.v("service", "GhMusicService service start");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent, which a sticky service can receive when it is restarted, throws here
            // and goes to the catch.
            String type = intent.getStringExtra("type");
            // Each known type becomes arg1 1, 2 or 3 for commandHandler, e.g. "refundMusic" gives
            // arg1 2, which calls refundMusic(); any other or missing type sends nothing.
            if ("paymusic".equals(type)) {
                Message msg = new Message();
                msg.arg1 = 1;
                commandHandler.sendMessage(msg);
            } else if ("refundMusic".equals(type)) {
                Message msg = new Message();
                msg.arg1 = 2;
                commandHandler.sendMessage(msg);
            } else if ("receiptmusic".equals(type)) {
                Message msg = new Message();
                msg.arg1 = 3;
                commandHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage().toString() + "服务开工无加载数据启动失败", Toast.LENGTH_SHORT);
        }
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and frees any sound still playing so the MediaPlayer does not keep its audio
        // resources.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }


    /**
     * Plays the sound named by the "type" extra by calling the play method directly, without going
     * through commandHandler.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("playmusic", "" + action);
            if (action.equals(getPackageName() + "receiver.for.playmusic")) {
                try {
                    String type = intent.getStringExtra("type");
                    // A missing type extra makes equals throw; the catch only logs it and nothing
                    // plays.
                    if (type.equals("paymusic")) {
                        //交易成功播放专用的音乐
                        Log.e("paymusic", type + action);
                        paymusic();
                    } else if (type.equals("refundMusic")) {
                        //退款播放的音乐
                        refundMusic();
                    } else if (type.equals("receiptmusic")) {
                        //收款播放的音乐
                        receiptMusic();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.e("", "" + e1.getMessage());
                }
            }
        }
    }

    final Messenger mMessenger = new Messenger(new IncomingHandler());

    //接受主进程的消息
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }

    //按命令播放对应的音乐
    Handler commandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cases match the arg1 values that onStartCommand sets; any other value is
            // ignored.
            switch (msg.arg1) {
                case 1:
                    paymusic();
                    break;
                case 2:
                    refundMusic();
                    break;
                case 3:
                    receiptMusic();
                    break;
            }
        }
    };

    /**
     * Shared by the three play methods, onDestroy and heartBeatRunnable; while it is non-null, new
     * sound requests are skipped.
     */
    private MediaPlayer player;

    public void paymusic() {
        // The request is dropped, not queued or swapped in, while another sound holds the player.
        if (player == null) {
            player = new MediaPlayer();
            final String pkgName = getPackageName();
            try {
                // Ring stream, so the loudness follows the ringer volume.
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + pkgName + "/" + R.raw.wave));
                player.prepare();
                // Looping makes the sound repeat until heartBeatRunnable or onDestroy stops it.
                player.setLooping(true);
                player.start();
                // The first foreground check runs after 50 ms; after that heartBeatRunnable
                // reposts itself every 1000 ms.
                cmHandler.postDelayed(heartBeatRunnable, 50);
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the field lets the next request start over instead of being blocked.
                player = null;
            }
        }
    }


    /**
     * Same steps as paymusic, but plays the refund sound.
     */
    public void refundMusic() {
        if (player == null) {
            player = new MediaPlayer();
            final String pkgName = getPackageName();
            try {
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + pkgName + "/" + R.raw.refund));
                player.prepare();
                player.setLooping(true);
                player.start();
                cmHandler.postDelayed(heartBeatRunnable, 50);
            } catch (Exception e) {
                e.printStackTrace();
                player = null;
            }
        }
    }

    /**
     * Same steps as paymusic, but plays the receipt sound.
     */
    public void receiptMusic() {
        if (player == null) {
            player = new MediaPlayer();
            final String pkgName = getPackageName();
            try {
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + pkgName + "/" + R.raw.receipt));
                player.prepare();
                player.setLooping(true);
                player.start();
                cmHandler.postDelayed(heartBeatRunnable, 50);
            } catch (Exception e) {
                e.printStackTrace();
                player = null;
            }
        }
    }

    /**
     * Gives in-process callers the service instance itself; onBind returns the Messenger's binder
     * instead.
     */
    public class ServiceBinder extends Binder {

        GhMusicService getService() {
            return GhMusicService.this;
        }
    }

    /**
     * True only when the top activity of the most recent task belongs to this package; a null
     * context or an empty task list gives false.
     */
    private boolean isForeground(Context context) {
        boolean isForeground = false;
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for just one task, the most recent, since only its top activity is compared.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks.isEmpty()) {
                return false;
            }
            ComponentName cn = (tasks.get(0)).topActivity;
            String currentPackageName = cn.getPackageName();
            if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
                isForeground = true;
            }
        }
        return isForeground;
    }

    /**
     * Keeps checking until the app's own activity is in front, then ends the looping sound by
     * stopping and releasing the player; until then it reposts itself every second.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        public void run() {
            if (isForeground(getApplicationContext())) {
                // Removes any other pending copy so no further checks run after the sound is
                // stopped.
                cmHandler.removeCallbacks(heartBeatRunnable);
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
            } else {
                cmHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 检测当前应用是否处于前台，将结果返回
     */
    public static boolean isAppOnForeground(Context context) {
        // Unlike isForeground, this looks at processes instead of tasks: only a process named
        // exactly like the package with foreground importance counts, so a separately named
        // process of this app never matches.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appTask = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case counts as not in the foreground.
        if (appTask == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : appTask) {
            if (process.processName.equals(packageName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
