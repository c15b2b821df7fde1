/*
 * Builds each settings screen on its own, from a hand-made intent or with none at all, and fills
 * in its fields. It then presses the screen's save control and checks the toast, whether the
 * screen finished, and the shop fields on the server. When a save is refused because of bad input,
 * the test also checks that the server's field keeps its old value.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens that open from the settings tab: E3, E4, E7, E8. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends ServerTest {

    @Before
    public void loggedIn() {
        // This saves uid, password and shop type "0" into the preferences the screens read.
        logIn();
    }

    /** The header's right-hand text (保存 / 确定), added by BaseActivity.setHeaderRightText. */
    private static void clickHeaderRight(BaseActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.llay_more)).getChildAt(0).performClick();
    }

    @Test
    public void refusesAnEmptyPhone() throws Exception {
        // The intent carries the title, the current value and the type, just as the tab's row
        // would pass them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingInformationChangeActivity.class)
                .putExtra("title", "订餐电话").putExtra("information", "13800000001").putExtra("type", "shopphone");
        SettingInformationChangeActivity activity = Robolectric.buildActivity(SettingInformationChangeActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_information)).setText("");
        clickHeaderRight(activity);
        waitForReplies();
        assertFalse(activity.isFinishing());
        assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", shop().get("phone").getAsString());
    }

    @Test
    public void choosesTheShopCategories() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopTypeActivity.class).putExtra("shopType", "快餐");
        // The current category "快餐" arrives as an extra, and its row starts with the selected
        // drawable.
        ShopTypeActivity activity = Robolectric.buildActivity(ShopTypeActivity.class, intent).setup().get();
        waitForReplies();
        ListView lv = activity.findViewById(R.id.lv_type);
        // populateItems creates the rows so that getChildAt returns views.
        shadowOf(lv).populateItems();
        assertEquals(3, lv.getChildCount());
        assertEquals("小吃", text(lv.getChildAt(1), R.id.tv_type_name));
        assertEquals(R.drawable.shop_type_select, shadowOf(((ImageView) lv.getChildAt(0).findViewById(R.id.imv_type_select))
                .getDrawable()).getCreatedFromResId());

        lv.getChildAt(0).findViewById(R.id.imv_type_select).performClick();   // 快餐 off
        lv.getChildAt(1).findViewById(R.id.imv_type_select).performClick();   // 小吃 on
        lv.getChildAt(2).findViewById(R.id.imv_type_select).performClick();   // 饮品 on
        // The two categories left selected are saved as "2,3", and the screen finishes.
        clickHeaderRight(activity);
        waitForReplies();
        assertTrue(activity.isFinishing());
        assertEquals("2,3", shop().get("typeids").getAsString());
    }

    @Test
    public void savesDeliveryInfoAndRefusesAFraction() throws Exception {
        // Built with no intent, the screen loads its values from the server and shows 20, 15 and
        // 30.
        DistributionInformationActivity activity = Robolectric.buildActivity(DistributionInformationActivity.class).setup().get();
        waitForReplies();
        EditText price = activity.findViewById(R.id.et_start_price);
        EditText make = activity.findViewById(R.id.et_catering_time);
        EditText arrive = activity.findViewById(R.id.et_service_time);
        assertEquals("20", price.getText().toString());
        assertEquals("15", make.getText().toString());
        assertEquals("30", arrive.getText().toString());

        // "12.5" is refused because all three values must be whole numbers, and limitcost stays
        // "20".
        price.setText("12.5");
        activity.findViewById(R.id.tv_save).performClick();
        waitForReplies();
        assertEquals("起送价格,配餐时间,送达时间只能为整数", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("20", shop().get("limitcost").getAsString());

        // With whole numbers in every field, the save goes through and all three shop fields
        // change.
        price.setText("25");
        make.setText("10");
        arrive.setText("40");
        activity.findViewById(R.id.tv_save).performClick();
        waitForReplies();
        assertTrue(activity.isFinishing());
        assertEquals("25", shop().get("limitcost").getAsString());
        assertEquals("10", shop().get("maketime").getAsString());
        assertEquals("40", shop().get("arrivetime").getAsString());
    }

    @Test
    public void setsTheDeliveryFeePerBandWithAtMostTwoDecimals() throws Exception {
        // The fee bands come from the server, with one row per band. The second band is "3-5公里" at
        // 5.
        SetDistributionFeeActivity activity = Robolectric.buildActivity(SetDistributionFeeActivity.class).setup().get();
        waitForReplies();
        LinearLayout bands = activity.findViewById(R.id.llay_distribution);
        assertEquals(2, bands.getChildCount());
        TextView range = bands.getChildAt(1).findViewById(R.id.tv_distribution);
        EditText cost = bands.getChildAt(1).findViewById(R.id.et_distribution);
        assertEquals("3-5公里", range.getText().toString());
        assertEquals("5", cost.getText().toString());
        cost.setText("");   // the amount deleted, then a tap on the row
        // Nothing is asserted after this click, so it only requires that tapping a row with an
        // empty amount does not throw.
        bands.getChildAt(1).findViewById(R.id.llay_distribution).performClick();

        // ".505" stays in the field as it was typed and is refused at save.
        cost.setText(".505");
        clickHeaderRight(activity);
        waitForReplies();
        assertEquals("配送费最多两位小数", ShadowToast.getTextOfLatestToast());   // refused, then saved again
        // "6.505" is cut to "6.50" while it is being set, and a toast explains the cut.
        cost.setText("6.505");
        assertEquals("6.50", cost.getText().toString());
        assertEquals("最多输入两位小数,超出的部分会截取掉", ShadowToast.getTextOfLatestToast());
        // The save now goes through. The first band keeps "3" and the second is stored as "6.50",
        // trailing zero included.
        clickHeaderRight(activity);
        waitForReplies();
        assertTrue(activity.isFinishing());
        assertEquals("3", shop().getAsJsonArray("psfees").get(0).getAsJsonObject().get("cost").getAsString());
        assertEquals("6.50", shop().getAsJsonArray("psfees").get(1).getAsJsonObject().get("cost").getAsString());
    }
}
