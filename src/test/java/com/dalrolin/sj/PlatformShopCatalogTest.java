/*
 * Tests the platform shop's catalog, its goods detail screen and its spec screen, and how each
 * changes the local cart database. The catalog is opened with shopIntent and shows a category
 * list, a row of chips for the selected category and a grid of goods; plus and minus pick the
 * third and first child of a goods row's ll_choose_option. cart() summarises the cart as "name xN"
 * joined by commas, and cartDb() inserts spec rows directly in the form the spec screen stores
 * them. The cart popup's first row is its header with the clear button, so cart rows start at
 * position 1; totals follow from the seeded prices, such as 52.5 for the rice.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses SHOPID, SHOPNAME and the cart and row helpers from PlatformShopTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformShopCatalogTest extends PlatformShopTest {
    /** P1: categories, chips and goods from the server; "+"/"−" and the cart popup change the local cart. */
    @Test
    public void catalogFillsTheCartWithinStock() throws Exception {
        ShopOrderDishesActivity22 a = Robolectric.buildActivity(ShopOrderDishesActivity22.class,
                shopIntent(ShopOrderDishesActivity22.class)).setup().get();
        waitForReplies();
        // The title comes from the shop data, and the shop's notice is saved in the "shopinfo"
        // preferences.
        assertEquals(SHOPNAME, text(a.findViewById(R.id.top), R.id.tv_title));
        assertEquals("平台自营采购,满100减10,每天两次配送",
                a.getSharedPreferences("shopinfo", 0).getString("notice_info", ""));

        ListView types = (ListView) a.findViewById(R.id.lv_goodsstyle);
        // Two categories, and the first category's two chips are shown.
        assertEquals(2, types.getAdapter().getCount());
        assertEquals("粮油调味", text(row(types, 0), R.id.areaname));
        ViewGroup chips = (ViewGroup) a.findViewById(R.id.root_shoptype2);
        assertEquals(2, chips.getChildCount());
        assertEquals("大米", text(chips.getChildAt(0), R.id.ordertype2));

        GridView grid = (GridView) a.findViewById(R.id.gv_goodds);
        assertEquals(2, grid.getAdapter().getCount());
        View rice = row(grid, 0);
        assertEquals("东北大米10kg", text(rice, R.id.goodsname));
        assertEquals("52.5", text(rice, R.id.goodscost));
        assertEquals("月售 30", text(rice, R.id.xiaoliang));
        assertEquals("/袋", text(rice, R.id.goodattr));
        // The second goods is sold out, so its sold-out overlay shows.
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.ll_sellout).getVisibility());

        // stock 3: the fourth "+" is refused
        for (int i = 0; i < 4; i++) {
            // Each click waits for replies, because the stock check needs the server's answer
            // before the next click.
            plus(row(grid, 0)).performClick();
            waitForReplies();
        }
        // With stock 3, the fourth click is refused and the cart keeps 3, which costs 3 × 52.5 =
        // 157.5.
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("东北大米10kg x3", cart());
        assertEquals("3", text(a, R.id.order_num));
        assertEquals("157.5", text(a, R.id.order_total));
        // One "−" brings the row's count from 3 down to 2.
        minus(row(grid, 0)).performClick();
        waitForReplies();
        assertEquals("2", text(row(grid, 0), R.id.goodscoust));

        // the water has specs: no "+", a spec button instead
        types.performItemClick(row(types, 1), 1, 1);
        // Switching to the second category replaces the chips and the grid.
        assertEquals("饮用水", text(chips.getChildAt(0), R.id.ordertype2));
        assertEquals("矿泉水", text(row(grid, 0), R.id.goodsname));
        // Goods with specs show a spec button and hide the "+"/"−" controls.
        assertEquals(View.VISIBLE, withText(row(grid, 0), "选规格").getVisibility());
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.ll_choose_option).getVisibility());

        // oil, from the second chip of the first category
        types.performItemClick(row(types, 0), 0, 0);
        // The second chip of the first category shows the oil.
        chips.getChildAt(1).performClick();
        assertEquals("花生油5L", text(row(grid, 0), R.id.goodsname));
        assertEquals("/斤", text(row(grid, 0), R.id.goodattr));
        plus(row(grid, 0)).performClick();
        waitForReplies();
        assertEquals("东北大米10kg x2, 花生油5L x1", cart());
        // Two rice and one oil: 105 + 89 = 194.0, so the oil costs 89.
        assertEquals("194.0", text(a, R.id.order_total));

        // a spec row, as the spec screen stores it, then the popup changes both kinds of row
        cartDb().execSQL("insert into cart (shopid,goodsname,goodscost,pid,pnum) values(?,?,?,?,?)",
                new Object[] {SHOPID, "矿泉水550ml整箱", "24", "9002", 1});
        // Opens the cart popup: a header plus three rows for rice, oil and the inserted spec row.
        a.findViewById(R.id.rl_shopbox).performClick();
        ListView popup = (ListView) a.findViewById(R.id.list);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(4, popup.getAdapter().getCount());
        assertEquals("矿泉水550ml整箱", text(row(popup, 3), R.id.name));
        // "+" on the spec row, "−" on the rice and "+" on the oil give 1 × 52.5 + 2 × 89 + 2 × 24
        // = 278.5 for 5 items.
        row(popup, 3).findViewById(R.id.addgdbtn).performClick();
        waitForReplies();
        row(popup, 1).findViewById(R.id.delgdbtn).performClick();
        waitForReplies();
        row(popup, 2).findViewById(R.id.addgdbtn).performClick();
        waitForReplies();
        assertEquals("东北大米10kg x1, 花生油5L x2, 矿泉水550ml整箱 x2", cart());
        assertEquals("5", text(a, R.id.order_num));
        assertEquals("278.5", text(a, R.id.order_total));
        // Two "−" on a row holding 2 remove it from the cart completely.
        row(popup, 3).findViewById(R.id.delgdbtn).performClick();
        row(popup, 3).findViewById(R.id.delgdbtn).performClick();
        waitForReplies();
        assertEquals("东北大米10kg x1, 花生油5L x2", cart());

        // checkout opens for a filled cart
        a.findViewById(R.id.ll_pay).performClick();
        // Checkout opens only because the cart is filled, and it receives the shop id.
        android.content.Intent next = nextStarted(a);
        assertEquals(CarOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SHOPID, next.getStringExtra("shopid"));

        // clearing empties this shop's cart
        a.findViewById(R.id.rl_shopbox).performClick();
        ((View) a.findViewById(R.id.list)).findViewById(R.id.del).performClick();
        // The header's clear button empties this shop's cart, resets the count and hides the
        // popup.
        waitForReplies();
        assertEquals("", cart());
        assertEquals("0", text(a, R.id.order_num));
        assertEquals(View.GONE, popup.getVisibility());
    }

    /** P2: a plain goods' detail and a goods with specs, opened from the catalog grid. */
    @Test
    public void goodsDetailAndSpecsChangeTheirCartRows() throws Exception {
        // Two screens are opened from the same catalog, and the second test shows how each keeps
        // the shared cart in step.
        ShopOrderDishesActivity22 shop = Robolectric.buildActivity(ShopOrderDishesActivity22.class,
                shopIntent(ShopOrderDishesActivity22.class)).setup().get();
        waitForReplies();
        GridView grid = (GridView) shop.findViewById(R.id.gv_goodds);
        ((ViewGroup) row(grid, 0)).getChildAt(0).performClick();
        // Tapping the grid row's first child opens the detail screen for goods 501.
        Intent open = nextStarted(shop);
        assertEquals("501", open.getStringExtra("goodsid"));
        DishesActivity22 rice = Robolectric.buildActivity(DishesActivity22.class, open).setup().get();
        waitForReplies();
        assertEquals("东北大米10kg", text(rice, R.id.det_name));
        assertEquals("52.5", text(rice, R.id.det_price));
        assertEquals("已售30件", text(rice, R.id.det_sal));
        assertEquals("评论人数1", text(rice, R.id.det_eva));
        assertEquals(2, ((ViewPager) rice.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The goods description is loaded into the WebView as HTML data, not from a URL.
        String instro = shadowOf((WebView) rice.findViewById(R.id.cont)).getLastLoadDataWithBaseURL().data;
        assertTrue(instro, instro.contains("东北一季稻"));
        // Two adds give rice x2; the spec row is then inserted straight into the database, and one
        // "−" leaves rice x1.
        rice.findViewById(R.id.det_add).performClick();
        rice.findViewById(R.id.det_add).performClick();
        cartDb().execSQL("insert into cart (shopid,goodsname,goodscost,pid,pnum) values(?,?,?,?,?)",
                new Object[] {SHOPID, "矿泉水550ml整箱", "24", "9002", 1});
        rice.findViewById(R.id.det_del).performClick();
        assertEquals("东北大米10kg x1, 矿泉水550ml整箱 x1", cart());
        assertEquals("2", text(rice, R.id.order_num));
        // 1 × 52.5 + 1 × 24 = 76.5 over 2 items.
        assertEquals("76.5", text(rice, R.id.det_total));
        // From 1, two adds reach stock 3 and the third is refused with a dialog, so the following
        // "−" leaves 2.
        for (int i = 0; i < 3; i++) {
            rice.findViewById(R.id.det_add).performClick();
        }
        assertEquals("库存不足", dialogMessage());
        rice.findViewById(R.id.det_del).performClick();
        assertEquals("东北大米10kg x2, 矿泉水550ml整箱 x1", cart());
        // the cart popup: "+" on the spec row and on the rice, "−" on the spec row, each on its own row
        rice.findViewById(R.id.rr_kkk).performClick();
        ListView popup = (ListView) rice.findViewById(R.id.list);
        // "+" on the spec row, "+" on the rice and "−" on the spec row; idling the main looper
        // runs the updates they posted.
        row(popup, 2).findViewById(R.id.addgdbtn).performClick();
        row(popup, 1).findViewById(R.id.addgdbtn).performClick();
        row(popup, 2).findViewById(R.id.delgdbtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 3 × 52.5 + 1 × 24 = 181.5 for 4 items.
        assertEquals("东北大米10kg x3, 矿泉水550ml整箱 x1", cart());
        assertEquals("4", text(rice, R.id.order_num));
        assertEquals("181.5", text(rice, R.id.det_total));
        // Removes the last spec unit, leaving only rice in the cart.
        row(popup, 2).findViewById(R.id.delgdbtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the screen's own "−" goes on from the popup's count
        rice.findViewById(R.id.det_del).performClick();
        // The screen's own "−" starts from the 3 set in the popup and goes down to 2.
        assertEquals("东北大米10kg x2", cart());
        assertEquals("2", text(rice, R.id.det_count));

        // The second category's first goods has specs, and its spec button opens the spec screen.
        types(shop).performItemClick(row(types(shop), 1), 1, 1);
        withText(row(grid, 0), "选规格").performClick();
        open = nextStarted(shop);
        DishesParticularActivity22 water = Robolectric.buildActivity(DishesParticularActivity22.class, open)
                .setup().get();
        waitForReplies();
        assertEquals("矿泉水", text(water, R.id.det_name));
        assertEquals("24", text(water, R.id.det_price));
        // The spec screen loads the goods page by URL with the goods id 504.
        String page = shadowOf((WebView) water.findViewById(R.id.wb_foodsparticular)).getLastLoadedUrl();
        assertTrue(page, page.contains("action=foodshow&id=504"));
        // the preselected 550ml / 整箱: "+", "−" down to nothing, "+" again keeps the row's name
        water.findViewById(R.id.det_add).performClick();
        // "+" on the preselected spec adds to the existing row, and "−" down to zero removes it.
        assertEquals("东北大米10kg x2, 矿泉水550ml整箱 x1", cart());
        water.findViewById(R.id.det_del).performClick();
        assertEquals("东北大米10kg x2", cart());
        water.findViewById(R.id.det_add).performClick();
        assertEquals("东北大米10kg x2, 矿泉水550ml整箱 x1", cart());
        View guige = water.findViewById(R.id.ll_guige);
        // Choosing other options changes the price to 18, and later adds go to a separate row
        // named after the new choice.
        withText(guige, "1.5L").performClick();
        withText(guige, "半箱").performClick();
        assertEquals("18", text(water, R.id.det_price));
        water.findViewById(R.id.det_add).performClick();
        water.findViewById(R.id.det_add).performClick();
        assertEquals("东北大米10kg x2, 矿泉水550ml整箱 x1, 矿泉水1.5L半箱 x2", cart());
        // The count shown is for the selected spec only, not for the whole cart.
        assertEquals("2", text(water, R.id.det_count));
        // the cart popup: "+" on the 1.5L row, "−" on the 550ml row
        water.findViewById(R.id.rr_kkk).performClick();
        popup = (ListView) water.findViewById(R.id.list);
        // "+" on the 1.5L row shows in the screen's count at once.
        row(popup, 3).findViewById(R.id.addgdbtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("3", text(water, R.id.det_count));
        // "−" removes the single 550ml unit, and "+" on the rice makes 3 rice plus 3 of the 1.5L
        // for 6 items.
        row(popup, 2).findViewById(R.id.delgdbtn).performClick();
        row(popup, 1).findViewById(R.id.addgdbtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("东北大米10kg x3, 矿泉水1.5L半箱 x3", cart());
        assertEquals("6", text(water, R.id.order_num));
        // the cart header's 清空 leaves nothing to check out, on both screens
        row(popup, 0).findViewById(R.id.del).performClick();
        water.findViewById(R.id.ll_pay).performClick();
        assertEquals("请选择商品", dialogMessage());
        assertNull(nextStarted(water));
        // The detail screen's own popup is cleared as well, and its checkout likewise starts
        // nothing.
        row((ListView) rice.findViewById(R.id.list), 0).findViewById(R.id.del).performClick();
        rice.findViewById(R.id.ll_pay).performClick();
        assertNull(nextStarted(rice));
    }

    static ListView types(android.app.Activity a) {
        return (ListView) a.findViewById(R.id.lv_goodsstyle);
    }

    static View plus(View goods) {
        // The third child of the goods row's option strip is the "+".
        return ((ViewGroup) goods.findViewById(R.id.ll_choose_option)).getChildAt(2);
    }

    static View minus(View goods) {
        // The first child of the same strip is the "−".
        return ((ViewGroup) goods.findViewById(R.id.ll_choose_option)).getChildAt(0);
    }
}
