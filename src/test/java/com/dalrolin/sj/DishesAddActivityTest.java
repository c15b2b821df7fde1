/*
 * Robolectric tests that drive the add and edit goods screens end to end. Each test opens the
 * manager screen, fills the form through its views, and follows every activity or dialog the form
 * starts. It then checks the latest toast and the records stored in the server's tables. Picture,
 * category and spec choice run as their own screens, so their results go back to the form through
 * returnResult. waitForReplies follows each step that talks to the server, before records or lists
 * are read.
 */
package com.dalrolin.sj;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import myapp.MyApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DishesAddActivityTest extends GoodsTest {
    /**
     * Covers the plain path: the picture check, a cancelled camera shot, a gallery pick, a
     * category created on the fly, and the saved record with no specs.
     */
    @Test
    public void addsGoodsWithAPictureAndACategory() throws Exception {
        DishesManagerActivity manager = startManager();
        tap(manager.findViewById(R.id.rlay_shop_add));
        DishesAddActivity add = next(manager, DishesAddActivity.class);
        assertEquals("份", text(add, R.id.tv_unit_default));
        type(add, R.id.tv_shop_name, "椒盐排条");
        type(add, R.id.tv_shop_desc, "外酥里嫩");
        type(add, R.id.tv_shop_price, "22.5");
        type(add, R.id.tv_shop_num, "30");
        tap(add.findViewById(R.id.tv_add_ok));
        // Submitting before any picture is uploaded stops at this toast, even with every text
        // field filled.
        assertEquals("商品的图片没有上传成功,请重新上传", ShadowToast.getTextOfLatestToast());

        // 拍照, cancelled in the camera: nothing to crop
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(add.findViewById(R.id.imv_add));
        // Item 1 of the picture dialog is the camera. The cancelled result must not lead to a crop
        // screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(add).getNextStartedActivity());

        String img = pickPicture(add);
        assertEquals(View.VISIBLE, add.findViewById(R.id.imv_delete).getVisibility());
        // The upload path from pickPicture is turned into a URL by MyApp.ImgUrl and read over the
        // network.
        InputStream served = new URL(MyApp.ImgUrl(img)).openStream();
        assertEquals(0xff, served.read());   // the app's JPEG is served back at its address
        assertEquals(0xd8, served.read());

        tap(add.findViewById(R.id.llay_classification));
        DishesClassificationActivity choose = next(add, DishesClassificationActivity.class);
        tap(choose.findViewById(R.id.tv_add_classification));   // a new category, added there
        // The new category fills the dialog opened by tv_add_classification, and the reply is
        // awaited before the list is read.
        DishesClassificationManagerActivityTest.fill(ShadowDialog.getLatestDialog(), "凉菜", "5");
        waitForReplies();
        ListView types = (ListView) choose.findViewById(R.id.lv_classification);
        // The new category is expected as row 4 of the category list.
        assertEquals("凉菜", text(row(types, 4), R.id.tv_classification_name));
        types.performItemClick(row(types, 4), 4, 4);
        returnResult(add, choose);
        assertEquals("凉菜", text(add, R.id.tv_classification));

        tap(add.findViewById(R.id.tv_add_ok));
        waitForReplies();
        assertTrue(add.isFinishing());
        JsonObject g = server.find("goods", "name", "椒盐排条");
        // typeid must be the id the server gave the new category, looked up rather than
        // hard-coded.
        assertEquals(server.find("goodstypes", "name", "凉菜").get("id").getAsString(), g.get("typeid").getAsString());
        assertEquals("22.5", g.get("price").getAsString());
        assertEquals("30", g.get("count").getAsString());
        // Not typing a unit keeps the default 份 from the form.
        assertEquals("份", g.get("goodattr").getAsString());
        assertEquals(img, g.get("img").getAsString());
        // have_det 0 marks goods saved without spec rows.
        assertEquals("0", g.get("have_det").getAsString());
    }

    /**
     * Two spec types with two values each give 2 × 2 = 4 rows. Batch setting then fills every row,
     * and one row is overridden by hand.
     */
    @Test
    public void addsGoodsWithSpecCombinations() throws Exception {
        DishesManagerActivity manager = startManager();
        tap(manager.findViewById(R.id.rlay_shop_add));
        DishesAddActivity add = next(manager, DishesAddActivity.class);
        pickPicture(add);
        type(add, R.id.tv_shop_name, "柠檬茶");
        tap(add.findViewById(R.id.llay_classification));
        DishesClassificationActivity choose = next(add, DishesClassificationActivity.class);
        ListView types = (ListView) choose.findViewById(R.id.lv_classification);
        types.performItemClick(row(types, 2), 2, 2);
        returnResult(add, choose);

        tap(add.findViewById(R.id.tv_add_standard));
        DishesFormatActivity format = next(add, DishesFormatActivity.class);
        // tag(format, group, item) picks tag item in spec group group, so 0,2 is the third tag of
        // the first group.
        tap(tag(format, 0, 0));   // 杯型: 大杯, 小杯
        tap(tag(format, 0, 2));
        tap(tag(format, 1, 0));   // 温度: 热, 冰
        tap(tag(format, 1, 1));
        tap(tag(format, 2, 0));   // a third spec type is refused
        assertEquals("最多添加两种规格类型", ShadowToast.getTextOfLatestToast());
        // The first child of llay_more is taken to be the save button.
        tap(((ViewGroup) format.findViewById(R.id.llay_more)).getChildAt(0));   // 保存
        returnResult(add, format);

        LinearLayout rows = (LinearLayout) add.findViewById(R.id.llay_add);
        // Rows follow the order of the first group, then the second: 大杯,热 / 大杯,冰 / 小杯,热 / 小杯,冰.
        assertEquals(4, rows.getChildCount());
        assertEquals("大杯,热", text(rows.getChildAt(0), R.id.tv_shop_standard));
        assertEquals("小杯,冰", text(rows.getChildAt(3), R.id.tv_shop_standard));
        // Once spec rows exist, the no-spec block is expected hidden.
        assertEquals(View.GONE, add.findViewById(R.id.llay_not_add).getVisibility());
        tap(add.findViewById(R.id.tv_batch_setting));
        Dialog batch = ShadowDialog.getLatestDialog();
        ((EditText) batch.findViewById(R.id.et_shop_price)).setText("16");
        ((EditText) batch.findViewById(R.id.et_shop_num)).setText("20");
        tap(batch.findViewById(R.id.tv_ok));
        // Batch setting fills all rows; row 0 is then set to 18 by hand, which gives the price
        // list 18,16,16,16 below.
        assertEquals("16", text(rows.getChildAt(2), R.id.tv_shop_price));
        ((EditText) rows.getChildAt(0).findViewById(R.id.tv_shop_price)).setText("18");

        tap(add.findViewById(R.id.tv_add_ok));
        waitForReplies();
        assertTrue(add.isFinishing());
        JsonObject g = server.find("goods", "name", "柠檬茶");
        assertEquals("1", g.get("have_det").getAsString());
        assertEquals("3", g.get("typeid").getAsString());
        // fgg, cgg and sggname are joined with , inside a group and @ between groups, matching the
        // row order asserted above.
        assertEquals("1,2", g.get("fgg").getAsString());
        assertEquals("11,13@21,22", g.get("cgg").getAsString());
        assertEquals("大杯,热@大杯,冰@小杯,热@小杯,冰", g.get("sggname").getAsString());
        assertEquals("18,16,16,16", g.get("price").getAsString());
        assertEquals("20,20,20,20", g.get("count").getAsString());
        assertEquals("16", g.get("cost").getAsString());
    }

    /**
     * A type 3 shop hides specs, adds subtitle, shop price, validity dates and booking, and shows
     * subtitle and shop price in the goods list.
     */
    @Test
    public void addsGoodsOfAType3ShopWithItsExtraFields() throws Exception {
        shopType("3");
        DishesManagerActivity manager = startManager();
        tap(manager.findViewById(R.id.rlay_shop_add));
        DishesAddActivity add = next(manager, DishesAddActivity.class);
        assertEquals(View.GONE, add.findViewById(R.id.tv_add_standard).getVisibility());
        pickPicture(add);
        type(add, R.id.tv_shop_name, "双人套餐");
        type(add, R.id.tv_shop_title, "周末可用");
        type(add, R.id.tv_shop_price, "88");
        type(add, R.id.tv_shop_meshi, "128");
        type(add, R.id.tv_shop_num, "50");
        tap(add.findViewById(R.id.llay_classification));
        DishesClassificationActivity choose = next(add, DishesClassificationActivity.class);
        ListView types = (ListView) choose.findViewById(R.id.lv_classification);
        types.performItemClick(row(types, 3), 3, 3);
        returnResult(add, choose);
        tap(add.findViewById(R.id.tv_add_ok));
        // Submitting without dates is refused with this toast before anything is saved.
        assertEquals("开始时间,请选择", ShadowToast.getTextOfLatestToast());
        chooseDate(add, R.id.tv_shop_starttime, 2027, 0, 1);
        // updateDate takes a zero-based month, so month 5 appears as 6 in the end-time text.
        chooseDate(add, R.id.tv_shop_endtime, 2027, 5, 30);
        assertEquals("2027-6-30", text(add, R.id.tv_shop_endtime));
        // Ticking is_bookbox is what makes is_book 1 in the record.
        tap(add.findViewById(R.id.is_bookbox));
        tap(add.findViewById(R.id.tv_add_ok));
        waitForReplies();
        JsonObject g = server.find("goods", "name", "双人套餐");
        assertEquals("周末可用", g.get("title").getAsString());
        assertEquals("128", g.get("msjcost").getAsString());
        assertEquals("2027-1-1", g.get("validstart").getAsString());
        assertEquals("2027-6-30", g.get("validend").getAsString());
        assertEquals("1", g.get("is_book").getAsString());

        // A fresh manager screen is opened and category row 3, the one chosen above, is selected
        // to find the new goods in the list.
        manager = startManager();   // the list shows the subtitle and the shop price
        ListView nav = (ListView) manager.findViewById(R.id.lv_shop_navigation);
        nav.performItemClick(row(nav, 3), 3, 3);
        waitForReplies();
        View row = row(goodsList(manager), 1);
        assertEquals("双人套餐", text(row, R.id.tv_shop_name));
        assertEquals("周末可用", text(row, R.id.tv_shop_title));
        // The shop-price field typed as 128 is shown as 128 with a ￥ sign.
        assertEquals("￥128", text(row, R.id.menshicost));
    }

    /**
     * A type 1 shop hides the bag cost, allows a sub-category, and demands a nationwide category
     * before saving.
     */
    @Test
    public void addsGoodsOfAType1ShopInASubCategoryAndANationwideCategory() throws Exception {
        shopType("1");
        // Adds sub-category 31 named 奶茶 to the server's category table before the screens load.
        server.table("goodstypes").add(DishesManagerActivityTest.category("31", "奶茶", "3"));
        DishesManagerActivity manager = startManager();
        tap(manager.findViewById(R.id.rlay_shop_add));
        DishesAddActivity add = next(manager, DishesAddActivity.class);
        assertEquals(View.GONE, add.findViewById(R.id.bagcostlay).getVisibility());
        pickPicture(add);
        type(add, R.id.tv_shop_name, "芋圆奶茶");
        type(add, R.id.tv_shop_price, "14");
        type(add, R.id.tv_shop_num, "40");
        tap(add.findViewById(R.id.llay_classification));
        DishesClassificationActivity choose = next(add, DishesClassificationActivity.class);
        ListView types = (ListView) choose.findViewById(R.id.lv_classification);
        types.performItemClick(row(types, 2), 2, 2);   // 饮品 opens its sub-categories
        // The sub-category list sits inside the expanded 饮品 row, not in the top list.
        ListView sons = (ListView) row(types, 2).findViewById(R.id.lv_dishes_more);
        sons.performItemClick(row(sons, 0), 0, 0);
        returnResult(add, choose);
        assertEquals("奶茶", text(add, R.id.tv_classification));
        tap(add.findViewById(R.id.tv_add_ok));
        // With only the shop category chosen, saving is refused until the nationwide category is
        // set.
        assertEquals("请设置全国购商品分类,请修改", ShadowToast.getTextOfLatestToast());

        tap(add.findViewById(R.id.tv_classification2));
        waitForReplies();
        // The nationwide categories come from the server, so the popup is checked after the reply.
        assertTrue(add.mPopupWindow.isShowing());
        add.listviewfortime.performItemClick(row(add.listviewfortime, 1), 1, 1);
        assertEquals("食品保健", text(add, R.id.tv_classification2));
        tap(add.findViewById(R.id.tv_add_ok));
        waitForReplies();
        JsonObject g = server.find("goods", "name", "芋圆奶茶");
        assertEquals("31", g.get("typeid").getAsString());
        // mtypeid records the nationwide pick, separate from typeid for the shop category.
        assertEquals("2", g.get("mtypeid").getAsString());
        // The hidden bag-cost field is still sent, as an empty value.
        assertEquals("", g.get("bagcost").getAsString());
    }

    /**
     * Opening a listed item fills the form for editing. Saving updates that record and the list
     * shows the change.
     */
    @Test
    public void editsGoodsFromTheList() throws Exception {
        DishesManagerActivity manager = startManager();
        ListView goods = goodsList(manager);
        goods.performItemClick(row(goods, 1), 1, 1);
        DishesAddActivity edit = next(manager, DishesAddActivity.class);
        View form = edit.getWindow().getDecorView();
        assertEquals("编辑商品", text(form, R.id.tv_title));
        assertEquals("招牌牛肉面", text(form, R.id.tv_shop_name));
        assertEquals("18", text(form, R.id.tv_shop_price));
        assertEquals("100", text(form, R.id.tv_shop_num));
        assertEquals("热销", text(form, R.id.tv_classification));
        assertEquals("份", text(form, R.id.tv_unit_default));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.imv_delete).getVisibility());
        type(edit, R.id.tv_shop_name, "招牌牛肉面(大碗)");
        type(edit, R.id.tv_shop_price, "20");
        tap(edit.findViewById(R.id.tv_add_ok));
        waitForReplies();
        assertTrue(edit.isFinishing());
        // The record keeps id 101, and the table still has 13 rows, so editing updates the record
        // rather than adding one.
        JsonObject g = server.find("goods", "id", "101");
        assertEquals("招牌牛肉面(大碗)", g.get("name").getAsString());
        assertEquals("20", g.get("price").getAsString());
        // No new picture was picked, so the stored image path is kept.
        assertEquals("/upload/goods/seed.png", g.get("img").getAsString());
        assertEquals(13, server.table("goods").size());

        View first = row(goodsList(backToManager()), 1);
        assertEquals("招牌牛肉面(大碗)", text(first, R.id.tv_shop_name));
        assertEquals("￥20", text(first, R.id.tv_shop_money));
    }

    /**
     * Editing a spec item: one row's price is changed and one row is removed before saving.
     */
    @Test
    public void editsTheSpecRowsOfGoods() throws Exception {
        DishesManagerActivity manager = startManager();
        ListView nav = (ListView) manager.findViewById(R.id.lv_shop_navigation);
        nav.performItemClick(row(nav, 2), 2, 2);
        waitForReplies();
        ListView goods = goodsList(manager);
        goods.performItemClick(row(goods, 1), 1, 1);
        DishesAddActivity edit = next(manager, DishesAddActivity.class);
        LinearLayout rows = (LinearLayout) edit.findViewById(R.id.llay_add);
        // The item in category row 2 is expected to open with three spec rows.
        assertEquals(3, rows.getChildCount());
        assertEquals("小杯,热", text(rows.getChildAt(1), R.id.tv_shop_standard));
        assertEquals("10", text(rows.getChildAt(1), R.id.tv_shop_price));
        ((EditText) rows.getChildAt(1).findViewById(R.id.tv_shop_price)).setText("11");
        // The minus button removes row 2, the 大杯,冰 combination.
        tap(rows.getChildAt(2).findViewById(R.id.imv_shop_price_minus));   // no more 大杯,冰
        tap(edit.findViewById(R.id.tv_add_ok));
        waitForReplies();
        JsonObject g = server.find("goods", "id", "301");
        // Only 大杯,热 and 小杯,热 remain, in their old order with their prices 12 and 11.
        assertEquals("11,21@13,21", g.get("sgg").getAsString());
        assertEquals("大杯,热@小杯,热", g.get("sggname").getAsString());
        assertEquals("12,11", g.get("price").getAsString());
        // 冰 is used by no remaining row, and the second group keeps only 21.
        assertEquals("11,13@21", g.get("cgg").getAsString());
    }

    /**
     * formatViews holds one view per spec type; its flly_format group holds that type's tags in
     * order.
     */
    static View tag(DishesFormatActivity format, int group, int item) {
        ViewGroup tags = (ViewGroup) format.formatViews.get(group).findViewById(R.id.flly_format);
        return tags.getChildAt(item);
    }

    /**
     * Picks a date in the dialog opened by the field and confirms it; idling the main looper then
     * runs whatever the confirm posts.
     */
    static void chooseDate(DishesAddActivity add, int id, int year, int month, int day) throws InterruptedException {
        tap(add.findViewById(id));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText puts the text in place directly, without key events; TextWatchers on the field still
     * run.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Chooses 相册 and hands back a small PNG, as the gallery and the crop screen would; answers the uploaded path. */
    static String pickPicture(DishesAddActivity add) throws Exception {
        // The permission is granted first, or the picture dialog may not open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(add.findViewById(R.id.imv_add));
        // Item 0 of the picture dialog is 相册.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        writePng(png);
        // The picked file's Uri goes back as the gallery result, and the screen is expected to
        // start a crop next.
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(add).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropped file is written before the crop result is delivered, so it is already on
        // disk when the screen handles RESULT_OK.
        writePng(new File(Environment.getExternalStorageDirectory(), "small.jpg"));
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitForReplies();
        JsonObject last = null;
        // The loop keeps the final entry of the uploads table, whose path is returned.
        for (JsonElement e : server.table("uploads")) {
            last = e.getAsJsonObject();
        }
        return last.get("path").getAsString();
    }

    static void writePng(File f) throws Exception {
        // A 4×4 bitmap of one colour is enough for a valid image file; PNG is lossless, so the
        // quality 100 has no effect.
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFE8453C);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity caller, Activity finished) throws InterruptedException {
        // The finished screen must have called finish, or there is no result to hand back.
        assertTrue(finished.isFinishing());
        // The intent that started the finished screen stands in as the request, matched against
        // the caller's started activities.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // waitForReplies runs before the caller is checked again, since handling the result may
        // send requests.
        waitForReplies();
    }
}
