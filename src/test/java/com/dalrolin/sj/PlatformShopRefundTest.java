/*
 * Tests the refund request screen, opened with an order id and its total as the purchase order
 * list and detail open it. open builds the screen and handles the reply that supplies the refund
 * reasons. subbtn sends the request, and the test checks the result on the server's porders row.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorbetec.order.RefundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformShopRefundTest extends PlatformShopTest {
    static RefundActivity open(String orderid, String allcost) throws InterruptedException {
        // as the purchase order list and detail open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundActivity.class)
                .putExtra("orderid", orderid).putExtra("allcost", allcost);
        RefundActivity a = Robolectric.buildActivity(RefundActivity.class, intent).setup().get();
        waitForReplies();
        return a;
    }

    /** P9: the reasons from the server, one chosen, a text, and the request on the order. */
    @Test
    public void refundIsRequestedWithReasonAndText() throws Exception {
        RefundActivity a = open("703", "41.00");
        assertEquals("￥41.00", text(a, R.id.allcost));
        ViewGroup reasons = (ViewGroup) a.findViewById(R.id.showlistreason);
        // Three reasons come from the server. Tapping the second one selects it and shows its
        // check image.
        assertEquals(3, reasons.getChildCount());
        assertEquals("送错商品", text(reasons.getChildAt(1), R.id.textname));
        reasons.getChildAt(1).performClick();
        assertEquals(android.view.View.VISIBLE, reasons.getChildAt(1).findViewById(R.id.seleted_img).getVisibility());
        ((EditText) a.findViewById(R.id.contentback)).setText("要的是整箱");
        a.findViewById(R.id.subbtn).performClick();
        waitForReplies();
        // On success the screen finishes with result code 1, the code the order list reacts to.
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        JsonObject order = row("porders", "703");
        assertEquals("1", order.get("is_reback").getAsString());
        assertEquals("送错商品", order.get("rebackreason").getAsString());
        assertEquals("要的是整箱", order.get("rebackcontent").getAsString());
    }

    @Test
    public void anUnpaidOrderCannotBeRefunded() throws Exception {
        // Order 704 is unpaid, so the server refuses the request. The screen stays open under the
        // dialog, and is_reback stays 0.
        RefundActivity a = open("704", "41.00");
        a.findViewById(R.id.subbtn).performClick();
        waitForReplies();
        assertEquals("订单不能申请退款", dialogMessage());
        assertFalse(a.isFinishing());
        assertEquals("0", row("porders", "704").get("is_reback").getAsString());
    }
}
