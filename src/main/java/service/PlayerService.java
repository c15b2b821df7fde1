/*
 * Plays a bundled sound clip from a background service that other components steer by broadcast.
 * onCreate takes a partial wake lock, builds the MediaPlayer and registers a receiver for intents
 * whose action is TAG. The receiver reads the integer extra BUTTON_NOTI to start, pause or rebuild
 * the player. The binder returned by onBind hands out the service object itself, so bound callers
 * can also call pause directly. onDestroy releases the wake lock and then the player.
 */
package service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.dalrolin.sj.R;

import myapp.MyApp;

public class PlayerService extends Service implements MediaPlayer.OnCompletionListener{
    private MediaPlayer mPlayer;
    public static final String TAG = PlayerService.class.getSimpleName();
    private Context context;
    private MyApp app;
    /**
     * Held from onCreate until onDestroy; null means no lock is held, and both acquireWakeLock and
     * releaseWakeLock test for that.
     */
    private PowerManager.WakeLock mWakeLock = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return new PlayBinder();
    }

    /** 初始化 MediaPlayer 并注册广播接收器 */
    @Override
    public void onCreate() {
        super.onCreate();
        acquireWakeLock();
        this.context = this;
        app = (MyApp) context.getApplicationContext();
        // The player is created once here and afterwards replaced only by codes 3 and 4 of the
        // receiver, so start and pause act on whichever instance is current.
        mPlayer = MediaPlayer.create(context, R.raw.wave);
        // 接收广播数据
        IntentFilter filter = new IntentFilter(TAG);
        MyBroadCastReceiver broadCastReceiver = new MyBroadCastReceiver();
        // 将 BroadcastReceiver实例注册到系统中
        this.registerReceiver(broadCastReceiver, filter);
    }

    /** 暂停 */
    public void pause() {
        mPlayer.pause();
    }

    /** 开始播放 */
    private void start() {
        mPlayer.start();
    }

    /** 接受通知 */
    private class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TAG)) {
                // Codes: 1 start, 2 pause, 3 new looping player, 4 new one-shot player started
                // through code 1. Other values do nothing.
                switch (intent.getIntExtra("BUTTON_NOTI", 0)) {
                    case 1:
                        start();
                        break;
                    case 2:
                        pause();
                        break;
                    case 3:
                        // Rebuilding only while idle keeps a playing clip from being cut off;
                        // while the player is playing, codes 3 and 4 leave it unchanged.
                        if (!mPlayer.isPlaying()) {
                            mPlayer.release();
                            mPlayer = MediaPlayer.create(context, R.raw.wave);
                            mPlayer.setLooping(true);
                        }
                        break;
                    case 4:
                        if (!mPlayer.isPlaying()) {
                            mPlayer.release();
                            mPlayer = MediaPlayer.create(context, R.raw.wave);
                            mPlayer.setLooping(false);
                            // 不循环播放时发广播开始播放
                            Intent intent2 = new Intent(PlayerService.TAG);
                            intent2.putExtra("BUTTON_NOTI", 1);
                            sendBroadcast(intent2);
                        }
                        break;
                }
            }
        }
    }

    /** 返回一个 IBinder 对象 */
    public class PlayBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * The incoming intent is ignored; starting the service only makes sure it exists, and control
     * then comes through broadcasts or the binder.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY: if killed, the system recreates the service.
        return START_STICKY;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();

    }

    @Override
    public void onCompletion(MediaPlayer arg0) {

    }




    /**
     *    申请电源锁,保持 CPU 运行,在锁屏时有用
     */
    private void acquireWakeLock() {
        Log.e(TAG, "正在申请电源锁");
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The lock is acquired without a timeout, so it stays held until releaseWakeLock runs
            // from onDestroy.
            mWakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE, "");
            if (mWakeLock != null) {
                mWakeLock.acquire();
                Log.e(TAG, "电源锁申请成功");

            }
        }
    }

    /**
     *      释放电源锁
     */

    private void releaseWakeLock() {
        Log.e(TAG, "正在释放电源锁");
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
            Log.e(TAG, "电源锁释放成功");

        }
    }

    /**
     * Called from onDestroy; the null check covers a player that MediaPlayer.create could not
     * build, since create returns null on failure.
     */
    private void release() {
        releaseWakeLock();
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
    }
}
