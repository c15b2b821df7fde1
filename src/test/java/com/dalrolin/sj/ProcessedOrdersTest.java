/*
 * Drives the first tab of IndexActivity under Robolectric against the test server, and checks both
 * the rows each list shows and the fields stored on the server. openIndex must run first in every
 * test, because it sets the shared controller and index fields that list() and the lifecycle calls
 * use. Each action follows the same path: a tap on a row button, a confirm dialog, the confirm,
 * then the server's reply. After that the test checks the toast, the order's stored field and the
 * rows that remain in the list.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import fragment.ProcessedNewOrderFragment;
import fragment.ProcessedRefundOrderFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** O1 and O2: IndexActivity's first tab, its new orders and refund requests. */
@RunWith(RobolectricTestRunner.class)
public class ProcessedOrdersTest extends OrdersTest {

    /**
     * Kept so that the refund test can drive the same activity through pause, stop, restart, start
     * and resume.
     */
    private ActivityController<IndexActivity> controller;
    private IndexActivity index;

    /**
     * setup() creates, starts and resumes the activity. Waiting on its first replies lets the
     * lists fill before any test reads them.
     */
    private IndexActivity openIndex() throws InterruptedException {
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        index = controller.get();
        waitForReplies();
        return index;
    }

    /**
     * Returns the list of the first fragment of this type that the activity holds. The throw turns
     * a tab that is not shown into a failure that names the fragment, not a null pointer.
     */
    private <F extends Fragment> ListView list(Class<F> type) {
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.lv_processed_order);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    @Test
    public void acceptsAndRejectsNewOrders() throws Exception {
        openIndex();
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProcessedNewOrderFragment) {   // its view rebuilt while it lives, as on a back-stack return
                // Detaching and then attaching with commitNow destroys and recreates the
                // fragment's view on the same instance, so the checks below run against the
                // rebuilt view.
                index.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
                index.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            }
        }
        // The rebuilt view loads its orders again, so its replies must be handled before the list
        // is read.
        waitForReplies();
        // The list is looked up after the rebuild because the earlier ListView belonged to the
        // destroyed view.
        ListView orders = list(ProcessedNewOrderFragment.class);
        // rows() asks the adapter afresh on every call, so each assertion sees the data as it
        // stands after the last reply.
        assertEquals(Arrays.asList("李四", "张三"), column(orders, R.id.tv_name));
        assertEquals("(货到支付)", text(rows(orders).get(0), R.id.tv_pay_status));
        assertEquals("#第3次下单", text(rows(orders).get(1), R.id.tv_place));

        // Accepting the second row sets order 101 to status "1" on the server and takes that row
        // out of the list, which leaves one row.
        tap(rows(orders).get(1).findViewById(R.id.tv_taking));
        assertEquals("是否接单?", text(popup(), R.id.title));
        confirm();
        assertEquals("订单接单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", field("101", "status"));
        assertEquals(Collections.singletonList("李四"), column(orders, R.id.tv_name));

        // Rejecting the remaining row stores status "4" for order 102. With no rows left, the
        // empty-list placeholder becomes visible.
        tap(rows(orders).get(0).findViewById(R.id.tv_single));
        assertEquals("是否拒单?", text(popup(), R.id.title));
        confirm();
        assertEquals("4", field("102", "status"));
        assertEquals(View.VISIBLE, index.findViewById(R.id.llay_order_null).getVisibility());
    }

    @Test
    public void anOrderUnderRefundCannotBeAccepted() throws Exception {
        openIndex();
        ListView orders = list(ProcessedNewOrderFragment.class);
        // The row is taken before the server data changes, so the tap goes to the row as the shop
        // last saw it.
        View row = rows(orders).get(1);
        // the customer asks a refund while the shop still sees the order as new
        order("101").addProperty("is_reback", "4");
        tap(row.findViewById(R.id.tv_taking));
        confirm();
        // The reply refuses the accept, so the status stays "0". The row still leaves the list,
        // and one row remains.
        assertEquals("用户已退款", ShadowToast.getTextOfLatestToast());
        assertEquals("0", field("101", "status"));
        assertEquals(Collections.singletonList("李四"), column(orders, R.id.tv_name));
    }

    @Test
    public void agreesAndRefusesRefunds() throws Exception {
        openIndex();
        // rlay_refund switches the tab to its refund list.
        tap(index.findViewById(R.id.rlay_refund));
        ListView refunds = list(ProcessedRefundOrderFragment.class);
        // Three refund rows are shown, the third awaits platform review, and only the first is
        // checked for visible agree and refuse buttons. The badge reads "2" even though three rows
        // are shown.
        assertEquals(Arrays.asList("周八", "吴九", "陈一"), column(refunds, R.id.tv_name));
        assertEquals("等待平台审核", text(rows(refunds).get(2), R.id.tv_refund_audit));
        assertEquals(View.VISIBLE, rows(refunds).get(0).findViewById(R.id.llay_refund_operation).getVisibility());
        assertEquals("2", text(index, R.id.bgview));

        // Agreeing on the first row stores is_reback "2" for order 107, drops that row and lowers
        // the badge to "1".
        tap(rows(refunds).get(0).findViewById(R.id.tv_refund_ok));
        assertEquals("同意退款?", text(popup(), R.id.title));
        confirm();
        assertEquals("2", field("107", "is_reback"));
        assertEquals(Arrays.asList("吴九", "陈一"), column(refunds, R.id.tv_name));
        assertEquals("1", text(index, R.id.bgview));

        // refuse: the reason is typed in SingleReasonActivity, then back on the tab
        tap(rows(refunds).get(0).findViewById(R.id.tv_refund_no));
        // Refusing only records an intent for SingleReasonActivity, so the test builds that screen
        // itself from the recorded intent.
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(SingleReasonActivity.class.getName(), intent.getComponent().getClassName());
        SingleReasonActivity reason = Robolectric.buildActivity(SingleReasonActivity.class, intent).setup().get();
        ((EditText) reason.findViewById(R.id.et_content)).setText("菜已送达,请联系客服");
        // Commit sends the typed reason: the toast shows, the screen finishes, and order 108
        // stores is_reback "3" together with the reason text.
        tap(reason.findViewById(R.id.tv_commit));
        assertEquals("拒绝退款成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reason.isFinishing());
        assertEquals("3", field("108", "is_reback"));
        assertEquals("菜已送达,请联系客服", field("108", "refusereason"));
        // This lifecycle sequence stands for returning to the tab from the reason screen. The tab
        // reloads on that return, so only one row is left and the badge is hidden.
        controller.pause().stop().restart().start().resume();
        waitForReplies();
        assertEquals(Collections.singletonList("陈一"), column(refunds, R.id.tv_name));
        assertEquals(View.GONE, index.findViewById(R.id.bgview).getVisibility());
    }
}
