package com.dalrolin.sj;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The order screens' tests: logged in as the app saves the login, and what a person does on them. */
public abstract class OrdersTest extends ServerTest {
    @Before
    public void loggedIn() {
        logIn();
    }

    /** The server's order row with this id. */
    protected static JsonObject order(String id) {
        return row("orders", id);
    }

    protected static String field(String id, String name) {
        return order(id).get(name).getAsString();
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
