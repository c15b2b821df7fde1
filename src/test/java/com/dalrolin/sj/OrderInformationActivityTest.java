/*
 * Robolectric tests of the order detail screen, opened with the order's id and dno as the order
 * lists open it. Each test calls open, taps an action, answers the confirmation with confirm from
 * OrdersTest, then checks both the order's fields on the server and what the screen now shows.
 * open is static so OrderMapActivityTest can reach the map through the same detail screen.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** O6: the order detail and its actions, as the order lists open it. */
@RunWith(RobolectricTestRunner.class)
public class OrderInformationActivityTest extends OrdersTest {

    /**
     * Reads dno from the server's copy of the order, so it always matches the orderId passed;
     * waits for the detail request to finish before returning.
     */
    static OrderInformationActivity open(String orderId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInformationActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("dno", field(orderId, "dno"));
        OrderInformationActivity activity = Robolectric.buildActivity(OrderInformationActivity.class, intent).setup().get();
        waitForReplies();
        return activity;
    }

    @Test
    public void acceptsShipsAndCompletesAnOrder() throws Exception {
        // Order 101 starts unhandled, with two content rows and an income line.
        OrderInformationActivity activity = open("101");
        assertEquals("等待处理", text(activity, R.id.tv_order_status));
        assertEquals("张三", text(activity, R.id.tv_customer_name));
        assertEquals("#第3次下单", text(activity, R.id.tv_customer_place));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.llay_content)).getChildCount());
        ViewGroup amounts = (ViewGroup) activity.findViewById(R.id.llay_amount);
        // The expected income is on the last amount row, whatever rows precede it.
        assertEquals("本单预计收入", text(amounts.getChildAt(amounts.getChildCount() - 1), R.id.tv_name));
        assertEquals("￥33.80", text(amounts.getChildAt(amounts.getChildCount() - 1), R.id.tv_content));

        // Each action takes a tap and a confirmation; status then moves 0→1→2→3 on the server, and
        // the same button changes its label from shipping to completing.
        tap(activity.findViewById(R.id.tv_taking));
        confirm();
        assertEquals("1", field("101", "status"));
        assertEquals("等待发货", text(activity, R.id.tv_order_status));
        assertEquals("确认发货", text(activity, R.id.tv_complete));

        tap(activity.findViewById(R.id.tv_complete));
        confirm();
        assertEquals("2", field("101", "status"));
        assertEquals("确认完成", text(activity, R.id.tv_complete));

        tap(activity.findViewById(R.id.tv_complete));
        confirm();
        assertEquals("3", field("101", "status"));
        assertEquals("订单已完成", text(activity, R.id.tv_order_status));
        // Once complete, printing is shown and the action bar is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_print).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llay_complete).getVisibility());
    }

    @Test
    public void agreesToARefundAndDialsTheCustomer() throws Exception {
        OrderInformationActivity activity = open("107");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llay_refund_operation).getVisibility());
        assertEquals("顾客申请退款:等太久了", text(activity, R.id.tv_order_process));
        // Agreeing to the refund sets is_reback to "2" and hides the refund buttons.
        tap(activity.findViewById(R.id.tv_refund_ok));
        confirm();
        assertEquals("2", field("107", "is_reback"));
        assertEquals(View.GONE, activity.findViewById(R.id.llay_refund_operation).getVisibility());

        tap(activity.findViewById(R.id.llay_contact_customer));
        // Contacting the customer opens the dialer with the order's phone number, without placing
        // a call.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000006", dial.getDataString());
    }

    @Test
    public void rejectingAnOrderClosesTheDetail() throws Exception {
        OrderInformationActivity activity = open("102");
        // Rejecting sets status 4 and the detail screen finishes itself.
        tap(activity.findViewById(R.id.tv_single));
        confirm();
        assertEquals("4", field("102", "status"));
        assertTrue(activity.isFinishing());
    }
}
