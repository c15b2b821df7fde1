/*
 * Robolectric tests of IndexActivity, the four-tab main screen, run with a saved login against the
 * fake server. The first test switches the tabs, checks which fragment is visible with its label
 * colours and icon, and counts the refund badge. The second raises the server's app version so the
 * update dialog and its download link appear. The third logs out and checks that the saved login,
 * the server's device token and the notice connection are all cleared. `setUp` writes the userInfo
 * preferences before any screen is built, and `tearDown` stops the notice channel after each test.
 */
package com.dalrolin.sj;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gh.ts.GhNoticeService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import fragment.OrderFragment;
import fragment.ProcessedFragment;
import fragment.SettingFragment;
import fragment.StoreOperationFragment;
import platform.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S4 the four-tab main screen and its refund badge, S5 the update check, S9 logging out. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest extends ServerTest {
    /**
     * The application under test, set in `setUp` and used for preferences, colours and started
     * activities.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Saved as LoginActivity would save it; the screen reads this login when it starts.
        app.getSharedPreferences("userInfo", 0).edit().putString("uid", "1").putString("pass", "123456")
                .putString("shoptype", "0").putString("username", "shop01").putString("account", "shop01").commit();
        // Storage-write permission is granted ahead of time, as if the user had already allowed
        // it.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() throws InterruptedException {
        // Runs after every test, so a notice service started by a test does not carry over into
        // the next one.
        NoticeChannelTest.stopNotices();
    }

    /** The tab's screen now shown in the content area. */
    static Fragment shown(IndexActivity index) {
        // Answers the visible fragment in the content container, or null when none is visible.
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void theFourTabsSwitchTheirScreensAndColoursAndTheRefundBadgeCounts() throws Exception {
        // The refunds already waiting form the baseline; the two requests below must add exactly
        // 2.
        int before = OrderNotificationTest.refundsWaiting();
        for (String buyer : new String[]{"王先生", "李女士"}) {
            OrderNotificationTest.customer("custreback", "dno=" + OrderNotificationTest.customerOrders(buyer));
        }
        // The notices those requests queued are dropped, so the badge reflects what the screen
        // itself loads when it starts.
        server.notices.clear();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitForReplies();
        assertTrue(shown(index) instanceof ProcessedFragment);
        assertEquals(before + 2, OrderNotificationTest.refundsWaiting());
        // The badge is a static view of ProcessedFragment; its text is the waiting count.
        assertEquals("" + (before + 2), ProcessedFragment.bgView.getText().toString());
        assertEquals(View.VISIBLE, ProcessedFragment.bgView.getVisibility());
        assertNull("no update offered: the server has this version", ShadowAlertDialog.getLatestAlertDialog());

        // Each row holds the tab's click target, its fragment class, label id, icon id and
        // selected icon. 已处理 is last, so the loop ends back on the starting tab.
        Object[][] tabs = {
                {R.id.llay_order, OrderFragment.class, R.id.tv_order, R.id.imv_order, R.drawable.order_select},
                {R.id.llay_store_operation, StoreOperationFragment.class, R.id.tv_store_operation, R.id.imv_store_operation, R.drawable.operation_select},
                {R.id.llay_setting, SettingFragment.class, R.id.tv_setting, R.id.imv_setting, R.drawable.setting_select},
                {R.id.llay_processed, ProcessedFragment.class, R.id.tv_processed, R.id.imv_processed, R.drawable.processed_select}};
        int select = ContextCompat.getColor(app, R.color.select);
        int notSelect = ContextCompat.getColor(app, R.color.bottom_not_select);
        for (Object[] tab : tabs) {
            index.findViewById((Integer) tab[0]).performClick();
            waitForReplies();
            assertEquals(tab[1], shown(index).getClass());
            for (Object[] other : tabs) {
                TextView label = index.findViewById((Integer) other[2]);
                // Only the clicked tab's label has the select colour, and the other three have the
                // not-selected colour.
                assertEquals(label.getText().toString(), other == tab ? select : notSelect, label.getCurrentTextColor());
            }
            ImageView icon = index.findViewById((Integer) tab[3]);
            // The clicked tab's icon must have been created from its selected drawable.
            assertEquals(tab[4], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void offersTheUpdateWhenTheServerHasANewerVersion() throws Exception {
        JsonObject version = server.db.getAsJsonObject("appversion");
        // Version code 2 is taken as newer than the installed app, so the screen offers the update
        // with this name and text.
        version.addProperty("versioncode", 2);
        version.addProperty("versionname", "1.1");
        version.addProperty("content", "新订单提醒更及时");
        Robolectric.buildActivity(IndexActivity.class).setup();
        waitForReplies();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
        assertEquals("新订单提醒更及时", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the button's click work queued on the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download opens the server's download URL in a view intent.
        assertEquals(version.get("downloadurl").getAsString(), download.getDataString());
    }

    @Test
    public void loggingOutClearsTheLoginEndsTheNoticesAndShowsTheLoginScreen() throws Exception {
        // A device token is registered, so logging out has something to clear on the server.
        server.find("members", "uid", "1").addProperty("devicetoken", "860000000000001");
        ServiceController<GhNoticeService> notices = NoticeChannelTest.startNotices();
        // Waits until the notice server reports one connected shop before the screen starts.
        NoticeChannelTest.await("the shop is connected", () -> Start.noticeServer.connected() == 1);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitForReplies();
        index.findViewById(R.id.llay_setting).performClick();
        waitForReplies();
        // Drops what was started so far, so `nextScreen` sees only what logging out starts.
        shadowOf(app).clearNextStartedActivities();

        index.findViewById(R.id.tv_out_login).performClick();
        // Logging out takes a confirmation: the positive button of the alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForReplies();

        SharedPreferences userInfo = app.getSharedPreferences("userInfo", 0);
        assertEquals("", userInfo.getString("uid", ""));
        assertEquals("", userInfo.getString("pass", ""));
        // The server's device token is cleared, so no more notices are addressed to this device.
        assertEquals("", server.find("members", "uid", "1").get("devicetoken").getAsString());
        assertEquals(LoginActivity.class.getName(), MainActivityTest.nextScreen(app));
        assertTrue(index.isFinishing());
        // The notice connection is closed, and the service stops itself.
        NoticeChannelTest.await("the notice connection is closed", () -> Start.noticeServer.connected() == 0);
        assertTrue("the notice service stopped", shadowOf(notices.get()).isStoppedBySelf());
    }
}
