/*
 * Tests the address list that checkout opens, its default and delete buttons and paging, and the
 * screen for adding and editing addresses with its checks. The list is always opened with flag
 * "1", as the checkout's address row does, and results are read from the server's "addresses"
 * table via row and find. XListView's adapter also counts a header and a footer, so the counts
 * subtract 2 and the first address sits at position 1. settle() runs before clicks on row controls
 * because those controls take their row position as id only once bound.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Relies on the shop setup and helpers inherited from PlatformShopTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformShopAddressTest extends PlatformShopTest {
    /**
     * Waits for the first page of addresses before returning, so callers can read rows at once.
     */
    static AddressListActivity openList() throws InterruptedException {
        // as the checkout's address row opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class).putExtra("flag", "1");
        AddressListActivity a = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        waitForReplies();
        return a;
    }

    /** The row's control labelled text (its id is the row position once bound). */
    static View button(View row, String text) {
        // withText finds the label, and its parent is the control that handles the click.
        return (View) withText(row, text).getParent();
    }

    /** P6: the list, default and delete (the choice for checkout is in PlatformShopCheckoutTest). */
    @Test
    public void addressesAreListedMadeDefaultAndDeleted() throws Exception {
        AddressListActivity a = openList();
        XListView list = (XListView) a.findViewById(R.id.Xlt_address);
        // Two addresses once the header and footer are subtracted.
        assertEquals(2, list.getAdapter().getCount() - 2);
        View second = row(list, 2);
        assertEquals("李厨师", text(second, R.id.name));
        assertEquals("女士", text(second, R.id.sex));
        assertEquals("中山路8号仓库2号", text(second, R.id.reciver_address));

        settle();
        button(second, "默认地址").performClick();
        waitForReplies();
        // Making the second address the default also clears the flag on the first, so at most one
        // address holds "1".
        assertEquals("0", row("addresses", "301").get("default").getAsString());
        assertEquals("1", row("addresses", "302").get("default").getAsString());

        settle();
        // Deletes the first address; the server drops its row and the list shrinks to one address.
        button(row(list, 1), "删除").performClick();
        waitForReplies();
        assertNull(row("addresses", "301"));
        assertEquals(1, list.getAdapter().getCount() - 2);
        // a refresh the server refuses empties the list on screen too
        layout(list);
        // Changing the member's password on the server makes the next refresh fail its login, and
        // the list on screen is emptied instead of keeping stale rows.
        server.find("members", "uid", "1").addProperty("password", "654321");
        a.onStart();
        settle();
        layout(list);
        // Only the header and footer views remain.
        assertEquals(2, list.getChildCount());   // its header and footer only
    }

    @Test
    public void moreAddressesComeWithTheNextPage() throws Exception {
        // Ten copies of address 302 with ids 400 to 409 bring the table to 12 addresses, more than
        // the first page holds.
        for (int i = 0; i < 10; i++) {
            JsonObject more = row("addresses", "302").deepCopy();
            more.addProperty("id", String.valueOf(400 + i));
            more.addProperty("contactname", "店员" + i);
            server.table("addresses").add(more);
        }
        AddressListActivity a = openList();
        XListView list = (XListView) a.findViewById(R.id.Xlt_address);
        // The first page shows 10 of the 12.
        assertEquals(10, list.getAdapter().getCount() - 2);
        // Tapping the footer loads the remaining 2, so 12 rows show and the last, at position 12,
        // is the last copy added.
        list.mFooterView.performClick();
        settle();
        assertEquals(12, list.getAdapter().getCount() - 2);
        assertEquals("店员9", text(row(list, 12), R.id.name));
        // back from another screen, the list shows its first page again
        a.onStart();
        settle();
        assertEquals(10, list.getAdapter().getCount() - 2);
        assertEquals("王店长", text(row(list, 1), R.id.name));
    }

    /** P6: add an address (name, phone and door number checked) and edit the one the list hands over. */
    @Test
    public void addressesAreAddedAndEdited() throws Exception {
        AddressListActivity list = openList();
        list.findViewById(R.id.ll_add).performClick();
        AddLianXiRenActivity add = Robolectric.buildActivity(AddLianXiRenActivity.class, nextStarted(list)).setup().get();
        // The checks run in order, name, phone, then door number, and each save attempt stops at
        // the first one that fails.
        add.findViewById(R.id.tv_keep).performClick();
        assertEquals("请添加收货人姓名", dialogMessage());
        ((EditText) add.findViewById(R.id.contactname)).setText("张采购");
        ((EditText) add.findViewById(R.id.phone)).setText("2580");
        // "2580" is not accepted as a phone number, so the phone check reports next.
        add.findViewById(R.id.tv_keep).performClick();
        assertEquals("请修改手机号", dialogMessage());
        ((EditText) add.findViewById(R.id.phone)).setText("13700000003");
        add.findViewById(R.id.tv_keep).performClick();
        assertEquals("请修改详细地址", dialogMessage());
        ((EditText) add.findViewById(R.id.gate_number)).setText("北门3号");
        add.findViewById(R.id.tv_keep).performClick();
        waitForReplies();
        // A successful save reports in a dialog, finishes the screen and stores the phone and door
        // number on the server as phone and detailadr.
        assertEquals("添加成功", dialogMessage());
        assertTrue(add.isFinishing());
        JsonObject added = server.find("addresses", "contactname", "张采购");
        assertEquals("13700000003", added.get("phone").getAsString());
        assertEquals("北门3号", added.get("detailadr").getAsString());

        // Reopening the list shows the new address as a third row.
        XListView rows = (XListView) openList().findViewById(R.id.Xlt_address);
        AddressListActivity again = (AddressListActivity) rows.getContext();
        assertEquals(3, rows.getAdapter().getCount() - 2);
        settle();
        button(row(rows, 2), "编辑").performClick();
        // The edit screen gets the list's row through the started intent and fills its fields:
        // bigadr in the address view, detailadr in the door number field.
        AddLianXiRenActivity edit = Robolectric.buildActivity(AddLianXiRenActivity.class, nextStarted(again))
                .setup().get();
        assertEquals("李厨师", ((EditText) edit.findViewById(R.id.contactname)).getText().toString());
        assertEquals("中山路8号", text(edit, R.id.new_addDdress));
        assertEquals("仓库2号", ((EditText) edit.findViewById(R.id.gate_number)).getText().toString());
        ((EditText) edit.findViewById(R.id.phone)).setText("13900000009");
        edit.findViewById(R.id.tv_keep).performClick();
        waitForReplies();
        assertEquals("修改成功", dialogMessage());
        // Only the phone changed; name, main address and sex keep their stored values.
        JsonObject edited = row("addresses", "302");
        assertEquals("13900000009", edited.get("phone").getAsString());
        assertEquals("李厨师", edited.get("contactname").getAsString());
        assertEquals("中山路8号", edited.get("bigadr").getAsString());
        assertEquals("1", edited.get("sex").getAsString());
        // Still three addresses, so editing updates the existing row rather than adding one.
        assertEquals(3, server.table("addresses").size());
    }
}
