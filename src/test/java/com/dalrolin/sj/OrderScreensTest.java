/*
 * Tests the handled-refund list with its phone search and the order search by customer phone,
 * against the server data, logged in as OrdersTest sets up before each test. Screens are built
 * with Robolectric, and taps, popup confirmations and row reading go through the shared helpers
 * tap, confirm, column and rows. After each action the assertions check both the screen and the
 * server's order rows. The order search is always opened with type "doing", and the last test
 * checks that a new search replaces earlier pages instead of adding to them.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** O3 handled refunds and their search, O5 order search by phone. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest extends OrdersTest {

    @Test
    public void listsHandledRefundsAndFindsThemByPhone() throws Exception {
        // setup() triggers the first load and waitForReplies lets it arrive before the rows are
        // read.
        RefundProcessActivity activity = Robolectric.buildActivity(RefundProcessActivity.class).setup().get();
        waitForReplies();
        ListView handled = (ListView) activity.findViewById(R.id.lv_processed_order);
        // Names and statuses are compared as ordered lists, so this also checks the order in which
        // handled refunds are shown.
        assertEquals(Arrays.asList("郑十", "张三"), column(handled, R.id.tv_name));
        assertEquals(Arrays.asList("退款成功", "已拒绝退款"), column(handled, R.id.tv_order_status));

        // the search in the header
        ViewGroup more = (ViewGroup) activity.findViewById(R.id.llay_more);
        // The first child of the header's llay_more opens the search; the activity is then built
        // from the started intent so it receives whatever extras the list put in.
        tap(more.getChildAt(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderRefundSearchActivity.class.getName(), intent.getComponent().getClassName());
        OrderRefundSearchActivity search = Robolectric.buildActivity(OrderRefundSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("13900000001");
        // A phone that belongs to one handled refund yields exactly that single row.
        tap(search.findViewById(R.id.tv_search));
        ListView found = (ListView) search.findViewById(R.id.lv_order_search);
        assertEquals(Collections.singletonList("张三"), column(found, R.id.tv_name));
        ((EditText) search.findViewById(R.id.et_search)).setText("13911111111");
        tap(search.findViewById(R.id.tv_search));
        // A phone with no handled refund shows the empty-result view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.llay_not_order).getVisibility());
    }

    /**
     * Built from an explicit intent so the "doing" type extra reaches the activity.
     */
    private OrderSearchActivity openSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSearchActivity.class);
        intent.putExtra("type", "doing");
        return Robolectric.buildActivity(OrderSearchActivity.class, intent).setup().get();
    }

    /**
     * Each call replaces the text and taps search, so every call starts a new search rather than
     * adding to the old one.
     */
    private static void search(OrderSearchActivity a, String phone) throws InterruptedException {
        ((EditText) a.findViewById(R.id.et_search)).setText(phone);
        tap(a.findViewById(R.id.tv_search));
    }

    @Test
    public void findsOrdersByCustomerPhoneAndShipsOne() throws Exception {
        OrderSearchActivity activity = openSearch();
        search(activity, "13900000003");
        ListView found = (ListView) activity.findViewById(R.id.lv_order_search);
        assertEquals(Collections.singletonList("王五"), column(found, R.id.tv_name));
        // The first result's operation button still offers shipping because the order has not been
        // shipped yet.
        TextView ship = (TextView) rows(found).get(0).findViewById(R.id.tv_operation);
        assertEquals("立即发货", ship.getText().toString());
        tap(ship);
        // Shipping asks for confirmation in a popup; only confirming it sends the request.
        confirm();
        assertEquals("订单发货成功", ShadowToast.getTextOfLatestToast());
        // Status "2" on the server marks the order as shipped, after which its row hides the ship
        // button.
        assertEquals("2", field("103", "status"));
        assertEquals(View.GONE, rows(found).get(0).findViewById(R.id.tv_operation).getVisibility());

        // with a second page loaded, shipping reloads the results from the first page
        for (int i = 0; i < 10; i++) {
            // Each copy of order 103 gets a new id, its own order number with suffixes 0 to 9 and
            // status "1", so all ten can still be shipped and match the same phone.
            JsonObject copy = order("103").deepCopy();
            copy.addProperty("id", String.valueOf(server.newId()));
            copy.addProperty("dno", "2026121620" + i);
            copy.addProperty("status", "1");
            server.db.getAsJsonArray("orders").add(copy);
        }
        // Searching again starts from page one, and loadMore then fetches the second page: the
        // original order plus the ten copies gives 11 rows.
        search(activity, "13900000003");
        loadMore(activity);
        assertEquals(11, rows(found).size());
        // Order 103 was already shipped and hides its button, so the first visible ship button
        // belongs to a copy.
        for (View row : rows(found)) {
            if (row.findViewById(R.id.tv_operation).getVisibility() == View.VISIBLE) {
                tap(row.findViewById(R.id.tv_operation));
                break;
            }
        }
        confirm();
        assertEquals("订单发货成功", ShadowToast.getTextOfLatestToast());
        // 10 rows instead of 11: after shipping, the results are reloaded from page one only, not
        // extended with the second page again.
        assertEquals(10, rows(found).size());
    }

    @Test
    public void aNewSearchStartsAtTheFirstPage() throws Exception {
        OrderSearchActivity activity = openSearch();
        search(activity, "13900000001");
        ListView found = (ListView) activity.findViewById(R.id.lv_order_search);
        assertEquals(Collections.singletonList("张三"), column(found, R.id.tv_name));
        // pull up for more: there is none
        loadMore(activity);
        // A single result leaves no next page, so pulling up only shows the no-more-orders toast.
        assertEquals("没有更多相关订单", ShadowToast.getTextOfLatestToast());

        search(activity, "13900000003");
        // The new phone's single row replaces the old results instead of being appended after
        // them.
        assertEquals(Collections.singletonList("王五"), column(found, R.id.tv_name));
    }
}
