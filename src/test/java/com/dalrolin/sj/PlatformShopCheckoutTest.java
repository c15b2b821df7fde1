/*
 * Drives the platform shop's buying flow in Robolectric, one screen at a time, against the test
 * server that ServerTest runs. Each test builds the next activity from the intent the previous
 * screen started, taken with nextStarted. It then checks both the views and the server's rows.
 * waitForReplies follows each step that sends a request, and settle is used where looper time must
 * pass first. The expected amounts and order counts follow from the seeded server tables, the
 * local cart database and the earlier steps of the same test.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalrolin.sj.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.lorbetec.order.OrderlistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformShopCheckoutTest extends PlatformShopTest {
    /** P3, P4, P5 and P6's choice: a cart filled from the catalog becomes a purchase order, paid from the balance. */
    @Test
    public void cartBecomesAnOrderPaidFromTheBalance() throws Exception {
        // The shop opens with the same shopid and shopname extras the store-operation tab passes.
        // Its catalog arrives by request, so replies are handled before the grid is read.
        ShopOrderDishesActivity22 shop = Robolectric.buildActivity(ShopOrderDishesActivity22.class,
                shopIntent(ShopOrderDishesActivity22.class)).setup().get();
        waitForReplies();
        GridView grid = (GridView) shop.findViewById(R.id.gv_goodds);
        // Two taps on the first goods of the first category give that cart line a count of 2,
        // which the checkout later shows as x2.
        PlatformShopCatalogTest.plus(row(grid, 0)).performClick();
        PlatformShopCatalogTest.plus(row(grid, 0)).performClick();
        ((ViewGroup) shop.findViewById(R.id.root_shoptype2)).getChildAt(1).performClick();
        PlatformShopCatalogTest.plus(row(grid, 0)).performClick();
        waitForReplies();
        // ll_pay only records a started intent. That intent is replayed into a new
        // CarOrderActivity, because Robolectric does not start activities on its own.
        shop.findViewById(R.id.ll_pay).performClick();

        // P3 checkout: fees from getcx, the address chosen in the address list, online payment
        ActivityController<CarOrderActivity> checkout = Robolectric.buildActivity(CarOrderActivity.class,
                nextStarted(shop)).setup();
        CarOrderActivity car = checkout.get();
        waitForReplies();
        assertEquals(SHOPNAME, text(car, R.id.tv_shopname));
        ViewGroup lines = (ViewGroup) car.findViewById(R.id.ll_order);
        assertEquals("东北大米10kg", text(lines.getChildAt(0), R.id.tv1));
        assertEquals("x2", text(lines.getChildAt(0), R.id.tv2));
        // The expected figures relate as 199.0 less the 10 in TextView01, which gives the 189.0
        // total that the balance payment later charges.
        assertEquals("10", text(car, R.id.TextView01));
        assertEquals("5", text(car, R.id.tv_sendmoney));
        assertEquals("平台配送", text(car, R.id.car_psfs));
        assertEquals("199.0", text(car, R.id.tv_all_ordermoney));
        assertEquals("189.0", text(car, R.id.tv_total));
        assertEquals("今天 10:00-12:00", text(car, R.id.car_time));

        // settle lets 600 ms of looper time pass so the double-tap guard does not swallow the tap
        // on the time field.
        settle();
        car.findViewById(R.id.car_time).performClick();
        // The time choices open in a PopupWindow, which is reached through the application's
        // shadow rather than through the activity's views.
        PopupWindow times = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) times.getContentView().findViewById(R.id.selectview)).getChildAt(1).performClick();
        // Picking the second slot replaces the default first slot. The stored order keeps only the
        // time part, 16:00-18:00.
        assertEquals("今天 16:00-18:00", text(car, R.id.car_time));

        car.findViewById(R.id.car_addr).performClick();
        Intent choose = nextStarted(car);
        // The flag extra of 1 opens the address list for picking, so a row tap returns to checkout
        // instead of editing.
        assertEquals("1", choose.getStringExtra("flag"));
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, choose).setup().get();
        waitForReplies();
        ListView list = (ListView) addresses.findViewById(R.id.Xlt_address);
        // The value 2 is passed as both position and id. Picking a row finishes the list screen.
        list.performItemClick(row(list, 2), 2, 2);
        assertTrue(addresses.isFinishing());
        // Cycling the checkout through pause, stop, restart and resume runs the callbacks of a
        // return to the screen, where the picked address is shown. Without this cycle the name
        // field would not change.
        checkout.pause().stop().restart().resume();
        assertEquals("李厨师", text(car, R.id.car_addrname));
        assertEquals(View.VISIBLE, car.findViewById(R.id.car_addr2).getVisibility());

        // Placing the order before a payment method is picked is refused with a toast and sends
        // nothing.
        car.findViewById(R.id.tv_order).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        car.findViewById(R.id.car_net).performClick();
        ((EditText) car.findViewById(R.id.car_note)).setText("下午送");
        car.findViewById(R.id.tv_order).performClick();
        waitForReplies();
        // A successful order empties the platform shop's rows in the local cart, so cart() returns
        // an empty string.
        assertEquals("", cart());
        Intent pay = nextStarted(car);
        // The orderid handed to the payment screen is the key of the new row in the server's
        // porders table.
        String orderid = pay.getStringExtra("orderid");
        JsonObject order = row("porders", orderid);
        // allcost is stored with two decimals: the 189.0 total becomes 189.00.
        assertEquals("189.00", order.get("allcost").getAsString());
        assertEquals("李厨师", order.get("buyername").getAsString());
        assertEquals("中山路8号仓库2号", order.get("buyeraddress").getAsString());
        assertEquals("下午送", order.get("content").getAsString());
        assertEquals("16:00-18:00", order.get("pstime").getAsString());
        // paystatus starts at 0 and turns to 1 only after the balance payment below.
        assertEquals("0", order.get("paystatus").getAsString());
        assertEquals(2, order.getAsJsonArray("gdlist").size());
        assertEquals("1", row("pgoods", "501").get("count").getAsString());

        // P4 pay from the balance
        PayBalanceAcivity payment = Robolectric.buildActivity(PayBalanceAcivity.class, pay).setup().get();
        waitForReplies();
        // The balance of 300.00 covers the 189.00 due, so the balance option is offered and can be
        // picked.
        assertEquals("￥189.00", text(payment, R.id.tv_also_pay_money));
        assertEquals("账号余额:￥300.00", text(payment, R.id.aouct_cost));
        payment.findViewById(R.id.acoutpaylay).performClick();
        payment.findViewById(R.id.tv_sure_pay).performClick();
        waitForReplies();
        // These checks read the JsonObject fetched before paying, relying on the server changing
        // that object in place.
        assertEquals("1", order.get("paystatus").getAsString());
        assertEquals("等待发货", order.get("seestatus").getAsString());
        // The account balance falls by the order total: 300.00 less 189.00 leaves 111.00.
        assertEquals("111.00", server.find("accounts", "uid", "1").get("acountcost").getAsString());

        // P5 the result, and where it leads
        Intent done = nextStarted(payment);
        assertEquals("账户余额支付", done.getStringExtra("payMethod"));
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, done).setup().get();
        assertEquals("￥189.00", text(success, R.id.tv_pay_price));
        // The new-order button leads back to the same shop and carries its id and name.
        success.findViewById(R.id.tv_new_order).performClick();
        Intent again = nextStarted(success);
        assertEquals(ShopOrderDishesActivity22.class.getName(), again.getComponent().getClassName());
        assertEquals(SHOPID, again.getStringExtra("shopid"));
        assertEquals(SHOPNAME, again.getStringExtra("shopname"));
        // A second success screen is built from the same intent, because the first one has already
        // started the shop.
        success = Robolectric.buildActivity(PaySuccessActivity.class, done).setup().get();
        success.findViewById(R.id.tv_order_detail).performClick();
        // The order-detail button opens the purchase order list, not a single order.
        assertEquals(OrderlistActivity.class.getName(), nextStarted(success).getComponent().getClassName());
    }

    /** P3: cash on delivery needs no payment; an order needs an address. */
    @Test
    public void cashOnDeliveryOrderNeedsAnAddress() throws Exception {
        // A cart row is written straight into the local database, so the checkout opens without
        // going through the catalog.
        cartDb().execSQL("insert into cart (shopid,goodsid,goodsname,goodscount,goodscost) values(?,?,?,?,?)",
                new Object[] {SHOPID, "503", "花生油5L", "1", "89"});
        CarOrderActivity car = Robolectric.buildActivity(CarOrderActivity.class, shopIntent(CarOrderActivity.class))
                .setup().get();
        waitForReplies();
        // The total of 94.0 is five more than the 89 of that single cart line.
        assertEquals("94.0", text(car, R.id.tv_total));
        // car_huo picks cash on delivery. With no saved address, the order is refused with a
        // dialog, and porders keeps its 4 seeded rows.
        car.findViewById(R.id.car_huo).performClick();
        car.findViewById(R.id.tv_order).performClick();
        waitForReplies();
        assertEquals("请选择收货地址", dialogMessage());
        assertEquals(4, server.table("porders").size());
        // no network: a checkout opened then says so, and an order sent then can be sent again
        server.stop();
        // With the server stopped, a second checkout opened now reports a network error in a
        // dialog.
        Robolectric.buildActivity(CarOrderActivity.class, shopIntent(CarOrderActivity.class)).setup();
        waitForReplies();
        // The dialog text is captured before the order tap, because that tap could show a newer
        // dialog that would replace it as the latest.
        String opened = dialogMessage();
        car.findViewById(R.id.tv_order).performClick();
        waitForReplies();
        // The server is started again before the assertions, so the rest of the test can reach it.
        server.start(PlatformServer.PORT);
        assertEquals("网络错误,请稍后重试", opened);
        // The order button stays clickable after the failed send, so the order can be sent again.
        assertTrue(car.findViewById(R.id.tv_order).isClickable());

        // An address saved in the addrInfo preferences gives a new checkout its delivery address,
        // so the order is accepted.
        car.getSharedPreferences("addrInfo", 0).edit().putString("username", "王店长").putString("sex", "0")
                .putString("tel", "13800000001").putString("addr", "人民路1号好味小厨后门").commit();
        car = Robolectric.buildActivity(CarOrderActivity.class, shopIntent(CarOrderActivity.class)).setup().get();
        waitForReplies();
        car.findViewById(R.id.car_huo).performClick();
        car.findViewById(R.id.tv_order).performClick();
        waitForReplies();
        Intent done = nextStarted(car);
        // Cash on delivery skips the payment screen and goes straight to the success screen.
        assertEquals(PaySuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("货到付款", done.getStringExtra("payMethod"));
        // Index 4 is the fifth row, the one added after the 4 rows counted above.
        JsonObject order = server.table("porders").get(4).getAsJsonObject();
        // A paytype of 0 marks this cash-on-delivery order.
        assertEquals("0", order.get("paytype").getAsString());
        assertEquals("94.00", order.get("allcost").getAsString());
        assertEquals("", cart());
    }

    /** P4: Alipay and WeChat are stand-ins that never pay; the balance option needs enough balance. */
    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() throws Exception {
        // The intent copies the order list's pay button for the unpaid order 704, with an empty
        // waitpay_cost.
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), PayBalanceAcivity.class)
                .putExtra("orderid", "704").putExtra("paytype", "order").putExtra("waitpay_cost", "");
        PayBalanceAcivity alipay = Robolectric.buildActivity(PayBalanceAcivity.class, pay).setup().get();
        waitForReplies();
        alipay.findViewById(R.id.alipaylay).performClick();
        alipay.findViewById(R.id.tv_sure_pay).performClick();
        // Real time passes here, as well as looper time, before the replies are handled.
        Thread.sleep(300);
        waitForReplies();
        // The alipaylay option ends in a failure toast, closes the screen and returns result code
        // 1 to its caller.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(alipay.isFinishing());
        assertEquals(1, shadowOf(alipay).getResultCode());

        PayBalanceAcivity wechat = Robolectric.buildActivity(PayBalanceAcivity.class, pay).setup().get();
        waitForReplies();
        wechat.findViewById(R.id.weixinpaylay).performClick();
        wechat.findViewById(R.id.tv_sure_pay).performClick();
        waitForReplies();
        // The weixinpaylay option only announces the call with a toast, then hands over to
        // WXPayEntryActivity.
        assertEquals("正在调起支付...", ShadowToast.getTextOfLatestToast());
        // WeChat hands its (failed) result to the app's result page, which shows it on the pay screen
        Intent result = nextStarted(wechat);
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
        // The entry activity finishes at once. Its failure message then shows as a dialog, and the
        // order stays unpaid.
        assertTrue(entry.isFinishing());
        waitForReplies();
        assertEquals("微信支付失败", dialogMessage());
        assertEquals("0", row("porders", "704").get("paystatus").getAsString());

        // With 20.00 on the account, below the 41.00 the order list shows for order 704, the
        // balance option is hidden.
        server.find("accounts", "uid", "1").addProperty("acountcost", "20.00");
        PayBalanceAcivity poor = Robolectric.buildActivity(PayBalanceAcivity.class, pay).setup().get();
        waitForReplies();
        assertEquals(View.GONE, poor.findViewById(R.id.acoutpaylay).getVisibility());
        assertEquals("0", row("porders", "704").get("paystatus").getAsString());

        server.find("accounts", "uid", "1").addProperty("acountcost", "300.00");
        PayBalanceAcivity refused = Robolectric.buildActivity(PayBalanceAcivity.class, pay).setup().get();
        waitForReplies();
        // The balance drops after the screen has shown the option, so the server itself refuses
        // the payment.
        server.find("accounts", "uid", "1").addProperty("acountcost", "20.00");   // spent meanwhile
        refused.findViewById(R.id.acoutpaylay).performClick();
        refused.findViewById(R.id.tv_sure_pay).performClick();
        waitForReplies();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue("the payment can be tried again", refused.findViewById(R.id.tv_sure_pay).isClickable());
    }
}
