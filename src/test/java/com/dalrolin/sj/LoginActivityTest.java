/*
 * Robolectric tests drive the login screen against the stubbed platform server that ServerTest
 * provides. Each test builds LoginActivity and calls logIn to fill both text fields, click the
 * button and wait for the replies. The tests then check the saved preferences, the broadcast, the
 * next screen and the server's member record. setUp grants the phone-state permission and fixes a
 * device id, and the first test expects that id to come back as the member's devicetoken.
 */
package com.dalrolin.sj;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S2: logging in with the account and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {
    /**
     * The Robolectric application, through which preferences, broadcasts and started activities
     * are read.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        // This fake device id is the value the first test expects to find stored as devicetoken on
        // member uid 1.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
    }

    /**
     * Types the account and password, clicks the login button and waits for the server, so callers
     * see the finished result of one attempt.
     */
    private void logIn(LoginActivity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.editText)).setText(account);
        ((EditText) login.findViewById(R.id.editText2)).setText(password);
        // Moves the Robolectric clock on one second before each click, so repeated calls within
        // one test are not made at the same instant.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        login.findViewById(R.id.button1).performClick();
        // The assertions after each call rely on the click's server replies having been handled
        // first.
        waitForReplies();
    }

    @Test
    public void savesTheLoginAndOpensTheMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "shop01", "123456");

        // The login is saved under "userInfo" as uid 1, username, shoptype "0" and the password
        // exactly as typed.
        SharedPreferences userInfo = app.getSharedPreferences("userInfo", 0);
        assertEquals("1", userInfo.getString("uid", ""));
        assertEquals("shop01", userInfo.getString("username", ""));
        assertEquals("0", userInfo.getString("shoptype", ""));
        assertEquals("123456", userInfo.getString("pass", ""));
        // The separate "logininfo" name is what a later start of the screen fills in, as checked
        // at the end of this test.
        assertEquals("shop01", app.getSharedPreferences("logininfo", 0).getString("name", ""));
        Intent registered = null;
        // Keeps the last broadcast with the notice channel's action; if none was sent, registered
        // stays null and the next line fails with a NullPointerException.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((app.getPackageName() + "receiver.for.ts").equals(i.getAction())) {
                registered = i;
            }
        }
        assertEquals("login", registered.getStringExtra("type"));
        assertEquals("1", registered.getStringExtra("useruid"));
        assertEquals(IndexActivity.class.getName(), MainActivityTest.nextScreen(app));
        assertTrue(login.isFinishing());
        JsonObject member = server.find("members", "uid", "1");
        assertEquals("the device is bound", "860000000000002", member.get("devicetoken").getAsString());

        // the next start fills in the last account
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh LoginActivity reads the saved name, so the account field starts filled with
        // "shop01".
        assertEquals("shop01", ((EditText) again.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void refusesAWrongPasswordAndAnAccountThatIsNotAShop() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Same account with the wrong password; the refusal shows only as the latest toast.
        logIn(login, "shop01", "654321");
        assertEquals("登录失败:账号或密码错误", ShadowToast.getTextOfLatestToast());

        // A second member with the right password but group "5"; the test expects it refused as an
        // account that is not a shop.
        JsonObject customer = new JsonObject();
        customer.addProperty("uid", "2");
        customer.addProperty("username", "guest01");
        customer.addProperty("password", "123456");
        customer.addProperty("group", "5");
        customer.addProperty("shoptype", "0");
        customer.addProperty("ghtsmusic", "");
        server.table("members").add(customer);
        logIn(login, "guest01", "123456");
        assertEquals("登录失败:登录帐号不是商家会员", ShadowToast.getTextOfLatestToast());

        // Neither refused attempt saved a uid, opened a screen or finished the login screen.
        assertEquals("", app.getSharedPreferences("userInfo", 0).getString("uid", ""));
        assertNull(MainActivityTest.nextScreen(app));
        assertTrue(!login.isFinishing());

        // With the server stopped the request cannot connect; the finally block restarts it on the
        // usual port even if logIn throws, so the later tests still have a server.
        server.stop();   // no network: the wait ends with a message
        try {
            logIn(login, "shop01", "123456");
        } finally {
            server.start(PlatformServer.PORT);
        }
        assertEquals("数据获取失败,将检查网络连接或者联系客服", ShadowToast.getTextOfLatestToast());
        // After the failure message the waiting dialog must be dismissed, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logsInWithAPasswordHoldingReservedCharacters() throws Exception {
        // '&', space and '#' have meanings in URL and form encoding, so the password must reach
        // the server unchanged for the login to match.
        server.find("members", "uid", "1").addProperty("password", "a&b #1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "shop01", "a&b #1");
        assertEquals("a&b #1", app.getSharedPreferences("userInfo", 0).getString("pass", ""));
        assertTrue(login.isFinishing());
    }
}
