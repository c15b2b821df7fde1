/*
 * Shows one goods line for an order, with name, count and price, using the same row layout for
 * three different bean types. Each setter stores its bean together with the currency sign and
 * calls the matching build method. That method clears this view, inflates a fresh row and fills
 * it. The three build methods differ only in which bean field they read, and each bean field
 * starts as an empty instance that only its own setter replaces.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.OrderFragmentBean;
import bean.OrderInformationBean;
import bean.ProcessedNewOrderBean;

import com.dalrolin.sj.R;

/**
 * 新订单自定义View
 */

public class NewOrderContentView extends LinearLayout {
    private Context mContext;
    private TextView shopNameTv;
    private TextView shopPriceTv;
    private TextView shopNumTv;

    private ProcessedNewOrderBean.MsgBean.DetBean bean = new ProcessedNewOrderBean.MsgBean.DetBean();
    private OrderInformationBean.MsgBean.OrderdetailBean orderdetailBean = new OrderInformationBean.MsgBean.OrderdetailBean();
    private OrderFragmentBean.MsgBean.DetBean orderBean = new OrderFragmentBean.MsgBean.DetBean();
    /**
     * Prefixed to every price text; all three setters write it, so the last setter called decides
     * the sign.
     */
    private String moneysign = "";



    public NewOrderContentView(Context context) {
        this(context,null);
    }

    public NewOrderContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setBean(ProcessedNewOrderBean.MsgBean.DetBean bean,String moneysign) {
        this.bean = bean;
        this.moneysign = moneysign;
        // Resolves to this class's own no-argument addView, not ViewGroup.addView, and rebuilds
        // the row from bean.
        addView();
    }

    public void setOrderBean(OrderFragmentBean.MsgBean.DetBean bean, String moneysign) {
        this.orderBean = bean;
        this.moneysign = moneysign;
        addOrderView();
    }

    public void setOrderDetailBean(OrderInformationBean.MsgBean.OrderdetailBean bean, String moneysign) {
        this.orderdetailBean = bean;
        this.moneysign = moneysign;
        addOrderDetailView();
    }

    public void addView() {
        // Clearing first makes each call replace the previous row rather than append a second one.
        removeAllViews();
        View item_view = LayoutInflater.from(mContext).inflate(R.layout.view_shop_content, null);
        shopPriceTv = item_view.findViewById(R.id.tv_shop_price);
        shopNumTv = item_view.findViewById(R.id.tv_shop_num);
        shopNameTv = item_view.findViewById(R.id.tv_shop_name);

        shopNameTv.setText(bean.getGoodsname());
        shopNumTv.setText(bean.getGoodscount());
        // The sign is joined as plain text: a sign "$" and a cost "12.50" give "$12.50".
        shopPriceTv.setText(moneysign+bean.getGoodscost());

        // The row is inflated with a null parent, so its root layout attributes are dropped; these
        // params make it fill this view.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(item_view, params);
    }
    /**
     * Same steps as addView, but reads orderdetailBean, which setOrderDetailBean sets.
     */
    public void addOrderDetailView() {
        removeAllViews();
        View item_view = LayoutInflater.from(mContext).inflate(R.layout.view_shop_content, null);
        shopPriceTv = item_view.findViewById(R.id.tv_shop_price);
        shopNumTv = item_view.findViewById(R.id.tv_shop_num);
        shopNameTv = item_view.findViewById(R.id.tv_shop_name);

        shopNameTv.setText(orderdetailBean.getGoodsname());
        shopNumTv.setText(orderdetailBean.getGoodscount());
        shopPriceTv.setText(moneysign+orderdetailBean.getGoodscost());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(item_view, params);
    }

    /**
     * Same steps as addView, but reads orderBean, which setOrderBean sets.
     */
    public void addOrderView() {
        removeAllViews();
        View item_view = LayoutInflater.from(mContext).inflate(R.layout.view_shop_content, null);
        shopPriceTv = item_view.findViewById(R.id.tv_shop_price);
        shopNumTv = item_view.findViewById(R.id.tv_shop_num);
        shopNameTv = item_view.findViewById(R.id.tv_shop_name);

        shopNameTv.setText(orderBean.getGoodsname());
        shopNumTv.setText(orderBean.getGoodscount());
        shopPriceTv.setText(moneysign+orderBean.getGoodscost());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(item_view, params);
    }

}
