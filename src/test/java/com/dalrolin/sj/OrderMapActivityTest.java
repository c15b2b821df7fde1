/*
 * A Robolectric test of the order map, reached by tapping the map link on the order detail and
 * building the activity from the intent that tap started. It counts the map's markers before and
 * after the rider's position appears on the server, using the refresh button in between.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.os.Looper;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** O7: the order on the map, opened from the order detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderMapActivityTest extends OrdersTest {

    @Test
    public void showsShopCustomerAndRiderAndRefreshesTheRider() throws Exception {
        // the platform's rider has not taken the order yet
        for (String k : new String[]{"psyname", "psylat", "psylng"}) {
            // Blanking the rider's name and position makes order 106 look untaken.
            order("106").addProperty(k, "");
        }
        OrderInformationActivity detail = OrderInformationActivityTest.open("106");
        tap(detail.findViewById(R.id.llay_see_map));
        // The intent the detail screen started is reused, so the map gets exactly the extras the
        // detail sends.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderMapActivity.class.getName(), intent.getComponent().getClassName());
        OrderMapActivity activity = Robolectric.buildActivity(OrderMapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AMap map = ((MapView) activity.findViewById(R.id.map_view)).getMap();
        // Without a rider only two markers are shown, and a toast reports that no rider has taken
        // the order.
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals("配送员未接单", ShadowToast.getTextOfLatestToast());

        // now a rider is on the way: the refresh button fetches the positions again
        order("106").addProperty("psylat", "31.2320");
        order("106").addProperty("psylng", "121.4770");
        // The refresh runs after a delay: idling the main looper for two seconds lets it fire,
        // then the replies are awaited before counting three markers.
        activity.findViewById(R.id.tv_dispatcher).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForReplies();
        assertEquals(3, map.getMapScreenMarkers().size());
    }
}
