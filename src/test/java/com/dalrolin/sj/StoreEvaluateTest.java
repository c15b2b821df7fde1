/*
 * Opens the reviews screen, checks its rows, reply state and goods lines, filters them by rating,
 * and replies to a review first while the server is stopped and then while it runs. A second test
 * adds ten copied reviews so the list pages, loads the rest from the footer and then replies to a
 * row from the second page. Popups are found through the application's shadow as the latest one
 * shown.
 */
package com.dalrolin.sj;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.google.gson.JsonObject;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** T6: reviews by rating and a reply, from the tab's 顾客评价 entry. */
@RunWith(RobolectricTestRunner.class)
public class StoreEvaluateTest extends StoreTestSupport {

    @Test
    public void readsReviewsByRatingAndReplies() throws Exception {
        EvaluateActivity a = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
        waitForReplies();
        ListView lv = (ListView) a.findViewById(R.id.lv_evaluate);
        // Three seeded reviews; 王五's already has a reply, so its reply button is hidden.
        assertEquals(Arrays.asList("王五", "李四", "张三"), column(lv, R.id.tv_name));
        View wang = rows(lv).get(0);
        assertEquals("抱歉,已提醒骑手注意", text(wang, R.id.tv_eva_reply_content));
        assertEquals(View.GONE, wang.findViewById(R.id.tv_eva_reply).getVisibility());
        View zhang = rows(lv).get(2);
        // Goods lines sit inside each row's llay_eva_content; the first one carries the dish name
        // and its score.
        ViewGroupRow content = new ViewGroupRow(zhang);
        assertEquals("宫保鸡丁", content.text(R.id.tv_shop_name));
        assertEquals(5f, ((RatingBar) content.first().findViewById(R.id.rb_score)).getRating(), 0f);

        // Each rating tab narrows the same list to one review: good, middling, bad.
        tap(a, R.id.llay_good);
        assertEquals(Arrays.asList("张三"), column(lv, R.id.tv_name));
        tap(a, R.id.llay_nom);
        assertEquals(Arrays.asList("李四"), column(lv, R.id.tv_name));
        tap(a, R.id.llay_bad);
        assertEquals(Arrays.asList("王五"), column(lv, R.id.tv_name));

        // reply to 李四's middling review; with no network the reply is not taken for saved
        tap(a, R.id.llay_nom);
        server.stop();
        tap(rows(lv).get(0).findViewById(R.id.tv_eva_reply));
        PopupWindow offline = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) offline.getContentView().findViewById(R.id.eva_et)).setText("谢谢");
        tap(offline.getContentView().findViewById(R.id.eva_button));
        // Restarting before the assert lets the later taps reach the server; the toast was already
        // shown while it was down.
        server.start(PlatformServer.PORT);
        assertEquals("网络错误,请联系客服或稍后重试", ShadowToast.getTextOfLatestToast());
        tap(rows(lv).get(0).findViewById(R.id.tv_eva_reply));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.eva_et)).setText("感谢建议,会少放盐");
        tap(pop.getContentView().findViewById(R.id.eva_button));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertFalse(pop.isShowing());
        // The saved reply lands in comments row 22 with repstatus "0"; the row then shows it and
        // hides its reply button.
        assertEquals("0", row("comments", "22").get("repstatus").getAsString());
        assertEquals("感谢建议,会少放盐", row("comments", "22").get("replycontent").getAsString());
        View li = rows(lv).get(0);
        assertEquals("感谢建议,会少放盐", text(li, R.id.tv_eva_reply_content));
        assertEquals(View.GONE, li.findViewById(R.id.tv_eva_reply).getVisibility());
    }

    @Test
    public void loadsTheNextPageFromTheFooter() throws Exception {
        // Ten copies of review 21, each with its own order id, name and time, make 13 reviews,
        // more than the 10 the first page shows.
        for (int i = 0; i < 10; i++) {
            JsonObject c = row("comments", "21").deepCopy();
            c.addProperty("orderid", "60" + i);
            c.addProperty("username", "顾客" + i);
            c.addProperty("addtime", "2026-12-0" + i + " 12:00");
            server.db.getAsJsonArray("comments").add(c);
        }
        EvaluateActivity a = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
        waitForReplies();
        XListView lv = (XListView) a.findViewById(R.id.lv_evaluate);
        assertEquals(10, rows(lv).size());
        assertEquals(View.VISIBLE, lv.mFooterView.mContentView.getVisibility());
        lv.mFooterView.performClick();
        // Advances the main looper three seconds so any work the footer posted with a delay runs
        // before the replies are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForReplies();
        assertEquals(13, rows(lv).size());
        // The copy named 顾客0 ends the loaded list, at index 12.
        assertEquals("顾客0", column(lv, R.id.tv_name).get(12));

        // a reply reloads the reviews from the first page
        tap(rows(lv).get(12).findViewById(R.id.tv_eva_reply));
        // The reply goes to row 12, a copy that came with the second page.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.eva_et)).setText("谢谢");
        tap(pop.getContentView().findViewById(R.id.eva_button));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows(lv).size());
    }

    /** The goods lines of a review row. */
    private static class ViewGroupRow {
        /**
         * Holds the row's llay_eva_content group; first and text look only at its first goods
         * line, and first gives null when the row has none.
         */
        private final android.view.ViewGroup lines;

        ViewGroupRow(View row) {
            lines = (android.view.ViewGroup) row.findViewById(R.id.llay_eva_content);
        }

        View first() {
            return lines.getChildAt(0);
        }

        String text(int id) {
            return StoreTestSupport.text(first(), id);
        }
    }
}
