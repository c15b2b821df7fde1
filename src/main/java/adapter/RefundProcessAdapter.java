/*
 * Shows refund orders as expandable cards. Each card has the buyer, the pay status, the amounts
 * and a nested view for each item line. The card that is open is kept in the single index current.
 * getView rebuilds each card's open or closed look from that index, and the "查看"/"收起" toggle
 * changes the index and the views in place. A call icon opens the dialer with the buyer's phone
 * number. setData replaces the orders and redraws the list.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.RefundProcessedBean;

import com.dalrolin.sj.R;
import com.dalrolin.sj.RefundProcessActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import view.RefundProcessContentView;

public class RefundProcessAdapter extends BaseAdapter{


    /**
     * The initial empty list is replaced by the constructor's argument, and getCount also returns
     * 0 when that argument is null.
     */
    private List<RefundProcessedBean.MsgBean> list=new ArrayList<>();
    /**
     * Holds the phone number last handed to callPhone.
     */
    private String number;
    /**
     * Position of the one expanded card, or -1 when all are collapsed. setData does not reset it,
     * so after new data the same position opens again.
     */
    private int current=-1;
    /**
     * Always gives two decimals with at least one integer digit, e.g. 3.5 becomes "3.50" and 0.456
     * becomes "0.46".
     */
    private DecimalFormat df=new DecimalFormat("######0.00");
    private Context context;

    public RefundProcessAdapter(Context context, List<RefundProcessedBean.MsgBean> list) {
        this.context = context;
        this.list=list;
    }

    @Override
    public int getCount() {
        return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view1, ViewGroup viewGroup) {
        // Final so that the toggle listener below can change the views of the row it was bound
        // with.
        final ViewHolder holder;
        if (view1 == null) {
            view1 = LayoutInflater.from(context).inflate(R.layout.item_refund_process, null);
            holder=new ViewHolder();
            holder.identityTv=view1.findViewById(R.id.tv_identity);
            holder.orderTypeTv=view1.findViewById(R.id.tv_order_type);
            holder.driveTimeTv=view1.findViewById(R.id.tv_drive_time);
            holder.nameTv=view1.findViewById(R.id.tv_name);
            holder.placeTv=view1.findViewById(R.id.tv_place);
            holder.phoneTv=view1.findViewById(R.id.tv_phone);
            holder.addressTv=view1.findViewById(R.id.tv_address);
            holder.callImv=view1.findViewById(R.id.imv_call);
            holder.seeCloseTv=view1.findViewById(R.id.tv_see_close);
            holder.seeCloseImv=view1.findViewById(R.id.imv_see_close);
            holder.remarksLlay=view1.findViewById(R.id.llay_remarks);
            holder.remarksTv=view1.findViewById(R.id.tv_remarks);
            holder.contentLlay=view1.findViewById(R.id.llay_content);
            holder.subtotalLlay=view1.findViewById(R.id.llay_subtotal);
            holder.subtotalTv=view1.findViewById(R.id.tv_subtotal);
            holder.payStatusTv=view1.findViewById(R.id.tv_pay_status);
            holder.orderAmountTv=view1.findViewById(R.id.tv_order_amount);
            holder.platformAmountTv=view1.findViewById(R.id.tv_platform_amount);
            holder.amountTv=view1.findViewById(R.id.tv_amount);
            holder.seeCloseLlay=view1.findViewById(R.id.llay_see_close);
            holder.contentView=view1.findViewById(R.id.view_shop_content);
            holder.subtotalView=view1.findViewById(R.id.view_subtotal);
            holder.shopTopLlay=view1.findViewById(R.id.llay_shop_top);
            holder.refundAuditTv=view1.findViewById(R.id.tv_refund_audit);
            holder.orderStatusTv=view1.findViewById(R.id.tv_order_status);
            holder.tv_ziqu_start=view1.findViewById(R.id.tv_ziqu_start);
            holder.tv_ziqu_end=view1.findViewById(R.id.tv_ziqu_end);
            view1.setTag(holder);
        } else {
            holder= (ViewHolder) view1.getTag();
        }
        final RefundProcessedBean.MsgBean msgBean=list.get(i);
        holder.identityTv.setText("#"+msgBean.getDaycode());
        holder.nameTv.setText(msgBean.getBuyername());
        holder.phoneTv.setText(msgBean.getBuyerphone());
        holder.addressTv.setText(msgBean.getBuyeraddress());
        holder.driveTimeTv.setText(msgBean.getPosttime());
        holder.orderStatusTv.setText(msgBean.getStatus());
        // Only these two pay status texts set a color: the first gets the select color and the
        // second gets pay_not.
        if (msgBean.getPaystatustype().equals("已支付")){
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context,R.color.select));
        }else if (msgBean.getPaystatustype().equals("货到支付")){
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context,R.color.pay_not));
        }
        holder.payStatusTv.setText("("+msgBean.getPaystatustype()+")");
        // Expected income and the service cost go through df. The service cost arrives as text,
        // and any value that is not numeric throws NumberFormatException. The total and shop costs
        // are shown as received.
        holder.amountTv.setText(RefundProcessActivity.moneysign+df.format(msgBean.getExpectincome()));
        holder.remarksTv.setText(msgBean.getContent());
        holder.platformAmountTv.setText(RefundProcessActivity.moneysign+df.format(Double.parseDouble(msgBean.getServicecost())));
        holder.orderAmountTv.setText(RefundProcessActivity.moneysign+msgBean.getAllcost());
        holder.subtotalTv.setText(RefundProcessActivity.moneysign+msgBean.getShopcost());
        // An order count of 1 gets the fixed first-order text; otherwise the count goes into the
        // template, so 3 gives "#第3次下单".
        if (msgBean.getOrderNum()==1){
            holder.placeTv.setText("#首次下单");
        }else {
            holder.placeTv.setText("#第" + msgBean.getOrderNum() + "次下单");
        }
        // For a pickup order the type tag and both pickup labels show, the address hides and the
        // end label reads "到店". Otherwise the address shows, the type tag and start label hide,
        // and the end label reads "送达".
        if (msgBean.getIs_ziti()){
            holder.orderTypeTv.setText("自取");
            holder.orderTypeTv.setVisibility(View.VISIBLE);
            holder.tv_ziqu_start.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            holder.addressTv.setVisibility(View.GONE);
            holder.tv_ziqu_end.setText("到店");
        }else {
            holder.addressTv.setVisibility(View.VISIBLE);
            holder.orderTypeTv.setVisibility(View.GONE);
            holder.tv_ziqu_start.setVisibility(View.GONE);
            holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setText("送达");
        }
        // One params object is shared by all item views added below; each fills the width and
        // wraps its height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clears the item views left over from whatever order this recycled card showed before.
        // Without this, items would pile up across binds.
        holder.contentLlay.removeAllViews();
        for (int j=0;j<msgBean.getDet().size();j++){
            RefundProcessContentView refundProcessContentView=new RefundProcessContentView(context);
            refundProcessContentView.setBean(msgBean.getDet().get(j),RefundProcessActivity.moneysign);
            holder.contentLlay.addView(refundProcessContentView,layoutParams);
        }

        // The tag gives the click handler this card's position when it sets current.
        holder.seeCloseLlay.setTag(i);
        // Rebuilds the expanded or collapsed state on every bind, because a recycled card keeps
        // the visibility of its last use. Remarks show only when the content is non-empty, and the
        // shop header and items show only when there is at least one item line.
        if (current==i){
            holder.seeCloseTv.setText("收起");
            holder.seeCloseImv.setImageResource(R.drawable.pack_up);
                if (msgBean.getContent()!=null && !msgBean.getContent().equals("")) {
                    holder.remarksLlay.setVisibility(View.VISIBLE);
                }else {
                    holder.remarksLlay.setVisibility(View.GONE);
                }
                if (msgBean.getDet().size()!=0){
                    holder.shopTopLlay.setVisibility(View.VISIBLE);
                    holder.contentLlay.setVisibility(View.VISIBLE);
                }else {
                    holder.shopTopLlay.setVisibility(View.GONE);
                    holder.contentLlay.setVisibility(View.GONE);
                }
                holder.subtotalLlay.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.VISIBLE);
                holder.subtotalView.setVisibility(View.VISIBLE);
        }else {
            holder.seeCloseTv.setText("查看");
            holder.seeCloseImv.setImageResource(R.drawable.pack_down);
            holder.remarksLlay.setVisibility(View.GONE);
            holder.contentLlay.setVisibility(View.GONE);
            holder.subtotalLlay.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.subtotalView.setVisibility(View.GONE);
            holder.shopTopLlay.setVisibility(View.GONE);
        }

        holder.seeCloseLlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag= (int) view.getTag();
                // Decides the direction from the label text rather than from current. The label
                // must therefore stay exactly "查看" when collapsed and "收起" when expanded. The
                // handler updates the views directly and does not call notifyDataSetChanged.
                if (holder.seeCloseTv.getText().toString().equals("查看")){
                    current=tag;
                    holder.seeCloseTv.setText("收起");
                    holder.seeCloseImv.setImageResource(R.drawable.pack_up);
                    if (msgBean.getContent()!=null && !msgBean.getContent().equals("")) {
                        holder.remarksLlay.setVisibility(View.VISIBLE);
                    }else {
                        holder.remarksLlay.setVisibility(View.GONE);
                    }
                    if (msgBean.getDet().size()!=0){
                        holder.shopTopLlay.setVisibility(View.VISIBLE);
                        holder.contentLlay.setVisibility(View.VISIBLE);
                    }else {
                        holder.shopTopLlay.setVisibility(View.GONE);
                        holder.contentLlay.setVisibility(View.GONE);
                    }
                    holder.subtotalLlay.setVisibility(View.VISIBLE);
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.subtotalView.setVisibility(View.VISIBLE);
                }else {
                    // Collapsing clears current to -1 whichever card was open, because only one
                    // index is tracked.
                    current=-1;
                    holder.seeCloseTv.setText("查看");
                    holder.seeCloseImv.setImageResource(R.drawable.pack_down);
                    holder.remarksLlay.setVisibility(View.GONE);
                    holder.contentLlay.setVisibility(View.GONE);
                    holder.subtotalLlay.setVisibility(View.GONE);
                    holder.contentView.setVisibility(View.GONE);
                    holder.subtotalView.setVisibility(View.GONE);
                    holder.shopTopLlay.setVisibility(View.GONE);
                }
            }
        });
        holder.callImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number = msgBean.getBuyerphone();
                callPhone(number);
            }
        });
        return view1;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     * FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setData(List<RefundProcessedBean.MsgBean> list){
        this.list=list;
        notifyDataSetChanged();
    }

    /**
     * Lookups are made once per inflated card; refundAuditTv is looked up but not bound in
     * getView.
     */
    class ViewHolder{
        private TextView identityTv,driveTimeTv,nameTv,placeTv,phoneTv,addressTv,seeCloseTv,remarksTv,
                subtotalTv,payStatusTv,orderAmountTv,platformAmountTv,amountTv,orderTypeTv,
                refundAuditTv,orderStatusTv,tv_ziqu_start,tv_ziqu_end;
        private LinearLayout contentLlay,seeCloseLlay,shopTopLlay,
                subtotalLlay,remarksLlay;
        private ImageView callImv,seeCloseImv;
        private View contentView,subtotalView;
    }
}
