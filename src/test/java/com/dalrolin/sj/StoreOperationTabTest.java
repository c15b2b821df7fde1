/*
 * Opens IndexActivity, switches to its store-operation tab and checks the shop figures, which
 * entries show under the shop's flags, and which screen and extras each entry starts. The open
 * helper taps an entry and takes the intent it started, so index must be set before it is used.
 */
package com.dalrolin.sj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** T1: IndexActivity's third tab, its figures and the entries it opens. */
@RunWith(RobolectricTestRunner.class)
public class StoreOperationTabTest extends StoreTestSupport {

    private IndexActivity index;

    /**
     * Returns the next intent the tap started, or null when nothing started.
     */
    private Intent open(int entry) throws InterruptedException {
        tap(index, entry);
        return shadowOf(index).getNextStartedActivity();
    }

    private static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void showsTheShopsFiguresAndOpensEachEntry() throws Exception {
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitForReplies();
        // The figures and entries belong to the third tab, which must be selected before they can
        // be read.
        tap(index, R.id.llay_store_operation);
        assertEquals("356.50", text(index, R.id.tv_shopcost));
        assertEquals("346.5", text(index, R.id.tv_allcost));
        assertEquals(View.VISIBLE, index.findViewById(R.id.llay_shanhui).getVisibility());

        Intent dishes = open(R.id.llay_dishes);
        assertEquals(DishesManagerActivity.class.getName(), screen(dishes));
        // The dishes entry passes type "0".
        assertEquals("0", dishes.getStringExtra("type"));
        assertEquals(PromotionActivity.class.getName(), screen(open(R.id.llay_promotion)));
        assertEquals(EvaluateActivity.class.getName(), screen(open(R.id.llay_evaluate)));
        assertEquals(BusinessStatisticsActivity.class.getName(), screen(open(R.id.llay_statistics)));
        assertEquals(BalanceActivity.class.getName(), screen(open(R.id.llay_balance)));
        assertEquals(ShorderActivity.class.getName(), screen(open(R.id.llay_shanhui)));
        assertEquals(BluetoothsetActivity.class.getName(), screen(open(R.id.llay_printer)));
        Intent shop = open(R.id.llay_plate_shop);
        assertEquals(ShopOrderDishesActivity22.class.getName(), screen(shop));
        // The platform shop's id and name go both into the extras and into the caigou preferences.
        assertEquals("100", shop.getStringExtra("shopid"));
        assertEquals("平台采购商城", shop.getStringExtra("shopname"));
        SharedPreferences caigou = index.getSharedPreferences("caigou", Context.MODE_PRIVATE);
        assertEquals("100", caigou.getString("shopid", ""));
        assertEquals("平台采购商城", caigou.getString("shopname", ""));
        // the platform shop opens on what the tab handed it
        ShopOrderDishesActivity22 plateShop = Robolectric.buildActivity(ShopOrderDishesActivity22.class, shop).setup().get();
        waitForReplies();
        // The title comes from the extras the tab handed over.
        assertEquals("平台采购商城", text(plateShop.findViewById(R.id.top), R.id.tv_title));
    }

    @Test
    public void theShopsFlagsDecideThePromotionAndShanhuiEntries() throws Exception {
        // Both flags at "0" hide the shanhui and promotion entries.
        shop().addProperty("is_hui", "0");
        shop().addProperty("is_selfsitecx", "0");
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitForReplies();
        tap(index, R.id.llay_store_operation);
        assertEquals(View.GONE, index.findViewById(R.id.llay_shanhui).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.llay_promotion).getVisibility());
        // back on the tab after a withdrawal elsewhere, the figures follow
        shop().addProperty("shopcost", "56.50");
        // Leaving the tab and coming back re-reads the shop, so the changed shopcost shows without
        // rebuilding the screen.
        tap(index, R.id.llay_setting);
        tap(index, R.id.llay_store_operation);
        assertEquals("56.50", text(index, R.id.tv_shopcost));
    }
}
