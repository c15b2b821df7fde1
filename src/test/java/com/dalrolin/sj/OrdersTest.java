package com.dalrolin.sj;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The order screens' tests: logged in as the app saves the login, and what a person does on them. */
public abstract class OrdersTest extends ServerTest {
    @Before
    public void logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("uid", "1").putString("pass", "123456").putString("shoptype", "0").commit();
    }

    /** The server's order row with this id. */
    protected static JsonObject order(String id) {
        return server.find("orders", "id", id);
    }

    protected static String field(String id, String name) {
        return order(id).get(name).getAsString();
    }

    /** A tap a second after the last one (the screens drop quick double taps), then the replies. */
    protected static void tap(View v) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        waitForReplies();
    }

    /** The rows a list shows, each as its adapter makes it. */
    protected static List<View> rows(ListView lv) {
        Adapter adapter = lv.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, lv));
        }
        return rows;
    }

    /** One text of each row. */
    protected static List<String> texts(ListView lv, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(lv)) {
            out.add(text(row, id));
        }
        return out;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The popup the last tap opened. */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the confirm button of the popup the last tap opened. */
    protected static void confirm() throws InterruptedException {
        tap(popup().findViewById(R.id.sure));
    }
}
