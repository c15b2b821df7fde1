/*
 * Shows one cost line of an order as a name and an amount, with styling chosen from the text of
 * the name. setFormat stores the cost bean and rebuilds a fresh row. The name is matched against
 * fixed marker substrings. The match decides whether a divider, a taller amount text and the color
 * #ff8600 are used, and whether the last parenthesised part of the name is colored.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.OrderInformationBean;

import com.dalrolin.sj.R;

import util.DensityUtil;

/**
 * 订单金额自定义view
 */

public class OrderInformationAmountContentView extends LinearLayout {
    private Context mContext;
    private TextView nameTv;
    private TextView contentTv;
    private View splitView;

    private OrderInformationBean.MsgBean.Costdetail bean = new OrderInformationBean.MsgBean.Costdetail();

    public OrderInformationAmountContentView(Context context) {
        this(context,null);
    }

    public OrderInformationAmountContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }


    public void setFormat( OrderInformationBean.MsgBean.Costdetail bean) {
        this.bean = bean;
        addViewFormat();
    }

    public void addViewFormat() {
        // The row is inflated anew on each call, so styling applied for one name never carries
        // over to the next.
        removeAllViews();
        View item_view = LayoutInflater.from(mContext).inflate(R.layout.item_order_information_amount, null);
        splitView = item_view.findViewById(R.id.view_split);
        nameTv = item_view.findViewById(R.id.tv_name);
        contentTv = item_view.findViewById(R.id.tv_content);

        // The divider, the 36dp height (converted to pixels by DensityUtil.dip2px) and the color
        // are set only here; otherwise the inflated defaults remain.
        if (bean.getName().contains("本单预计收入"))
        {
            splitView.setVisibility(VISIBLE);
            contentTv.setHeight(DensityUtil.dip2px(mContext,36.0F));
            contentTv.setTextColor(Color.parseColor("#ff8600"));
        }


        SpannableStringBuilder builder = new SpannableStringBuilder(bean.getName());

        if (bean.getName().contains("已支付"))
        {
            // The span runs from the last "(" through the last ")" inclusive: for a name "ab(cd)",
            // start is 2 and end is 5+1=6, so "(cd)" is colored.
            int start = bean.getName().lastIndexOf("(");
            int end = bean.getName().lastIndexOf(")")+1;
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.select)),start,end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            nameTv.setText(builder);

        }else if (bean.getName().contains("货到支付"))
        {
            // Same span rule as above with the R.color.pay_not color; the earlier marker is
            // checked first, so a name containing both markers gets R.color.select.
            int start = bean.getName().lastIndexOf("(");
            int end = bean.getName().lastIndexOf(")")+1;
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.pay_not)),start,end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            nameTv.setText(builder);

        }else {
            nameTv.setText(bean.getName());
        }


        contentTv.setText(bean.getContent());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(item_view, params);
    }

}
