/*
 * Shows one weekday checkbox for a promotion: setFormat stores the initial checked state and title
 * and rebuilds the checkbox, and getBean reads the current tick back.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dalrolin.sj.R;

/**
 * 促销星期勾选自定义view
 */

public class PromotionWeekView extends LinearLayout {
    private Context mContext;
    private CheckBox checkBox;
    /**
     * Holds only the initial state passed to setFormat; later taps change the checkbox, not this
     * field.
     */
    private boolean checked = false;
    private String title;

    public PromotionWeekView(Context context) {
        this(context,null);
    }

    public PromotionWeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setFormat(boolean checked,String title) {
        this.checked = checked;
        this.title = title;
        addViewFormat();
    }


    /**
     * The checkbox is replaced on every call, so it shows checked, not earlier taps.
     */
    public void addViewFormat() {
        removeAllViews();
        View item_view = LayoutInflater.from(mContext).inflate(R.layout.item_promotion_week, null);
        checkBox = item_view.findViewById(R.id.checkBox);
        checkBox.setChecked(checked);
        checkBox.setText(this.title);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(item_view, params);
    }

    /**
     * A hidden (GONE) row counts as unticked whatever its checkbox shows; only this view's own
     * visibility is tested, not that of its parents.
     */
    public boolean getBean()
    {
        if (this.getVisibility()==GONE)
        {
            return false;
        }else {
            return checkBox.isChecked();
        }
    }

}
