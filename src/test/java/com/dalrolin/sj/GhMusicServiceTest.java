/*
 * Robolectric test of GhMusicService, the alert-sound service started for an incoming message.
 * Started with a "type" extra, it runs as a foreground service and loops the raw sound that
 * belongs to that kind of message. It keeps looping while another app is in front and releases its
 * player once the app's own package is the top task. `inFront` fakes the top task through the
 * ActivityManager shadow, and `sound` registers a raw resource with ShadowMediaPlayer so the
 * shadow player can prepare and play it. The player is read from the service's private "player"
 * field by reflection.
 */
package com.dalrolin.sj;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.gh.mutipush.GhMusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S7: the alert sound loops until the app is in front, one sound per kind of message. */
@RunWith(RobolectricTestRunner.class)
public class GhMusicServiceTest {

    /** Puts a task of the given package on top, as the system does when that app is in front. */
    static void inFront(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top task's component carries the package being tested for; the class part is only a
        // placeholder.
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the running-task list with this single task.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    static DataSource sound(int raw) {
        Application app = RuntimeEnvironment.getApplication();
        // The android.resource URI built from the package and the resource id is the data source
        // that the assertions compare with the player's.
        DataSource source = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + raw));
        // MediaInfo gives the shadow an 800 ms duration and no preparation delay, so preparing
        // completes at once.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(800, 0));
        return source;
    }

    /** The service as the notice receiver starts it for a message of this kind. */
    static GhMusicService start(String type) {
        // Creates the service and delivers a single start command, with flags 0 and start id 1.
        return Robolectric.buildService(GhMusicService.class,
                new Intent().putExtra("type", type)).create().startCommand(0, 1).get();
    }

    @Test
    public void playsTheSoundOfEachMessageInALoopUntilTheAppIsOpened() {
        DataSource wave = sound(R.raw.wave);
        // Another app is in front, so the service must keep playing.
        inFront("com.other.app");
        GhMusicService service = start("paymusic");
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Five seconds of main-looper time, far longer than the 800 ms sound, show that looping
        // keeps it playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        assertEquals(wave, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // the other kinds of message, each its own sound
        DataSource refund = sound(R.raw.refund);
        DataSource receipt = sound(R.raw.receipt);
        // Each kind of message starts its own service instance, and each has its own player.
        GhMusicService refundService = start("refundMusic");
        GhMusicService receiptService = start("receiptmusic");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(refund, shadowOf((MediaPlayer) ReflectionHelpers.getField(refundService, "player")).getDataSource());
        assertEquals(receipt, shadowOf((MediaPlayer) ReflectionHelpers.getField(receiptService, "player")).getDataSource());

        inFront(RuntimeEnvironment.getApplication().getPackageName());
        // With the app in front, two seconds of main-looper time are enough for the service to
        // release its player, leaving the field null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("stops once the app is in front", ReflectionHelpers.getField(service, "player"));
    }
}
