/*
 * Shows one goods line in refund processing: setBean keeps the goods bean and currency sign and
 * rebuilds a single row showing the name, the count and the price.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.RefundProcessedBean;

import com.dalrolin.sj.R;

/**
 * 退款处理自定义View
 */

public class RefundProcessContentView extends LinearLayout {
    private Context mContext;
    private TextView shopNameTv;
    private TextView shopPriceTv;
    private TextView shopNumTv;

    private String moneysign = "";
    private RefundProcessedBean.MsgBean.DetBean bean = new RefundProcessedBean.MsgBean.DetBean();



    public RefundProcessContentView(Context context) {
        this(context,null);
    }

    public RefundProcessContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setBean(RefundProcessedBean.MsgBean.DetBean bean, String moneysign) {
        this.bean = bean;
        this.moneysign = moneysign;
        // Resolves to the no-argument addView declared below, which reads bean and moneysign,
        // rather than to ViewGroup.addView.
        addView();
    }








    public void addView() {
        // Old children are removed, so a second setBean call replaces the row instead of adding
        // another.
        removeAllViews();
        View item_view = LayoutInflater.from(mContext).inflate(R.layout.view_shop_content, null);
        shopPriceTv = item_view.findViewById(R.id.tv_shop_price);
        shopNumTv = item_view.findViewById(R.id.tv_shop_num);
        shopNameTv = item_view.findViewById(R.id.tv_shop_name);

        shopNameTv.setText(bean.getGoodsname());
        shopNumTv.setText(bean.getGoodscount());
        // Price text is moneysign followed by the cost string, so "$" and "8" give "$8".
        shopPriceTv.setText(moneysign+bean.getGoodscost());

        // Needed because inflating with a null parent discards the row's own root layout
        // attributes.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(item_view, params);
    }

}
