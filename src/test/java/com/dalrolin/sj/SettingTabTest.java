/*
 * Opens IndexActivity under Robolectric, switches to its settings tab, and drives the tab and the
 * screens it launches against the test server. @Before logs in as shop type "0", and one test logs
 * in again as type "3" before it opens anything. openSettingTab fills the index and tab fields,
 * and the text(int) and visibility helpers read from those fields. Robolectric only records the
 * screens the app launches, so each test builds the next activity from the recorded intent. After
 * each step the test checks the server's shop object for what was saved.
 */
package com.dalrolin.sj;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.lorbetec.ziti.SettingZitiActivity;
import com.lorbetec.ziti.SettingZitiInstroActivity;
import com.lorbetec.ziti.SettingZitiTimeActivity;

import java.time.Duration;

import fragment.SettingFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the settings tab: E1 overview, E2 auto-accept, E3 edit from the overview, E5 business hours,
 * E6 delivery slots, E9 self-pickup, E10 call customer service.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest extends ServerTest {
    /**
     * Kept so that tests can pause, resume or destroy the activity between steps.
     */
    private ActivityController<IndexActivity> index;
    /**
     * This is the root view of SettingFragment as set by openSettingTab. It stays null if no such
     * fragment is found, and then every lookup through it throws.
     */
    private View tab;

    @Before
    public void loggedIn() {
        // A test may overwrite this login before opening the tab, because logIn writes into the
        // same preferences each time.
        logIn();
    }

    /** IndexActivity, then its fourth tab, as the merchant opens it. */
    private void openSettingTab() throws Exception {
        // setup() runs create, start and resume. The wait then lets the shell's first replies land
        // before the tab is chosen.
        index = Robolectric.buildActivity(IndexActivity.class).setup();
        waitForReplies();
        // The fourth bottom-bar item is clicked directly, and the wait lets the tab load the shop
        // from the server.
        index.get().findViewById(R.id.llay_setting).performClick();
        waitForReplies();
        shadowOf(index.get()).clearNextStartedActivities();   // what the shell opened by itself (permission request)
        // If more than one SettingFragment were held, the last one found would win.
        for (Fragment f : index.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                tab = f.getView();
            }
        }
    }

    private String text(int id) {
        return text(tab, id);
    }

    /** Picks a time in the time picker the screen has just shown. */
    private static void pickTime(int hour, int minute) {
        // The cast expects the latest dialog to be a time picker, and any other kind of dialog
        // throws. updateTime followed by the positive button delivers the time just as a user's
        // confirm would.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private int visibility(int id) {
        return tab.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheShopAndSwitchesAutoAcceptOn() throws Exception {
        openSettingTab();
        // These values come from the server's seed data for shop type "0". Its delivery rows are
        // visible and its average-cost row is hidden.
        assertEquals("好味小厨", text(R.id.tv_shop_name));
        assertEquals("13800000001", text(R.id.tv_order_phone));
        assertEquals("人民路1号", text(R.id.tv_shop_address));
        assertEquals("本店新开张，全场满30减5", text(R.id.tv_shop_notice));
        assertEquals("家常小炒，现点现做", text(R.id.tv_shop_desc));
        assertEquals("快餐", text(R.id.tv_shop_type));
        assertEquals("未开启", text(R.id.open_textview_zti));
        assertEquals(View.VISIBLE, visibility(R.id.rlay_distribution_information));
        assertEquals(View.VISIBLE, visibility(R.id.rlay_distribution_amount));
        assertEquals(View.GONE, visibility(R.id.rlay_order_averagecost));
        ToggleButton autoAccept = tab.findViewById(R.id.automatic_receipt);
        assertFalse(autoAccept.isChecked());

        // Switching the toggle sends the setting at once, so the server holds is_autopreceipt "1"
        // after the replies.
        autoAccept.performClick();
        waitForReplies();
        assertEquals("1", shop().get("is_autopreceipt").getAsString());

        // The view is rebuilt after the switch with no assertion following it, so this part only
        // requires that rebuilding does not throw.
        for (Fragment f : index.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {   // its view rebuilt while it lives, as on a back-stack return
                index.get().getSupportFragmentManager().beginTransaction().detach(f).commitNow();
                index.get().getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            }
        }
    }

    @Test
    public void anInStoreShopShowsAverageCostAndHidesDeliveryRows() throws Exception {
        // This overwrites the shop type "0" saved in @Before with "3" before the activity reads
        // it.
        logIn("3");
        openSettingTab();
        // For shop type "3" the tab shows the average cost, relabels the phone row, and hides the
        // delivery, auto-accept and self-pickup rows.
        assertEquals(View.VISIBLE, visibility(R.id.rlay_order_averagecost));
        assertEquals("25元/人", text(R.id.tv_order_averagecost));
        assertEquals("联系电话", text(R.id.tv_order_phonestr));
        assertEquals(View.GONE, visibility(R.id.rlay_distribution_information));
        assertEquals(View.GONE, visibility(R.id.rlay_distribution_amount));
        assertEquals(View.GONE, visibility(R.id.zidongjiedanlay));
        assertEquals(View.GONE, visibility(R.id.relatout_zti));
    }

    @Test
    public void editsThePhoneAndTheOverviewShowsIt() throws Exception {
        openSettingTab();
        // The phone row opens SettingInformationChangeActivity, and the current phone arrives
        // already filled in.
        tab.findViewById(R.id.rlay_order_phone).performClick();
        Intent edit = shadowOf(index.get()).getNextStartedActivity();
        assertEquals("订餐电话", edit.getStringExtra("title"));
        SettingInformationChangeActivity change = Robolectric.buildActivity(SettingInformationChangeActivity.class, edit).setup().get();
        EditText et = change.findViewById(R.id.et_information);
        assertEquals("13800000001", et.getText().toString());
        et.setText("021-66668888");
        ((ViewGroup) change.findViewById(R.id.llay_more)).getChildAt(0).performClick();
        waitForReplies();
        assertTrue(change.isFinishing());
        assertEquals("021-66668888", shop().get("phone").getAsString());

        // Pausing and resuming makes the tab reload the shop, so it shows the saved number.
        index.pause().resume();   // back on the settings tab
        waitForReplies();
        assertEquals("021-66668888", text(R.id.tv_order_phone));
    }

    @Test
    public void callsCustomerServiceAndHidesTheRowsThePlatformTurnsOff() throws Exception {
        // With the permission granted, the tab starts an ACTION_CALL intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        openSettingTab();
        assertEquals("联系客服：4008001234", text(R.id.contelphone));
        tab.findViewById(R.id.ll_setphone).performClick();
        Intent call = shadowOf(index.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
        // The first activity is destroyed so that the second openSettingTab builds a fresh one
        // against the changed settings. That second call overwrites index and tab.
        index.pause().stop().destroy();

        // An empty kefuphone, isshowpsf "0" and is_show_ziti false, a boolean rather than a
        // string, each hide one row.
        server.db.getAsJsonObject("settings_platform").addProperty("kefuphone", "");
        server.db.getAsJsonObject("settings_platform").addProperty("isshowpsf", "0");
        server.db.getAsJsonObject("settings_platform").addProperty("is_show_ziti", false);
        openSettingTab();
        assertEquals(View.GONE, visibility(R.id.ll_setphone));
        assertEquals(View.GONE, visibility(R.id.rlay_distribution_amount));
        assertEquals(View.GONE, visibility(R.id.relatout_zti));
    }

    @Test
    public void closesTheShopTakesPreOrdersAndEditsItsOpeningRanges() throws Exception {
        openSettingTab();
        // tap() waits a second first, so the click passes the double-tap guard.
        tap(tab.findViewById(R.id.tv_shop_business_status));
        Intent next = shadowOf(index.get()).getNextStartedActivity();
        ShopstatusActivity status = Robolectric.buildActivity(ShopstatusActivity.class, next).setup().get();
        waitForReplies();
        // The seed data has one opening range, 09 to 14. Its row is visible, its delete mark is
        // INVISIBLE, and the second range row ll8 is GONE.
        assertEquals(View.VISIBLE, status.findViewById(R.id.ll7).getVisibility());
        assertEquals("09", text(status, R.id.time1));
        assertEquals(View.INVISIBLE, status.findViewById(R.id.del).getVisibility());
        assertEquals("14", text(status, R.id.time3));
        assertEquals(View.GONE, status.findViewById(R.id.ll8).getVisibility());

        // Each radio button saves as soon as it is clicked: radioBtn2 stores shopopentype "0" and
        // radioBtn5 stores is_orderbefore "1".
        status.findViewById(R.id.radioBtn2).performClick();
        waitForReplies();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", shop().get("shopopentype").getAsString());
        status.findViewById(R.id.radioBtn5).performClick();
        waitForReplies();
        assertEquals("1", shop().get("is_orderbefore").getAsString());

        // addtime reveals the second range row, and ll3 and ll4 pick its start and end. After the
        // end is picked the whole list is saved as zero-padded "HH:MM-HH:MM" pairs joined by
        // commas, so pickTime(21, 30) becomes "21:30".
        tap(status.findViewById(R.id.addtime));
        assertEquals(View.VISIBLE, status.findViewById(R.id.ll8).getVisibility());
        status.findViewById(R.id.ll3).performClick();
        pickTime(17, 0);
        status.findViewById(R.id.ll4).performClick();
        pickTime(21, 30);
        waitForReplies();
        // time5 shows the second range's start hour and time8 its end minute.
        assertEquals("17", text(status, R.id.time5));
        assertEquals("30", text(status, R.id.time8));
        assertEquals("09:00-14:00,17:00-21:30", shop().get("opentime").getAsString());

        // a third range, then the second deleted: what is saved is the ranges shown
        tap(status.findViewById(R.id.addtime));
        // ll5 and ll6 pick the start and end of the third range.
        status.findViewById(R.id.ll5).performClick();
        pickTime(22, 0);
        status.findViewById(R.id.ll6).performClick();
        pickTime(23, 0);
        waitForReplies();
        assertEquals("09:00-14:00,17:00-21:30,22:00-23:00", shop().get("opentime").getAsString());
        // del2 removes the second range. The saved string keeps the first and third ranges in
        // their order.
        status.findViewById(R.id.del2).performClick();
        waitForReplies();
        assertEquals("09:00-14:00,22:00-23:00", shop().get("opentime").getAsString());
    }

    @Test
    public void choosesTheDeliveryTimeSlots() throws Exception {
        // An empty opentime makes the status screen start with no ranges.
        shop().addProperty("opentime", "");
        openSettingTab();
        tap(tab.findViewById(R.id.tv_shop_business_status));
        ShopstatusActivity status = Robolectric.buildActivity(ShopstatusActivity.class,
                shadowOf(index.get()).getNextStartedActivity()).setup().get();
        waitForReplies();
        // no opening hours yet: two ranges added, the second's start picked before the first has an end
        tap(status.findViewById(R.id.addtime));
        tap(status.findViewById(R.id.addtime));
        // The start picker of the first range opens but is never confirmed before settime launches
        // ShopPsActivity.
        status.findViewById(R.id.ll3).performClick();
        status.findViewById(R.id.settime).performClick();
        Intent next = shadowOf(status).getNextStartedActivity();
        ShopPsActivity ps;
        synchronized (server) {   // the server answers once this is done: select-all before the slots have come
            ps = Robolectric.buildActivity(ShopPsActivity.class, next).setup().get();
            // cb1 is clicked before the slots have arrived. After the replies it reads unchecked.
            ps.findViewById(R.id.cb1).performClick();
        }
        waitForReplies();
        GridView slots = ps.findViewById(R.id.gridView);
        // Measuring and laying out the grid at 480×800 makes it create its cells. Without this,
        // getChildCount would be 0.
        slots.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        slots.layout(0, 0, 480, 800);
        assertEquals(4, slots.getChildCount());
        assertEquals("12:00", text(slots.getChildAt(2), R.id.stime));
        assertFalse(((android.widget.CheckBox) ps.findViewById(R.id.cb1)).isChecked());

        // After one click on the third slot, 12:00, submit saves three slots, and the third of
        // them ends at "12:30".
        slots.getChildAt(2).findViewById(R.id.ll).performClick();
        waitForReplies();
        tap(ps.findViewById(R.id.submit));
        waitForReplies();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ps.isFinishing());
        assertEquals(3, shop().getAsJsonArray("pstime").size());
        assertEquals("12:30", shop().getAsJsonArray("pstime").get(2).getAsJsonObject().get("etime").getAsString());
    }

    @Test
    public void turnsSelfPickupOnAndChoosesItsPreparationTime() throws Exception {
        openSettingTab();
        tap(tab.findViewById(R.id.open_textview_zti));
        SettingZitiActivity ziti = Robolectric.buildActivity(SettingZitiActivity.class,
                shadowOf(index.get()).getNextStartedActivity()).setup().get();
        waitForReplies();
        // The preparation time starts at "15分钟", and self-pickup starts off.
        assertEquals("15分钟", text(ziti, R.id.zt_time_set));
        ToggleButton open = ziti.findViewById(R.id.automatic_pick);
        assertFalse(open.isChecked());
        // tap() waits a second, so the switch passes the guard and the server stores is_ziti "1".
        tap(open);
        waitForReplies();
        assertEquals("1", shop().get("is_ziti").getAsString());
        // The clock moves only 100 ms, far short of the second that tap() waits, so the click that
        // follows falls inside the double-tap window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        open.performClick();   // a quick second tap is not sent: the switch stays as saved
        assertTrue(open.isChecked());

        tap(ziti.findViewById(R.id.zt_time_set));
        Intent timeIntent = shadowOf(ziti).getNextStartedActivity();
        SettingZitiTimeActivity time = Robolectric.buildActivity(SettingZitiTimeActivity.class, timeIntent).setup().get();
        ListView times = time.findViewById(R.id.lv_type);
        // populateItems lays out the rows so that they can be counted and clicked; there are three
        // options.
        shadowOf(times).populateItems();
        assertEquals(3, times.getChildCount());
        // A one-second step puts the item click past the double-tap guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The second option, at position 1, stores ziti_time "30" and shows the change in a toast.
        times.performItemClick(times.getChildAt(1), 1, 1);
        waitForReplies();
        assertEquals("备餐时间变更为：【30分钟】", ShadowToast.getTextOfLatestToast());
        assertEquals("30", shop().get("ziti_time").getAsString());
        // The back key finishes the time screen after it has set its result.
        time.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(time.isFinishing());
        // Robolectric does not deliver the result by itself, so it is handed to the self-pickup
        // screen, which then shows "30分钟".
        shadowOf(ziti).receiveResult(timeIntent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        assertEquals("30分钟", text(ziti, R.id.zt_time_set));

        // The instructions screen lists two lines, and the first is checked word for word.
        tap(ziti.findViewById(R.id.rlay_zt_instro));
        SettingZitiInstroActivity instr = Robolectric.buildActivity(SettingZitiInstroActivity.class,
                shadowOf(ziti).getNextStartedActivity()).setup().get();
        ListView lines = instr.findViewById(R.id.lv_type);
        shadowOf(lines).populateItems();
        assertEquals(2, lines.getChildCount());
        assertEquals("1、到店后出示取餐号", ((TextView) lines.getChildAt(0)).getText().toString());
    }
}
