package com.dalrolin.sj;

import android.content.Intent;
import android.os.Looper;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import bean.OrderMapBean;
import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderMapActivityTest extends OrdersTest {

    /** The location the detail screen fetched (orderlocationinfo) and hands to the map. */
    private static OrderMapBean.MsgBean location(String orderId) {
        PlatformServer.Req req = new PlatformServer.Req();
        req.params.put("action", "orderlocationinfo");
        req.params.put("uid", "1");
        req.params.put("pwd", "123456");
        req.params.put("orderid", orderId);
        return new Gson().fromJson(server.handle(req).get("msg"), OrderMapBean.MsgBean.class);
    }

    @Test
    public void showsShopCustomerAndRiderAndRefreshesTheRider() throws Exception {
        // the rider has not taken the order yet
        for (String k : new String[]{"psyname", "psylat", "psylng"}) {
            order("106").addProperty(k, "");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderMapActivity.class);
        intent.putExtra("orderId", "106");
        intent.putExtra("map", location("106"));
        intent.putExtra("sendType", "0");
        intent.putExtra("type", "normal");
        OrderMapActivity activity = Robolectric.buildActivity(OrderMapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AMap map = ((MapView) activity.findViewById(R.id.map_view)).getMap();
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals("配送员未接单", ShadowToast.getTextOfLatestToast());

        // now a rider is on the way: the refresh button fetches the positions again
        order("106").addProperty("psylat", "31.2320");
        order("106").addProperty("psylng", "121.4770");
        activity.findViewById(R.id.tv_dispatcher).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForReplies();
        assertEquals(3, map.getMapScreenMarkers().size());
    }
}
