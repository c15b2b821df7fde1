/*
 * Drives the shop's balance history, one entry's detail page and the 闪惠 order list the way a user
 * would, using the taps, row taps and date picks from StoreTestSupport, and checks list columns
 * after each step. Each test starts logged in through the inherited @Before. The screens read rows
 * seeded in the test server, and waitForReplies runs after each step that loads data, before any
 * view is read.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** T8 (detail), T10, T11: the settlement history by date, a transaction's detail, 闪惠 orders by date. */
@RunWith(RobolectricTestRunner.class)
public class StoreSettlementTest extends StoreTestSupport {

    @Test
    public void historyByDateAndKindOpensATransactionsDetail() throws Exception {
        // setup() runs the activity through create, start and resume. The list is still empty
        // until waitForReplies lets its load answer.
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        waitForReplies();
        ListView lv = (ListView) a.findViewById(R.id.list);
        // the last month, newest first
        assertEquals(Arrays.asList("订单结算", "提现", "订单结算"), column(lv, R.id.tv_balance_name));
        assertEquals(Arrays.asList("+226.50", "-100.00", "+120.00"), column(lv, R.id.tv_balance_cost));
        // eva_nom keeps only the withdrawal row (提现, -100.00) and eva_good only the two settlement
        // rows, so this tap filters by kind without a new search.
        tap(a, R.id.eva_nom);
        assertEquals(Arrays.asList("-100.00"), column(lv, R.id.tv_balance_cost));
        tap(a, R.id.eva_good);
        assertEquals(Arrays.asList("+226.50", "+120.00"), column(lv, R.id.tv_balance_cost));
        // With the start moved to ten days ago, the +120.00 settlement falls outside the range, so
        // it must be older than ten days in the seeded data.
        tap(a, R.id.tv_starttimte);
        pickDate(LocalDate.now().minusDays(10));
        tap(a, R.id.tv_search);
        assertEquals(Arrays.asList("+226.50"), column(lv, R.id.tv_balance_cost));
        // a start after the end is refused and leaves the list as it was
        tap(a, R.id.tv_starttimte);
        pickDate(LocalDate.now().plusDays(1));
        tap(a, R.id.tv_search);
        assertEquals(Arrays.asList("+226.50"), column(lv, R.id.tv_balance_cost));
        // The start is set back to a valid day but not searched, so the list still holds only the
        // +226.50 row when it is tapped below.
        tap(a, R.id.tv_starttimte);
        pickDate(LocalDate.now().minusDays(10));

        // the row opens its detail
        tapRow(lv, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("33", detail.getStringExtra("balanceId"));
        // The detail activity is built from the started intent, so it loads the same balanceId,
        // 33.
        BalanceInformationActivity info = Robolectric.buildActivity(BalanceInformationActivity.class, detail).setup().get();
        waitForReplies();
        ViewGroup lines = (ViewGroup) info.findViewById(R.id.llay_content);
        // Child 0 of llay_content is not checked; the order-number line is child 1.
        assertEquals("订单号", text(lines.getChildAt(1), R.id.tv_name));
        assertEquals("20261210002", text(lines.getChildAt(1), R.id.tv_content));
        assertEquals("11.30", text(lines.getChildAt(2), R.id.tv_content));
    }

    @Test
    public void shanhuiOrdersByDate() throws Exception {
        ShorderActivity a = Robolectric.buildActivity(ShorderActivity.class).setup().get();
        // Nothing is asserted here. The step only has to pass without a search having run, and the
        // 查询 tap below then fills the list.
        loadMore(a);   // a pull up before any search
        tap(a, R.id.tv_search);
        ListView lv = (ListView) a.findViewById(R.id.listView);
        assertEquals(Arrays.asList("13900000012", "13900000011"), column(lv, R.id.phone));
        View first = rows(lv).get(0);
        assertEquals("#1", text(first, R.id.code));
        // Amounts appear with a ￥ prefix and two decimals.
        assertEquals("￥5.80", text(first, R.id.money1));
        assertEquals("￥52.20", text(first, R.id.money3));
        tap(a, R.id.tv_starttimte);
        pickDate(LocalDate.now().minusDays(8));
        tap(a, R.id.tv_search);
        assertEquals(Arrays.asList("Y" + "20261212001"), column(lv, R.id.dno));
        // 12 orders: a page of 10, the next page, then 查询 again from the first page
        copies("yhorders", "42", "addtime", 11);
        tap(a, R.id.tv_search);
        assertEquals(10, rows(lv).size());
        loadMore(a);
        assertEquals(12, rows(lv).size());
        // A new 查询 reloads from the first page instead of appending, so the count drops from 12
        // back to 10.
        tap(a, R.id.tv_search);
        assertEquals(10, rows(lv).size());
    }
}
