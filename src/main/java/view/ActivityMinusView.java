/*
 * One extra 满 X 减 Y rule row for the promotion screen. setNullFormat or setFormat pick the bean
 * and call addViewFormat, which inflates the row and fills it. Deleting hides the row and lowers
 * the owning activity's count. getBean later reads what was typed, or null once the row is hidden.
 */
package view;

import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.ActivityMinusBean;

import com.dalrolin.sj.NewPromotionActivity;
import com.dalrolin.sj.R;

/**
 * 满减活动的一条附加规则:满 X 减 Y
 */

public class ActivityMinusView extends LinearLayout {
    private EditText fullAmountEt, minusAmountEt;
    private TextView fullTv, minusTv;
    private ImageView deleteImv;
    private ActivityMinusBean bean = new ActivityMinusBean();
    /**
     * Typed as NewPromotionActivity so the delete button can change its count field.
     */
    private NewPromotionActivity mContext;

    public ActivityMinusView(NewPromotionActivity context) {
        this(context, null);
    }

    public ActivityMinusView(NewPromotionActivity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * 新加一条空规则
     */
    public void setNullFormat(String moneyname) {
        this.bean = new ActivityMinusBean();
        addViewFormat(moneyname);
    }

    /**
     * 编辑活动时填入已有规则
     */
    public void setFormat(ActivityMinusBean bean, String moneyname) {
        this.bean = bean;
        addViewFormat(moneyname);
    }

    public void addViewFormat(String moneyname) {
        // Each call replaces the row, so calling setFormat again does not stack rows.
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_activity_minus, null);
        fullAmountEt = (EditText) view.findViewById(R.id.et_full);
        minusAmountEt = (EditText) view.findViewById(R.id.et_minus);
        fullTv = (TextView) view.findViewById(R.id.tv_row_full);
        minusTv = (TextView) view.findViewById(R.id.tv_row_minus);
        deleteImv = (ImageView) view.findViewById(R.id.imv_minus_delete);
        // moneyname is shown after both amounts.
        fullTv.setText(moneyname + "，减");
        minusTv.setText(moneyname);
        // A fresh bean from setNullFormat has no amounts, and these checks leave the fields empty.
        if (bean.getFullAmount() != null) {
            fullAmountEt.setText(bean.getFullAmount());
        }
        if (bean.getMinusAmount() != null) {
            minusAmountEt.setText(bean.getMinusAmount());
        }
        deleteImv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏而不移除:提交时跳过不可见的规则,空出的名额可再添加
                mContext.count--;
                setVisibility(View.GONE);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);
    }

    /**
     * 输入的满减金额;已删除的规则为 null
     */
    public ActivityMinusBean getBean() {
        // Hidden rows count as deleted.
        if (getVisibility() == View.GONE) {
            return null;
        }
        // A new bean is built from the text fields, so edits made after setFormat are seen and the
        // bean passed in is not changed; blank fields give "".
        ActivityMinusBean result = new ActivityMinusBean();
        result.setFullAmount(fullAmountEt.getText().toString().trim());
        result.setMinusAmount(minusAmountEt.getText().toString().trim());
        return result;
    }
}
