/*
 * Robolectric tests of the launcher screen MainActivity, run against the stubbed server from
 * ServerTest. setUp grants the permissions the screen asks for and fixes a device id. Two tests
 * build the screen and check, after the server replies, which services and screen were started and
 * what the server stored for member uid 1. The third denies a permission and feeds a refused
 * result back to the screen. nextScreen is shared with LoginActivityTest to read which of the
 * app's own screens came next.
 */
package com.dalrolin.sj;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.gh.mutipush.GhMusicService;
import com.gh.ts.GhNoticeService;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1: the launcher screen starts the services, binds the device and opens the login or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the screen goes on past its permission check; the last test denies
        // one of them again.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // Expected back as the member's devicetoken when a saved login is accepted.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    /** The next of the app's own screens that was started (system screens such as battery settings skipped). */
    static String nextScreen(Application app) {
        // Each getNextStartedActivity call removes one queued start, so the loop drains starts up
        // to the first match, and a second call only sees later ones; null once the queue is
        // empty.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Starts with no component, such as a system settings intent, or with another
            // package's component are skipped.
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                return i.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void withASavedLoginStartsTheServicesBindsTheDeviceAndOpensTheMainScreen() throws Exception {
        // The inherited logIn() sets up the saved login that the test name refers to, before the
        // screen is built.
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForReplies();

        // Started services come back in start order: the notice service first, then the music
        // service.
        assertEquals(GhNoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(GhMusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        JsonObject member = server.find("members", "uid", "1");
        assertEquals("860000000000001", member.get("devicetoken").getAsString());
        // The binding also stores the device type, expected as "wmr".
        assertEquals("wmr", member.get("devicetype").getAsString());
        assertEquals(IndexActivity.class.getName(), nextScreen(app));
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutALoginOrWhenTheServerRefusesItShowsTheLoginScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing saved the login screen is started during setup itself, before any server
        // reply.
        assertEquals("no saved login", LoginActivity.class.getName(), nextScreen(app));
        waitForReplies();
        assertTrue(main.isFinishing());

        // a saved login the server no longer accepts (password changed)
        app.getSharedPreferences("userInfo", 0).edit().putString("uid", "1").putString("pass", "old").commit();
        // Clears the earlier LoginActivity start so nextScreen can only see starts from the second
        // screen.
        shadowOf(app).clearNextStartedActivities();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForReplies();
        assertEquals(LoginActivity.class.getName(), nextScreen(app));
        assertTrue(main.isFinishing());
        // No devicetoken on the member shows that the device is bound only after a login is
        // accepted.
        assertTrue("nothing bound", !server.find("members", "uid", "1").has("devicetoken"));
    }

    @Test
    public void aRefusedPermissionLeadsToTheSettingsHelpInsteadOfAskingAgain() {
        shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads back the permissions the screen actually requested, so the result below answers
        // exactly that request.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Request code 10 with every permission refused, as the system would report a denial.
        main.onRequestPermissionsResult(10, asked, refused);
        // The expected outcome is an alert titled "帮助" (help).
        assertEquals("帮助", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
