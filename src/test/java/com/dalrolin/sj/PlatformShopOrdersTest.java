/*
 * Checks the purchase order list, paging and one order's detail against the seeded porders rows.
 * The list shows four orders, newest first, from 704 down to 701. Each action is a tap followed by
 * confirm, which answers the confirmation dialog. The test then reads the result straight from the
 * server through status or row. Orders sit at adapter positions 1 to 4, and each count subtracts
 * the two adapter rows that are not orders.
 */
package com.dalrolin.sj;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import com.lorbetec.order.OrderDetFrameActivity;
import com.lorbetec.order.OrderlistActivity;
import com.lorbetec.order.RefundActivity;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PlatformShopOrdersTest extends PlatformShopTest {
    /**
     * The first settle lets the dialog appear and the double-tap guard lapse. The second lets the
     * confirmed request finish and the list refresh.
     */
    static void confirm() throws InterruptedException {
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Reads the status field of the server's row. In these tests, 3 follows a confirmed receipt
     * and 4 follows a cancel.
     */
    static String status(String id) {
        return row("porders", id).get("status").getAsString();
    }

    /** P7: the purchase orders, newest first, and what each state allows. */
    @Test
    public void purchaseOrdersArePaidCancelledConfirmedAndDeleted() throws Exception {
        // as the pay result's "订单详情" opens it
        OrderlistActivity a = Robolectric.buildActivity(OrderlistActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderlistActivity.class)).setup().get();
        settle();
        // The XListView is found as the first child of mylayout, not by an id.
        XListView list = (XListView) ((ViewGroup) a.findViewById(R.id.mylayout)).getChildAt(0);
        assertEquals(4, list.getAdapter().getCount() - 2);
        View unpaid = row(list, 1);
        assertEquals("41.00", text(unpaid, R.id.ordercost));
        assertEquals("待支付", text(unpaid, R.id.seestatus));
        // The unpaid order offers payment, and the shipped order at position 4 offers a receipt
        // confirmation.
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.gotopay).getVisibility());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.surebutton).getVisibility());

        unpaid.findViewById(R.id.gotopay).performClick();
        settle();
        Intent pay = nextStarted(a);
        assertEquals(PayBalanceAcivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("704", pay.getStringExtra("orderid"));
        // bt_again_order leads back to the shop, and a tap on order_main opens the detail with the
        // order's id.
        row(list, 1).findViewById(R.id.bt_again_order).performClick();
        settle();
        assertEquals(SHOPID, nextStarted(a).getStringExtra("shopid"));
        row(list, 1).findViewById(R.id.order_main).performClick();
        settle();
        assertEquals("704", nextStarted(a).getStringExtra("orderid"));

        // the shipped order is received
        row(list, 4).findViewById(R.id.surebutton).performClick();
        confirm();
        assertEquals("3", status("701"));

        // edit mode: cancel the unpaid one, delete the cancelled one, ask a refund of the paid one
        a.findViewById(R.id.tv_order_edite).performClick();
        assertEquals("取消", text(a, R.id.tv_order_edite));
        // 703 is paid and not yet made: the list offers a refund, not a cancel
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.bt_order_un).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.bt_order_reback).getVisibility());
        row(list, 1).findViewById(R.id.bt_order_un).performClick();
        confirm();
        // Cancelling the unpaid 704 sets its status to 4.
        assertEquals("4", status("704"));
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.bt_order_delete).getVisibility());
        row(list, 3).findViewById(R.id.bt_order_delete).performClick();
        confirm();
        // Deleting 702 marks is_del 1 on the server and removes its row, so 3 orders stay listed.
        assertEquals("1", row("porders", "702").get("is_del").getAsString());
        assertEquals(3, list.getAdapter().getCount() - 2);

        row(list, 2).findViewById(R.id.bt_order_reback).performClick();
        settle();
        Intent refund = nextStarted(a);
        assertEquals(RefundActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals("703", refund.getStringExtra("orderid"));
        assertEquals("41.00", refund.getStringExtra("allcost"));
        // Result code 1 is what RefundActivity returns after a successful request. Receiving it
        // makes the list show 703 as refunding.
        org.robolectric.Shadows.shadowOf(a).receiveResult(refund, 1, new Intent());
        assertEquals("退款中", text(row(list, 2), R.id.seestatus));
    }

    /** P7: a second page, a return to the list and an order action list no order twice. */
    @Test
    public void ordersOfASecondPageAreListedOnce() throws Exception {
        // Eight copies of 702, with ids 800 to 807, bring the table to 12 orders, more than the 10
        // on one page.
        for (int i = 0; i < 8; i++) {
            JsonObject copy = row("porders", "702").deepCopy();
            copy.addProperty("id", "80" + i);
            server.table("porders").add(copy);
        }
        ActivityController<OrderlistActivity> c = Robolectric.buildActivity(
                OrderlistActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderlistActivity.class)).setup();
        settle();
        XListView list = (XListView) ((ViewGroup) c.get().findViewById(R.id.mylayout)).getChildAt(0);
        // Loading more after the first page lists all 12 orders, each once.
        loadMore(c.get());
        assertEquals(12, list.getAdapter().getCount() - 2);
        c.pause().stop().restart();
        settle();
        // The restart reloads the first page alone, 10 orders, instead of adding them to the 12
        // already shown.
        assertEquals(10, list.getAdapter().getCount() - 2);
        loadMore(c.get());
        // After another load, position 12 is 701, the last order. Confirming its receipt reloads
        // the first page, so the list again holds 10 orders.
        row(list, 12).findViewById(R.id.surebutton).performClick();
        confirm();
        assertEquals("3", status("701"));
        assertEquals(10, list.getAdapter().getCount() - 2);
    }

    /** P8: the status timeline, goods and info of one order, and the action its state allows. */
    @Test
    public void orderDetailShowsTimelineGoodsAndItsAction() throws Exception {
        // as the order list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetFrameActivity.class)
                .putExtra("orderid", "701").putExtra("shopname", SHOPNAME);
        OrderDetFrameActivity a = Robolectric.buildActivity(OrderDetFrameActivity.class, intent).setup().get();
        settle();
        assertEquals(SHOPNAME, text(a.findViewById(R.id.top), R.id.tv_title));
        ViewGroup pages = (ViewGroup) a.findViewById(R.id.view_pager);
        // The detail pages sit in a ViewPager. withText finds a view by its text, and getRootView
        // climbs to the page, whose statuslist holds the timeline.
        ViewGroup timeline = (ViewGroup) withText(pages, "订单已提交").getRootView().findViewById(R.id.statuslist);
        // The shipped order 701 has three timeline entries, and confirming receipt adds a fourth.
        assertEquals(3, timeline.getChildCount());
        assertEquals("已发货", text(timeline.getChildAt(2), R.id.tv_orderstate));
        assertEquals("平台已发货,请注意收货", text(timeline.getChildAt(2), R.id.tv_orderstate_describ));
        View goods = withText(pages, "花生油5L").getRootView();
        assertEquals("x1", text(goods, R.id.shuliang));
        assertEquals("￥89", text(goods, R.id.cost));
        assertEquals("P20261210701", text(goods, R.id.tv_order_id));
        assertEquals("在线支付（已支付 ）", text(goods, R.id.tv_oder_paystyle));
        assertEquals("人民路1号好味小厨后门", text(goods, R.id.tv_buyer_address));

        assertEquals("确认收货", text(a, R.id.tv_sure_recive));
        a.findViewById(R.id.tv_sure_recive).performClick();
        confirm();
        assertEquals("3", status("701"));
        assertEquals(4, timeline.getChildCount());
        // Once the receipt is confirmed, the action button is hidden because the new status allows
        // no action.
        assertEquals(View.GONE, a.findViewById(R.id.tv_sure_recive).getVisibility());

        // a paid order not yet made offers a refund
        intent.putExtra("orderid", "703");
        a = Robolectric.buildActivity(OrderDetFrameActivity.class, intent).setup().get();
        settle();
        assertEquals("申请退款", text(a, R.id.tv_sure_recive));
        a.findViewById(R.id.tv_sure_recive).performClick();
        assertEquals(RefundActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // The tap only opens RefundActivity, so no rebackreason is written yet.
        assertNull(row("porders", "703").get("rebackreason"));
    }

}
