/*
 * Shows a merchant's processed refund orders as list rows and lets the merchant agree to a refund,
 * reject it or call the buyer. getView binds each MsgBean to a cached ViewHolder and re-applies
 * the single expanded row recorded in current. Agreeing writes the shared fields orderId,
 * doString, orderTitle, orderSure and orderOperation, then shows a confirmation popup whose
 * confirm button calls orderOperation(). A successful request chains getRefundNumber(), and both
 * requests report through handler, which shows toasts, reloads the fragment's list and updates the
 * refund badge.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.ProcessedRefundOrderBean;

import com.dalrolin.sj.IndexActivity;
import com.dalrolin.sj.R;
import com.dalrolin.sj.SingleReasonActivity;

import fragment.ProcessedFragment;
import fragment.ProcessedRefundOrderFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

import view.RefundOrderContentView;

public class ProcessedRefundOrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing rows, replaced as a whole by setData; getCount treats null as empty, but getItem and
     * getView index it directly, so a null list still makes those two throw.
     */
    private List<ProcessedRefundOrderBean.MsgBean> list = new ArrayList<>();
    private ProcessedRefundOrderFragment refundOrderFragment;
    private PopupWindow popWin;
    private View popView;
    private Activity activity;
    private MyApp myApp;
    /**
     * The "uid" and "pass" values from the "userInfo" preferences are read once in the constructor
     * and default to an empty string when the key is absent; orderOperation sends these cached
     * values.
     */
    private String account = "";
    private String password = "";
    /**
     * What codes handler switches on: ERROR carries the server's message in msg.obj, the others
     * are sent as empty messages.
     */
    private static final int ERROR = 0;
    private static final int SUCCESS=1;
    private static final int NETWORK_ERROR = 2;
    private static final int NUMBER_SUCCESS=3;
    /**
     * Holds only the phone number of the row whose call icon was tapped last.
     */
    private String number;
    /**
     * doString, orderTitle, orderOperation, orderSure and orderId form one set of pending-action
     * state shared by all rows: a click listener fills them, and the popup, the request URL and
     * the success toast read them later, so the last tapped row wins.
     */
    private String doString = "";
    private String orderTitle = "";
    private String orderOperation = "";
    private String orderSure = "";
    private String orderId="";
    /**
     * Set inside the getRefundNumber callback just before NUMBER_SUCCESS is sent, and read by
     * handler when it draws the badge.
     */
    private int refundNumber=0;
    /**
     * Always two decimals with at least one integer digit, e.g. 12.5 becomes "12.50" and 0 becomes
     * "0.00".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Position of the one expanded row, or -1 when all rows are collapsed; opening a row replaces
     * the previous value, so at most one row is recorded as expanded.
     */
    private int current=-1;

    public ProcessedRefundOrderAdapter(Context context, List<ProcessedRefundOrderBean.MsgBean> list, ProcessedRefundOrderFragment refundOrderFragment,
                                       Activity activity) {
        this.context = context;
        this.list = list;
        this.refundOrderFragment = refundOrderFragment;
        this.activity = activity;
        myApp = (MyApp) context.getApplicationContext();
        SharedPreferences spPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        account = spPreferences.getString("uid", "");
        password = spPreferences.getString("pass", "");
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever setData reorders the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // View holder pattern: a new row is inflated and its child lookups are cached once in a
        // ViewHolder stored as the tag, and a recycled row gets its holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_processed_refund_order, null);
            holder = new ViewHolder();
            holder.identityTv = (TextView) convertView.findViewById(R.id.tv_identity);
            holder.orderTypeTv = (TextView) convertView.findViewById(R.id.tv_order_type);
            holder.driveTimeTv = (TextView) convertView.findViewById(R.id.tv_drive_time);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.placeTv = (TextView) convertView.findViewById(R.id.tv_place);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.addressTv = (TextView) convertView.findViewById(R.id.tv_address);
            holder.callImv = (ImageView) convertView.findViewById(R.id.imv_call);
            holder.seeCloseTv = (TextView) convertView.findViewById(R.id.tv_see_close);
            holder.seeCloseImv = (ImageView) convertView.findViewById(R.id.imv_see_close);
            holder.remarksLlay = (LinearLayout) convertView.findViewById(R.id.llay_remarks);
            holder.remarksTv = (TextView) convertView.findViewById(R.id.tv_remarks);
            holder.contentLlay = (LinearLayout) convertView.findViewById(R.id.llay_content);
            holder.subtotalLlay = (LinearLayout) convertView.findViewById(R.id.llay_subtotal);
            holder.subtotalTv = (TextView) convertView.findViewById(R.id.tv_subtotal);
            holder.payStatusTv = (TextView) convertView.findViewById(R.id.tv_pay_status);
            holder.orderAmountTv = (TextView) convertView.findViewById(R.id.tv_order_amount);
            holder.platformAmountTv = (TextView) convertView.findViewById(R.id.tv_platform_amount);
            holder.amountTv = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.seeCloseLlay = (LinearLayout) convertView.findViewById(R.id.llay_see_close);
            holder.contentView=convertView.findViewById(R.id.view_shop_content);
            holder.subtotalView=convertView.findViewById(R.id.view_subtotal);
            holder.shopTopLlay=(LinearLayout)convertView.findViewById(R.id.llay_shop_top);
            holder.refundAuditLlay=(LinearLayout)convertView.findViewById(R.id.llay_refund_audit_operation);
            holder.refundAuditTv=(TextView)convertView.findViewById(R.id.tv_refund_audit);
            holder.refundLlay=(LinearLayout)convertView.findViewById(R.id.llay_refund_operation) ;
            holder.refundOkTv=(TextView)convertView.findViewById(R.id.tv_refund_ok) ;
            holder.refundNoTv=(TextView)convertView.findViewById(R.id.tv_refund_no) ;
            holder.tv_ziqu_start=(TextView)convertView.findViewById(R.id.tv_ziqu_start);
            holder.tv_ziqu_end=(TextView)convertView.findViewById(R.id.tv_ziqu_end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ProcessedRefundOrderBean.MsgBean msgBean = list.get(position);
        // is_reback "1" shows the waiting-for-platform-review label, "2" shows the
        // refund-succeeded label, and "4" hides the label and shows the agree/reject buttons
        // instead.
        if (msgBean.getIs_reback().equals("1")){
            holder.refundAuditTv.setText("等待平台审核");
            holder.refundAuditLlay.setVisibility(View.VISIBLE);
            holder.refundLlay.setVisibility(View.GONE);
        }else if (msgBean.getIs_reback().equals("2")){
            holder.refundAuditTv.setText("退款成功");
            holder.refundAuditLlay.setVisibility(View.VISIBLE);
            holder.refundLlay.setVisibility(View.GONE);
        }else if (msgBean.getIs_reback().equals("4")){
            holder.refundLlay.setVisibility(View.VISIBLE);
            holder.refundAuditLlay.setVisibility(View.GONE);
        }

        holder.identityTv.setText("#" + msgBean.getDaycode());
        holder.nameTv.setText(msgBean.getBuyername());
        holder.phoneTv.setText(msgBean.getBuyerphone());
        holder.addressTv.setText(msgBean.getBuyeraddress());
        //送达时间
        holder.driveTimeTv.setText(msgBean.getPosttime());
        // Paid orders and cash-on-delivery orders get different text colours; the status text
        // itself is wrapped in parentheses.
        if(msgBean.getPaystatustype().equals("已支付")){
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context,R.color.select));
        }else if(msgBean.getPaystatustype().equals("货到支付")){
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context,R.color.pay_not));
        }
        holder.payStatusTv.setText("(" + msgBean.getPaystatustype() + ")");
        // Expected income is formatted through df, while the order total and shop subtotal are
        // shown as received. servicecost is a string parsed with Double.parseDouble, which throws
        // NumberFormatException on a non-numeric value.
        holder.amountTv.setText(IndexActivity.moneysign + df.format(msgBean.getExpectincome()));
        holder.remarksTv.setText(msgBean.getContent());
        holder.platformAmountTv.setText(IndexActivity.moneysign +df.format(Double.parseDouble(msgBean.getServicecost())));
        holder.orderAmountTv.setText(IndexActivity.moneysign  + msgBean.getAllcost());
        holder.subtotalTv.setText(IndexActivity.moneysign + msgBean.getShopcost());
        // An order number of 1 reads "#首次下单"; any other count is shown inline, e.g. 3 gives
        // "#第3次下单".
        if (msgBean.getOrderNum()==1){
            holder.placeTv.setText("#首次下单");
        }else{
            holder.placeTv.setText("#第" + msgBean.getOrderNum() + "次下单");
        }
        // Self-pickup orders hide the buyer address, show the pickup type label and start label,
        // and end the time line with "到店"; delivery orders hide those labels, show the address and
        // end with "送达".
        if (msgBean.getIs_ziti()){
            holder.orderTypeTv.setText("自取");
            holder.orderTypeTv.setVisibility(View.VISIBLE);
            holder.tv_ziqu_start.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            holder.addressTv.setVisibility(View.GONE);
            holder.tv_ziqu_end.setText("到店");
        }else{
            holder.orderTypeTv.setVisibility(View.GONE);
            holder.tv_ziqu_start.setVisibility(View.GONE);
            holder.addressTv.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setText("送达");
        }
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing first is required because a recycled row still holds the previous order's item
        // views; without it, items from different orders would pile up. One RefundOrderContentView
        // is then added per det entry.
        holder.contentLlay.removeAllViews();
        for (int i=0;i<msgBean.getDet().size();i++){
            RefundOrderContentView mRefundOrderContentView = new RefundOrderContentView(context);
            mRefundOrderContentView.setBean(msgBean.getDet().get(i),IndexActivity.moneysign);
            holder.contentLlay.addView(mRefundOrderContentView, linearParams);
        }
        // Final copy so the anonymous click listeners below can use this row's holder.
        final ProcessedRefundOrderAdapter.ViewHolder finalHolder = holder;
        // The position travels in the tag, so the toggle listener reads the position the view is
        // bound to now.
        holder.seeCloseLlay.setTag(position);
        // Expanded or collapsed state is re-applied from current on every bind, because a recycled
        // view keeps whatever state its previous row left. The remarks block appears only for
        // non-null, non-empty content, and the shop header and items appear only when det has
        // entries.
        if(current == position){
            finalHolder.seeCloseTv.setText("收起");
            finalHolder.seeCloseImv.setImageResource(R.drawable.pack_up);
            if (msgBean.getContent()!=null&&!msgBean.getContent().equals("")){
                finalHolder.remarksLlay.setVisibility(View.VISIBLE);
            }else{
                finalHolder.remarksLlay.setVisibility(View.GONE);
            }
            if(msgBean.getDet().size()!=0){
                finalHolder.shopTopLlay.setVisibility(View.VISIBLE);
                finalHolder.contentLlay.setVisibility(View.VISIBLE);
            }else{
                finalHolder.shopTopLlay.setVisibility(View.GONE);
                finalHolder.contentLlay.setVisibility(View.GONE);
            }
            finalHolder.subtotalLlay.setVisibility(View.VISIBLE);
            finalHolder.contentView.setVisibility(View.VISIBLE);
            finalHolder.subtotalView.setVisibility(View.VISIBLE);
        }else{
            finalHolder.seeCloseTv.setText("查看");
            finalHolder.seeCloseImv.setImageResource(R.drawable.pack_down);
            finalHolder.remarksLlay.setVisibility(View.GONE);
            finalHolder.contentLlay.setVisibility(View.GONE);
            finalHolder.subtotalLlay.setVisibility(View.GONE);
            finalHolder.contentView.setVisibility(View.GONE);
            finalHolder.subtotalView.setVisibility(View.GONE);
            finalHolder.shopTopLlay.setVisibility(View.GONE);
        }
        // Toggles by checking the label text rather than current: "查看" expands this row and stores
        // it in current, anything else collapses it and resets current to -1. Only this row's
        // views change here; other visible rows pick up the new current when getView binds them
        // again.
        holder.seeCloseLlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position=(int)view.getTag();
                if(finalHolder.seeCloseTv.getText().toString().equals("查看")){
                    current = position;
                    finalHolder.seeCloseTv.setText("收起");
                    finalHolder.seeCloseImv.setImageResource(R.drawable.pack_up);
                    if (msgBean.getContent()!=null&&!msgBean.getContent().equals("")){
                        finalHolder.remarksLlay.setVisibility(View.VISIBLE);
                    }else{
                        finalHolder.remarksLlay.setVisibility(View.GONE);
                    }
                    if(msgBean.getDet().size()!=0){
                        finalHolder.shopTopLlay.setVisibility(View.VISIBLE);
                        finalHolder.contentLlay.setVisibility(View.VISIBLE);
                    }else{
                        finalHolder.shopTopLlay.setVisibility(View.GONE);
                        finalHolder.contentLlay.setVisibility(View.GONE);
                    }
                    finalHolder.subtotalLlay.setVisibility(View.VISIBLE);
                    finalHolder.contentView.setVisibility(View.VISIBLE);
                    finalHolder.subtotalView.setVisibility(View.VISIBLE);
                }else{
                    current = -1;
                    finalHolder.seeCloseTv.setText("查看");
                    finalHolder.seeCloseImv.setImageResource(R.drawable.pack_down);
                    finalHolder.remarksLlay.setVisibility(View.GONE);
                    finalHolder.contentLlay.setVisibility(View.GONE);
                    finalHolder.subtotalLlay.setVisibility(View.GONE);
                    finalHolder.contentView.setVisibility(View.GONE);
                    finalHolder.subtotalView.setVisibility(View.GONE);
                    finalHolder.shopTopLlay.setVisibility(View.GONE);
                }
            }
        });

        holder.callImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the buyer's number in the field and hands it to the dialer.
                number = msgBean.getBuyerphone();
                callPhone(number);
            }
        });

        holder.refundOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored when Util.isFastDoubleClick() returns true. Otherwise it prepares the
                // agree action, with operationtype "ok" and this row's order id, and opens the
                // confirmation popup; nothing is sent until the popup's confirm button is pressed.
                if(!Util.isFastDoubleClick()){
                    orderTitle = "同意退款?";
                    orderOperation = "同意退款";
                    doString="ok";
                    orderSure = "确定";
                    orderId = list.get(position).getId();
                    getPopwindow();
                }
            }
        });

        holder.refundNoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejecting skips the popup and opens SingleReasonActivity with the order id in
                // the "orderId" extra.
                orderId = list.get(position).getId();
                Intent intent=new Intent(context,SingleReasonActivity.class);
                intent.putExtra("orderId",orderId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private void callPhone(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // FLAG_ACTIVITY_NEW_TASK allows starting it from a non-Activity context.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Fetches the count of refund orders for the badge. It re-reads uid and pass from preferences
     * into locals that shadow the fields; the uid goes in the URL and the password in the pwd
     * parameter.
     */
    private void getRefundNumber() {
        SharedPreferences spRefund = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String account = spRefund.getString("uid", "");
        String password = spRefund.getString("pass", "");
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=getrebackordercount&uid=" + account + "&datatype=json";
        // credentials are kept out of the log
        Log.e("refund-number-url",myApp.getWebConfig() + "/index.php?ctrl=app&action=getrebackordercount");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(
                url,
                0,
                params,
                new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result",result.toString());
                        Message msg = new Message();
                        try {
                            JSONObject jo = new JSONObject(result.toString());
                            if (!jo.getString("error").equals("false")) {
                                msg.what = ERROR;
                                msg.obj = jo.get("msg");
                                handler.sendMessage(msg);
                            } else {
                                refundNumber = jo.getInt("msg");
                                handler.sendEmptyMessage(NUMBER_SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result",errorMsg);
                    }
                }
        );
    }

    /**
     * Swaps in a new list and redraws. current is not reset, so the expanded index stays on the
     * same position in the new data.
     */
    public void setData(List<ProcessedRefundOrderBean.MsgBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    /**
     * Sends the pending action held in doString and orderId, e.g. operationtype=ok for the agree
     * button. The fields are read when this runs, so they must be filled before the popup's
     * confirm button calls it.
     */
    private void orderOperation() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=drawbackoperation&uid="
                + account + "&datatype=json" + "&operationtype=" + doString
                + "&orderid=" + orderId;

        // credentials are kept out of the log
        Log.e("url--refund--oper", myApp.getWebConfig() + "/index.php?ctrl=app&action=drawbackoperation"
                + "&operationtype=" + doString + "&orderid=" + orderId);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(
                url,
                0,
                params,
                new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result",result.toString());
                        Message msg = new Message();
                        try {
                            JSONObject jo = new JSONObject(result.toString());
                            // Same response format as getRefundNumber: "error" equal to "false"
                            // means success, otherwise "msg" is the message to toast.
                            if (!jo.getString("error").equals("false")) {
                                msg.what = ERROR;
                                msg.obj = jo.get("msg");
                                handler.sendMessage(msg);
                            } else {
                                // On success a second request refreshes the badge count, while
                                // SUCCESS is queued straight away, so the toast and list reload
                                // come before the new count.
                                getRefundNumber();
                                handler.sendEmptyMessage(SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result",errorMsg);
                    }
                }
        );
    }
    /**
     * Request callbacks post here instead of touching views, so toasts and view changes run on the
     * Looper of the thread that built the adapter. Returning false lets the message pass on to
     * Handler.handleMessage as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    // Resets paging to the first page before reloading, so the list restarts from
                    // the top after an agreed refund.
                    refundOrderFragment.page=1;
                    Toast.makeText(context, "订单" + orderOperation + "成功", Toast.LENGTH_SHORT).show();
                    refundOrderFragment.getHttpData();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络请求错误,请联系平台", Toast.LENGTH_SHORT).show();
                    break;
                case NUMBER_SUCCESS:
                    // The badge is a static view on ProcessedFragment and may be null, in which
                    // case nothing is drawn. A count of 0 hides it; any other count shows it as
                    // text, e.g. 5 shows "5".
                    if (ProcessedFragment.bgView != null) {
                        if (refundNumber == 0) {
                            ProcessedFragment.bgView.setVisibility(View.GONE);
                        } else {
                            ProcessedFragment.bgView.setText(refundNumber+"");
                            ProcessedFragment.bgView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
            // Not consumed, so the message falls through to Handler.handleMessage as well.
            return false;
        }
    });

    /**
     * Dims the activity window to 70% opacity and shows a centred confirmation popup built from
     * orderTitle and orderSure. The confirm button, the cancel button and the dismiss listener
     * each set the opacity back to 1, so the window is undimmed however the popup closes,
     * including by back press.
     */
    private void getPopwindow() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        popView = LayoutInflater.from(context).inflate(R.layout.ali_orderitem1, null);
        popView.setBackgroundColor(Color.WHITE);
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);
        TextView title = (TextView) popView.findViewById(R.id.title);
        TextView sure = (TextView) popView.findViewById(R.id.sure);
        title.setText(orderTitle);
        sure.setText(orderSure);
        popWin.showAtLocation(popView, Gravity.CENTER, 0, 0);
        // 确定
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The request is started before the popup is dismissed; its result comes back
                // through handler.
                orderOperation();
                popWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        // 取消
        TextView no = (TextView) popView.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        // Covers dismissals that do not go through either button, which would otherwise leave the
        // window dimmed.
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById; one holder is created per
     * inflated row and kept as its tag.
     */
    class ViewHolder {
        private TextView identityTv;
        private TextView orderTypeTv;
        private TextView driveTimeTv;
        private TextView tv_ziqu_start;
        private TextView nameTv;
        private TextView placeTv;
        private TextView phoneTv;
        private TextView addressTv;
        private TextView tv_ziqu_end;
        private ImageView callImv;
        private LinearLayout contentLlay;
        private TextView remarksTv;
        private LinearLayout remarksLlay;
        private LinearLayout subtotalLlay;
        private TextView subtotalTv;
        private TextView orderAmountTv;
        private TextView platformAmountTv;
        private TextView amountTv;
        private TextView seeCloseTv;
        private TextView payStatusTv;
        private LinearLayout seeCloseLlay;
        private ImageView seeCloseImv;
        private View contentView;
        private View subtotalView;
        private LinearLayout shopTopLlay;
        private LinearLayout refundAuditLlay;
        private TextView refundAuditTv;
        private LinearLayout refundLlay;
        private TextView refundOkTv;
        private TextView refundNoTv;
    }
}
