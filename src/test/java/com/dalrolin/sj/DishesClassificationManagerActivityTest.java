/*
 * Robolectric tests of the category-management screen reached from the goods screen. They add,
 * rename, renumber, move and delete goods categories through its dialogs, and check both the fake
 * server's "goodstypes" table and the rows of the RecyclerView. Each test starts the goods screen
 * through GoodsTest, taps the shop-list entry and builds the started activity from its intent. It
 * then works the latest dialog through `fill`, and through `choose` for the parent selector. A
 * `fill` that reaches the server is followed by `waitForReplies` before the table or the list is
 * asserted. `item` and `layout` measure and lay views out, so that rows exist and the selector
 * reports its choice before they are read.
 */
package com.dalrolin.sj;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends GoodsTest for the logged-in fake server and the goods-screen helpers `startManager`,
 * `next`, `row` and `backToManager`.
 */
@RunWith(RobolectricTestRunner.class)
public class DishesClassificationManagerActivityTest extends GoodsTest {
    @Test
    public void addsEditsAndDeletesCategories() throws Exception {
        DishesManagerActivity goods = startManager();
        tap(goods.findViewById(R.id.rlay_shop_list));
        DishesClassificationManagerActivity a = next(goods, DishesClassificationManagerActivity.class);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.relv);
        // With the seeded categories, position 2 is 饮品, and its count label shows one goods item.
        assertEquals("饮品", text(item(list, 2), R.id.tv_classification_name));
        assertEquals("1件商品", text(item(list, 2), R.id.tv_classification_num));

        tap(a.findViewById(R.id.tv_add_classification));
        // No parent is chosen, so the selector stays at 一级分类 and the server stores parent_id "0".
        fill(ShadowDialog.getLatestDialog(), "套餐", "0");
        waitForReplies();
        JsonObject added = server.find("goodstypes", "name", "套餐");
        assertEquals("0", added.get("parent_id").getAsString());
        assertEquals("套餐", text(item(list, 0), R.id.tv_classification_name));   // ordered by its number

        // The new category took position 0, so 饮品 has moved from position 2 to position 3.
        tap(item(list, 3).findViewById(R.id.tv_editor));   // 饮品
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("编辑分类", text(edit.getWindow().getDecorView(), R.id.tv_classification));
        assertEquals("饮品", ((EditText) edit.findViewById(R.id.et_classification_name)).getText().toString());
        // Number 9 is the highest among the five categories, so the renamed 饮料 moves to the last
        // position, 4.
        fill(edit, "饮料", "9");
        waitForReplies();
        assertEquals("饮料", server.find("goodstypes", "id", "3").get("name").getAsString());
        assertEquals("9", server.find("goodstypes", "id", "3").get("orderid").getAsString());
        assertEquals("饮料", text(item(list, 4), R.id.tv_classification_name));

        // Position 0 is still 套餐, the only category with number 0; deleting it needs the confirm
        // dialog's OK.
        tap(item(list, 0).findViewById(R.id.tv_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        waitForReplies();
        assertNull(server.find("goodstypes", "name", "套餐"));
        // Five categories before the deletion leave four rows, matching the server.
        assertEquals(4, list.getAdapter().getItemCount());

        a.finish();
        // The goods screen reloads its navigation when it comes back, so the renamed category
        // shows there too.
        ListView nav = (ListView) backToManager().findViewById(R.id.lv_shop_navigation);
        assertEquals("饮料", text(row(nav, 3), R.id.tv_navigation_name));
    }

    @Test
    public void editingASubCategoryKeepsOrChangesItsParent() throws Exception {
        // Shop type 1 allows sub-categories; 奶茶 (id 31) is seeded under 饮品 (id 3), and `category`
        // makes its number 31.
        shopType("1");
        server.table("goodstypes").add(DishesManagerActivityTest.category("31", "奶茶", "3"));
        DishesManagerActivity goods = startManager();
        tap(goods.findViewById(R.id.rlay_shop_list));
        DishesClassificationManagerActivity a = next(goods, DishesClassificationManagerActivity.class);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.relv);

        tap(a.findViewById(R.id.tv_add_classification));   // a sub-category of 饮品
        Dialog add = ShadowDialog.getLatestDialog();
        // Selector position 3 is 饮品, as the parent_id "3" asserted below shows.
        choose(add, 3);
        fill(add, "果茶", "2");
        waitForReplies();
        assertEquals("3", server.find("goodstypes", "name", "果茶").get("parent_id").getAsString());

        tap(item(list, 2));   // 饮品 opens its sub-categories
        ListView sons = (ListView) item(list, 2).findViewById(R.id.lv_classification_manager);
        assertEquals(View.VISIBLE, sons.getVisibility());
        // 果茶 has number 2 and 奶茶 has number 31, so 果茶 is listed first.
        assertEquals("果茶", text(row(sons, 0), R.id.tv_classification_name));
        tap(row(sons, 1).findViewById(R.id.tv_classification_edit));   // 奶茶
        Dialog edit = ShadowDialog.getLatestDialog();
        // Laid out without choosing, so the parent the dialog preset for 奶茶 is the one it reads on
        // OK.
        layout(edit);
        fill(edit, "鲜奶茶", "1");   // the parent left as it was
        waitForReplies();
        JsonObject milkTea = server.find("goodstypes", "id", "31");
        assertEquals("鲜奶茶", milkTea.get("name").getAsString());
        assertEquals("3", milkTea.get("parent_id").getAsString());

        // The sub-list is looked up again because the reply rebinds the rows.
        sons = (ListView) item(list, 2).findViewById(R.id.lv_classification_manager);
        // Renamed with number 1, 鲜奶茶 now sorts before 果茶 (2), so it is row 0.
        tap(row(sons, 0).findViewById(R.id.tv_classification_edit));
        edit = ShadowDialog.getLatestDialog();
        // Selector position 2 is 主食, whose id is 2.
        choose(edit, 2);   // moved under 主食
        fill(edit, "鲜奶茶", "1");
        waitForReplies();
        assertEquals("2", server.find("goodstypes", "id", "31").get("parent_id").getAsString());
    }

    @Test
    public void refusesDuplicateNamesAndDeletingCategoriesInUse() throws Exception {
        DishesManagerActivity goods = startManager();
        tap(goods.findViewById(R.id.rlay_shop_list));
        DishesClassificationManagerActivity a = next(goods, DishesClassificationManagerActivity.class);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.relv);

        tap(a.findViewById(R.id.tv_add_classification));
        // 主食 already exists; the toast is read without waiting for replies, because the screen
        // refuses the name before any request is sent.
        fill(ShadowDialog.getLatestDialog(), "主食", "5");
        assertEquals("此商品分类已经增加,不能再次添加", ShadowToast.getTextOfLatestToast());

        tap(item(list, 1).findViewById(R.id.tv_editor));   // 主食 renamed to 热销
        // This rename does reach the server, which answers with the refusal shown below and leaves
        // the stored name unchanged.
        fill(ShadowDialog.getLatestDialog(), "热销", "2");
        waitForReplies();
        assertEquals("分类名称已存在", ShadowToast.getTextOfLatestToast());
        assertEquals("主食", server.find("goodstypes", "id", "2").get("name").getAsString());

        tap(item(list, 0).findViewById(R.id.tv_delete));   // 热销 still holds goods
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        waitForReplies();
        assertEquals("该分类下有商品,不能删除", ShadowToast.getTextOfLatestToast());
        // Neither refusal changed anything: the table and the list both still hold the four seeded
        // categories.
        assertEquals(4, server.table("goodstypes").size());
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /**
     * Answers the row view at an adapter position after a full layout.
     */
    static View item(RecyclerView list, int position) {
        // A 5000-pixel exact height lays out every row, because `findViewHolderForAdapterPosition`
        // answers null for positions that were not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the dialog out, as showing it on a screen does (the parent selector reports its selection). */
    static void layout(Dialog dialog) {
        View v = dialog.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 720, v.getMeasuredHeight());
        // Runs the callbacks that the layout posted to the main looper, such as the selector's
        // selection report.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the parent category in the dialog's selector (0: 一级分类). */
    static void choose(Dialog dialog, int position) {
        // Laid out before selecting, so the selector has its items, and again after, so the new
        // selection is reported.
        layout(dialog);
        ((Spinner) dialog.findViewById(R.id.sp_classification)).setSelection(position);
        layout(dialog);
    }

    /**
     * Types the name and number into the dialog and taps OK; waiting for a server reply is left to
     * the caller.
     */
    static void fill(Dialog dialog, String name, String number) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.et_classification_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_classification_num)).setText(number);
        tap(dialog.findViewById(R.id.tv_ok));
    }
}
