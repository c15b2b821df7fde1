/*
 * Opens the shop's main screen under Robolectric, acts as a customer by sending HTTP requests to
 * the local platform server, and checks the notifications that reach the shop. setUp saves a login
 * in the "userInfo" preferences and fetches the NotificationManager. Each test first calls
 * openTheShop, which builds IndexActivity, lets its first replies arrive and starts the notice
 * channel, waiting until the server reports it connected; tearDown stops that channel again.
 * awaitNotification polls the shadow notification manager for a given text, and sounds are checked
 * by comparing the notification channel's sound with an android.resource URI built from a raw
 * resource id.
 */
package com.dalrolin.sj;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gh.mutipush.GhMusicService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import fragment.ProcessedFragment;
import platform.PlatformServer;
import platform.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S6: a customer's order or refund reaches the shop as a notification with its sound and refreshes the lists. */
@RunWith(RobolectricTestRunner.class)
public class OrderNotificationTest extends ServerTest {
    /**
     * Set afresh in setUp for every test; the preferences, permissions and started services below
     * all go through it.
     */
    private Application app;
    /**
     * Its Robolectric shadow lists every notification the app posts, which is what
     * awaitNotification polls.
     */
    private NotificationManager notifications;

    /** A customer's action on the platform server stand-in (the customer app is not part of this project). */
    static JsonObject customer(String action, String params) throws Exception {
        // The query always carries uid=1 and the params are appended as given, so callers must
        // URL-encode their values first.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PlatformServer.PORT
                + "/index.php?ctrl=app&action=" + action + "&uid=1&" + params).openConnection();
        // Enabling output makes HttpURLConnection send a body, which also turns the request into a
        // POST.
        c.setDoOutput(true);
        // The password travels in the form body; the request is only completed when the response
        // is read below.
        c.getOutputStream().write("pwd=123456".getBytes(StandardCharsets.UTF_8));
        // The reply must be a JSON object, otherwise getAsJsonObject throws and the test fails;
        // the stream is closed either way.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A customer places an order with the shop; its order number. */
    static String customerOrders(String buyer) throws Exception {
        // The buyer name is UTF-8 encoded because it is Chinese text; a reply without a "msg"
        // object makes the chained call throw a NullPointerException.
        return customer("custmakeorder", "buyername=" + URLEncoder.encode(buyer, "UTF-8"))
                .getAsJsonObject("msg").get("dno").getAsString();
    }

    @Before
    public void setUp() throws Exception {
        // commit writes synchronously, so the activity built later finds uid 1 and the same
        // password that customer() sends to the server.
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("userInfo", 0).edit().putString("uid", "1").putString("pass", "123456")
                .putString("shoptype", "0").putString("username", "shop01").commit();
        // Granted on the shadow application, so any permission check the screens make during the
        // test passes.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Stops the channel that openTheShop started, so the next test begins without a live
        // connection; @After runs even when a test fails.
        NoticeChannelTest.stopNotices();
    }

    /** Refund requests waiting for the shop, as the server holds them. */
    static int refundsWaiting() {
        // Counts the server's orders whose is_reback is "4"; after one refund request on a fresh
        // table this gives 1, the value the badge must show.
        int n = 0;
        for (com.google.gson.JsonElement e : server.table("orders")) {
            n += e.getAsJsonObject().get("is_reback").getAsString().equals("4") ? 1 : 0;
        }
        return n;
    }

    /** The shop's main screen is open and its notice service connected. */
    private IndexActivity openTheShop() throws Exception {
        // setup() drives the activity through create, start and resume; waiting for its replies
        // before starting notices keeps the first list load apart from any notice-triggered
        // refresh.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitForReplies();
        NoticeChannelTest.startNotices();
        // Orders are only placed after this returns, so each order's notice has a connected shop
        // to reach.
        NoticeChannelTest.await("the shop is connected", () -> Start.noticeServer.connected() == 1);
        return index;
    }

    private Notification awaitNotification(String content) throws Exception {
        // Matches on the notification text, defaulting to "" for notifications without one so
        // equals never sees null.
        NoticeChannelTest.await("notified: " + content, () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> n.extras.getString(Notification.EXTRA_TEXT, "").equals(content)));
        // Lets the requests the notice triggers, such as the list refresh, finish before the
        // caller asserts on the screen.
        waitForReplies();
        return shadowOf(notifications).getNotification(0);
    }

    private Uri sound(Notification n) {
        // The sound is read from the notification's channel because on Android 8 and later
        // channels, not single notifications, carry the sound.
        NotificationChannel channel = notifications.getNotificationChannel(n.getChannelId());
        return channel.getSound();
    }

    private Uri raw(int id) {
        return Uri.parse("android.resource://" + app.getPackageName() + "/" + id);
    }

    private static boolean listShows(ListView list, String text) {
        // Each row is built with a null convertView and compared by its tv_name text; rows without
        // that view are skipped, and an empty adapter yields false.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView name = row == null ? null : (TextView) row.findViewById(R.id.tv_name);
            if (name != null && name.getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCustomersNewOrderIsNotifiedWithItsSoundAndShownInTheNewOrders() throws Exception {
        IndexActivity index = openTheShop();
        // Marks this app as the foreground app, so the notice is shown as a notification rather
        // than starting the looping sound checked in the next test.
        GhMusicServiceTest.inFront(app.getPackageName());
        ListView newOrders = index.findViewById(R.id.lv_processed_order);
        // Checked before ordering, so the later true can only come from the refresh the notice
        // triggers.
        assertTrue(!listShows(newOrders, "王先生"));

        String dno = customerOrders("王先生");

        // The expected text embeds the order's daycode, looked up on the server by the order
        // number the customer got back.
        Notification n = awaitNotification("下单提醒:您有新订单#" + server.find("orders", "dno", dno).get("daycode").getAsString() + ",请及时处理");
        assertEquals("新订单", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(raw(R.raw.wave), sound(n));
        assertTrue("the new-orders list is refreshed", listShows(newOrders, "王先生"));
    }

    @Test
    public void refundsAndAutoAcceptedOrdersHaveTheirOwnSoundsAndInTheBackgroundTheAlertLoops() throws Exception {
        openTheShop();
        GhMusicServiceTest.inFront(app.getPackageName());
        String dno = customerOrders("李女士");
        awaitNotification("下单提醒:您有新订单#" + server.find("orders", "dno", dno).get("daycode").getAsString() + ",请及时处理");

        // Asks the server to refund the order just placed, which should produce the refund notice
        // with its own sound.
        customer("custreback", "dno=" + dno);
        Notification refund = awaitNotification("退款订单:订单#" + server.find("orders", "dno", dno).get("daycode").getAsString() + "顾客申请退款");
        assertEquals(raw(R.raw.refund), sound(refund));
        // The refund badge must show the server's count of orders waiting with is_reback "4".
        assertEquals("the refund badge counts it", "" + refundsWaiting(), ProcessedFragment.bgView.getText().toString());

        // With automatic acceptance switched on for the shop, the next order should arrive as an
        // auto-accepted notice with the receipt sound.
        shop().addProperty("is_autopreceipt", "1");
        String accepted = customerOrders("赵先生");
        Notification receipt = awaitNotification("自动接单:新订单#" + server.find("orders", "dno", accepted).get("daycode").getAsString() + "已自动接单");
        assertEquals(raw(R.raw.receipt), sound(receipt));

        // the app in the background: the alert sound loops in GhMusicService until the app is opened
        shop().addProperty("is_autopreceipt", "0");
        // Another package in front puts this app in the background for the next order.
        GhMusicServiceTest.inFront("com.other.app");
        // Clearing the started services first makes the next one read below the one the notice
        // started.
        shadowOf(app).clearStartedServices();
        String later = customerOrders("钱先生");
        awaitNotification("下单提醒:您有新订单#" + server.find("orders", "dno", later).get("daycode").getAsString() + ",请及时处理");
        // In the background the notice starts GhMusicService with type "paymusic" to play the
        // alert sound.
        Intent music = shadowOf(app).getNextStartedService();
        assertEquals(GhMusicService.class.getName(), music.getComponent().getClassName());
        assertEquals("paymusic", music.getStringExtra("type"));
    }
}
