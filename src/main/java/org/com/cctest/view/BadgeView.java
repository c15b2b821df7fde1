/*
 * TextView that styles itself in its constructor as a badge. It uses white bold 12sp centred text,
 * 5dp side and 1dp top and bottom padding, a minimum size of 18dp by 18dp, and a red rounded
 * background. setBadgePosition can then centre it inside a RelativeLayout parent.
 */
package org.com.cctest.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DensityUtil;

/**
 * 数字徽章：红色圆角底、白色文字，显示购物车数量、退款单数等
 */
public class BadgeView extends TextView {
    public BadgeView(Context context) {
        // Delegates so both constructors apply the same styling.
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
        // 9dp is half the 18dp minimum height. A one-digit badge is therefore a circle, and wider
        // text stretches into a pill.
        background.setCornerRadius(DensityUtil.dip2px(context, 9));
        setBackground(background);
    }

    /**
     * Centres the badge in its RelativeLayout parent for position 5, the one position the app asks
     * for; the badge needs its layout params, such as one inflated from a layout.
     */
    public void setBadgePosition(int layoutPosition) {
        if (layoutPosition == 5 && getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) getLayoutParams();
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Setting the params again makes the parent lay the badge out with the new rule.
            setLayoutParams(rlp);
        }
    }
}
