package util;

import android.content.Context;

/**
 * 尺寸换算工具类
 */

public class DensityUtil {
    /**
     * dp to pixels for the display of context, rounded to the nearest pixel: 10dp at density 3
     * gives 30.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same conversion as dip2px.
     */
    public static int dp(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }
}
