package com.dalrolin.sj;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DishesAddActivityTest extends GoodsTest {
    @Test
    public void addsGoodsWithAPictureAndACategory() throws Exception {
        DishesManagerActivity manager = startManager();
        tap(manager.findViewById(R.id.rlay_shop_add));
        DishesAddActivity add = next(manager, DishesAddActivity.class);
        assertEquals("份", text(add.getWindow().getDecorView(), R.id.tv_unit_default));
        type(add, R.id.tv_shop_name, "椒盐排条");
        type(add, R.id.tv_shop_desc, "外酥里嫩");
        type(add, R.id.tv_shop_price, "22.5");
        type(add, R.id.tv_shop_num, "30");
        tap(add.findViewById(R.id.tv_add_ok));
        assertEquals("商品的图片没有上传成功,请重新上传", ShadowToast.getTextOfLatestToast());

        String img = pickPicture(add);
        assertEquals(View.VISIBLE, add.findViewById(R.id.imv_delete).getVisibility());
        InputStream served = new URL(myapp.MyApp.ImgUrl(img)).openStream();
        assertEquals(0xff, served.read());   // the app's JPEG is served back at its address
        assertEquals(0xd8, served.read());

        tap(add.findViewById(R.id.llay_classification));
        DishesClassificationActivity choose = next(add, DishesClassificationActivity.class);
        ListView types = (ListView) choose.findViewById(R.id.lv_classification);
        types.performItemClick(row(types, 3), 3, 3);
        returnResult(add, choose);
        assertEquals("小吃", text(add.getWindow().getDecorView(), R.id.tv_classification));

        tap(add.findViewById(R.id.tv_add_ok));
        waitForReplies();
        assertTrue(add.isFinishing());
        JsonObject g = server.find("goods", "name", "椒盐排条");
        assertEquals("4", g.get("typeid").getAsString());
        assertEquals("22.5", g.get("price").getAsString());
        assertEquals("30", g.get("count").getAsString());
        assertEquals("份", g.get("goodattr").getAsString());
        assertEquals(img, g.get("img").getAsString());
        assertEquals("0", g.get("have_det").getAsString());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Chooses 相册 and hands back a small PNG, as the gallery and the crop screen would; answers the uploaded path. */
    static String pickPicture(DishesAddActivity add) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(add.findViewById(R.id.imv_add));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        writePng(png);
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(add).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writePng(new File(Environment.getExternalStorageDirectory(), "small.jpg"));
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitForReplies();
        JsonObject last = null;
        for (com.google.gson.JsonElement e : server.table("uploads")) {
            last = e.getAsJsonObject();
        }
        return last.get("path").getAsString();
    }

    static void writePng(File f) throws Exception {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFE8453C);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity caller, Activity finished) throws InterruptedException {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        waitForReplies();
    }
}
