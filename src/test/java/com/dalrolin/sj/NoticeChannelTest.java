/*
 * Robolectric tests of the notice channel: GhNoticeService connects to Start.noticeServer on its
 * own threads and turns notices into "com.gh.ts.getmessage" broadcasts. startNotices records each
 * service it creates in a static list, and tearDown calls stopNotices to destroy them and wait for
 * the connection count to fall, so no connection outlives a test. await polls a condition while
 * idling the main looper, so that work posted from the channel threads gets run. The first test
 * follows login, message and logout broadcasts. The second checks the keep-alive alarm, which
 * re-arms itself while the service runs and restarts it once ActivityManager no longer lists it.
 */
package com.dalrolin.sj;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gh.ts.GhNoticeService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import platform.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S6 (the notice channel up to the broadcast GhReceiverDo takes) and S8 (keep-alive). */
@RunWith(RobolectricTestRunner.class)
public class NoticeChannelTest extends ServerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Static so stopNotices, which is static, can reach every controller; it is cleared after each
     * destroy pass.
     */
    private static final List<ServiceController<GhNoticeService>> running = new ArrayList<>();

    /** Creates the notice service as the system does when the app starts it; ended after the test. */
    static ServiceController<GhNoticeService> startNotices() {
        // Only create() runs, not onStartCommand; a test that needs the start command calls
        // startCommand itself.
        ServiceController<GhNoticeService> controller = Robolectric.buildService(GhNoticeService.class).create();
        running.add(controller);
        return controller;
    }

    /** Ends the notice services a test started, so that no connection outlives it. */
    static void stopNotices() throws InterruptedException {
        for (ServiceController<GhNoticeService> c : running) {
            c.destroy();
        }
        running.clear();
        // Waits at most 100 × 20 ms, about 2 s, for the server to report no connections, and does
        // not fail if some remain.
        for (int i = 0; i < 100 && Start.noticeServer.connected() > 0; i++) {
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        stopNotices();
    }

    /** Idles the main looper until the condition holds (the channel runs on its own threads). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper each round, then
        // asserts once more so a timeout fails with the given message.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Collects every broadcast with the message action, in send order; these are the broadcasts
     * the channel hands on.
     */
    private List<Intent> messages() {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.gh.ts.getmessage".equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    @Test
    public void followsLoginAndLogoutAndHandsEachMessageOn() throws Exception {
        // Flags 0 and start id 1, as the system would deliver a first start.
        ServiceController<GhNoticeService> controller = startNotices().startCommand(0, 1);
        assertNotNull("runs in the foreground", shadowOf(controller.get()).getLastForegroundNotification());
        // A 300 ms pause gives the service time to connect if it wrongly did so without a login.
        Thread.sleep(300);
        assertEquals("no login, no connection", 0, Start.noticeServer.connected());

        // The same action and "login" type that LoginActivity broadcasts after a successful login.
        Intent login = new Intent(app.getPackageName() + "receiver.for.ts");
        login.putExtra("type", "login").putExtra("useruid", "1").putExtra("username", "shop01");
        app.sendBroadcast(login);
        await("the shop is connected", () -> Start.noticeServer.connected() == 1);

        // The second and third arguments are expected back as the message's content and task_extra
        // fields.
        server.notice("新订单", "下单提醒:您有新的订单", "dno|20261217001");
        await("the message is handed on", () -> messages().size() == 1);
        Intent message = messages().get(0);
        // The userid extra carries the ghtskey string resource, not the shop's uid.
        assertEquals(app.getString(R.string.ghtskey), message.getStringExtra("userid"));
        JSONObject json = new JSONObject(message.getStringExtra("message"));
        assertEquals("下单提醒:您有新的订单", json.getString("content"));
        assertEquals("dno|20261217001", json.getString("task_extra"));

        app.sendBroadcast(new Intent(app.getPackageName() + "receiver.for.ts").putExtra("type", "loginout").putExtra("useruid", "1"));
        await("the shop is gone", () -> Start.noticeServer.connected() == 0);
        server.notice("新订单", "下单提醒:又一单", "dno|20261217002");
        // Gives a wrongly delivered notice time to arrive and be broadcast before counting; the
        // count must stay 1.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nothing after logout", 1, messages().size());

        // The service stops itself on this destroy action, used here exactly as spelled.
        app.sendBroadcast(new Intent("com.com.gh.ts.destroy"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void theAlarmRestartsTheServiceWhenItIsGone() throws Exception {
        // A saved login, so the service connects as soon as it is created, with no login
        // broadcast.
        app.getSharedPreferences("userInfo", 0).edit().putString("uid", "1").putString("username", "shop01").commit();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, GhNoticeService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // ActivityManager now lists the notice service as running, which the alarm receiver
        // checks.
        shadowOf(am).setServices(Collections.singletonList(running));
        ServiceController<GhNoticeService> controller = startNotices();
        await("a saved login connects at once", () -> Start.noticeServer.connected() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("the service arms the keep-alive", alarm);
        // The alarm is armed about 15 minutes ahead; the lower bound allows for elapsed test time,
        // e.g. armed at +15:00 and read 2 s later gives 14:58.
        long in = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(in > 14 * 60 * 1000 && in <= 15 * 60 * 1000);
        // The alarm's intent targets the keep-alive receiver named by the constant at the bottom.
        assertEquals(AlarmManagerRecName, shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // still running: the receiver arms itself again
        alarm.operation.send();
        // While the service is listed as running, firing the alarm must arm a new one without
        // starting anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("armed again", alarms.getNextScheduledAlarm());
        // Clears earlier starts so the final check sees only the restart.
        shadowOf(app).clearStartedServices();

        // the system ended the service: the alarm brings it back
        stopNotices();
        await("the connection is closed", () -> Start.noticeServer.connected() == 0);
        // ActivityManager now lists no services, as after the system ended the service.
        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("restarted", started);
        assertEquals(GhNoticeService.class.getName(), started.getComponent().getClassName());
        // Exactly one start: a second queued start would fail here.
        assertFalse(shadowOf(app).getNextStartedService() != null);
    }

    private static final String AlarmManagerRecName = "com.gh.ts.AlarmManagerRec";
}
