/*
 * Base for the app's activities: on creation it copies login credentials from the userInfo
 * preferences and currency labels from the MyApp application object into static fields that
 * subclasses read. It also offers helpers that fill a shared header layout. Because the statics
 * are overwritten in each onCreate, they hold the values read by the most recently created
 * activity. Subclasses must call super.onCreate before using account, password, moneyname or
 * myApp.
 */
package com.dalrolin.sj;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import myapp.MyApp;

import util.DensityUtil;
import util.StatusBarUtil;

/**
 * 自定义Activity基类：
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Static and shared by all activities; filled from getApplicationContext, which must be a
     * MyApp or the cast throws.
     */
    public static MyApp myApp;
    /**
     * Empty string, not null, when no uid is stored; subclasses test for empty to detect a missing
     * login.
     */
    public static String account = "";
    public static String password = "";
    public static String moneysign = "";
    public static String moneyname = "";
    public SharedPreferences preferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Activity:", getClass().getName());
        myApp = (MyApp) getApplicationContext();
        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        account = preferences.getString("uid", "");
        password = preferences.getString("pass", "");
        moneysign = myApp.moneysign;
        moneyname = myApp.moneyname;
        StatusBarUtil.setWindowStatusBarColor(this);
    }

    /**
     * Looks up tv_title inside the given header view, so that header layout must contain it; a
     * null title clears the text.
     */
    public void setHeaderTitle(View headerView, String title) {
        TextView tv = (TextView) headerView.findViewById(R.id.tv_title);
        if (title == null) {
            tv.setText("");
        } else {
            tv.setText(title);
        }
        tv.setGravity(Gravity.CENTER);
    }

    //    设置标题左侧图片及功能
    public void setHeaderLeftImage(View headerView, View.OnClickListener listener) {
        // A null listener leaves any existing click listener in place.
        ImageView iv = (ImageView) headerView.findViewById(R.id.imv_back);
        if (listener != null) {
            iv.setOnClickListener(listener);
        }
    }

    public void setHeaderLeftImage(View headerView, int resId, View.OnClickListener listener) {
        ImageView iv = (ImageView) headerView.findViewById(R.id.imv_back);
        // Replaces the back icon with resId before attaching the listener.
        iv.setImageResource(resId);
        if (listener != null) {
            iv.setOnClickListener(listener);
        }
    }

    //    设置标题右侧图片及功能
    public void setHeaderRightImage(View headerView, int resId, View.OnClickListener listener) {
        // Each call appends a new 24dp by 24dp icon to llay_more, so calling twice shows two
        // icons; dip2px converts the size for the screen density.
        LinearLayout view = (LinearLayout) headerView.findViewById(R.id.llay_more);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = DensityUtil.dip2px(this,24);
        lp.width = DensityUtil.dip2px(this,24);

        ImageView iv = new ImageView(this);
        iv.setImageResource(resId);
        iv.setLayoutParams(lp);
        if (listener != null) {
            iv.setOnClickListener(listener);
        }
        view.addView(iv);
    }

    //    设置标题右侧内容及功能
    public void setHeaderRightText(View headerView, String title, View.OnClickListener listener) {
        // Appends a white 14sp label to llay_more; repeated calls add more labels.
        LinearLayout view = (LinearLayout) headerView.findViewById(R.id.llay_more);

        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setTextSize(14);
        tv.setTextColor(Color.WHITE);
        if (listener != null) {
            tv.setOnClickListener(listener);
        }
        view.addView(tv);
    }

    public void setHeaderRightText(View headerView, int resId, String title, View.OnClickListener listener) {
        LinearLayout view = (LinearLayout) headerView.findViewById(R.id.llay_more);

        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setTextSize(14);
        // Here resId is a color resource that sets the label's text color.
        tv.setTextColor(ContextCompat.getColor(this, resId));
        if (listener != null) {
            tv.setOnClickListener(listener);
        }
        view.addView(tv);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();

        //这里限制和设置字体的缩放
        Configuration config = new Configuration();
        // setToDefaults sets fontScale to 1.0, and applying it on every getResources call keeps
        // text at its base size whatever the system font setting.
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        return res;
    }
}
