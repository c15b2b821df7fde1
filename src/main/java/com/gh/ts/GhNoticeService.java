/*
 * Runs as a sticky foreground service that holds one TCP connection per logged-in merchant. A
 * worker thread sends a login line, then reads one message per line and posts each to the main
 * thread for rebroadcast inside the app. Login and logout broadcasts replace or drop the
 * connection. A lost connection is retried every five seconds until it is closed, but a refused
 * login ends that connection for good.
 */
package com.gh.ts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dalrolin.sj.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 消息服务(前台服务):登录后保持与消息服务器的连接,把收到的每条消息以广播 com.gh.ts.getmessage
 * 交给 GhReceiverDo;跟随登录/退出广播(包名+receiver.for.ts)连接或断开,收到 com.com.gh.ts.destroy 时停止;
 * 并设置 AlarmManagerRec 的定时保活。
 */
public class GhNoticeService extends Service {
    private static final String TAG = "GhNoticeService";
    /**
     * The pause in milliseconds between a dropped connection and the next attempt.
     */
    private static final int RECONNECT_DELAY = 5000;
    /**
     * A main-looper handler, so handOn and the broadcasts it sends run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MyReceiver receiver;
    /**
     * At most one live connection; connect() closes the previous one before starting another.
     */
    private Connection connection;
    /**
     * Read from manifest meta-data and sent with every message broadcast as the userid extra.
     */
    private String ghtskey = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("ghnotice", "消息服务", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("ghnotice");
        }
        builder.setContentTitle(getString(R.string.app_name))
                .setContentText("正在接收订单消息")
                .setSmallIcon(R.drawable.ic_launcher);
        startForeground(2, builder.build());
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            ghtskey = appInfo.metaData.getString("ghtskey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // The package name and the suffix are joined with no separator, so senders must build the
        // action the same way.
        filter.addAction(getPackageName() + "receiver.for.ts");
        filter.addAction("com.com.gh.ts.destroy");
        registerReceiver(receiver, filter);
        //已登录的商家:直接连接
        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        String uid = userInfo.getString("uid", "");
        // An empty uid means no merchant is logged in, so the service waits for a login broadcast.
        if (!uid.equals("")) {
            connect(uid, userInfo.getString("username", ""));
        }
        //保活:AlarmManagerRec 见本服务在运行,就定好15分钟后再来检查
        sendBroadcast(new Intent(this, AlarmManagerRec.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service after killing it, and onCreate then
        // reconnects from the stored login data.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker thread and its socket; runnables already posted see the closed flag and
        // drop their messages.
        disconnect();
        unregisterReceiver(receiver);
        stopForeground(true);
    }

    private void connect(String uid, String username) {
        disconnect();
        connection = new Connection(uid, username);
        connection.start();
    }

    private void disconnect() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    //把消息交给 GhReceiverDo
    private void handOn(String message) {
        Log.e(TAG, message);
        Intent intent = new Intent("com.gh.ts.getmessage");
        intent.setPackage(getPackageName());
        intent.putExtra("userid", ghtskey);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The destroy action takes precedence over any type extra; other intents act only on
            // the type login or loginout.
            if (intent.getAction().equals("com.com.gh.ts.destroy")) {
                stopSelf();
            } else if ("login".equals(intent.getStringExtra("type"))) {
                connect(intent.getStringExtra("useruid"), intent.getStringExtra("username"));
            } else if ("loginout".equals(intent.getStringExtra("type"))) {
                disconnect();
            }
        }
    }

    /**
     * 一个商家的连接:登录一行 "login uid username",之后每行一条消息(JSON);断开后每5秒重连,直到关闭
     */
    private class Connection extends Thread {
        private final String uid;
        private final String username;
        /**
         * Volatile because the main thread sets it while the worker and the posted runnables read
         * it.
         */
        private volatile boolean closed = false;
        private volatile Socket socket;

        Connection(String uid, String username) {
            super("GhNoticeService");
            setDaemon(true);
            this.uid = uid;
            this.username = username;
        }

        void close() {
            closed = true;
            // The interrupt ends the reconnect sleep, and closing the socket makes a blocked
            // connect or readLine throw.
            interrupt();
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            // The resource holds host:port; index 0 is the host and index 1 is the port number.
            String[] address = getString(R.string.start_notice_server).split(":");
            while (!closed) {
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 10000);
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    out.println("login " + uid + " " + username);
                    String answer = in.readLine();
                    // Anything other than ok as the first reply, or an immediate close, ends the
                    // thread with no retry.
                    if (answer == null || !answer.equals("ok")) {
                        Log.e(TAG, "消息服务器拒绝登录:" + answer);
                        return;
                    }
                    String line;
                    // Null means the server closed the stream; the loop then falls through to the
                    // delay and reconnects.
                    while ((line = in.readLine()) != null) {
                        final String message = line;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread because the connection may have
                                // been closed after the line was read.
                                if (!closed) {
                                    handOn(message);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    // This also catches the exception raised when close() shuts the socket; the
                    // sleep that follows is then interrupted.
                    Log.e(TAG, "消息服务器连接中断:" + e.getMessage());
                } finally {
                    try {
                        // Every attempt closes its socket, whether it ended by a closed stream, by
                        // refusal or by an error.
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                try {
                    // close() interrupts this sleep, which ends the thread at once.
                    Thread.sleep(RECONNECT_DELAY);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
