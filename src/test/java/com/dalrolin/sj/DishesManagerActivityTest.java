/*
 * Robolectric tests of the goods screen. Its navigation list picks a category, and a paged
 * XListView shows that category's goods with load-more and pull-to-refresh. Shop type 1 has
 * two-level categories, and goods are shelved, unshelved and deleted through confirm dialogs.
 * Every test starts the screen through GoodsTest and asserts on the fake server's "goods" and
 * "goodstypes" tables. Because a reply rebinds or replaces rows, rows and lists are fetched again
 * after each `waitForReplies`. `category` builds goodstypes rows for other tests too, and
 * `pullDown` drives the list's refresh with raw touch events.
 */
package com.dalrolin.sj;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DishesManagerActivityTest extends GoodsTest {
    @Test
    public void browsesGoodsByCategoryPageByPage() throws Exception {
        DishesManagerActivity a = startManager();
        ListView nav = (ListView) a.findViewById(R.id.lv_shop_navigation);
        // Four seeded categories; 热销, the first one, is selected when the screen opens.
        assertEquals(4, nav.getCount());
        assertEquals("饮品", text(row(nav, 2), R.id.tv_navigation_name));
        assertEquals("热销", a.nameTv.getText().toString());
        XListView goods = (XListView) goodsList(a);
        assertEquals(10, goods.getAdapter().getCount() - 2);   // a page, between the list's header and footer
        assertEquals("招牌牛肉面", text(row(goods, 1), R.id.tv_shop_name));
        assertEquals("￥18", text(row(goods, 1), R.id.tv_shop_money));
        server.stop();   // a load more the server can't answer is said, and page 2 is asked again
        tap(goods.mFooterView);
        // The server is restarted on its usual port, so later taps can reach it again.
        server.start(PlatformServer.PORT);
        assertEquals("网络延迟，请稍后重试", ShadowToast.getTextOfLatestToast());

        tap(goods.mFooterView);   // load more: the 11th, then an empty page
        waitForReplies();
        // Page 2 carried one goods item, giving 11 rows; the 11th is at adapter position 11
        // because the header takes position 0.
        assertEquals(11, goods.getAdapter().getCount() - 2);
        assertEquals("卤肉饭", text(row(goods, 11), R.id.tv_shop_name));
        tap(goods.mFooterView);
        waitForReplies();
        assertEquals("没有更多商品", ShadowToast.getTextOfLatestToast());
        // The empty page adds nothing and only raises the toast.
        assertEquals(11, goods.getAdapter().getCount() - 2);

        // another category, and a goods the server got meanwhile shows after pulling down
        nav.performItemClick(row(nav, 1), 1, 1);
        waitForReplies();
        assertEquals("主食", a.nameTv.getText().toString());
        // A category switch shows another fragment, so `goodsList` must find the list that is not
        // hidden.
        goods = (XListView) goodsList(a);
        assertEquals(1, goods.getAdapter().getCount() - 2);
        // `deepCopy` keeps the new row from sharing fields with goods 201, whose id and name are
        // then overwritten.
        JsonObject extra = server.find("goods", "id", "201").deepCopy();
        extra.addProperty("id", "202");
        extra.addProperty("name", "馒头");
        server.table("goods").add(extra);
        pullDown(goods);
        waitForReplies();
        // 馒头 follows 201 in row 2, so the refresh reloaded the category from the server.
        assertEquals("馒头", text(row(goods, 2), R.id.tv_shop_name));

        goods.mFooterView.performClick();   // the screen closed before the reply came
        // Destroys the screen before the load-more reply arrives; the test has no assertion, so it
        // only requires that the late reply raises no exception.
        manager.pause().stop().destroy();
        waitForReplies();
    }

    @Test
    public void browsesTwoLevelCategories() throws Exception {
        // Shop type 1 shows sub-categories. Goods 301 is moved into 果茶 (32), and 奶茶 (31) and 果茶
        // are added under 饮品 (3).
        shopType("1");
        server.find("goods", "id", "301").addProperty("typeid", "32");
        server.table("goodstypes").add(category("31", "奶茶", "3"));
        server.table("goodstypes").add(category("32", "果茶", "3"));
        DishesManagerActivity a = startManager();
        ListView nav = (ListView) a.findViewById(R.id.lv_shop_navigation);
        nav.performItemClick(row(nav, 2), 2, 2);
        waitForReplies();
        assertEquals("奶茶", a.nameTv.getText().toString());   // the first sub-category
        // The sub-category list sits inside the navigation row of 饮品.
        ListView sons = (ListView) row(nav, 2).findViewById(R.id.lv_dishes_more);
        assertEquals(View.VISIBLE, sons.getVisibility());
        assertEquals("果茶", text(row(sons, 1), R.id.tv_name));
        sons.performItemClick(row(sons, 1), 1, 1);
        waitForReplies();
        assertEquals("果茶", a.nameTv.getText().toString());
        // The goods moved into 果茶 is now the first row of the shown list.
        assertEquals("珍珠奶茶", text(row(goodsList(a), 1), R.id.tv_shop_name));
    }

    @Test
    public void putsOnAndTakesOffTheShelf() throws Exception {
        DishesManagerActivity a = startManager();
        ListView nav = (ListView) a.findViewById(R.id.lv_shop_navigation);
        // Switches to 主食, whose goods 201 starts off the shelf, so its off-shelf label is visible.
        nav.performItemClick(row(nav, 1), 1, 1);
        waitForReplies();
        View rice = row(goodsList(a), 1);
        assertEquals(View.VISIBLE, rice.findViewById(R.id.tv_shelves).getVisibility());
        tap(rice.findViewById(R.id.tv_up_low_shelves));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's wording depends on the goods' current state: 上架 here, 下架 below.
        assertEquals("确认上架此商品?", text(dialog.getWindow().getDecorView(), R.id.tv_notice));
        tap(dialog.findViewById(R.id.tv_ok));
        waitForReplies();
        assertEquals("1", server.find("goods", "id", "201").get("is_live").getAsString());
        // The row is fetched again, because the reply rebinds the list.
        rice = row(goodsList(a), 1);
        assertEquals("下架", text(rice, R.id.tv_up_low_shelves));
        assertEquals(View.GONE, rice.findViewById(R.id.tv_shelves).getVisibility());

        tap(rice.findViewById(R.id.tv_up_low_shelves));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认下架此商品?", text(dialog.getWindow().getDecorView(), R.id.tv_notice));
        tap(dialog.findViewById(R.id.tv_ok));
        waitForReplies();
        // Taking it off again stores is_live "0", and the button goes back to 上架.
        assertEquals("0", server.find("goods", "id", "201").get("is_live").getAsString());
        assertEquals("上架", text(row(goodsList(a), 1), R.id.tv_up_low_shelves));
    }

    @Test
    public void deletesGoodsOnlyWhenConfirmed() throws Exception {
        DishesManagerActivity a = startManager();
        ListView goods = goodsList(a);
        tap(row(goods, 1).findViewById(R.id.tv_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认删除此商品?", text(dialog.getWindow().getDecorView(), R.id.tv_notice));
        // Cancel sends nothing, so the goods stays in row 1.
        tap(dialog.findViewById(R.id.tv_cancel));
        waitForReplies();
        assertEquals("招牌牛肉面", text(row(goods, 1), R.id.tv_shop_name));

        tap(row(goods, 1).findViewById(R.id.tv_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        waitForReplies();
        assertNull(server.find("goods", "id", "101"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After deleting goods 101 the list reloads, so the next goods moves up to row 1 and the
        // page still holds ten rows.
        assertEquals("红烧排骨饭", text(row(goods, 1), R.id.tv_shop_name));
        assertEquals(10, goods.getAdapter().getCount() - 2);
    }

    /**
     * Builds a goodstypes row whose number (orderid) equals its id, so these categories sort by
     * id.
     */
    static JsonObject category(String id, String name, String parent) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("name", name);
        t.addProperty("orderid", id);
        t.addProperty("parent_id", parent);
        return t;
    }

    /** Drags the list down by its header and lets go. */
    static void pullDown(ListView list) {
        // Lays the list out first, so the header that the drag pulls exists.
        row(list, 0);
        // All events share one timestamp; only their positions make the gesture.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Ten moves, in 50-pixel steps from 150 to 600, drag 500 pixels below the press at 100.
        for (int y = 150; y <= 600; y += 50) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Release at the last position, past the header, which starts the refresh.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }
}
