package com.dalrolin.sj;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.com.cctest.view.XListView;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Login as LoginActivity saves it, and what the store-operation tests do as a person would. */
public abstract class StoreTestSupport extends ServerTest {
    @Before
    public void logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("uid", "1").putString("pass", "123456").putString("shoptype", "0").commit();
    }

    /** A tap a second after the last one (the screens ignore double taps), then the replies. */
    static void tap(View v) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        waitForReplies();
    }

    static void tap(Activity a, int id) throws InterruptedException {
        tap(a.findViewById(id));
    }

    /** A tap on the list's row i (the list's header is position 0). */
    static void tapRow(ListView lv, int i) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lv.performItemClick(rows(lv).get(i), i + 1, i);
        waitForReplies();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks a day in the date dialog the last tap opened. */
    static void pickDate(LocalDate d) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(dialog.getDatePicker(), d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
    }

    /** The rows a list shows, each row's view as its adapter makes it. */
    static List<View> rows(ListView lv) {
        Adapter adapter = lv.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<View> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, lv));
        }
        return rows;
    }

    /** The text of one view in each row. */
    static List<String> column(ListView lv, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(lv)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /** n copies of a seeded row under new ids, dated yesterday at 09:00 in the given field. */
    static void copies(String table, String id, String dateField, int n) {
        for (int i = 0; i < n; i++) {
            JsonObject copy = row(table, id).deepCopy();
            copy.addProperty("id", String.valueOf(server.newId()));
            copy.addProperty(dateField, LocalDate.now().minusDays(1) + " 09:00");
            server.db.getAsJsonArray(table).add(copy);
        }
    }

    /** A pull up on the list: the screen's next page, which it asks for two seconds later. */
    static void loadMore(XListView.IXListViewListener screen) throws InterruptedException {
        screen.onLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForReplies();
    }

    static JsonObject row(String table, String id) {
        for (JsonElement e : server.db.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
