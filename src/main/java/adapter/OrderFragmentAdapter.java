/*
 * Backs a list of orders: each row shows the buyer, the courier, the pay status, money amounts
 * formatted by df, and the line items built as NewOrderContentView children, with at most one row
 * expanded at a time as tracked by current. Tapping a row's action button picks an operation from
 * the order's pstype, status and self-pickup flag, stores it in the shared fields orderTitle,
 * orderOperation, doString, orderSure and orderId, then opens a confirm popup. When pstype is "3"
 * and the order is shipping, a courier popup collects a courier code and tracking number instead.
 * Confirming calls orderOperation, whose reply goes to handler; on success the handler resets the
 * fragment to page 1 and today's date and reloads it. The courier list is fetched only when the
 * cache kuaidlist is empty, then reused by later courier popups.
 */
package adapter;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bean.KuaiDibaen;
import bean.OrderFragmentBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolin.sj.IndexActivity;
import com.dalrolin.sj.R;

import fragment.OrderFragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

import view.NewOrderContentView;

public class OrderFragmentAdapter extends BaseAdapter {

    /**
     * The rows being shown, replaced as a whole by setData; getCount reports 0 while it is null.
     */
    private List<OrderFragmentBean.MsgBean> list = new ArrayList<>();
    private Context context;
    /**
     * Read once in the constructor from the "userInfo" preferences (keys "uid" and "pass");
     * account goes into every request URL as uid, password into the params map as "pwd".
     */
    private String account = "";
    private String password = "";
    /**
     * Operation code sent as the dostring query value: "send" or "over", set by the action button
     * click before a popup opens.
     */
    private String doString = "";
    /**
     * Only read by getPopwindow to pick the confirm button background: 1 gives orashape, any other
     * value gives pinkshape.
     */
    private int flag = 0;
    private View popView;
    private PopupWindow popWin;
    /**
     * These four plus orderId hold one pending operation for the whole adapter; the latest action
     * click overwrites them, and the handler reads orderOperation later to build the success
     * toast.
     */
    private String orderTitle = "";
    private String orderOperation = "";
    private String orderSure = "";
    private String orderId = "";
    /**
     * Pattern "######0.00" always gives two decimals and at least one integer digit, e.g. 12.5
     * becomes "12.50" and 0.456 becomes "0.46".
     */
    private DecimalFormat df;
    private String number;
    private OrderFragment fragment;
    /**
     * Position of the expanded row, or -1 when every row is collapsed; getView renders expansion
     * from this value rather than from the recycled view.
     */
    private int current = -1;
    private Activity activity;
    private MyApp myApp;
    private View kuaidipopView;
    private PopupWindow kuaidipopWin;
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;
    private static final int NETWORK_ERROR = 2;
    /**
     * Receives request results posted from the RequestManager callbacks, so the toasts, fragment
     * updates and spinner changes run on the looper of the thread that built the adapter.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // After a successful operation the fragment goes back to page 1 with checkTime
                    // set to today as yyyy-MM-dd and the date label set to today as MM-dd, and
                    // then reloads.
                    fragment.page = 1;
                    fragment.checkTime = new SimpleDateFormat(
                            "yyyy-MM-dd").format(new Date());
                    fragment.orderDateTv.setText(new SimpleDateFormat(
                            "MM-dd").format(new Date()));
                    Toast.makeText(context, "订单" + orderOperation +
                            "成功", Toast.LENGTH_SHORT).show();
                    fragment.getHttpData();
                    break;
                case ERROR:
                    // obj is either the server's "msg" value or, for the courier list request, the
                    // failure text from RequestManager.
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络请求错误,请联系平台", Toast.LENGTH_SHORT).show();
                    break;
                // Posted by intikuaid once the courier list is parsed; kuaidipopView and
                // kuaidiadapter are both set up by getkuaidiPopuwindow before it starts that
                // request.
                case 101:
                    Spinner mSpinnerSelf = (Spinner) kuaidipopView.findViewById(R.id.spinner);
                    LinearLayout kuaidiloading = (LinearLayout) kuaidipopView
                            .findViewById(R.id.kuaidiloading);
                    // An empty result keeps the loading view up and the spinner hidden; any
                    // courier swaps them.
                    if (kuaidlist.size() == 0) {
                        kuaidiloading.setVisibility(View.VISIBLE);
                        mSpinnerSelf.setVisibility(View.GONE);
                    } else {
                        kuaidiloading.setVisibility(View.GONE);
                        mSpinnerSelf.setVisibility(View.VISIBLE);
                    }

                    kuaidiadapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });
    /**
     * Created lazily by the first courier popup and reused by later ones, always over the same
     * kuaidlist.
     */
    KuaiDiAdapter kuaidiadapter;
    /**
     * Tracking number and courier code appended to every ordercontrol URL; both are cleared when a
     * courier popup opens and after a successful operation, so plain confirms send them empty.
     */
    private String kuaididanhao = "";
    private String kuaiditype = "";
    /**
     * Cache of couriers, appended to by intikuaid and shared with kuaidiadapter.
     */
    ArrayList<KuaiDibaen> kuaidlist = new ArrayList<>();
    /**
     * Credentials are read here only, so a later change in the preferences is not seen by this
     * adapter.
     */
    public OrderFragmentAdapter(Context context, List<OrderFragmentBean.MsgBean> list,
                                OrderFragment fragment, Activity activity) {
        this.context = context;
        this.list = list;
        this.fragment=fragment;
        this.activity=activity;
        myApp = (MyApp) context.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        account = sp.getString("uid", "");
        password = sp.getString("pass", "");
        df = new DecimalFormat("######0.00");
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    /**
     * View holder pattern: a recycled row keeps the previous order's state, so every visibility,
     * text and child list is set explicitly on each bind.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            // Inflating with a null parent means the item root's own layout params are not
            // applied, which is why InflateParams is suppressed.
            view = LayoutInflater.from(context).inflate(R.layout.item_order_fragment,
                    null);
            holder = new ViewHolder();
            holder.identityTv = (TextView) view.findViewById(R.id.tv_identity);
            holder.orderTypeTv = (TextView) view.findViewById(R.id.tv_order_type);
            holder.driveTimeTv = (TextView) view.findViewById(R.id.tv_drive_time);
            holder.nameTv = (TextView) view.findViewById(R.id.tv_name);
            holder.placeTv = (TextView) view.findViewById(R.id.tv_place);
            holder.phoneTv = (TextView) view.findViewById(R.id.tv_phone);
            holder.addressTv = (TextView) view.findViewById(R.id.tv_address);
            holder.callImv = (ImageView) view.findViewById(R.id.imv_call);
            holder.seeCloseTv = (TextView) view.findViewById(R.id.tv_see_close);
            holder.seeCloseImv = (ImageView) view.findViewById(R.id.imv_see_close);
            holder.remarksLlay = (LinearLayout) view.findViewById(R.id.llay_remarks);
            holder.remarksTv = (TextView) view.findViewById(R.id.tv_remarks);
            holder.contentLlay = (LinearLayout) view.findViewById(R.id.llay_content);
            holder.subtotalLlay = (LinearLayout) view.findViewById(R.id.llay_subtotal);
            holder.payStatusTv = (TextView) view.findViewById(R.id.tv_pay_status);
            holder.orderAmountTv = (TextView) view.findViewById(R.id.tv_order_amount);
            holder.platformAmountTv = (TextView) view.findViewById(R.id.tv_platform_amount);
            holder.amountTv = (TextView) view.findViewById(R.id.tv_amount);
            holder.operationTv = (TextView) view.findViewById(R.id.tv_operation);
            holder.seeCloseLlay = (LinearLayout) view.findViewById(R.id.llay_see_close);
            holder.contentView = view.findViewById(R.id.view_shop_content);
            holder.subtotalView = view.findViewById(R.id.view_subtotal);
            holder.orderStatusTv = (TextView) view.findViewById(R.id.tv_order_status);
            holder.distributionImv = (ImageView) view.findViewById(R.id.imv_contact_distribution);
            holder.distributionInformationTv = (TextView) view.findViewById(
                    R.id.tv_distribution_information);
            holder.distributionLlay = (LinearLayout) view.findViewById(
                    R.id.llay_distribution_information);
            holder.distributionNameTv = (TextView) view.findViewById(R.id.tv_distribution_name);
            holder.distributionPhoneTv = (TextView) view.findViewById(R.id.tv_distribution_phone);
            holder.subtotalTv = (TextView) view.findViewById(R.id.tv_subtotal);
            holder.shopTopLlay = (LinearLayout) view.findViewById(R.id.llay_shop_top);
            holder.distributionView = view.findViewById(R.id.view_distribution);


            holder.tv_ziqu_start=(TextView) view.findViewById(R.id.tv_ziqu_start);
            holder.tv_ziqu_end=(TextView) view.findViewById(R.id.tv_ziqu_end);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Captured as final for the click listeners below, so they act on the order bound at this
        // time.
        final OrderFragmentBean.MsgBean msgBean = list.get(position);
        // An empty courier name hides the courier block and its divider; otherwise name, phone and
        // courier status are shown.
        if (msgBean.getPsyname().equals("")) {
            holder.distributionLlay.setVisibility(View.GONE);
            holder.distributionView.setVisibility(View.GONE);
        } else {
            holder.distributionLlay.setVisibility(View.VISIBLE);
            holder.distributionView.setVisibility(View.VISIBLE);
            holder.distributionNameTv.setText("配送员:" + msgBean.getPsyname());
            holder.distributionPhoneTv.setText(msgBean.getPsyphone());
            holder.distributionInformationTv.setText(msgBean.getPsystatus());
        }
        holder.identityTv.setText("#" + msgBean.getDaycode());
        holder.nameTv.setText(msgBean.getBuyername());
        holder.phoneTv.setText(msgBean.getBuyerphone());
        holder.addressTv.setText(msgBean.getBuyeraddress());
        holder.driveTimeTv.setText(msgBean.getPosttime());
        // Only these two pay states get a color; the state text itself is always shown in
        // parentheses.
        if (msgBean.getPaystatustype().equals("已支付")) {
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context, R.color.select));
        } else if (msgBean.getPaystatustype().equals("货到支付")) {
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context, R.color.pay_not));
        }
        holder.payStatusTv.setText("(" + msgBean.getPaystatustype() + ")");
        // Expected income is formatted by df, and the service cost string is parsed and formatted,
        // e.g. "3" shows as "3.00"; the total and shop costs are shown as received.
        holder.amountTv.setText(IndexActivity.
                moneysign  + df.format(msgBean.getExpectincome()));

        holder.remarksTv.setText(msgBean.getContent());
        holder.platformAmountTv.setText(IndexActivity.
                moneysign  + df.format(Double.parseDouble(msgBean.getServicecost())));
        holder.orderAmountTv.setText(IndexActivity.
                moneysign + msgBean.getAllcost());
        holder.subtotalTv.setText(IndexActivity.
                moneysign + msgBean.getShopcost());
        // An order count of 1 gets the first-order label; any other count is shown in the ordinal
        // label, e.g. 4 gives "#第4次下单".
        if (msgBean.getOrderNum() == 1) {
            holder.placeTv.setText("#首次下单");
        } else {
            holder.placeTv.setText("#第" + msgBean.getOrderNum() + "次下单");
        }
//自取
        if(msgBean.getIs_ziti()){
            holder.tv_ziqu_start.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            holder.orderTypeTv.setText("自取");
            holder.addressTv.setVisibility(View.GONE);
            holder.orderTypeTv.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setText("到店");

        }else {
            holder.addressTv.setVisibility(View.VISIBLE);
            holder.tv_ziqu_start.setVisibility(View.GONE);
            holder.orderTypeTv.setVisibility(View.GONE);

            holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setText("送达");

        }

        holder.orderStatusTv.setText(msgBean.getOrderstatus());
        // Action button rules: pstype "1" with self-pickup offers completion for status "1" or
        // "2"; pstype "1" delivery and pstype "3" offer shipping for status "1", completion for
        // "2" and hide the button for "3"; any other pstype hides it.
        if (msgBean.getPstype().equals("1")) {
            if(msgBean.getIs_ziti()){//自取
                if (msgBean.getStatus().equals("1") || msgBean.getStatus().equals("2")) {
                    holder.operationTv.setText("确定完成");
                    holder.operationTv.setVisibility(View.VISIBLE);
                } else {
                    holder.operationTv.setVisibility(View.GONE);
                }

            }else{//不是自取
                if (msgBean.getStatus().equals("1")) {
                    holder.operationTv.setText("确认发货");
                    holder.operationTv.setVisibility(View.VISIBLE);
                } else if (msgBean.getStatus().equals("2")) {
                    holder.operationTv.setText("确定完成");
                    holder.operationTv.setVisibility(View.VISIBLE);
                } else if (msgBean.getStatus().equals("3")) {
                    holder.operationTv.setVisibility(View.GONE);
                }
            }

        } else if (msgBean.getPstype().equals("3")) {
            if (msgBean.getStatus().equals("1")) {
                holder.operationTv.setText("确认发货");
                holder.operationTv.setVisibility(View.VISIBLE);
            } else if (msgBean.getStatus().equals("2")) {
                holder.operationTv.setText("确定完成");
                holder.operationTv.setVisibility(View.VISIBLE);
            } else if (msgBean.getStatus().equals("3")) {
                holder.operationTv.setVisibility(View.GONE);
            }
        } else {
            holder.operationTv.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params = new LinearLayout.
                LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Children are rebuilt on every bind because a recycled row still holds the previous
        // order's items.
        holder.contentLlay.removeAllViews();
        for (int j = 0; j < msgBean.getDet().size(); j++) {
            NewOrderContentView contentView = new NewOrderContentView(context);
            contentView.setOrderBean(msgBean.getDet().get(j),IndexActivity.
                    moneysign);
            holder.contentLlay.addView(contentView, params);
        }
        // The position tag tells the toggle listener which row was tapped.
        holder.seeCloseLlay.setTag(position);
        if (current == position) {
            holder.seeCloseTv.setText("收起");
            holder.seeCloseImv.setImageResource(R.drawable.pack_up);
            // When expanded, remarks appear only for non-empty content, and the shop header and
            // items appear only when there are line items.
            if (msgBean.getContent() == null || msgBean.getContent().equals("")) {
                holder.remarksLlay.setVisibility(View.GONE);
            } else {
                holder.remarksLlay.setVisibility(View.VISIBLE);
            }
            if (msgBean.getDet().size() != 0) {
                holder.shopTopLlay.setVisibility(View.VISIBLE);
                holder.contentLlay.setVisibility(View.VISIBLE);
            } else {
                holder.shopTopLlay.setVisibility(View.GONE);
                holder.contentLlay.setVisibility(View.GONE);
            }
            holder.subtotalLlay.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.subtotalView.setVisibility(View.VISIBLE);
        } else {
            holder.seeCloseTv.setText("查看");
            holder.seeCloseImv.setImageResource(R.drawable.pack_down);
            holder.remarksLlay.setVisibility(View.GONE);
            holder.contentLlay.setVisibility(View.GONE);
            holder.subtotalLlay.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.subtotalView.setVisibility(View.GONE);
            holder.shopTopLlay.setVisibility(View.GONE);
        }
        // The current label text decides the direction: expanding sets current to this row,
        // collapsing sets it to -1, and notifyDataSetChanged then re-binds every row so any other
        // expanded row collapses.
        holder.seeCloseLlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                if (holder.seeCloseTv.getText().toString().equals("查看")) {
                    current = tag;
                    holder.seeCloseTv.setText("收起");
                    holder.seeCloseImv.setImageResource(R.drawable.pack_up);
                    if (msgBean.getContent() == null || msgBean.getContent().equals("")) {
                        holder.remarksLlay.setVisibility(View.GONE);
                    } else {
                        holder.remarksLlay.setVisibility(View.VISIBLE);
                    }
                    if (msgBean.getDet().size() != 0) {
                        holder.shopTopLlay.setVisibility(View.VISIBLE);
                        holder.contentLlay.setVisibility(View.VISIBLE);
                    } else {
                        holder.shopTopLlay.setVisibility(View.GONE);
                        holder.contentLlay.setVisibility(View.GONE);
                    }
                    holder.subtotalLlay.setVisibility(View.VISIBLE);
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.subtotalView.setVisibility(View.VISIBLE);
                } else {
                    current = -1;
                    holder.seeCloseTv.setText("查看");
                    holder.seeCloseImv.setImageResource(R.drawable.pack_down);
                    holder.remarksLlay.setVisibility(View.GONE);
                    holder.contentLlay.setVisibility(View.GONE);
                    holder.subtotalLlay.setVisibility(View.GONE);
                    holder.contentView.setVisibility(View.GONE);
                    holder.subtotalView.setVisibility(View.GONE);
                    holder.shopTopLlay.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            }
        });
        // Opens the dialer with the buyer's number; the courier icon below does the same with the
        // courier's number.
        holder.callImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = msgBean.getBuyerphone();
                callPhone(number);
            }
        });
        holder.distributionImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = msgBean.getPsyphone();
                callPhone(number);
            }
        });
        // Chooses the operation for this order: self-pickup in status "1" or "2" completes; pstype
        // "3" in status "1" ships through the courier popup and returns early so the plain confirm
        // does not open; otherwise status "1" ships and any other status completes.
        holder.operationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from list at click time, using the position captured when the row was
                // bound.
                orderId = list.get(position).getId();
                if(msgBean.getIs_ziti()){
                    if (msgBean.getStatus().equals("1") || msgBean.getStatus().equals("2")) {
                        orderTitle = "是否确认?";
                        orderOperation = "确认";
                        doString = "over";
                        orderSure = "确认完成";
                    }


                }else{
                    if (msgBean.getPstype().equals("3")) {
                        if (msgBean.getStatus().equals("1")) {

                            orderTitle = "是否发货?";
                            orderOperation = "发货";
                            doString = "send";
                            orderSure="确定发货";
                            getkuaidiPopuwindow();
                            return;
                        } else {
                            orderTitle = "是否确认?";
                            orderOperation = "确认";
                            doString = "over";
                            orderSure="确认完成";
                        }
                    } else {
                        if (msgBean.getStatus().equals("1")) {
                            orderTitle = "是否发货?";
                            orderOperation = "发货";
                            doString = "send";
                            orderSure="确定发货";
                        } else {
                            orderTitle = "是否确认?";
                            orderOperation = "确认";
                            doString = "over";
                            orderSure="确认完成";

                        }
                    }
                }

                getPopwindow();
            }
        });

        return view;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call; NEW_TASK
     * lets it start from a non-activity context.
     */
    private void callPhone(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Swaps in a new list and re-binds; current is kept, so the same position stays expanded.
     */
    public void setData(List<OrderFragmentBean.MsgBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Sends the pending operation: uid, dostring, orderid, tracking number and courier code go in
     * the URL, and the password goes in the params map. An "error" value of "false" clears the
     * courier fields and posts SUCCESS, any other value posts ERROR with the server's msg, and an
     * unparseable reply posts NETWORK_ERROR.
     */
    private void orderOperation() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=ordercontrol&uid="
                + account + "&datatype=json&dostring=" +
                doString + "&orderid=" + orderId+"&kuaidinumber="+kuaididanhao+"&kuaidiname="+kuaiditype;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url,
                0, paramsMap, new RequestManager.ReqCallBack() {
                    //请求成功回调

                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result",result.toString());
                        Message message = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if (jsonObject.getString("error").equals("false")) {
                                kuaididanhao="";
                                kuaiditype="";
                                handler.sendEmptyMessage(SUCCESS);
                            } else {
                                message.what = ERROR;
                                message.obj=jsonObject.get("msg");
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }

                    }

                    //请求失败回调

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // A failed request here is only logged; no message reaches the handler.
                        Log.e("result", errorMsg);
                    }
                });
    }

    /**
     * Dims the activity window to 0.7 alpha and shows a focusable confirm popup centered, titled
     * and labelled from the pending operation fields. Each close path puts the alpha back to 1.
     */
    @SuppressWarnings("deprecation")
    private void getPopwindow() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        popView = LayoutInflater.from(context).inflate(R.layout.ali_orderitem1, null);
        popView.setBackgroundColor(Color.WHITE);
        popWin = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);
        TextView title = (TextView) popView.findViewById(R.id.title);
        TextView sure = (TextView) popView.findViewById(R.id.sure);
        title.setText(orderTitle);
        sure.setText(orderSure);
        popWin.showAtLocation(popView, Gravity.CENTER, 0, 0);
        if (flag == 1) {
            sure.setBackgroundResource(R.drawable.orashape);
        } else {
            sure.setBackgroundResource(R.drawable.pinkshape);
        }

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts before the popup closes; the dismiss also fires the dismiss
                // listener, which restores the alpha again.
                orderOperation();
                popWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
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
        // Covers closes that bypass both buttons, such as touches outside the focusable popup, so
        // the window never stays dimmed.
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
     * Courier popup used for shipping pstype "3" orders: the spinner picks a courier code and the
     * text field takes the tracking number. If the cache is empty it shows a loading view and
     * starts intikuaid, and the 101 message later reveals the spinner.
     */
    @SuppressWarnings("deprecation")
    private void getkuaidiPopuwindow() {
        if (kuaidiadapter == null) {
            kuaidiadapter = new KuaiDiAdapter(context, kuaidlist);
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        kuaidipopView = LayoutInflater.from(context).inflate(R.layout.ali_orderitem2, null);
        kuaidipopView.setBackgroundColor(Color.WHITE);
        kuaidipopWin = new PopupWindow(kuaidipopView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        kuaidipopWin.setFocusable(true);
        TextView sure = (TextView) kuaidipopView.findViewById(R.id.sure);
        kuaidipopWin.showAtLocation(kuaidipopView, Gravity.CENTER, 0, 0);
        Spinner mSpinnerSelf = (Spinner) kuaidipopView.findViewById(R.id.spinner);
        LinearLayout kuaidiloading = (LinearLayout) kuaidipopView.findViewById(R.id.kuaidiloading);
        TextView editkuaidText = (TextView) kuaidipopView.findViewById(R.id.editkuaidText);
        // Cleared on every open so values from an earlier, cancelled popup are not sent.
        kuaididanhao = "";
        kuaiditype = "";
        mSpinnerSelf.setAdapter(kuaidiadapter);
        // Setting an adapter that has data makes the Spinner select position 0 and fire this
        // listener, so kuaiditype holds the first courier's code until the user picks another.
        mSpinnerSelf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                kuaiditype = kuaidlist.get(position).getBianma();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        if (kuaidlist.size() == 0) {
            kuaidiloading.setVisibility(View.VISIBLE);
            mSpinnerSelf.setVisibility(View.GONE);
            intikuaid();
        } else {
            kuaidiloading.setVisibility(View.GONE);
            mSpinnerSelf.setVisibility(View.VISIBLE);
        }
        sure.setBackgroundResource(R.drawable.pinkshape);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cache blocks confirming with the choose-courier toast, and an empty
                // text field blocks it with the enter-tracking-number toast; only after both
                // checks pass is the number stored and the operation sent.
                if (kuaidlist.size() == 0) {
                    ToastUtil.showToastByThread(context, "请选择快递公司");
                } else if (editkuaidText.getText().toString().equals("")) {
                    ToastUtil.showToastByThread(context, "请录入快递单号");
                } else {
                    kuaididanhao = editkuaidText.getText().toString();
                    orderOperation();
                    kuaidipopWin.dismiss();
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.alpha = 1f;
                    activity.getWindow().setAttributes(lp);
                }
            }
        });
        TextView no = (TextView) kuaidipopView.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                kuaidipopWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);

            }
        });
        // Restores the alpha for closes made outside the two buttons, as in the confirm popup.
        kuaidipopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                kuaidipopWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Fetches the courier list: msg.kuaidilist is parsed element by element into KuaiDibaen with
     * Gson and appended to kuaidlist, then 101 is posted. It appends rather than replaces, and
     * getkuaidiPopuwindow only calls it while the cache is empty.
     */
    public void intikuaid() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=kdlist&uid="
                + account + "&datatype=json";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url,
                0, paramsMap, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message message = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if (jsonObject.getString("error").equals("false")) {
                                JSONArray jsonArray = jsonObject.getJSONObject("msg").getJSONArray("kuaidilist");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    KuaiDibaen bb = new Gson().fromJson(jsonArray.get(i).toString(),
                                            new TypeToken<KuaiDibaen>() {
                                            }.getType());
                                    kuaidlist.add(bb);
                                }
                                handler.sendEmptyMessage(101);
                            } else {
                                message.what = ERROR;
                                message.obj = jsonObject.get("msg");
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            // An unparseable reply or a missing msg or kuaidilist key ends up
                            // here, and the loading view stays up.
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                        Message message = new Message();
                        message.what = ERROR;
                        message.obj = errorMsg;
                        handler.sendMessage(message);
                    }
                });

    }


    /**
     * Caches the row's view lookups and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        private TextView identityTv;
        private TextView orderTypeTv;
        private TextView driveTimeTv;
        private TextView nameTv;
        private TextView placeTv;
        private TextView phoneTv;
        private TextView addressTv;
        private TextView orderStatusTv;
        private ImageView callImv;
        private TextView seeCloseTv;
        private ImageView seeCloseImv;
        private View contentView;
        private View subtotalView;
        private LinearLayout shopTopLlay;
        private LinearLayout remarksLlay;
        private TextView remarksTv;
        private LinearLayout contentLlay;
        private LinearLayout subtotalLlay;
        private TextView payStatusTv;
        private TextView orderAmountTv;
        private TextView platformAmountTv;
        private TextView amountTv;
        private TextView operationTv;
        private LinearLayout seeCloseLlay;
        private ImageView distributionImv;
        private TextView distributionInformationTv;
        private LinearLayout distributionLlay;
        private TextView distributionNameTv;
        private TextView distributionPhoneTv;
        private TextView subtotalTv;
        private View distributionView;

        private TextView tv_ziqu_start;//自取时候的起
        private TextView tv_ziqu_end;//自取时候的到下面的类型
    }

}
