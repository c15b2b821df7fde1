package util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.dalrolin.sj.R;

/**
 * 状态栏颜色工具类
 */

public class StatusBarUtil {
    /**
     * Paints the status bar of activity with the title bar colour R.color.hearbackground.
     * Before Android 5.0 the status bar colour cannot be set, and nothing changes.
     */
    public static void setWindowStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.hearbackground));
        }
    }
}
