package com.dalrolin.sj;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.com.cctest.view.XListView;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts the platform server stand-in once and gives each test its seed data; the login and what the tests do as a person would. */
public abstract class ServerTest {
    protected static PlatformServer server;
    private static int testsRun;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new PlatformServer();
            server.start(PlatformServer.PORT);
        }
    }

    @Before
    public void resetServer() {
        server.reset();
        // the clock starts again at each test: go past any tap an earlier test left in the
        // double-tap guard (myclass.Util)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(++testsRun));
    }

    /** Every request the app made kept the password out of its address (it goes in the form body). */
    @After
    public void noPasswordInAddress() {
        assertNull("password in the address of action", server.pwdInAddress);
    }

    /** Runs the main looper until the server's replies have been handled. */
    protected static void waitForReplies() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Saves the shop's login as LoginActivity leaves it. */
    protected static void logIn() {
        logIn("0");
    }

    /** Saves the login of a shop of this type as LoginActivity leaves it. */
    protected static void logIn(String shoptype) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("uid", "1").putString("pass", "123456").putString("shoptype", shoptype).commit();
    }

    /** The server's shop. */
    protected static JsonObject shop() {
        return server.db.getAsJsonObject("shop");
    }

    /** The server's row of a table with this id. */
    protected static JsonObject row(String table, String id) {
        return server.find(table, "id", id);
    }

    /** A tap a second after the last one (the screens drop quick double taps), then the replies. */
    protected static void tap(View v) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        waitForReplies();
    }

    /** A pull up on the list: the screen's next page, which it asks for two seconds later. */
    protected static void loadMore(XListView.IXListViewListener screen) throws InterruptedException {
        screen.onLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForReplies();
    }

    /** The rows a list shows, each row's view as its adapter makes it. */
    protected static List<View> rows(ListView lv) {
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
    protected static List<String> column(ListView lv, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(lv)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
