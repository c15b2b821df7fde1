/*
 * Writes one cart row through DBOpenHelper so that m6shop.db exists on disk, then just creates
 * UninstallIntentActivity and checks that the file is gone.
 */
package com.dalrolin.sj;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import myclass.DBOpenHelper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** S10: starting UninstallIntentActivity clears the local database (the cart and the rest of m6shop.db). */
@RunWith(RobolectricTestRunner.class)
public class UninstallIntentActivityTest {
    @Test
    public void clearsTheLocalDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DBOpenHelper(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("shopid", 1);
        row.put("goodsid", 7);
        row.put("goodsname", "米饭");
        db.insert("cart", null, row);
        db.close();
        // This check makes the later assertFalse show a deletion rather than a file that never
        // existed.
        assertTrue(app.getDatabasePath("m6shop.db").exists());

        // There is no waiting after setup(), so the file must be removed during create, start or
        // resume.
        Robolectric.buildActivity(UninstallIntentActivity.class).setup();

        assertFalse(app.getDatabasePath("m6shop.db").exists());
    }
}
