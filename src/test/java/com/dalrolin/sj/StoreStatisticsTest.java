/*
 * Seeds the orders table with five orders of set age, total, discount and status. It then opens
 * BusinessStatisticsActivity and checks its four figures for today, the last seven days, this
 * month and a picked date range. Together the expected sums show which statuses the screen counts
 * as effective and which as invalid.
 */
package com.dalrolin.sj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

/** T7: business statistics from the tab's 营业统计 entry, over the shop's orders. */
@RunWith(RobolectricTestRunner.class)
public class StoreStatisticsTest extends StoreTestSupport {

    /**
     * Adds one order for shop 1 at noon daysAgo days back, with a single costdetail discount whose
     * cost is the subsidy with a minus sign; subsidy "5.00" is stored as "-5.00".
     */
    private static void order(int daysAgo, String allcost, String subsidy, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(server.newId()));
        o.addProperty("shopid", "1");
        o.addProperty("addtime", LocalDate.now().minusDays(daysAgo) + " 12:00:00");
        o.addProperty("allcost", allcost);
        JsonObject discount = new JsonObject();
        discount.addProperty("name", "满减优惠");
        discount.addProperty("cost", "-" + subsidy);
        JsonArray costdetail = new JsonArray();
        costdetail.add(discount);
        o.add("costdetail", costdetail);
        o.addProperty("status", status);
        server.db.getAsJsonArray("orders").add(o);
    }

    /**
     * Joins amount, subsidy, effective count and invalid count with single spaces, so one
     * assertion checks all four.
     */
    private static String figures(BusinessStatisticsActivity a) {
        return text(a, R.id.tv_business_amount) + " " + text(a, R.id.tv_merchant_subsidy) + " "
                + text(a, R.id.tv_effective_order_quantity) + " " + text(a, R.id.tv_invalid_order_quantity);
    }

    @Test
    public void todaySevenDaysMonthAndAChosenRange() throws Exception {
        // add replaces any seeded orders array, so only the five orders below are counted.
        server.db.add("orders", new JsonArray());
        order(0, "50.00", "5.00", "3");
        order(0, "30.50", "0", "2");
        order(0, "18.00", "0", "4");
        order(3, "20.00", "2.00", "3");
        order(10, "100.00", "0", "3");
        BusinessStatisticsActivity a = Robolectric.buildActivity(BusinessStatisticsActivity.class).setup().get();
        waitForReplies();
        // Today: 50.00 (status 3) + 30.50 (status 2) = 80.50, and 2 effective orders. The 18.00
        // order (status 4) counts only as invalid, and the subsidy is 5.00.
        assertEquals("￥80.50 ￥5.00 2 1", figures(a));
        tap(a, R.id.tv_days);
        // Seven days adds the order from three days ago: 80.50 + 20.00 = 100.50, subsidy 5.00 +
        // 2.00 = 7.00, 3 effective, 1 invalid.
        assertEquals("￥100.50 ￥7.00 3 1", figures(a));
        tap(a, R.id.tv_mouths);
        // Today's two effective orders always count. The orders from 3 and 10 days ago count only
        // when that day falls in the current month.
        int month = 2;
        for (int daysAgo : new int[]{3, 10}) {
            month += LocalDate.now().minusDays(daysAgo).getMonth() == LocalDate.now().getMonth() ? 1 : 0;
        }
        assertEquals(String.valueOf(month), text(a, R.id.tv_effective_order_quantity));
        tap(a, R.id.tv_custom);
        tap(a, R.id.tv_start_time);
        pickDate(LocalDate.now().minusDays(12));
        tap(a, R.id.tv_end_time);
        pickDate(LocalDate.now().minusDays(2));
        tap(a, R.id.tv_search);
        // The range from twelve to two days ago holds the orders from 10 and 3 days ago: 100.00 +
        // 20.00 = 120.00, subsidy 2.00, 2 effective. Today's orders fall outside it, so invalid is
        // 0.
        assertEquals("￥120.00 ￥2.00 2 0", figures(a));
    }
}
