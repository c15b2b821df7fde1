/*
 * Both constructors only pass through to ViewPager, so it measures and pages just as a plain
 * ViewPager does.
 */
package view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 日历翻页用的 ViewPager：高度由宿主布局决定，调用方按日历行数修改其 LayoutParams 的高度
 */

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
