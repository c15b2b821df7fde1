package myclass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.SystemClock;
import android.widget.EditText;

/**
 * 公共工具：防重复点击、等待框、提示框
 */
public class Util {
    /**
     * Taps closer together than this many milliseconds count as a double click.
     */
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime = 0;
    /**
     * The one waiting dialog shared by every screen; showDialog replaces it and dismisDialog
     * closes it.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * True when the previous accepted tap was less than 500 ms ago; such a tap is ignored and
     * does not restart the interval. Otherwise the tap is recorded and false is returned.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        long interval = time - lastClickTime;
        if (interval > 0 && interval < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Shows a waiting dialog with title and message that the user cannot cancel; it stays until
     * dismisDialog is called. A dialog still showing from an earlier call is closed first.
     */
    public static void showDialog(Context context, String title, String message) {
        dismisDialog();
        progressDialog = ProgressDialog.show(context, title, message);
    }

    /**
     * Closes the waiting dialog if one is showing; otherwise does nothing.
     */
    public static void dismisDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Shows an alert with title, message and one 确定 button that closes it.
     */
    public static void alertdialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * The text of editText with leading and trailing blanks removed.
     */
    public static String EditTextStr(EditText editText) {
        return editText.getText().toString().trim();
    }
}
