/*
 * Opens the settlement screen and checks its figures, its log filtered by kind and the detail
 * screen a row starts. It then follows a withdrawal through the apply form to the server data and
 * back to the refreshed screen, and checks that the form and the server each refuse amounts
 * outside the rules. openBalance sets the shared balance field that openApply and the asserts
 * read, so it runs first in each test.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T8, T9: settlement figures and log, a transaction's detail, a withdrawal, from the tab's 商家结算 entry. */
@RunWith(RobolectricTestRunner.class)
public class StoreBalanceTest extends StoreTestSupport {

    private BalanceActivity balance;

    private void openBalance() throws InterruptedException {
        balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        waitForReplies();
    }

    @Test
    public void showsFiguresAndTheLogByKindAndADetail() throws Exception {
        openBalance();
        // The three figures come back in different formats: cost and paycost keep two decimals,
        // allcost does not.
        assertEquals("356.50", text(balance, R.id.cost));
        assertEquals("346.5", text(balance, R.id.allcost));
        assertEquals("17.30", text(balance, R.id.paycost));
        ListView lv = (ListView) balance.findViewById(R.id.list);
        assertEquals(Arrays.asList("+226.50", "-100.00", "+120.00"), column(lv, R.id.tv_balance_cost));
        // Each tab filters the same list in place; eva_nom keeps only the one withdrawal row, and
        // tapping that row starts the detail with its balanceId.
        tap(balance, R.id.eva_nom);
        assertEquals(Arrays.asList("提现"), column(lv, R.id.tv_balance_name));
        tapRow(lv, 0);
        Intent detail = shadowOf(balance).getNextStartedActivity();
        assertEquals(BalanceInformationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("32", detail.getStringExtra("balanceId"));
        tap(balance, R.id.eva_good);
        assertEquals(Arrays.asList("+226.50", "+120.00"), column(lv, R.id.tv_balance_cost));
        tap(balance, R.id.history);
        assertEquals(HistoryActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the withdrawal form from the 申请提现 button, as the settlement screen starts it. */
    private ApplyActivity openApply() throws InterruptedException {
        tap(balance, R.id.take);
        Intent apply = shadowOf(balance).getNextStartedActivity();
        // The form gets the available sum and the minimum as string extras, taken from what the
        // settlement screen shows.
        assertEquals("356.50", apply.getStringExtra("cost"));
        assertEquals("100", apply.getStringExtra("leasttx"));
        return Robolectric.buildActivity(ApplyActivity.class, apply).setup().get();
    }

    private static void ask(ApplyActivity a, String amount) throws InterruptedException {
        ((EditText) a.findViewById(R.id.et)).setText(amount);
        tap(a, R.id.sure);
    }

    @Test
    public void withdrawsAndTheFiguresAndLogFollow() throws Exception {
        // Fills shopcostlog from row 33 so the log runs past its first page and loadMore has a
        // further page to fetch.
        copies("shopcostlog", "33", "adddate", 9);
        openBalance();
        server.stop();   // no network: the next pull asks for the same page again
        try {
            loadMore(balance);
        } finally {
            server.start(PlatformServer.PORT);
        }
        // The failed pull only shows this dialog; the next pull, with the server back, brings the
        // list to 12 rows.
        assertEquals("将检查网络连接或者联系客服", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        loadMore(balance);
        assertEquals(12, rows((ListView) balance.findViewById(R.id.list)).size());
        ApplyActivity apply = openApply();
        assertEquals("1.最低提现金额为100.0元.", text(apply, R.id.tv));
        ((EditText) apply.findViewById(R.id.et)).setText("120.256");
        // The field keeps at most two decimals as typed: 120.256 reads 120.25, the amount that is
        // then sent.
        assertEquals("120.25", text(apply, R.id.et));
        tap(apply, R.id.sure);
        tap(ShadowAlertDialog.getLatestDialog().findViewById(R.id.sure));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(apply.isFinishing());
        // 356.50 minus 120.25 leaves 236.25, both on the server and on the still-open settlement
        // screen, which refreshed without being rebuilt.
        assertEquals("236.25", shop().get("shopcost").getAsString());
        assertEquals("236.25", text(balance, R.id.cost));
        ListView lv = (ListView) balance.findViewById(R.id.list);
        // the log starts again from its first page
        assertEquals(10, rows(lv).size());
        assertEquals("-120.25", column(lv, R.id.tv_balance_cost).get(0));
        assertEquals("待审核", column(lv, R.id.tv_balance_status).get(0));
    }

    @Test
    public void refusesAmountsOutsideTheRules() throws Exception {
        openBalance();
        ApplyActivity apply = openApply();
        ask(apply, "12a");
        assertEquals("提现的金额必须是数字", ShadowToast.getTextOfLatestToast());
        ask(apply, "99.99");
        assertEquals("提现的金额不能小于100.0元", ShadowToast.getTextOfLatestToast());
        ask(apply, "356.51");
        assertEquals("提现的金额不能大于可提现金额", ShadowToast.getTextOfLatestToast());
        // These three refusals come from the form alone, so the sum is unchanged.
        assertEquals("356.50", shop().get("shopcost").getAsString());
        // the server holds to the same rules when the sum changed meanwhile
        shop().addProperty("shopcost", "150.00");
        // 200 passes the form's check against the 356.50 it was handed but exceeds the 150.00 the
        // server now holds, so the server refuses it and the sum stays.
        ask(apply, "200");
        tap(ShadowAlertDialog.getLatestDialog().findViewById(R.id.sure));
        assertEquals("提现的金额不能大于可提现金额", ShadowToast.getTextOfLatestToast());
        assertEquals("150.00", shop().get("shopcost").getAsString());
    }
}
