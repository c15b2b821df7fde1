package com.dalrolin.sj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import myclass.DBOpenHelper;

import static org.robolectric.Shadows.shadowOf;

/** Buying from the platform shop: logged in as LoginActivity leaves it, helpers for its screens. */
public abstract class PlatformShopTest extends ServerTest {
    /** The platform shop as the store-operation tab hands it over (plateshopid / plateshopname). */
    static final String SHOPID = "100";
    static final String SHOPNAME = "平台采购商城";

    @org.junit.Before
    public void loggedIn() {
        logIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("caigou", 0).edit().putString("shopid", SHOPID)
                .putString("shopname", SHOPNAME).commit();
    }

    /** Lets 600 ms pass (delayed loads, the double-tap guard) and handles the replies. */
    static void settle() throws InterruptedException {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        waitForReplies();
    }

    static Intent shopIntent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("shopid", SHOPID)
                .putExtra("shopname", SHOPNAME);
    }

    static SQLiteDatabase cartDb() {
        return new DBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The cart rows of the platform shop as "name xcount": goodscount, then pnum, each where set. */
    static String cart() {
        StringBuilder out = new StringBuilder();
        Cursor c = cartDb().rawQuery("select goodsname, goodscount, pnum from cart where shopid=?",
                new String[] {SHOPID});
        while (c.moveToNext()) {
            out.append(out.length() == 0 ? "" : ", ").append(c.getString(0));
            for (int column = 1; column < 3; column++) {
                out.append(c.isNull(column) ? "" : " x" + c.getString(column));
            }
        }
        c.close();
        return out.toString();
    }

    /** The row of a list at adapter position, laid out on screen or made by its adapter. */
    static View row(AbsListView list, int position) {
        layout(list);
        int child = position - list.getFirstVisiblePosition();
        if (child >= 0 && child < list.getChildCount()) {
            return list.getChildAt(child);
        }
        return list.getAdapter().getView(position, null, list);
    }

    static void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** A view of parent showing exactly this text. */
    static View withText(View parent, String text) {
        if (parent instanceof TextView && ((TextView) parent).getText().toString().equals(text)) {
            return parent;
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View found = withText(((ViewGroup) parent).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
