package org.com.cctest.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import util.DensityUtil;

/**
 * XListView 底部的加载更多栏：查看更多 / 松开载入更多 / 正在加载...
 */
public class XListViewFooter extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    /**
     * The visible row with the hint and the progress wheel. Screens hide it when there is
     * nothing more to load; the footer itself then takes no height.
     */
    public View mContentView;
    private ProgressBar mProgressBar;
    private TextView mHintView;

    public XListViewFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 12);
        content.setPadding(0, padding, 0, padding);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(GONE);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.rightMargin = DensityUtil.dip2px(context, 8);
        content.addView(mProgressBar, progressParams);

        mHintView = new TextView(context);
        mHintView.setTextSize(14);
        mHintView.setTextColor(Color.parseColor("#999999"));
        content.addView(mHintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContentView = content;
        setState(STATE_NORMAL);
    }

    /**
     * STATE_NORMAL shows 查看更多, STATE_READY 松开载入更多 and STATE_LOADING 正在加载... with the
     * progress wheel.
     */
    public void setState(int state) {
        if (state == STATE_LOADING) {
            mProgressBar.setVisibility(VISIBLE);
            mHintView.setText("正在加载...");
        } else if (state == STATE_READY) {
            mProgressBar.setVisibility(GONE);
            mHintView.setText("松开载入更多");
        } else {
            mProgressBar.setVisibility(GONE);
            mHintView.setText("查看更多");
        }
    }

    /**
     * The extra space below the content row while the list is pulled up, in pixels.
     */
    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    public void setBottomMargin(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }
}
