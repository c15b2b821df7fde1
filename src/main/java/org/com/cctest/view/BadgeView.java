package org.com.cctest.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DensityUtil;

/**
 * 数字徽章：红色圆角底、白色文字，显示购物车数量、退款单数等
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(12);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        int horizontal = DensityUtil.dip2px(context, 5);
        int vertical = DensityUtil.dip2px(context, 1);
        setPadding(horizontal, vertical, horizontal, vertical);
        setMinWidth(DensityUtil.dip2px(context, 18));
        setMinHeight(DensityUtil.dip2px(context, 18));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(DensityUtil.dip2px(context, 9));
        setBackground(background);
    }

    /**
     * Places the badge in a corner or the centre of its parent, one of the POSITION_ constants
     * (5 is POSITION_CENTER). It works on a badge whose parent is a FrameLayout or a
     * RelativeLayout and that has its layout params, such as one inflated from a layout; for
     * other parents it changes nothing.
     */
    public void setBadgePosition(int layoutPosition) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            int gravity;
            switch (layoutPosition) {
                case POSITION_TOP_LEFT:
                    gravity = Gravity.LEFT | Gravity.TOP;
                    break;
                case POSITION_TOP_RIGHT:
                    gravity = Gravity.RIGHT | Gravity.TOP;
                    break;
                case POSITION_BOTTOM_LEFT:
                    gravity = Gravity.LEFT | Gravity.BOTTOM;
                    break;
                case POSITION_BOTTOM_RIGHT:
                    gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    break;
                default:
                    gravity = Gravity.CENTER;
                    break;
            }
            ((FrameLayout.LayoutParams) lp).gravity = gravity;
            setLayoutParams(lp);
        } else if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
            rlp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.removeRule(RelativeLayout.CENTER_IN_PARENT);
            switch (layoutPosition) {
                case POSITION_TOP_LEFT:
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case POSITION_TOP_RIGHT:
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case POSITION_BOTTOM_LEFT:
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case POSITION_BOTTOM_RIGHT:
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                default:
                    rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    break;
            }
            setLayoutParams(rlp);
        }
    }
}
