package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息工具类
 */

public class ToastUtil {
    /**
     * Shows a short toast. It may be called from any thread: off the main thread the toast is
     * posted to the main looper, on the main thread it is shown at once.
     */
    public static void showToastByThread(Context context, String msg) {
        showToastByThread(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Same as above with the duration given, Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToastByThread(final Context context, final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
