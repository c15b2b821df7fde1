package com.dalrolin.sj;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The order screens' tests: logged in as the app saves the login. */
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
}
