package com.dalrolin.sj;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start the app"): the stand-ins come up, MainActivity is launched as the
 * launcher does, the screens it opens are followed and what the last one shows is printed.
 * Not one of the tests: run it with mvn -B -q test -Dtest=StartApp [-Dlogin=account:password].
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = follow(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
        String login = System.getProperty("login", "");
        if (screen instanceof LoginActivity && login.contains(":")) {
            ((EditText) screen.findViewById(R.id.editText)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) screen.findViewById(R.id.editText2)).setText(login.substring(login.indexOf(':') + 1));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            screen.findViewById(R.id.button1).performClick();
            screen = follow(screen);
        }
        StringBuilder out = new StringBuilder("\n==== " + screen.getClass().getSimpleName() + " ====\n");
        print(screen.getWindow().getDecorView(), out);
        System.out.println(out);
        assertNotNull(screen);
    }

    /** Opens, one after the other, the app's screens that the current one starts; returns the last. */
    private static Activity follow(Activity screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int step = 0; step < 5; step++) {
            waitForReplies();
            Intent next = null;
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                    next = i;
                }
            }
            if (next == null) {
                break;
            }
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(c, next).setup().get();
        }
        return screen;
    }

    /** The texts a person sees, in screen order: labels, buttons, fields (their hint when empty). */
    private static void print(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (t.getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = text.replaceAll(".", "*");
            }
            if (text.isEmpty() && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            if (!text.trim().isEmpty()) {
                out.append(v.getClass().getSimpleName()).append(": ").append(text.trim()).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), out);
            }
        }
    }
}
