/*
 * Opens the single-reason screen for two orders, each through an intent carrying its id, taps
 * commit and, once replies arrive, checks the latest toast and the order's is_reback value as read
 * by field.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SingleReasonActivityTest extends OrdersTest {

    /**
     * Builds and sets up the screen with the id under the "orderId" extra, so it starts as it
     * would from its caller.
     */
    private SingleReasonActivity open(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleReasonActivity.class);
        intent.putExtra("orderId", orderId);
        return Robolectric.buildActivity(SingleReasonActivity.class, intent).setup().get();
    }

    @Test
    public void aReasonIsRequiredAndARefundIsHandledOnce() throws Exception {
        SingleReasonActivity activity = open("107");
        activity.findViewById(R.id.tv_commit).performClick();
        waitForReplies();
        assertEquals("拒绝退款内容不能为空", ShadowToast.getTextOfLatestToast());
        // The value stays "4", so the empty reason changed nothing on the order.
        assertEquals("4", field("107", "is_reback"));

        // an order whose refund was already agreed
        activity = open("110");
        ((EditText) activity.findViewById(R.id.et_content)).setText("不同意");
        activity.findViewById(R.id.tv_commit).performClick();
        waitForReplies();
        assertEquals("该退款已处理", ShadowToast.getTextOfLatestToast());
        assertEquals("2", field("110", "is_reback"));
    }
}
