/*
 * Binds a list of order beans into list rows that show buyer details, payment status, amounts, and
 * item lines, each row with an expand/collapse toggle and two action buttons. The field current
 * holds the single expanded position, and each bind re-applies it. Either button stores the
 * operation kind, its labels and the row's order id in adapter fields, then opens a confirmation
 * popup that dims the activity. Confirming sends those fields to the server in orderOperation, and
 * handler turns the JSON reply into a toast; on success it tells the fragment to reload from page
 * 1. The type string fixed at construction picks which labels the buttons use.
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

import bean.ProcessedNewOrderBean.MsgBean;

import com.dalrolin.sj.IndexActivity;
import com.dalrolin.sj.R;

import fragment.ProcessedNewOrderFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

import view.NewOrderContentView;

public class ProcessedNewOrderAdapter extends BaseAdapter {
    /**
     * Used for inflating rows and the popup, reading preferences and colors, showing toasts and
     * starting the dialer.
     */
    private Context context;
    /**
     * Rows being shown; the constructor and setData replace this reference with the caller's list.
     */
    private List<MsgBean> list = new ArrayList<>();
    private ProcessedNewOrderFragment fragment;
    private Activity activity;
    private MyApp myApp;
    /**
     * Read once from the "userInfo" preferences under "uid" and "pass"; the account goes into the
     * query string and the password into the request parameters.
     */
    private String account = "", password = "";//账号密码
    /**
     * Either "unmake" (left button) or "domake" (right button), set on click and read when the
     * confirmed request is built.
     */
    private String doString = "";
    /**
     * The title, operation and confirm labels below are filled per click: the title and confirm
     * text go into the popup, and the operation word goes into the success toast.
     */
    private String orderTitle = "";
    private String orderOperation = "";
    private String orderSure = "";
    /**
     * Id of the order whose button was clicked last; all rows share it, so the popup acts on the
     * most recent click.
     */
    private String orderId = "";
    private static final int SUCCESS = 1;
    private static final int ERROR = 0;
    private static final int NETWORK_ERROR = 2;
    /**
     * Two fixed decimals, e.g. 12.5 gives "12.50" and 0 gives "0.00".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private PopupWindow popWin;
    private View popView;
    private String number;
    /**
     * Position of the expanded row, or -1 when none is expanded; only one position can be stored
     * at a time.
     */
    private int current=-1;
    /**
     * "3" switches the buttons to cancel / confirm-consumption wording; any other value uses
     * reject / accept wording.
     */
    private String type="";


    /**
     * @param context 上下文
     */
    public ProcessedNewOrderAdapter(Context context, List<MsgBean> lists, ProcessedNewOrderFragment fragment, Activity activity,String type) {
        this.context = context;
        this.type=type;
        this.list = lists;
        this.fragment = fragment;
        this.activity = activity;
        // The cast requires the application object to be a MyApp, otherwise it throws
        // ClassCastException.
        myApp = (MyApp) context.getApplicationContext();
        // Credentials are read only here, so later changes to these preferences reach only
        // adapters built after them.
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        account = userInfo.getString("uid", "");
        password = userInfo.getString("pass", "");
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order rather than the order itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProcessedNewOrderAdapter.ViewHolder viewHolder;
        // Rows are inflated once and then recycled; the holder stored in the tag saves repeating
        // the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_processed_new_order, null);
            viewHolder = new ProcessedNewOrderAdapter.ViewHolder();
            viewHolder.identityTv = (TextView) convertView.findViewById(R.id.tv_identity);
            viewHolder.orderTypeTv = (TextView) convertView.findViewById(R.id.tv_order_type);
            viewHolder.driveTimeTv = (TextView) convertView.findViewById(R.id.tv_drive_time);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.placeTv = (TextView) convertView.findViewById(R.id.tv_place);
            viewHolder.phoneTv = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.addressTv = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.callImv = (ImageView) convertView.findViewById(R.id.imv_call);
            viewHolder.seeCloseTv = (TextView) convertView.findViewById(R.id.tv_see_close);
            viewHolder.seeCloseImv = (ImageView) convertView.findViewById(R.id.imv_see_close);
            viewHolder.remarksLlay = (LinearLayout) convertView.findViewById(R.id.llay_remarks);
            viewHolder.remarksTv = (TextView) convertView.findViewById(R.id.tv_remarks);
            viewHolder.contentLlay = (LinearLayout) convertView.findViewById(R.id.llay_content);
            viewHolder.subtotalLlay = (LinearLayout) convertView.findViewById(R.id.llay_subtotal);
            viewHolder.subtotalTv = (TextView) convertView.findViewById(R.id.tv_subtotal);
            viewHolder.payStatusTv = (TextView) convertView.findViewById(R.id.tv_pay_status);
            viewHolder.orderAmountTv = (TextView) convertView.findViewById(R.id.tv_order_amount);
            viewHolder.platformAmountTv = (TextView) convertView.findViewById(R.id.tv_platform_amount);
            viewHolder.amountTv = (TextView) convertView.findViewById(R.id.tv_amount);
            viewHolder.singleTv = (TextView) convertView.findViewById(R.id.tv_single);
            viewHolder.takingTv = (TextView) convertView.findViewById(R.id.tv_taking);
            viewHolder.seeCloseLlay = (LinearLayout) convertView.findViewById(R.id.llay_see_close);
            viewHolder.contentView = convertView.findViewById(R.id.view_shop_content);
            viewHolder.subtotalView = convertView.findViewById(R.id.view_subtotal);
            viewHolder.shopTopLlay = (LinearLayout) convertView.findViewById(R.id.llay_shop_top);
            viewHolder.tv_ziqu_start = (TextView) convertView.findViewById(R.id.tv_ziqu_start);
            viewHolder.tv_ziqu_end = (TextView) convertView.findViewById(R.id.tv_ziqu_end);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners created below act on this row's bean.
        final MsgBean bean = list.get(position);
        viewHolder.identityTv.setText("#" + list.get(position).getDaycode());
        viewHolder.nameTv.setText(bean.getBuyername());
        viewHolder.phoneTv.setText(bean.getBuyerphone());
        viewHolder.addressTv.setText(bean.getBuyeraddress());
        viewHolder.driveTimeTv.setText(bean.getPosttime());
        // Only these two statuses change the text color; any other status leaves the color as the
        // row had it.
        if(bean.getPaystatustype().equals("已支付")){
            viewHolder. payStatusTv.setTextColor(ContextCompat.getColor(context,R.color.select));
        }else if(bean.getPaystatustype().equals("货到支付")){
            viewHolder.payStatusTv.setTextColor(ContextCompat.getColor(context,R.color.pay_not));
        }
        viewHolder. payStatusTv.setText("("+bean.getPaystatustype()+")");
        // Expected income is formatted numerically, while service cost is a string parsed first,
        // e.g. "3" shows as "3.00"; a non-numeric value throws NumberFormatException. The total
        // and shop cost are shown as received.
        viewHolder.amountTv.setText(IndexActivity.moneysign + df.format(bean.getExpectincome()));
        viewHolder.remarksTv.setText(bean.getContent());
        viewHolder. platformAmountTv.setText(IndexActivity.moneysign + df.format(Double.parseDouble(bean.getServicecost())));
        viewHolder. orderAmountTv.setText(IndexActivity.moneysign + bean.getAllcost());
        viewHolder. subtotalTv.setText(IndexActivity.moneysign + bean.getShopcost());

        // A count of 1 shows the first-order label; otherwise the count is embedded, e.g. 4 gives
        // "#第4次下单".
        if(bean.getOrderNum()==1){
            viewHolder.placeTv.setText("#首次下单");
        }else{
            viewHolder.placeTv.setText("#第"+bean.getOrderNum()+"次下单");
        }
        // Self-pickup hides the address, shows the type and start label, and ends with "到店";
        // delivery shows the address and ends with "送达".
        if(bean.getIs_ziti()){
            viewHolder. orderTypeTv.setText("自取");
            viewHolder.orderTypeTv.setVisibility(View.VISIBLE);
            viewHolder.tv_ziqu_start.setVisibility(View.VISIBLE);
            viewHolder.tv_ziqu_end.setVisibility(View.VISIBLE);
            viewHolder.addressTv.setVisibility(View.GONE);
            viewHolder.tv_ziqu_end.setText("到店");
        }else{
            viewHolder.addressTv.setVisibility(View.VISIBLE);
            viewHolder.orderTypeTv.setVisibility(View.GONE);
            viewHolder.tv_ziqu_start.setVisibility(View.GONE);
            viewHolder.tv_ziqu_end.setVisibility(View.VISIBLE);
            viewHolder.tv_ziqu_end.setText("送达");
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A recycled row still holds the previous bean's item views, so they are cleared before
        // one NewOrderContentView is added per detail entry; without this, items would pile up.
        viewHolder.contentLlay.removeAllViews();
        for(int i=0;i<bean.getDet().size();i++){
            NewOrderContentView newOrderContentView=new NewOrderContentView(context);
            newOrderContentView.setBean(bean.getDet().get(i),IndexActivity.moneysign);
            viewHolder.contentLlay.addView(newOrderContentView,layoutParams);
        }
        final ViewHolder finalViewHolder = viewHolder;
        // The position is kept on the toggle view so the click handler reads the position of the
        // current binding.
        viewHolder.seeCloseLlay.setTag(position);
        // Expanded state is rebuilt on every bind from current. Remarks show only when content is
        // non-null and non-empty, and the shop header and item list only when there are detail
        // entries.
        if(current==position){
            finalViewHolder.seeCloseTv.setText("收起");
            finalViewHolder.seeCloseImv.setImageResource(R.drawable.pack_up);
            if(bean.getContent()!=null&&(!bean.getContent().equals(""))){
                finalViewHolder. remarksLlay.setVisibility(View.VISIBLE);
            }else{
                finalViewHolder. remarksLlay.setVisibility(View.GONE);
            }
            if(bean.getDet().size()!=0){
                finalViewHolder. shopTopLlay.setVisibility(View.VISIBLE);
                finalViewHolder.contentLlay.setVisibility(View.VISIBLE);
            }else{
                finalViewHolder. shopTopLlay.setVisibility(View.GONE);
                finalViewHolder.contentLlay.setVisibility(View.GONE);
            }
            finalViewHolder.subtotalLlay.setVisibility(View.VISIBLE);
            finalViewHolder.contentView.setVisibility(View.VISIBLE);
            finalViewHolder.subtotalView.setVisibility(View.VISIBLE);
        }else{
            finalViewHolder.seeCloseTv.setText("查看");
            finalViewHolder.seeCloseImv.setImageResource(R.drawable.pack_down);
            finalViewHolder. remarksLlay.setVisibility(View.GONE);
            finalViewHolder.contentLlay.setVisibility(View.GONE);
            finalViewHolder.subtotalLlay.setVisibility(View.GONE);
            finalViewHolder.contentView.setVisibility(View.GONE);
            finalViewHolder.subtotalView.setVisibility(View.GONE);
            finalViewHolder. shopTopLlay.setVisibility(View.GONE);
        }
        viewHolder. seeCloseLlay.setOnClickListener(new View.OnClickListener() { // 收起/展开
            @Override
            public void onClick(View v) {
                final int tag=(int)v.getTag();
                // The toggle direction is read from the label text, so it depends on the exact
                // "查看" string set during binding.
                if(finalViewHolder.seeCloseTv.getText().toString().equals("查看")){
                    // Expanding records this row; any row that was expanded before collapses on
                    // the refresh below, because its position no longer matches current.
                    current=tag;
                    finalViewHolder.seeCloseTv.setText("收起");
                    finalViewHolder.seeCloseImv.setImageResource(R.drawable.pack_up);
                    if(bean.getContent()!=null&&(!bean.getContent().equals(""))){
                        finalViewHolder. remarksLlay.setVisibility(View.VISIBLE);
                    }else{
                        finalViewHolder. remarksLlay.setVisibility(View.GONE);
                    }
                    if(bean.getDet().size()!=0){
                        finalViewHolder. shopTopLlay.setVisibility(View.VISIBLE);
                        finalViewHolder.contentLlay.setVisibility(View.VISIBLE);
                    }else{
                        finalViewHolder. shopTopLlay.setVisibility(View.GONE);
                        finalViewHolder.contentLlay.setVisibility(View.GONE);
                    }
                    finalViewHolder.subtotalLlay.setVisibility(View.VISIBLE);
                    finalViewHolder.contentView.setVisibility(View.VISIBLE);
                    finalViewHolder.subtotalView.setVisibility(View.VISIBLE);
                }else{
                    // Collapsing clears the expanded position entirely.
                    current=-1;
                    finalViewHolder.seeCloseTv.setText("查看");
                    finalViewHolder.seeCloseImv.setImageResource(R.drawable.pack_down);
                    finalViewHolder. remarksLlay.setVisibility(View.GONE);
                    finalViewHolder.contentLlay.setVisibility(View.GONE);
                    finalViewHolder.subtotalLlay.setVisibility(View.GONE);
                    finalViewHolder.contentView.setVisibility(View.GONE);
                    finalViewHolder.subtotalView.setVisibility(View.GONE);
                    finalViewHolder. shopTopLlay.setVisibility(View.GONE);
                }
                // Rebinds every row from current so that at most one row shows as expanded; the
                // direct visibility changes above give the same result.
                notifyDataSetChanged();
            }
        });
        // Opens the dialer with the buyer's phone number.
        viewHolder.callImv.setOnClickListener(new View.OnClickListener() { // 打电话
            @Override
            public void onClick(View v) {
                number = bean.getBuyerphone();
                callPhone(number);
            }
        });
        // Button wording depends on the type chosen at construction.
        if(type.equals("3")){
            viewHolder.singleTv.setText("取消");
            viewHolder.takingTv.setText("确认消费");
        }else{
            viewHolder.singleTv.setText("拒接");
            viewHolder.takingTv.setText("确定接单");
        }
        viewHolder.singleTv.setOnClickListener(new View.OnClickListener() { // 拒单/取消
            @Override
            public void onClick(View v) {
                // Labels and order id are stored in fields before the popup opens, because the
                // popup and the request read them from there.
                doString = "unmake";
                if(type.equals("3")){
                    orderTitle = "是否取消?";
                    orderOperation = "取消";
                    orderSure = "确定取消";
                }else{
                    orderTitle = "是否拒单?";
                    orderOperation = "拒单";
                    orderSure = "确定拒单";
                }
                // position is captured at bind time, so this reads the order shown in this
                // binding.
                orderId =list.get(position).getId();
                getPopwindow();
            }
        });
        viewHolder.takingTv.setOnClickListener(new View.OnClickListener() { //接单
            @Override
            public void onClick(View v) {
                // Same flow as the left button, with "domake" as the operation.
                doString = "domake";
                if(type.equals("3")){
                    orderTitle = "是否确认消费?";
                    orderOperation = "消费";
                    orderSure = "确认消费";
                }else{
                    orderTitle = "是否接单?";
                    orderOperation = "接单";
                    orderSure = "确定接单";
                }
                orderId = list.get(position).getId();
                getPopwindow();            }
        });
        return convertView;
    }

    /**
     * Cached child views of one row, held in the row's tag.
     */
    class ViewHolder {
        private TextView identityTv;//身份
        private TextView orderTypeTv;//订单类型
        private TextView driveTimeTv; // 送达时间
        private TextView nameTv;//姓名
        private TextView placeTv;//下单次数
        private TextView phoneTv;//手机号
        private TextView addressTv;//地址
        private ImageView callImv;  //打电话
        private TextView seeCloseTv; // 查看框
        private ImageView seeCloseImv;
        private LinearLayout remarksLlay;//备注框
        private TextView remarksTv;
        private LinearLayout contentLlay; //内容框
        private LinearLayout subtotalLlay;//小计框
        private TextView subtotalTv;
        private TextView orderAmountTv;//订单金额
        private TextView platformAmountTv;//平台费
        private TextView amountTv;//预计收入
        private TextView singleTv;//拒单/取消
        private TextView takingTv;//接单
        private TextView payStatusTv;//支付状态
        private LinearLayout seeCloseLlay;
        private View contentView, subtotalView;
        private LinearLayout shopTopLlay;
        private TextView tv_ziqu_start,tv_ziqu_end;
    }

    private void callPhone(String phone) {
        // ACTION_DIAL only pre-fills the number in the dialer and places no call.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 设置数据
     */
    public void setData(List<MsgBean> list) {
        // Replaces the list reference and refreshes all rows; current is left unchanged.
        this.list = list;
        notifyDataSetChanged();
    }

    private void orderOperation() {
        // uid, dostring and orderid are appended directly to the query string; the password is
        // sent separately in the parameter map.
        String URL = myApp.getWebConfig() + "/index.php?ctrl=app&action=ordercontrol" + "&uid=" + account + "&datatype=json&dostring=" + doString + "&orderid=" + orderId;
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(URL, 0, paramMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                // A reply whose "error" field is the string "false" counts as success; any other
                // value forwards "msg" as the error text.
                Log.e("add--result", result.toString());
                // Built up front but only sent on the error path.
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
            }
        });
    }

    /**
     * Constructed without an explicit Looper, so it runs on the looper of the thread that built
     * the adapter; toasts and the fragment reload happen there, whatever thread the request
     * callback uses.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // The page is reset before reloading so the list is fetched again from the
                    // first page after the order changes state.
                    fragment.page = 1;
                    // The operation word is read when the reply arrives, so it is the one from the
                    // most recent button click.
                    Toast.makeText(context, "订单" + orderOperation + "成功", Toast.LENGTH_SHORT).show();
                    fragment.getHttpData();
                    break;
                case ERROR:
                    // An error message containing "退款处理" is treated as an order the user refunded:
                    // the list reloads with a fixed toast instead of showing the server text.
                    if (msg.obj.toString().contains("退款处理")) {
                        fragment.page = 1;
                        Toast.makeText(context, "用户已退款", Toast.LENGTH_SHORT).show();
                        fragment.getHttpData();
                    } else {
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络请求错误,请联系平台", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * 拒单/接单
     */
    private void getPopwindow() {
        // Dims the activity window to 0.7 while the popup is open; the confirm and cancel buttons
        // and the dismiss listener each restore it to 1.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        // A new popup view and window are built on every call and overwrite popView and popWin.
        popView = LayoutInflater.from(context).inflate(R.layout.ali_orderitem1, null);
        popView.setBackgroundColor(Color.WHITE);
        // The focusable flag lets the back key or an outside touch dismiss the popup.
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);
        final TextView title = (TextView) popView.findViewById(R.id.title);
        final TextView sure = (TextView) popView.findViewById(R.id.sure);
        // Labels come from the fields set by the clicked button.
        title.setText(orderTitle);
        sure.setText(orderSure);
        popWin.showAtLocation(popView, Gravity.CENTER, 0, 0);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent before the popup closes, using the doString and orderId
                // values that are current at that moment.
                orderOperation();
                popWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        // Cancel closes the popup and undims without sending anything.
        TextView no = (TextView) popView.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        // Covers dismissal by the back key or an outside touch, which skip the button handlers, so
        // the window is always undimmed.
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

}
