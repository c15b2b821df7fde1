/*
 * Robolectric tests of the order tab in IndexActivity, using the seeded orders and helpers from
 * OrdersTest. openOrderTab builds the main screen, waits for its requests and switches to the
 * order list; row and column read that list by customer name. The tests ship and complete orders
 * from the list, take an express shipment through the courier popup, and pick a finished-orders
 * day in the calendar popup. Changes to an order are checked on the server with field, and the
 * list is read again after each action.
 */
package com.dalrolin.sj;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import calendar.CalendarView;
import calendar.CalendarViewPagerAdapter;

import static org.junit.Assert.assertEquals;

/** O4: IndexActivity's second tab, the order list in progress and finished by day. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends OrdersTest {

    /**
     * Set by openOrderTab so tests can reach the tab and date controls of the same screen.
     */
    private IndexActivity index;

    private ListView openOrderTab() throws InterruptedException {
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitForReplies();
        tap(index.findViewById(R.id.llay_order));
        return (ListView) index.findViewById(R.id.lv_order);
    }

    /**
     * Finds the first listed row whose name matches; a missing name fails the test with that name.
     */
    private View row(ListView lv, String name) {
        for (View row : rows(lv)) {
            if (text(row, R.id.tv_name).equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void shipsAndCompletesOrdersInProgress() throws Exception {
        ListView orders = openOrderTab();
        // The expected in-progress list, in display order.
        assertEquals(Arrays.asList("王五", "赵六", "张三", "孙七", "周八", "吴九"), column(orders, R.id.tv_name));
        assertEquals("等待发货", text(row(orders, "王五"), R.id.tv_order_status));
        assertEquals("配送员:李师傅", text(row(orders, "孙七"), R.id.tv_distribution_name));

        // the shop delivers itself: ship, then complete
        TextView ship = (TextView) row(orders, "王五").findViewById(R.id.tv_operation);
        // An order the shop delivers itself offers shipping first; after confirming, status 2, the
        // same row offers "确定完成" and then status 3.
        assertEquals("确认发货", ship.getText().toString());
        tap(ship);
        confirm();
        assertEquals("2", field("103", "status"));
        TextView complete = (TextView) row(orders, "王五").findViewById(R.id.tv_operation);
        assertEquals("确定完成", complete.getText().toString());
        tap(complete);
        confirm();
        assertEquals("3", field("103", "status"));

        // express: courier from kdlist and the tracking number
        tap(row(orders, "赵六").findViewById(R.id.tv_operation));
        // An express order opens a popup with a courier spinner of three entries instead of a
        // confirmation.
        View express = popup();
        Spinner couriers = (Spinner) express.findViewById(R.id.spinner);
        assertEquals(View.VISIBLE, couriers.getVisibility());
        assertEquals(3, couriers.getAdapter().getCount());
        couriers.setSelection(1);
        // Calls the selection listener directly so the choice at index 1, stored as "zhongtong",
        // takes effect without waiting for a layout pass.
        couriers.getOnItemSelectedListener().onItemSelected(couriers, null, 1, 1);
        ((EditText) express.findViewById(R.id.editkuaidText)).setText("ZT1234567");
        tap(express.findViewById(R.id.sure));
        assertEquals("2", field("104", "status"));
        assertEquals("zhongtong", field("104", "kuaidiname"));
        assertEquals("ZT1234567", field("104", "kuaidinumber"));
        // 王五, now complete, has left the in-progress list, while 赵六, shipped, stays.
        assertEquals(Arrays.asList("赵六", "张三", "孙七", "周八", "吴九"), column(orders, R.id.tv_name));

        // completed today: on the finished list
        tap(index.findViewById(R.id.rlay_already_shipped));
        // The finished tab lists only the order completed today.
        assertEquals(Collections.singletonList("王五"), column(orders, R.id.tv_name));
    }

    @Test
    public void expressNeedsATrackingNumber() throws Exception {
        ListView orders = openOrderTab();
        tap(row(orders, "赵六").findViewById(R.id.tv_operation));
        tap(popup().findViewById(R.id.sure));
        // With no tracking number the order stays at status 1 and a toast asks for one.
        assertEquals("1", field("104", "status"));
        assertEquals("请录入快递单号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheOrdersFinishedOnADayPickedInTheCalendar() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate first = today.withDayOfMonth(1);
        // Moves order 112's finish time to noon on the first of this month, so that day has a
        // finished order.
        order("112").addProperty("overtime", first + " 12:40:00");
        ListView orders = openOrderTab();

        tap(index.findViewById(R.id.llay_order_date));
        View calendar = popup();
        // The calendar opens on today, with the weekday label from weekday().
        assertEquals(today.toString(), text(calendar, R.id.tv_date));
        assertEquals(weekday(today), text(calendar, R.id.tv_mouths));
        ViewPager pager = (ViewPager) calendar.findViewById(R.id.viewpager);
        // Page 0 of the pager is taken as the current month; the cast is unchecked.
        CalendarView month = ((CalendarViewPagerAdapter<CalendarView>) pager.getAdapter()).getAllItems()[0];
        tap(day(month, "1"));

        // Picking day 1 sets the tab's date, updates the popup's weekday and filters the list to
        // that day.
        assertEquals(first.toString(), text(index, R.id.tv_order_date));
        assertEquals(weekday(first), text(calendar, R.id.tv_mouths));
        assertEquals(Collections.singletonList("王五"), column(orders, R.id.tv_name));
        assertEquals("订单已完成", text(rows(orders).get(0), R.id.tv_order_status));

        // a later opening: one tap picks the day as well
        tap(index.findViewById(R.id.llay_order_date));
        calendar = popup();
        pager = (ViewPager) calendar.findViewById(R.id.viewpager);
        month = ((CalendarViewPagerAdapter<CalendarView>) pager.getAdapter()).getAllItems()[0];
        tap(day(month, String.valueOf(today.getDayOfMonth())));
        assertEquals(today.toString(), text(index, R.id.tv_order_date));
    }

    /**
     * DayOfWeek values run 1 (Monday) to 7 (Sunday); e.g. Wednesday gives 3, index 2, "周三".
     */
    private static String weekday(LocalDate d) {
        return "周" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1);
    }

    /**
     * Walks the month row by row and returns the first cell whose text equals day; each child of a
     * week is read as a TextView.
     */
    private static View day(ViewGroup month, String day) {
        for (int r = 0; r < month.getChildCount(); r++) {
            ViewGroup week = (ViewGroup) month.getChildAt(r);
            for (int c = 0; c < week.getChildCount(); c++) {
                if (((TextView) week.getChildAt(c)).getText().toString().equals(day)) {
                    return week.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no day " + day);
    }
}
