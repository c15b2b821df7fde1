/*
 * Drives the promotions screen and the form it opens: creates one rule of each kind with each time
 * limit, checks refusals from the form and from the shop's flag, browses the list by state, edits
 * and terminates a running rule and deletes an ended one. Forms started for a result go through
 * startCreate, which records the request, and submit, which hands the form's result back to the
 * promotions screen; submit relies on startCreate having run for that same form. Created rules are
 * looked up by name in the cxrules data and their stored fields checked.
 */
package com.dalrolin.sj;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import fragment.ActivityListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T2–T5: promotions, from the store-operation tab's 店铺推广 entry. */
@RunWith(RobolectricTestRunner.class)
public class StorePromotionTest extends StoreTestSupport {

    /**
     * Set by open and read by the list and create helpers, so open must run first in each test.
     */
    private PromotionActivity promotion;

    private PromotionActivity open() throws InterruptedException {
        promotion = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        waitForReplies();
        return promotion;
    }

    private ListView list() {
        return (ListView) promotion.findViewById(R.id.lv_activity);
    }

    private static void type(NewPromotionActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a kind on the create tab; returns the form it opens, or null when none opened. */
    private NewPromotionActivity startCreate(int kindId) throws InterruptedException {
        // The kind tap starts the form for a result; when nothing is started, null is returned and
        // no form is built.
        tap(promotion, kindId);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(promotion).getNextStartedActivityForResult();
        if (next == null) {
            return null;
        }
        NewPromotionActivity form = Robolectric.buildActivity(NewPromotionActivity.class, next.intent).setup().get();
        // Kept so submit can hand the result back under the same request.
        lastRequest = next.intent;
        return form;
    }

    private Intent lastRequest;

    /** Submits the form and hands its result back to the promotions screen as Android would. */
    private void submit(NewPromotionActivity form) throws InterruptedException {
        tap(form, R.id.tv_commit);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // receiveResult delivers the form's code and data to the promotions screen, as Android
        // does when a screen started for a result finishes; the wait then lets any reply it
        // triggers arrive.
        shadowOf(promotion).receiveResult(lastRequest, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitForReplies();
    }

    /**
     * Linear search of cxrules by name; the first match wins and null means none.
     */
    private static JsonObject ruleNamed(String name) {
        for (JsonElement e : server.db.getAsJsonArray("cxrules")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> strings(JsonArray a) {
        // Gson turns the JSON array into a String[]; the list returned is fixed-size.
        return Arrays.asList(new com.google.gson.Gson().fromJson(a, String[].class));
    }

    @Test
    public void createsEachKindWithEachTimeLimitAndTheListShowsIt() throws Exception {
        open();
        // only the create tab shows at start
        assertTrue(promotion.findViewById(R.id.llay_minus).isShown());
        // The list shows only after the first submit.
        assertFalse(list().isShown());

        // 满减 with two more rows, one of them removed again, from today for two weeks
        NewPromotionActivity form = startCreate(R.id.llay_minus);
        assertEquals("满减活动", text(form, R.id.tv_activity_type));
        type(form, R.id.et_minus_full_amount, "30");
        type(form, R.id.et_minus_amount, "5");
        // The removed tier is only hidden, not detached, so it stays child 1 of
        // llay_more_minus_rule while child 0 holds 60 and 12.
        tap(form, R.id.imv_add);
        tap(form, R.id.imv_add);
        ViewGroup more = (ViewGroup) form.findViewById(R.id.llay_more_minus_rule);
        ((EditText) more.getChildAt(0).findViewById(R.id.et_full)).setText("60");
        ((EditText) more.getChildAt(0).findViewById(R.id.et_minus)).setText("12");
        tap(more.getChildAt(1).findViewById(R.id.imv_minus_delete));
        assertEquals(View.GONE, more.getChildAt(1).getVisibility());
        ((RadioButton) form.findViewById(R.id.rbtn_custom)).setChecked(true);
        tap(form, R.id.tv_end_time);
        pickDate(LocalDate.now().plusDays(14));
        submit(form);
        // The rule's name joins the base tier and the kept extra tier; the hidden one adds
        // nothing, and limitcontent holds 30 and 60.
        JsonObject minus = ruleNamed("满30减5,满60减12");
        assertEquals(Arrays.asList("30", "60"), strings(minus.getAsJsonArray("limitcontent")));
        assertEquals(LocalDate.now().plusDays(14).toString(), minus.get("endtime").getAsString());
        assertTrue(list().isShown());
        assertTrue(column(list(), R.id.tv_activity_rule).contains("满30减5,满60减12"));

        // 满赠 on Saturdays and Sundays
        tap(promotion, R.id.rlay_activity_create);
        // The create tab is selected again before each further kind.
        form = startCreate(R.id.llay_increase);
        type(form, R.id.et_increase_full_amount, "80");
        type(form, R.id.et_increase_content, "饮料 & 小菜");
        ((RadioButton) form.findViewById(R.id.rbtn_week)).setChecked(true);
        // The week row starts on Monday, so children 5 and 6 are Saturday and Sunday, stored as
        // "6" and "7" in limittime.
        ViewGroup week = (ViewGroup) form.findViewById(R.id.mflay_week);
        ((CheckBox) week.getChildAt(5).findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) week.getChildAt(6).findViewById(R.id.checkBox)).setChecked(true);
        submit(form);
        assertEquals(Arrays.asList("6", "7"), strings(ruleNamed("满80赠饮料 & 小菜").getAsJsonArray("limittime")));
        assertTrue(column(list(), R.id.tv_activity_date).contains("每周六,日"));

        // 折扣, no time limit
        tap(promotion, R.id.rlay_activity_create);
        form = startCreate(R.id.llay_discount);
        type(form, R.id.et_discount_full_amount, "50");
        type(form, R.id.et_discount_degree, "9.5");
        submit(form);
        // With no time limit, limittype is "1" and the list shows 无限制.
        assertEquals("1", ruleNamed("满50打9.5折").get("limittype").getAsString());
        assertTrue(column(list(), R.id.tv_activity_date).contains("无限制"));

        // 免费配送 starting in three days: the list opens on 待生效
        tap(promotion, R.id.rlay_activity_create);
        form = startCreate(R.id.llay_shipping);
        type(form, R.id.et_shipping_full_amount, "25");
        ((RadioButton) form.findViewById(R.id.rbtn_custom)).setChecked(true);
        tap(form, R.id.tv_start_time);
        pickDate(LocalDate.now().plusDays(3));
        tap(form, R.id.tv_end_time);
        pickDate(LocalDate.now().plusDays(10));
        submit(form);
        // Free delivery is stored with controltype "4".
        assertEquals("4", ruleNamed("满25免基础配送费").get("controltype").getAsString());
        // The seeded 满40打8.5折 comes first and the new rule second, whose status is read at index
        // 1.
        assertEquals(Arrays.asList("满40打8.5折", "满25免基础配送费"), column(list(), R.id.tv_activity_rule));
        assertEquals("待生效", column(list(), R.id.tv_activity_status).get(1));
    }

    @Test
    public void refusesWhatThePlatformOrTheRulesDoNotAllow() throws Exception {
        open();
        // The rule count is taken first so the refusals can be shown to add none.
        int before = server.db.getAsJsonArray("cxrules").size();
        // the amount off must be below the amount to reach
        NewPromotionActivity form = startCreate(R.id.llay_minus);
        type(form, R.id.et_minus_full_amount, "30");
        type(form, R.id.et_minus_amount, "30");
        tap(form, R.id.tv_commit);
        assertEquals("限制金额需大于减免金额", ShadowToast.getTextOfLatestToast());
        // A refused form stays open, so it is filled further and retried.
        assertFalse(form.isFinishing());
        // a custom period must not end before it starts
        ((RadioButton) form.findViewById(R.id.rbtn_custom)).setChecked(true);
        type(form, R.id.et_minus_amount, "5");
        tap(form, R.id.tv_start_time);
        pickDate(LocalDate.now().plusDays(5));
        tap(form, R.id.tv_end_time);
        // The end date falls three days before the start.
        pickDate(LocalDate.now().plusDays(2));
        tap(form, R.id.tv_commit);
        assertEquals("开始时间不能大于结束时间,请重新设置", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.db.getAsJsonArray("cxrules").size());

        // the platform has closed shop-made promotions
        shop().addProperty("is_selfsitecx", "0");
        // With the flag off, the tap starts no form and a toast gives the reason.
        assertNull(startCreate(R.id.llay_discount));
        assertEquals("平台未开启商家自主活动", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browsesByStateEditsAndTerminatesARunningOne() throws Exception {
        open();
        // The list opens on the running state: one shop rule and one platform rule.
        tap(promotion, R.id.rlay_activity_list);
        assertEquals(Arrays.asList("满30减5,满50减10", "平台满100减20"), column(list(), R.id.tv_activity_rule));
        View platform = rows(list()).get(1);
        // The platform rule is marked and has no edit button.
        assertTrue(platform.findViewById(R.id.tv_platform).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, platform.findViewById(R.id.imv_activity_edit).getVisibility());
        // tv_force shows pending rules, tv_finish shows both ended and terminated ones, and
        // tv_through goes back to running.
        tap(promotion, R.id.tv_force);
        assertEquals(Arrays.asList("满40打8.5折"), column(list(), R.id.tv_activity_rule));
        assertEquals("2099-01-01 至 2099-01-31", column(list(), R.id.tv_activity_date).get(0));
        tap(promotion, R.id.tv_finish);
        assertEquals(Arrays.asList("满60赠可乐", "满20免基础配送费"), column(list(), R.id.tv_activity_rule));
        assertEquals(Arrays.asList("已结束", "活动终止"), column(list(), R.id.tv_activity_status));

        // edit the running 满减: its rules come back into the form
        tap(promotion, R.id.tv_through);
        tap(rows(list()).get(0).findViewById(R.id.imv_activity_edit));
        Intent edit = shadowOf(promotion).getNextStartedActivity();
        // The edit intent carries type "edit", and the form it opens comes up filled with the
        // rule's tiers.
        assertEquals("edit", edit.getStringExtra("type"));
        NewPromotionActivity form = Robolectric.buildActivity(NewPromotionActivity.class, edit).setup().get();
        waitForReplies();
        assertEquals("30", text(form, R.id.et_minus_full_amount));
        ViewGroup more = (ViewGroup) form.findViewById(R.id.llay_more_minus_rule);
        assertEquals("50", text(more.getChildAt(0), R.id.et_full));
        type(form, R.id.et_minus_amount, "8");
        tap(form, R.id.tv_commit);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        // Only the base tier's amount changed: controlcontent goes from 5 and 10 to 8 and 10.
        assertEquals(Arrays.asList("8", "10"), strings(row("cxrules", "11").getAsJsonArray("controlcontent")));
        // No result is handed back here, unlike in submit, yet the list already shows the edited
        // rule.
        assertEquals("满30减8,满50减10", column(list(), R.id.tv_activity_rule).get(0));

        // terminate it
        form = Robolectric.buildActivity(NewPromotionActivity.class, edit).setup().get();
        waitForReplies();
        // The same edit intent opens a fresh form, which shows the terminate button.
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_termination_activity).getVisibility());
        tap(form, R.id.tv_termination_activity);
        tap(ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_ok));
        assertEquals("终止活动成功", ShadowToast.getTextOfLatestToast());
        // Terminating sets status to "0" and drops the rule from the running list.
        assertEquals("0", row("cxrules", "11").get("status").getAsString());
        assertEquals(Arrays.asList("平台满100减20"), column(list(), R.id.tv_activity_rule));
    }

    @Test
    public void deletesAnEndedOne() throws Exception {
        open();
        tap(promotion, R.id.rlay_activity_list);
        // Detaching and attaching each list fragment rebuilds its view, so the delete below runs
        // against a recreated list.
        for (Fragment f : promotion.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActivityListFragment) {   // its view rebuilt while it lives, as on a back-stack return
                promotion.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
                promotion.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            }
        }
        tap(promotion, R.id.tv_finish);
        // Deletes the first ended rule, seeded as row 13, after the confirm dialog's text is
        // checked.
        tap(rows(list()).get(0).findViewById(R.id.imv_activity_delete));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认删除此活动吗?", text(confirm.getWindow().getDecorView(), R.id.tv_notice));
        tap(confirm.findViewById(R.id.tv_ok));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(row("cxrules", "13"));
        // Only the terminated rule is left under the ended state.
        assertEquals(Arrays.asList("满20免基础配送费"), column(list(), R.id.tv_activity_rule));
    }
}
