/*
 * Binds order search results to list rows and runs the actions on each order: expanding its
 * details, calling the buyer or the courier, and confirming pickup completion or shipment. getView
 * fills a recycled row through a ViewHolder and attaches click listeners that write shared action
 * fields (doString, orderId, the popup texts) before opening one of two confirmation popups.
 * Confirming calls orderOperation, which sends the request asynchronously and reports back through
 * handler; on success the activity is reset to page 1 and getHttpData is called again. The courier
 * popup fills kuaidlist once through intikuaid, and handler message 101 then refreshes that
 * popup's spinner.
 */
package adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import com.dalrolin.sj.OrderSearchActivity;
import com.dalrolin.sj.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myapp.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

import view.NewOrderContentView;

/**
 * One adapter instance tracks only one pending order action at a time, because each click
 * overwrites the same instance fields that the popups and orderOperation read later.
 */
public class OrderSearchAdapter extends BaseAdapter {

    private Context context;
    private List<OrderFragmentBean.MsgBean> list = new ArrayList<>();
    /**
     * Read once in the constructor from the "userInfo" preferences and sent with every request, so
     * preference changes made after construction are not seen here.
     */
    private String account = "";
    private String password = "";
    private MyApp myApp;
    /**
     * Action verb sent as the dostring query parameter: "over" for self-pickup orders and "send"
     * for delivery orders, set by the operation button just before a popup opens.
     */
    private String doString = "";
    /**
     * Chooses the confirm button background in getPopwindow: 1 selects orashape, any other value
     * selects pinkshape.
     */
    private int flag = 0 ;
    /**
     * Popup title text and the action word used in the success toast; for example, the word for
     * shipping gives a toast of "订单" + that word + "成功".
     */
    private String orderTitle = "";
    private String orderOperation = "";
    private String orderSure = "";
    /**
     * Id of the order the open popup acts on, copied from the clicked row at click time and
     * appended raw to the request URL.
     */
    private String orderId = "";
    /**
     * At least one integer digit and exactly two decimals, without grouping: 3.5 becomes "3.50"
     * and 1234.5 becomes "1234.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Message codes handled by handler; code 101 is used separately to signal that the courier
     * company list has loaded.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 0;
    private static final int NETWORK_ERROR = 2;
    private  OrderSearchActivity activity;

    /**
     * The given list reference is stored as is, so later changes to that list show up on the next
     * redraw. The context must belong to an application whose application object is MyApp,
     * otherwise the cast fails.
     */
    public OrderSearchAdapter(Context context, List<OrderFragmentBean.MsgBean> list, OrderSearchActivity activity) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        myApp = (MyApp) context.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        account = sp.getString("uid", "");
        password = sp.getString("pass", "");
    }



    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return (list != null) ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an order when setData changes the
        // list.
        return position;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_fragment, null);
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
            holder.payStatusTv = (TextView) convertView.findViewById(R.id.tv_pay_status);
            holder.orderAmountTv = (TextView) convertView.findViewById(R.id.tv_order_amount);
            holder.platformAmountTv = (TextView) convertView.findViewById(R.id.tv_platform_amount);
            holder.amountTv = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.operationTv = (TextView) convertView.findViewById(R.id.tv_operation);
            holder.seeCloseLlay = (LinearLayout) convertView.findViewById(R.id.llay_see_close);
            holder.contentView = convertView.findViewById(R.id.view_shop_content);
            holder.subtotalView = convertView.findViewById(R.id.view_subtotal);
            holder.subtotalTv = (TextView) convertView.findViewById(R.id.tv_subtotal);
            holder.orderStatusTv = (TextView) convertView.findViewById(R.id.tv_order_status);
            holder.distributionImv = (ImageView) convertView.findViewById(R.id.imv_contact_distribution);
            holder.distributionInformationTv = (TextView) convertView.findViewById(R.id.tv_distribution_information);
            holder.distributionLlay = (LinearLayout) convertView.findViewById(R.id.llay_distribution_information);
            holder.distributionNameTv = (TextView) convertView.findViewById(R.id.tv_distribution_name);
            holder.distributionPhoneTv = (TextView) convertView.findViewById(R.id.tv_distribution_phone);
            holder.tv_order_type = (TextView) convertView.findViewById(R.id.tv_order_type);
            holder.tv_ziqu_start= (TextView) convertView.findViewById(R.id.tv_ziqu_start);
            holder.tv_ziqu_end= (TextView) convertView.findViewById(R.id.tv_ziqu_end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //获取页面数据
        final OrderFragmentBean.MsgBean msgBean = list.get(i);
        // Hides the courier block when the courier name is empty; getPsyname must not return null
        // because equals is called on it.
        if (msgBean.getPsyname().equals(""))
            holder.distributionLlay.setVisibility(View.GONE);
        else
            holder.distributionLlay.setVisibility(View.VISIBLE);
        // The click listeners are anonymous classes and can only capture a final variable; holder
        // is assigned in two branches, so a final copy is made.
        final ViewHolder finalHolder = holder;
        holder.identityTv.setText("#" + msgBean.getDaycode());
        holder.nameTv.setText(msgBean.getBuyername());
        holder.phoneTv.setText(msgBean.getBuyerphone());
        holder.addressTv.setText(msgBean.getBuyeraddress());
        holder.driveTimeTv.setText(msgBean.getPosttime());
        // The paid status gets the select color and the pay-on-delivery status gets the pay_not
        // color; the status text itself is shown in parentheses.
        if (msgBean.getPaystatustype().equals("已支付"))
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context, R.color.select));
        else if (msgBean.getPaystatustype().equals("货到支付"))
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context, R.color.pay_not));
        holder.payStatusTv.setText("(" + msgBean.getPaystatustype() + ")");
        // Expected income is formatted from a number, while the service cost arrives as a string
        // and is parsed first, so a non-numeric value throws NumberFormatException. For example, a
        // service cost of "2" shows as moneysign + "2.00". Order total and shop subtotal are shown
        // exactly as received.
        holder.amountTv.setText(activity.moneysign + df.format(msgBean.getExpectincome()));
        holder.remarksTv.setText(msgBean.getContent());
        holder.platformAmountTv.setText(activity.moneysign + df.format(Double.parseDouble(msgBean.getServicecost())));
        holder.orderAmountTv.setText(activity.moneysign + msgBean.getAllcost());
        holder.subtotalTv.setText(activity.moneysign + msgBean.getShopcost());
        holder.orderStatusTv.setText(msgBean.getOrderstatus());
        holder.distributionNameTv.setText(msgBean.getPsyname());
        holder.distributionPhoneTv.setText(msgBean.getPsyphone());
        holder.distributionInformationTv.setText(msgBean.getPsystatus());
        // A count of 1 gets the first-order label; any other count is written in, e.g. 3 gives
        // "#第3次下单".
        if (msgBean.getOrderNum() == 1) {
            holder.placeTv.setText("#首次下单");
        } else {
            holder.placeTv.setText("#第" + msgBean.getOrderNum() + "次下单");
        }

        // A showsend of 0 hides the action button entirely, so neither popup can be opened for
        // that order.
        if (msgBean.getShowsend()==0){
            holder.operationTv.setVisibility(View.GONE);
        }else {
            holder.operationTv.setVisibility(View.VISIBLE);
        }

        //自取订单
        if (msgBean.getIs_ziti()){

            // Self-pickup rows hide the address and show both pickup labels. Both branches set the
            // same views, so a recycled row never keeps the other mode's visibility or button
            // text.
            holder.orderTypeTv.setText("自取");
            holder.orderTypeTv.setVisibility(View.VISIBLE);
            holder.operationTv.setText("确定完成");
            holder.tv_ziqu_start.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            holder.addressTv.setVisibility(View.GONE);
            holder.tv_ziqu_end.setText("到店");
        }else {
            holder.addressTv.setVisibility(View.VISIBLE);
            holder.orderTypeTv.setVisibility(View.GONE);
            holder.tv_ziqu_start.setVisibility(View.GONE);
            holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            holder.operationTv.setText("立即发货");
            holder.tv_ziqu_end.setText("送达");
        }



        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clears the item views before adding one NewOrderContentView per detail entry, so a
        // recycled row does not pile up items from earlier orders.
        holder.contentLlay.removeAllViews();
        for (int j = 0; j < msgBean.getDet().size(); j++) {
            NewOrderContentView view = new NewOrderContentView(context);
            view.setOrderBean(msgBean.getDet().get(j),activity.moneysign);
            holder.contentLlay.addView(view, params);
        }
        // The expanded state is read from the toggle text itself: "查看" means collapsed. Expanding
        // shows remarks only when the content is non-empty, and item views only when the detail
        // list is non-empty.
        holder.seeCloseLlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalHolder.seeCloseTv.getText().toString().equals("查看")) {
                    finalHolder.seeCloseTv.setText("收起");
                    finalHolder.seeCloseImv.setImageResource(R.drawable.pack_up);
                    if (msgBean.getContent() != null && !(msgBean.getContent().equals(""))) {
                        finalHolder.remarksLlay.setVisibility(View.VISIBLE);
                    } else {
                        finalHolder.remarksLlay.setVisibility(View.GONE);
                    }
                    if (msgBean.getDet().size() != 0) {
                        finalHolder.contentLlay.setVisibility(View.VISIBLE);
                    } else {
                        finalHolder.contentLlay.setVisibility(View.GONE);
                    }
                    finalHolder.subtotalLlay.setVisibility(View.VISIBLE);
                    finalHolder.contentView.setVisibility(View.VISIBLE);
                    finalHolder.subtotalView.setVisibility(View.VISIBLE);
                } else {
                    finalHolder.seeCloseTv.setText("查看");
                    finalHolder.seeCloseImv.setImageResource(R.drawable.pack_down);
                    finalHolder.remarksLlay.setVisibility(View.GONE);
                    finalHolder.contentLlay.setVisibility(View.GONE);
                    finalHolder.subtotalLlay.setVisibility(View.GONE);
                    finalHolder.contentView.setVisibility(View.GONE);
                    finalHolder.subtotalView.setVisibility(View.GONE);
                }
            }
        });

        // The buyer's number is stored in the shared number field before the permission check,
        // because CallPhone reads that field. With permission granted the call starts at once. If
        // a rationale should be shown, a toast appears and the app's system settings page opens.
        // Otherwise permission is requested with code MY_PERMISSIONS_REQUEST_CALL_PHONE and no
        // call is placed on this click; the result goes to the activity.
        holder.callImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number = msgBean.getBuyerphone();
                if (ContextCompat.checkSelfPermission(context,"android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)){
                        Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                        // 跳转到系统设置权限页面
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }else{
                        // 授权
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                    }
                }else{
                    //打电话
                    CallPhone();
                }
            }
        });

        // Same flow as the buyer call, but for the courier's phone number.
        holder.distributionImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number = msgBean.getPsyphone();
                if (ContextCompat.checkSelfPermission(context,"android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)){
                        Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                        // 跳转到系统设置权限页面
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }else{
                        // 授权
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                    }
                }else{
                    //打电话
                    CallPhone();
                }
            }
        });

        // Sets every shared action field before a popup opens, since the popups and orderOperation
        // read them later. Self-pickup orders always use the plain popup. Delivery orders with
        // pstype "3" open the courier popup, which asks for a company and a tracking number; other
        // delivery types use the plain popup.
        holder.operationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (msgBean.getIs_ziti()){
                    orderTitle="是否完成?";
                    orderOperation="完成";
                    doString = "over";
                    orderSure = "确定完成";
                    orderId = list.get(i).getId();
                    getPopwindow();
                }else {
                    orderTitle="是否发货?";
                    orderOperation="发货";
                    doString = "send";
                    orderSure = "确定发货";
                    orderId = list.get(i).getId();
                    if (msgBean.getPstype().equals("3")){
                        getkuaidiPopuwindow();
                    }else {
                        getPopwindow();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * An empty or null number only shows a toast. Otherwise ACTION_CALL with a "tel:" URI dials
     * directly, which needs the CALL_PHONE permission; both callers check it before calling.
     */
    private void CallPhone() {
        if(TextUtils.isEmpty(number)){
            Toast.makeText(context,"号码不能为空！",Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + number);
            intent.setData(data);
            context.startActivity(intent);
        }
    }


    /**
     * Replaces the list reference and redraws every visible row from the new data.
     */
    public void setData(List<OrderFragmentBean.MsgBean> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * Cached child views of one row, stored in the row's tag so findViewById runs only when a row
     * is inflated.
     */
    class ViewHolder {
        private TextView identityTv;
        private TextView orderTypeTv;
        private TextView driveTimeTv;
        private TextView nameTv;
        private TextView placeTv;
        private TextView phoneTv;
        private TextView addressTv;
        private ImageView callImv;
        private TextView seeCloseTv;
        private ImageView seeCloseImv;
        private LinearLayout remarksLlay;
        private TextView remarksTv;
        private LinearLayout contentLlay;
        private TextView payStatusTv;
        private TextView amountTv;
        private TextView orderAmountTv;
        private TextView platformAmountTv;
        private TextView operationTv;
        private LinearLayout seeCloseLlay;
        private View contentView;
        private LinearLayout subtotalLlay;
        private View subtotalView;
        private TextView subtotalTv;
        private TextView orderStatusTv;
        private ImageView distributionImv;
        private TextView distributionInformationTv;
        private LinearLayout distributionLlay;
        private TextView distributionNameTv;
        private TextView distributionPhoneTv;
        private TextView tv_order_type;
        private TextView tv_ziqu_start;
        private TextView tv_ziqu_end;
    }
    /**
     *
     * function: 提交处理订单内容
     */
    private void orderOperation() {
        // Builds the URL from the current values of doString, orderId, kuaididanhao and
        // kuaiditype, so callers must set these first. Only the account and the tracking number
        // are URL-encoded; the password goes in the parameter map instead of the URL.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=ordercontrol&uid="
                + Uri.encode(account) + "&datatype=json&dostring=" + doString+"&orderid="+orderId+"&kuaidinumber="+Uri.encode(kuaididanhao)+"&kuaidiname="+kuaiditype;
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                // The callback result is posted to handler instead of touching views here, so
                // toasts and the list reload run on the handler's thread.
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // An "error" value of "false" counts as success; any other value shows the
                    // server's msg. A missing "error" key or a body that is not JSON throws
                    // JSONException, which is reported as NETWORK_ERROR.
                    if (object.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = object.get("msg");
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
     * Bound to the looper of the thread that constructs the adapter, so every message it handles
     * runs there no matter which thread sent it.
     */
    Handler handler = new Handler (new Handler.Callback(){
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ERROR:
                    Toast.makeText(context, message.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    // The page is reset to 1 before reloading, so the refreshed results start from
                    // the first page.
                    activity.page = 1;
                    Toast.makeText(context, "订单" +orderOperation+"成功", Toast.LENGTH_SHORT).show();
                    activity.getHttpData();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络请求错误,请联系平台", Toast.LENGTH_SHORT).show();
                    break;
                // Courier list loaded: the spinner is looked up again in kuaidipopView, the most
                // recently inflated courier popup. This only works once getkuaidiPopuwindow has
                // inflated that view, which is the case when intikuaid is reached through it.
                case 101:

                    Spinner mSpinnerSelf = (Spinner) kuaidipopView.findViewById(R.id.spinner);
                    LinearLayout kuaidiloading = (LinearLayout) kuaidipopView.findViewById(R.id.kuaidiloading);
                    if (kuaidlist.size()==0){
                        kuaidiloading.setVisibility(View.VISIBLE);
                        mSpinnerSelf.setVisibility(View.GONE);
                    }else {

                        kuaidiloading.setVisibility(View.GONE);
                        mSpinnerSelf.setVisibility(View.VISIBLE);
                    }
                    kuaidiadapter.notifyDataSetChanged();
                    break;
            }
            // Returning false lets Handler's own handleMessage run after this callback as well.
            return false;
        }
    });
    /**
     * Dims the activity window to alpha 0.7 and inflates a new focusable popup on each call, with
     * title and confirm text taken from the fields set by the operation button.
     */
    private void getPopwindow() {
        WindowManager.LayoutParams lp =activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);

        popView = LayoutInflater.from(context).inflate(R.layout.ali_orderitem1, null);

        popView.setBackgroundColor(Color.WHITE);
        popWin = new PopupWindow(popView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
            public void onClick(View arg0) {
                // Submits with the current action fields, then dismisses the popup and restores
                // the window alpha to 1. The cancel button below only dismisses and restores.
                orderOperation();
                popWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

        TextView no = (TextView) popView.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                popWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }
    private PopupWindow popWin;
    /**
     * Tracking number and courier company code sent with the order request; both are cleared each
     * time the courier popup opens.
     */
    private String kuaididanhao = "";
    private String kuaiditype = "";
    private View popView;
    private View kuaidipopView;
    private PopupWindow kuaidipopWin;
    /**
     * Phone number to dial, shared between the two call listeners and CallPhone.
     */
    private String number;
    /**
     * Request code passed to requestPermissions; the activity receives it back with the permission
     * result.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * Created lazily on the first courier popup and kept for later ones, always bound to
     * kuaidlist.
     */
    KuaiDiAdapter kuaidiadapter;

    /**
     * Courier companies cached for the adapter's lifetime; intikuaid appends to it, so it is only
     * fetched while it is empty.
     */
    ArrayList<KuaiDibaen> kuaidlist=new ArrayList<KuaiDibaen>();
    /**
     * Dims the window, shows a new courier popup and clears the previous tracking number and
     * company code. Choosing a spinner item stores that company's bianma as kuaiditype.
     */
    private void getkuaidiPopuwindow() {
        if (kuaidiadapter==null){
            kuaidiadapter=new KuaiDiAdapter(context,kuaidlist);
        }
        WindowManager.LayoutParams lp =activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);

        kuaidipopView = LayoutInflater.from(context).inflate(R.layout.ali_orderitem2, null);//快递订单
        kuaidipopView.setBackgroundColor(Color.WHITE);
        kuaidipopWin = new PopupWindow(kuaidipopView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        kuaidipopWin.setFocusable(true);
        TextView sure = (TextView) kuaidipopView.findViewById(R.id.sure);
        kuaidipopWin.showAtLocation(kuaidipopView, Gravity.CENTER, 0, 0);
        Spinner mSpinnerSelf = (Spinner) kuaidipopView.findViewById(R.id.spinner);
        LinearLayout kuaidiloading = (LinearLayout) kuaidipopView.findViewById(R.id.kuaidiloading);
        final TextView editkuaidText = (TextView) kuaidipopView.findViewById(R.id.editkuaidText);
        //清空历史数据
        kuaididanhao = "";
        kuaiditype = "";

        mSpinnerSelf.setAdapter(kuaidiadapter);

        mSpinnerSelf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                kuaiditype  = kuaidlist.get(pos).getBianma();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //如果没有快递公司就从网上请求

        if (kuaidlist.size()==0){
            // An empty cache shows the loading view and starts a fetch; handler message 101 swaps
            // in the spinner later. A non-empty cache is shown at once with no request, and a
            // failed fetch leaves the cache empty, so the next popup tries again.
            kuaidiloading.setVisibility(View.VISIBLE);
            mSpinnerSelf.setVisibility(View.GONE);
            intikuaid();
        }else {
            kuaidiloading.setVisibility(View.GONE);
            mSpinnerSelf.setVisibility(View.VISIBLE);
        }
        sure.setBackgroundResource(R.drawable.pinkshape);
        sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Submits only when companies are loaded and the tracking number is non-empty; the
                // typed number is copied into kuaididanhao just before orderOperation builds the
                // URL.
                if (kuaidlist.size()==0){
                    ToastUtil.showToastByThread(context,"请选择快递公司");
                }else {
                    if (editkuaidText.getText().toString().equals("")){
                        ToastUtil.showToastByThread(context,"请录入快递单号");
                    }else {
                        kuaididanhao=editkuaidText.getText().toString();
                        orderOperation();
                        kuaidipopWin.dismiss();
                        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                        lp.alpha = 1f;
                        activity.getWindow().setAttributes(lp);
                    }
                }
            }
        });

        TextView no = (TextView) kuaidipopView.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                kuaidipopWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });


        //弹窗消失时恢复背景透明度
        kuaidipopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Also runs after the confirm and cancel buttons dismiss the popup; setting alpha to 1
            // again there has no further effect, and it covers dismissal by back press or an
            // outside touch.
            @Override
            public void onDismiss() {
                kuaidipopWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

    }

    public void intikuaid() {
        // Fetches the courier company list with the same account and password as the order
        // request.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=kdlist&uid="
                + Uri.encode(account) + "&datatype=json";
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    if (object.getString("error").equals("false")) {
                        // Reads msg.kuaidilist and turns each element into a KuaiDibaen with Gson,
                        // appending it to the cache before sending message 101.
                        JSONArray kuaidiArray = object.getJSONObject("msg").getJSONArray("kuaidilist");
                        for (int i= 0 ;i < kuaidiArray.length() ;i++){
                            KuaiDibaen bb = new Gson().fromJson(kuaidiArray.get(i).toString(),new TypeToken<KuaiDibaen>(){}.getType());
                            kuaidlist.add(bb);
                        }
                        handler.sendEmptyMessage(101);

                    } else {
                        message.what = ERROR;
                        message.obj = object.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    // Unparsable JSON, or a missing "error", "msg" or "kuaidilist" key, ends here
                    // as NETWORK_ERROR.
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                // A failed request shows the error text through the ERROR message, and the cache
                // stays empty.
                Message message = new Message();
                message.what = ERROR;
                message.obj = errorMsg;
                handler.sendMessage(message);
            }
        });
    }
}
