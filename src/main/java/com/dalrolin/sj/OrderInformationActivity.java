/*
 * Shows the details of one order to a merchant and runs the actions allowed on it. onCreate reads
 * the order id from the launching intent, binds the views and listeners, and then sends two
 * requests: one for the order detail and one for the order location. Each network callback parses
 * the JSON reply and posts a numbered message to the shared handler, which does all the view work.
 * The detail message runs orderInformation, which uses isRefund and getStatusChangeOperation to
 * decide which action bar, print button and refund bar are visible. Buttons set the shared fields
 * orderTitle, orderOperation, doString, orderSure and orderStr and then open a confirmation popup;
 * its confirm button sends the matching request and, on success, reloads the detail.
 */
package com.dalrolin.sj;

import adapter.KuaiDiAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import bean.KuaiDibaen;
import bean.OrderInformationBean;
import bean.OrderMapBean;
import bean.OrderPrintBean;

import com.gh.print.BluetoothPrintService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import fragment.ProcessedFragment;

import java.util.ArrayList;
import java.util.HashMap;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

import view.NewOrderContentView;
import view.OrderInformationAmountContentView;

/**
 * The activity is itself the View.OnClickListener, so initLiner registers this one instance on
 * every action view and onClick tells the views apart by id.
 */
public class OrderInformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 确认完成布局
     */
    private LinearLayout completeLlay;
    /**
     * 顶部
     */
    private View top;
    /**
     * 身份
     */
    private TextView identityTv;
    /**
     * 订单状态
     */
    private TextView orderStatusTv;
    /**
     * 订单类型
     */
    private TextView orderTypeTv;
    /**
     * 配送时间
     */
    private TextView driveTimeTv;
    /**
     * 自取开始
     */
    private TextView tv_ziqu_start;
    /**
     * 自取结束
     */
    private TextView tv_ziqu_end;
    /**
     * 订单进度
     */
    private TextView orderProcessTv;
    /**
     * 顾客名字
     */
    private TextView customerNameTv;
    /**
     * 顾客电话
     */
    private TextView customerPhoneTv;
    /**
     * 下单次数
     */
    private TextView customerPlaceTv;
    /**
     * 顾客地址
     */
    private TextView customerAddressTv;
    /**
     * 联系顾客
     */
    private LinearLayout contactCustomerLlay;
    /**
     * 查看地图
     */
    private LinearLayout seeMapLlay;
    /**
     * 配送信息
     */
    private LinearLayout distributionInformationLlay;
    /**
     * 配送icon
     */
    private CircleImageView distributionIconCimv;
    /**
     * 配送名字
     */
    private TextView distributionNameTv;
    /**
     * 配送信息
     */
    private TextView distributionInformationTv;
    /**
     * 配送电话
     */
    private TextView distributionPhoneTv;
    /**
     * 联系配送
     */
    private TextView contactDistributionTv;
    /**
     * 内容
     */
    private LinearLayout contentLlay;
    /**
     * Holds the cost-breakdown rows; on every detail load orderInformation clears it and adds one
     * OrderInformationAmountContentView per costdetail entry.
     */
    private LinearLayout amountLlay;
    /**
     * 订单号
     */
    private TextView orderSnoTv;
    /**
     * 下单时间
     */
    private TextView orderTimeTv;
    /**
     * 备注
     */
    private TextView orderRemarksTv;
    /**
     * 完成订单
     */
    private TextView completeTv;
    /**
     * 订单操作
     */
    private LinearLayout orderOperationLlay;
    /**
     * 拒单
     */
    private TextView singleTv;
    /**
     * 接单
     */
    private TextView takingTv;
    /**
     * 打印
     */
    private TextView printTv;
    /**
     * 确认完成
     */
    private TextView completePrintTv;
    /**
     * 知道了
     */
    private TextView okPrintTv;
    /**
     * 退款审核布局
     */
    private LinearLayout refundAuditLlay;
    /**
     * 退款审核
     */
    private TextView refundAuditTv;
    /**
     * 退款布局
     */
    private LinearLayout refundLlay;
    /**
     * 同意退款
     */
    private TextView refundOkTv;
    /**
     * 拒绝退款
     */
    private TextView refundNoTv;
    /**
     * Set to this activity in onCreate. It is used as the context for requests, toasts, popup
     * inflation and the row views.
     */
    private Context context;
    /**
     * Read from the "orderId" intent extra in onCreate. It is appended to every order-specific
     * request URL and put on the intents that open the map and refund-reason screens.
     */
    private String orderId = "";
    /**
     * The most recently parsed order detail. It starts as an empty bean, and getHttpData replaces
     * it whole before the SUCCESS message asks orderInformation to render it.
     */
    private OrderInformationBean.MsgBean informationBean = new OrderInformationBean.MsgBean();
    /**
     * Assigned only inside getStatusChangeOperation, so it stays "0" until a detail whose refund
     * flag is not "1", "2" or "4" has been rendered. The completion branch of onClick and the map
     * intent both read it.
     */
    private String sendType = "0";
    /**
     * The action code sent to the server. "domake", "unmake", "send" and "over" go to ordercontrol
     * as dostring, and "ok" goes to drawbackoperation as operationtype.
     */
    private String doString = "";
    /**
     * Chooses the background of the popup's confirm button in getPopuwindow: 1 gives orashape, and
     * any other value gives pinkshape.
     */
    private int flag = 0;
    /**
     * Title text of the confirmation popup. Each action branch of onClick sets it just before
     * getPopuwindow runs.
     */
    private String orderTitle = "";
    /**
     * The verb of the pending action. orderOperation() compares it with "拒单" to choose between
     * closing the screen and reloading it, and the TAKING_SUCCESS toast includes it.
     */
    private String orderOperation = "";
    private String orderSure = "";
    /**
     * The order number, copied from the detail at the start of orderInformation and passed to the
     * print service. It is empty until the first detail has been rendered.
     */
    private String dno = "";
    /**
     * "normal" sends the popup's confirm button to orderOperation(); any other value (onClick sets
     * "refund") sends it to refundOrderOperation().
     */
    private String orderStr = "normal";
    /**
     * The pending-refund count from getRefundNumber. The NUMBER_SUCCESS branch uses it to set the
     * badge on ProcessedFragment.bgView.
     */
    private int refundNumber = 0;
    /**
     * Location data from getLatLng, passed whole to OrderMapActivity as the "map" extra.
     */
    private OrderMapBean.MsgBean mapBean = new OrderMapBean.MsgBean();
    /**
     * Receipt data read by the PRINT branch of the handler. It starts as an empty bean.
     */
    private OrderPrintBean.MsgBean printBean = new OrderPrintBean.MsgBean();
    /**
     * A single Intent reused to launch SingleReasonActivity and OrderMapActivity. onClick calls
     * setClass on it before each start.
     */
    private Intent intent = new Intent();
    /**
     * Message codes posted by the request callbacks and dispatched in handler. The switch only
     * tests them for equality.
     */
    private static final int ERROR = 0;
    private static final int NETWORK_ERROR = 1;
    private static final int SUCCESS = 2;
    private static final int TAKING_SUCCESS = 3;
    private static final int SINGLE_SUCCESS = 4;
    private static final int PRINT = 5;
    private static final int NUMBER_SUCCESS = 6;
    private static final int MAP_SUCCESS = 7;
    private static final int KUAIDI_SUCCESS = 101;
    /**
     * Entries loaded by intikuaid. The adapter receives this same list object in onCreate, so
     * adding to the list and then calling notifyDataSetChanged refreshes the spinner.
     */
    ArrayList<KuaiDibaen> kuaidlist = new ArrayList<>();
    KuaiDiAdapter kuaidiadapter;
    /**
     * Created during field initialisation without a Looper argument, so it binds to the thread
     * that constructs the activity, which is the Android main thread. Every branch below touches
     * views and therefore runs there, not on a request callback's thread. Returning false lets
     * Handler's own empty handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ERROR:

                    // message.obj holds the server's "msg" value, or the raw error text when the
                    // courier-list request fails. Concatenating it with "" turns it into a string.
                    ToastUtil.showToastByThread(context, "" + message.obj);
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context, "网络延迟,请稍后重试");
                    break;
                case SUCCESS:
                    // The screen is rendered first, and only then is printTv's link-clickable flag
                    // set to true. The print buttons read that flag as "detail loaded", so
                    // printing opens up only after orderInformation has filled dno.
                    orderInformation();
                    printTv.setLinksClickable(true);
                    break;
                case TAKING_SUCCESS:
                    printTv.setLinksClickable(false);
                    getHttpData();
                    // A successful accept, ship, confirm or refund action reloads the detail so
                    // the action bar matches the new status, then shows a toast with the verb. For
                    // example, orderOperation "接单" gives "订单接单成功".
                    ToastUtil.showToastByThread(context, "订单" + orderOperation + "成功");
                    break;
                case SINGLE_SUCCESS:
                    // A rejected order closes the screen; orderOperation() posts SINGLE_SUCCESS
                    // only when orderOperation is "拒单".
                    finish();
                    break;
                case PRINT:
                    // Sends a receipt as a sequence of printer commands and text through the
                    // static helpers of FindBluetoothPrintActivity. The order of calls is the
                    // layout: size, weight and alignment commands are issued before the text they
                    // apply to and reset afterwards.
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.RESET);
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.LINE_SPACING_DEFAULT);
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.ALIGN_CENTER);
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.DOUBLE_HEIGHT_WIDTH);
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD);
                    // Header: the day code followed by the site name, passed to printName with "*"
                    // and 2, then the shop name between asterisks.
                    String daycode = printBean.getDaycode();
                    String sitename = printBean.getSitename();
                    String code= daycode + sitename;
                    FindBluetoothPrintActivity.printText(FindBluetoothPrintActivity.printName(code, "*", 2) + "\n");
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.NORMAL);
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD_CANCEL);
                    FindBluetoothPrintActivity.printText("*" + printBean.getShopname() + "*" + "\n\n");
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.ALIGN_LEFT);
                    FindBluetoothPrintActivity.printText("下单时间:" + printBean.getAddtime() + "\n");
                    FindBluetoothPrintActivity.printText("送达时间:" + printBean.getPosttime() + "\n");
                    // The remark line is printed large and bold only when the remark is not empty.
                    // NORMAL and BOLD_CANCEL are sent afterwards so the lines that follow keep the
                    // normal style.
                    if(!printBean.getBeizhu().equals("")){
                        FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.DOUBLE_HEIGHT_WIDTH);
                        FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD);
                        FindBluetoothPrintActivity.printText("备注:" + printBean.getBeizhu() + "\n");
                        FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.NORMAL);
                        FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD_CANCEL);
                    }
                    FindBluetoothPrintActivity.printText(FindBluetoothPrintActivity.printName("", "*", 1)+"\n");
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.DOUBLE_HEIGHT);
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD);
                    // Item section: a "商品详情" heading, then a three-column title row.
                    FindBluetoothPrintActivity.printText(FindBluetoothPrintActivity.printName("商品详情", "-", 1) + "\n");
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD);
                    FindBluetoothPrintActivity.printText(FindBluetoothPrintActivity.printThreeData("商品", "数量", "小计" + "\n"));
                    // Each item takes two lines: first its name alone, then an empty first column
                    // with the count and the cost plus moneyname, laid out by printThreeData.
                    for(int i=0;i<printBean.getOrderdet().size();i++){
                        OrderPrintBean.MsgBean.OrderdetBean orderdetBean = printBean.getOrderdet().get(i);
                        FindBluetoothPrintActivity.printText(orderdetBean.getGoodsname() + "\n");
                        FindBluetoothPrintActivity.printText(FindBluetoothPrintActivity.printThreeData("", orderdetBean.getGoodscounts(), orderdetBean.getAllcost() + moneyname + "\n"));
                    }
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.NORMAL);
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD_CANCEL);
                    FindBluetoothPrintActivity.printText(FindBluetoothPrintActivity.printName("其他", "-", 1) + "\n");
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD);

                    // Other charges, one printTwoData line each, with the name and then the cost
                    // plus moneyname.
                    for(int j=0;j<printBean.getCostdetail().size();j++) {
                        OrderPrintBean.MsgBean.CostdetailBean costdetailBean = printBean.getCostdetail().get(j);
                        FindBluetoothPrintActivity.printText(FindBluetoothPrintActivity.printTwoData(costdetailBean.getName(), costdetailBean.getCost()+ moneyname+ "\n"));
                    }
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD_CANCEL);
                    FindBluetoothPrintActivity.printText(FindBluetoothPrintActivity.printName("", "*", 1) + "\n");
                    // Right-aligned totals: the original price, the order status text, then the
                    // paid amount in bold double height.
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.ALIGN_RIGHT);
                    FindBluetoothPrintActivity.printText("原价:" + printBean.getYuancost() + moneyname+"\n");
                    FindBluetoothPrintActivity.printText(printBean.getOrderstatus());
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD);
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.DOUBLE_HEIGHT);
                    FindBluetoothPrintActivity.printText(printBean.getPaycost() + moneyname+"\n");
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD_CANCEL);
                    FindBluetoothPrintActivity.printText(FindBluetoothPrintActivity.printName("", "-", 1) + "\n");
                    // Left-aligned buyer block in large bold text with address, phone and name,
                    // then the buyer number in normal size followed by blank feed lines.
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.ALIGN_LEFT);
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD);
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.DOUBLE_HEIGHT_WIDTH);
                    FindBluetoothPrintActivity.printText(printBean.getBuyeraddress()+"\n");
                    FindBluetoothPrintActivity.printText(printBean.getBuyerphone()+"\n");
                    FindBluetoothPrintActivity.printText(printBean.getBuyername());
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.BOLD_CANCEL);
                    FindBluetoothPrintActivity.selectCommand(FindBluetoothPrintActivity.NORMAL);
                    FindBluetoothPrintActivity.printText(printBean.getBuyernum() + "\n\n\n\n\n");
                    break;
                case NUMBER_SUCCESS:
                    //获取退款数量
                    if (ProcessedFragment.bgView != null) {
                        if (refundNumber == 0) {
                            ProcessedFragment.bgView.setVisibility(View.GONE);
                        } else {
                            ProcessedFragment.bgView.setText("" + refundNumber);
                            ProcessedFragment.bgView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case MAP_SUCCESS:
                    // The map button is disabled in initView and enabled only here, after
                    // getLatLng has stored mapBean. As a result, onClick can open OrderMapActivity
                    // only with the fetched location data.
                    seeMapLlay.setEnabled(true);
                    break;
                case KUAIDI_SUCCESS:
                    // Looks the views up in kuaidipopView, the courier popup; intikuaid is started
                    // from getkuaidiPopuwindow only after that view exists. An empty list keeps
                    // the loading layout visible in place of the spinner.
                    Spinner mSpinnerSelf = (Spinner) kuaidipopView.findViewById(R.id.spinner);
                    LinearLayout kuaidiloading=(LinearLayout) kuaidipopView.findViewById(R.id.kuaidiloading);
                    if(kuaidlist.size()==0){
                        kuaidiloading.setVisibility(View.VISIBLE);
                        mSpinnerSelf.setVisibility(View.GONE);
                    }else{
                        kuaidiloading.setVisibility(View.GONE);
                        mSpinnerSelf.setVisibility(View.VISIBLE);
                    }
                    kuaidiadapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Tracking number and courier code appended to the ordercontrol URL. Both are reset to "" when
     * the courier popup opens and after every successful ordercontrol reply.
     */
    private String kuaididanhao = "",kuaiditype="";
    /**
     * Views and windows of the two popups. Each time a popup opens, a new view and window are
     * built and these references are overwritten.
     */
    private View popView, kuaidipopView;
    private PopupWindow popWin, kuaidipopWin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_information);
        context = this;
        orderId = getIntent().getStringExtra("orderId");
        kuaidiadapter=new KuaiDiAdapter(context,kuaidlist);
        // initView has to run before initLiner and before the requests: the listeners are attached
        // to the views it finds, and getHttpData touches printTv immediately.
        initView();
        setHeadView();
        initLiner();
        //获取订单数据
        getHttpData();
        //获取位置信息
        getLatLng();
    }
    /**
     * Puts the title into the included top view and makes its left image close the screen.
     */
    private void setHeadView(){
        setHeaderTitle(top,"订单详情");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }
    /**
     * 获取退款数量
     */
    private void getRefundNumber() {
        // Asks the server for the number of refund orders, with the account id in the URL and the
        // password as the "pwd" parameter. On success the "msg" value is read as an int and
        // NUMBER_SUCCESS updates the badge; otherwise the server message is shown through ERROR.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=getrebackordercount&uid=" + account + "&datatype=json";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")) {
                        refundNumber = jsonObject.getInt("msg");
                        handler.sendEmptyMessage(NUMBER_SUCCESS);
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
                // A transport failure is only logged; the screen shows nothing.
                Log.e("result", errorMsg);
            }
        });
    }

    /**
     * 订单信息
     */
    private void orderInformation() {
        // dno is stored first because printSetting sends it to the print service. isRefund then
        // decides the refund bar and the action bar before the text fields are filled.
        dno = informationBean.getDno();
        isRefund();
        // The delivery-person block is shown only when getPsyname() is not empty.
        if (informationBean.getPsyname().equals("")) {
            distributionInformationLlay.setVisibility(View.GONE);
        } else {
            distributionInformationLlay.setVisibility(View.VISIBLE);
        }
        identityTv.setText("#" + informationBean.getDaycode());
        orderStatusTv.setText(informationBean.getStatus());
        customerNameTv.setText(informationBean.getBuyername());
        customerPhoneTv.setText(informationBean.getBuyerphone());
        // An order count of 1 shows "#首次下单"; any other count n shows "#第n次下单", so 4 gives
        // "#第4次下单".
        if (informationBean.getOrderNum() == 1) {
            customerPlaceTv.setText("#首次下单");
        } else {
            customerPlaceTv.setText("#第" + informationBean.getOrderNum() + "次下单");
        }
        // Pickup orders show the type label and both pickup time views and hide the address and
        // the map button. All other orders show the map button, which can undo a hide made in
        // isRefund; that is why the check at the end of this method repeats it.
        if(informationBean.getIs_ziti()){
            orderTypeTv.setText("自取");
            orderTypeTv.setVisibility(View.VISIBLE);
            customerAddressTv.setVisibility(View.GONE);

            tv_ziqu_start.setVisibility(View.VISIBLE);
            tv_ziqu_end.setVisibility(View.VISIBLE);
            seeMapLlay.setVisibility(View.GONE);
        }else{
            seeMapLlay.setVisibility(View.VISIBLE);
        }
        customerAddressTv.setText(informationBean.getBuyeraddress());
        distributionNameTv.setText(informationBean.getPsyname());
        distributionPhoneTv.setText(informationBean.getPsyphone());
        distributionInformationTv.setText(informationBean.getStatus2());
        orderSnoTv.setText(informationBean.getDno());
        orderTimeTv.setText(informationBean.getAddtime());
        orderRemarksTv.setText(informationBean.getContent());
        // One layout-params object, full width and wrap-content height, is shared by every row
        // added to both containers.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both containers are cleared before being refilled because this method runs on every
        // reload (onRestart and after each action); without the clearing, rows would pile up.
        contentLlay.removeAllViews();
        for (int i = 0; i < informationBean.getOrderdetail().size(); i++) {
            NewOrderContentView contentView = new NewOrderContentView(context);
            contentView.setOrderDetailBean(informationBean.getOrderdetail().get(i), moneysign);
            contentLlay.addView(contentView, params);
        }
        amountLlay.removeAllViews();
        for (int i = 0; i < informationBean.getCostdetail().size(); i++) {
            OrderInformationAmountContentView contentView = new OrderInformationAmountContentView(context);
            contentView.setFormat(informationBean.getCostdetail().get(i));
            amountLlay.addView(contentView, params);
        }

        // Repeats the check from isRefund. For a non-pickup order with shop type or send type "3",
        // isRefund hides the map button, the else branch above shows it again, and this line hides
        // it once more.
        if(informationBean.getShoptype().equals("3")||informationBean.getSendtype().equals("3")){
            driveTimeTv.setVisibility(View.GONE);
            seeMapLlay.setVisibility(View.GONE);
        }


    }

    /**
     * 判断退款
     */
    private void isRefund() {
       // The refund flag picks the layout. "1" and "2" only hide the refund bar and leave the
       // process text, delivery time and audit bar as they were. "4" shows the refund bar together
       // with the time and process text. Any other value hides both refund bars, shows the time
       // and process text, and lets getStatusChangeOperation choose the action bar.
       // getStatusChangeOperation is reached only in that last case, so for refund orders sendType
       // keeps its earlier value.
       String postTime =informationBean.getPosttime();
        if (informationBean.getIs_reback().equals("1")) {
            refundLlay.setVisibility(View.GONE);
        } else if (informationBean.getIs_reback().equals("2")) {
            refundLlay.setVisibility(View.GONE);
        } else if (informationBean.getIs_reback().equals("4")) {
            refundLlay.setVisibility(View.VISIBLE);
            refundAuditLlay.setVisibility(View.GONE);
            driveTimeTv.setText(postTime);
            driveTimeTv.setVisibility(View.VISIBLE);
            orderProcessTv.setText(informationBean.getStatus1());
            orderProcessTv.setVisibility(View.VISIBLE);
        } else {
            refundLlay.setVisibility(View.GONE);
            refundAuditLlay.setVisibility(View.GONE);
            orderProcessTv.setText(informationBean.getStatus1());
            orderProcessTv.setVisibility(View.VISIBLE);
            driveTimeTv.setText(postTime);
            driveTimeTv.setVisibility(View.VISIBLE);
            //状态订单切换
            getStatusChangeOperation();
        }
        Log.e("getShoptype", ""+informationBean.getShoptype());
        //快递订单配送时间不显示,查看地图不显示
        if(informationBean.getShoptype().equals("3")||informationBean.getSendtype().equals("3")){
            driveTimeTv.setVisibility(View.GONE);
            seeMapLlay.setVisibility(View.GONE);
        }

    }

    /**
     * 状态订单切换操作
     */
    private void getStatusChangeOperation() {
        // Chooses among three controls from the send type, the pickup flag and the status text:
        // the accept/reject bar, the single completion button (whose label is set per status) and
        // the print button. Each branch shows exactly one of them and hides the other two. A
        // status that matches none of the strings tested in a branch leaves all three as they
        // were.
        sendType = informationBean.getSendtype();
        if (sendType.equals("1")) {
            // Pickup orders under send type "1": "等待处理" shows accept/reject, the three waiting
            // statuses show "确认完成", and every other status shows print.
            if(informationBean.getIs_ziti()){
                //门店自取
                if (informationBean.getStatus().equals("等待处理")) {
                    //等待处理
                    orderOperationLlay.setVisibility(View.VISIBLE);
                    completeLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                } else if (informationBean.getStatus().equals("等待发货")||informationBean.getStatus().equals("等待用户确认")||informationBean.getStatus().equals("等待到店自取")) {
                    completeLlay.setVisibility(View.VISIBLE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                    /**
                     *  完成订单
                     */
                    completeTv.setText("确认完成");

                }  else {
                    completeLlay.setVisibility(View.GONE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.VISIBLE);
                }
            }else{
                // Delivery orders under send type "1" go through four steps: accept/reject,
                // "确认发货", "确认完成", then print once "订单已完成" is reached.
                if (informationBean.getStatus().equals("等待处理")) {
                    //等待处理
                    orderOperationLlay.setVisibility(View.VISIBLE);
                    completeLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                } else if (informationBean.getStatus().equals("等待发货")) {
                    completeLlay.setVisibility(View.VISIBLE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                    //等待发货
                    /**
                     *  完成订单
                     */
                    completeTv.setText("确认发货");

                } else if (informationBean.getStatus().equals("等待用户确认")) {
                    completeLlay.setVisibility(View.VISIBLE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                    //等待用户确认
                    /**
                     *  完成订单
                     */
                    completeTv.setText("确认完成");

                } else if (informationBean.getStatus().equals("订单已完成")) {
                    completeLlay.setVisibility(View.GONE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.VISIBLE);
                }
            }
        } else if(sendType.equals("3")){
            // Send type "3" has the same four steps as delivery under "1". The difference is in
            // onClick: for "等待发货" it opens the courier popup instead of the plain confirmation.
            if (informationBean.getStatus().equals("等待处理")) {
                //等待处理
                orderOperationLlay.setVisibility(View.VISIBLE);
                completeLlay.setVisibility(View.GONE);
                printTv.setVisibility(View.GONE);
            }else if (informationBean.getStatus().equals("等待发货")) {
                completeLlay.setVisibility(View.VISIBLE);
                orderOperationLlay.setVisibility(View.GONE);
                printTv.setVisibility(View.GONE);
                //等待发货
                /**
                 *  完成订单
                 */
                completeTv.setText("确认发货");

            } else if (informationBean.getStatus().equals("等待用户确认")) {
                completeLlay.setVisibility(View.VISIBLE);
                orderOperationLlay.setVisibility(View.GONE);
                printTv.setVisibility(View.GONE);
                //等待用户确认
                /**
                 *  完成订单
                 */
                completeTv.setText("确认完成");

            } else if (informationBean.getStatus().equals("订单已完成")) {
                completeLlay.setVisibility(View.GONE);
                orderOperationLlay.setVisibility(View.GONE);
                printTv.setVisibility(View.VISIBLE);
            }
        } else {
            // Any other send type: pickup orders follow the same rules as pickup under "1".
            if(informationBean.getIs_ziti()){

                if (informationBean.getStatus().equals("等待处理")) {
                    //等待处理
                    orderOperationLlay.setVisibility(View.VISIBLE);
                    completeLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                } else if (informationBean.getStatus().equals("等待发货")||informationBean.getStatus().equals("等待用户确认")||informationBean.getStatus().equals("等待到店自取")) {
                    completeLlay.setVisibility(View.VISIBLE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                    /**
                     *  完成订单
                     */
                    completeTv.setText("确认完成");

                } else {
                    completeLlay.setVisibility(View.GONE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.VISIBLE);
                }
            }else{
                // Non-pickup orders of other send types have no shipping steps: only "等待处理" offers
                // accept/reject, and every other status shows print.
                if (informationBean.getStatus().equals("等待处理")) {
                    //等待处理
                    orderOperationLlay.setVisibility(View.VISIBLE);
                    completeLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                } else   {
                    completeLlay.setVisibility(View.GONE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Registers this activity for every action view. It dereferences the fields set by initView,
     * so it has to run after it.
     */
    private void initLiner() {
        completeTv.setOnClickListener(this);
        singleTv.setOnClickListener(this);
        takingTv.setOnClickListener(this);
        contactCustomerLlay.setOnClickListener(this);
        contactDistributionTv.setOnClickListener(this);
        printTv.setOnClickListener(this);
        completePrintTv.setOnClickListener(this);
        okPrintTv.setOnClickListener(this);
        refundOkTv.setOnClickListener(this);
        refundNoTv.setOnClickListener(this);
        seeMapLlay.setOnClickListener(this);
    }

    /**
     * 初始化
     */
    private void initView() {
        // Binds every field to its view in the layout. The code that follows assumes none of these
        // are null, which is why onCreate calls this first.
        top=findViewById(R.id.top);
        amountLlay = (LinearLayout) findViewById(R.id.llay_amount);
        identityTv = (TextView) findViewById(R.id.tv_identity);
        orderStatusTv = (TextView) findViewById(R.id.tv_order_status);
        orderTypeTv = (TextView) findViewById(R.id.tv_order_type);
        driveTimeTv = (TextView) findViewById(R.id.tv_drive_time);
        tv_ziqu_start = (TextView) findViewById(R.id.tv_ziqu_start);
        tv_ziqu_end= (TextView) findViewById(R.id.tv_ziqu_end);
        orderProcessTv = (TextView) findViewById(R.id.tv_order_process);
        customerNameTv = (TextView) findViewById(R.id.tv_customer_name);
        customerPhoneTv = (TextView) findViewById(R.id.tv_customer_phone);
        customerPlaceTv = (TextView) findViewById(R.id.tv_customer_place);
        customerAddressTv = (TextView) findViewById(R.id.tv_customer_address);
        contactCustomerLlay = (LinearLayout) findViewById(R.id.llay_contact_customer);
        seeMapLlay = (LinearLayout) findViewById(R.id.llay_see_map);
        // Starts disabled; only the MAP_SUCCESS branch of the handler enables it.
        seeMapLlay.setEnabled(false);
        distributionInformationLlay = (LinearLayout) findViewById(R.id.llay_distribution_information);
        distributionIconCimv = (CircleImageView) findViewById(R.id.cimv_distribution_icon);
        distributionNameTv = (TextView) findViewById(R.id.tv_distribution_name);
        distributionInformationTv = (TextView) findViewById(R.id.tv_distribution_information);
        distributionPhoneTv = (TextView) findViewById(R.id.tv_distribution_phone);
        contactDistributionTv = (TextView) findViewById(R.id.tv_contact_distribution);
        contentLlay = (LinearLayout) findViewById(R.id.llay_content);
        orderSnoTv = (TextView) findViewById(R.id.tv_order_sno);
        orderTimeTv = (TextView) findViewById(R.id.tv_order_time);
        orderRemarksTv = (TextView) findViewById(R.id.tv_order_remarks);
        completeLlay = (LinearLayout) findViewById(R.id.llay_complete);
        completeTv = (TextView) findViewById(R.id.tv_complete);
        orderOperationLlay = (LinearLayout) findViewById(R.id.llay_order_operation);
        singleTv = (TextView) findViewById(R.id.tv_single);
        takingTv = (TextView) findViewById(R.id.tv_taking);
        printTv = (TextView) findViewById(R.id.tv_print);
        completePrintTv = (TextView) findViewById(R.id.tv_print_complete);
        okPrintTv = (TextView) findViewById(R.id.tv_print_ok);
        refundAuditLlay = (LinearLayout) findViewById(R.id.llay_refund_audit_operation);
        refundAuditTv = (TextView) findViewById(R.id.tv_refund_audit);
        refundLlay = (LinearLayout) findViewById(R.id.llay_refund_operation);
        refundOkTv = (TextView) findViewById(R.id.tv_refund_ok);
        refundNoTv = (TextView) findViewById(R.id.tv_refund_no);
    }

    /**
     * 获取详情数据
     */
    public void getHttpData() {
        // Marks the detail as not loaded. The three print buttons check this flag and show a retry
        // toast until the SUCCESS branch sets it back to true.
        printTv.setLinksClickable(false);
        // The account and order id go in the query string and the password goes in the "pwd"
        // parameter, the same layout used by every request in this class.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=orderdetail&uid=" + account + "&datatype=json&orderid=" + orderId;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Success means "error" holds the string "false". "msg" is then an object that
                    // Gson maps onto a new detail bean, which replaces informationBean whole
                    // before SUCCESS is posted.
                    if (jsonObject.getString("error").equals("false")) {
                        JSONObject msgObject = jsonObject.getJSONObject("msg");
                        informationBean = new Gson().fromJson(msgObject.toString(), OrderInformationBean.MsgBean.class);
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        message.what = ERROR;
                        // Server-side failures carry their text in "msg", which the ERROR branch
                        // shows as a toast.
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed or unexpected JSON is reported to the user as a network delay.
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the detail whenever the screen returns from another activity, such as
        // SingleReasonActivity or OrderMapActivity, so the status and buttons reflect any change
        // made there.
        getHttpData();
    }

    @Override
    public void onClick(View v) {
        // Every branch except the phone and map ones does nothing while Util.isFastDoubleClick()
        // returns true.
        switch (v.getId()) {
            // Approve refund: doString "ok" and orderStr "refund" make the popup's confirm button
            // call refundOrderOperation.
            case R.id.tv_refund_ok:
                if (!Util.isFastDoubleClick()) {
                    orderTitle = "同意退款?";
                    orderOperation = "同意退款";
                    doString = "ok";
                    orderSure = "确定";
                    orderStr = "refund";
                    getPopuwindow();
                }
                break;
            case R.id.tv_refund_no:
                // Reject refund opens SingleReasonActivity with the order id instead of a popup;
                // onRestart reloads the detail when the user comes back.
                if (!Util.isFastDoubleClick()) {
                    intent.setClass(context, SingleReasonActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                }
                break;
            case R.id.tv_complete:
                // The fields set here mirror the status branches of getStatusChangeOperation. For
                // example, send type "1", not pickup, with status "等待发货" gives doString "send",
                // title "是否发货?" and button text "确定发货".
                if (!Util.isFastDoubleClick()) {

                    if (sendType.equals("1")) {

                        if ( !informationBean.getIs_ziti()) {
                            if (informationBean.getStatus().equals("等待发货")) {
                                orderTitle = "是否发货?";
                                orderOperation = "发货";
                                doString = "send";
                                orderSure = "确定发货";
                            } else if (informationBean.getStatus().equals("等待用户确认")) {
                                orderTitle = "是否确认?";
                                orderOperation = "确认";
                                doString = "over";
                                orderSure = "确定确认";
                            }
                        }else{
                            if(informationBean.getStatus().equals("等待发货")||informationBean.getStatus().equals("等待用户确认")||informationBean.getStatus().equals("等待到店自取")){
                                orderTitle = "是否确认?";
                                orderOperation = "确认";
                                doString = "over";
                                orderSure = "确定确认";
                            }
                        }
                    } else if(sendType.equals("3")) {
                        // Shipping with send type "3" needs a tracking number and a courier, so
                        // this branch opens the courier popup and returns, skipping the plain
                        // confirmation and the orderStr reset below.
                        if (informationBean.getStatus().equals("等待发货")) {
                            orderTitle = "是否发货?";
                            orderOperation = "发货";
                            doString = "send";
                            orderSure = "确定发货";
                            getkuaidiPopuwindow();
                            return;
                        } else if (informationBean.getStatus().equals("等待用户确认")) {
                            orderTitle = "是否确认?";
                            orderOperation = "确认";
                            doString = "over";
                            orderSure = "确定确认";
                        }

                    }else {
                        if(informationBean.getIs_ziti()){

                            if(informationBean.getStatus().equals("等待发货")||informationBean.getStatus().equals("等待用户确认")||informationBean.getStatus().equals("等待到店自取")){
                                orderTitle = "是否确认?";
                                orderOperation = "确认";
                                doString = "over";
                                orderSure = "确定确认";
                            }

                        }
                    }
                    // Every non-refund action sends the popup's confirm button to
                    // orderOperation().
                    orderStr = "normal";
                    getPopuwindow();
                }
                break;
            case R.id.tv_print_complete:
                if (!Util.isFastDoubleClick()) {
                    // All three print buttons follow one rule: print only when the detail-loaded
                    // flag on printTv is set, otherwise ask the user to retry.
                    if (printTv.getLinksClickable()) {
                        //后台打印
                        printSetting();
                    } else {
                        ToastUtil.showToastByThread(context, "订单信息未获取不能打印,请稍后重试");
                    }
                }
                break;
            case R.id.tv_single:
                // Reject: doString "unmake"; a successful reply closes the screen through
                // SINGLE_SUCCESS.
                if (!Util.isFastDoubleClick()) {
                    orderTitle = "是否拒单?";
                    orderOperation = "拒单";
                    doString = "unmake";
                    orderSure = "确定拒单";
                    orderStr = "normal";
                    getPopuwindow();
                }
                break;
            case R.id.tv_taking:
                // Accept: doString "domake"; a successful reply reloads the detail.
                if (!Util.isFastDoubleClick()) {
                    orderTitle = "是否接单?";
                    orderOperation = "接单";
                    doString = "domake";
                    orderSure = "确定接单";
                    orderStr = "normal";
                    getPopuwindow();
                }
                break;
            case R.id.tv_print_ok:
                if (!Util.isFastDoubleClick()) {
                    if (printTv.getLinksClickable()) {
                        //后台打印
                        printSetting();
                    } else {
                        ToastUtil.showToastByThread(context, "订单信息未获取不能打印,请稍后重试");
                    }
                }
                break;
            case R.id.tv_print:
                if (!Util.isFastDoubleClick()) {
                    if (printTv.getLinksClickable()) {
                        //后台打印
                       printSetting();
                    } else {
                        ToastUtil.showToastByThread(context, "订单信息未获取不能打印,请稍后重试");
                    }
                }
                break;
            case R.id.llay_contact_customer:
                // Dials the number exactly as it is currently shown in the customer phone view.
                callPhone(customerPhoneTv.getText().toString());
                break;
            case R.id.llay_see_map:
                // Passes the location data, the send type and a "type" extra to OrderMapActivity.
                // A refund flag of "1", "2" or "4" gives "refund"; anything else gives "normal".
                if (seeMapLlay.isEnabled()) {
                    intent.setClass(context, OrderMapActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("map", mapBean);
                    intent.putExtra("sendType", sendType);
                    if (informationBean.getIs_reback().equals("1") || informationBean.getIs_reback().equals("2") || informationBean.getIs_reback().equals("4")){
                        intent.putExtra("type", "refund");
                    } else {
                        intent.putExtra("type", "normal");
                    }
                    startActivity(intent);
                } else {
                    ToastUtil.showToastByThread(context, "请稍等...");
                }

                break;
            case R.id.tv_contact_distribution:
                callPhone(distributionPhoneTv.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * Printing is handed to BluetoothPrintService with type "other" and the order number dno. This
     * screen only starts the service and does not wait for a result.
     */
    private void printSetting() {
        Intent intent=new Intent(this, BluetoothPrintService.class);
        intent.putExtra("type","other");
        intent.putExtra("dno",dno);
        startService(intent);
    }

    /**
     * 获取经纬度
     */
    private void getLatLng() {
        // Unlike the other requests, this one reads the uid and password from the "userInfo"
        // shared preferences, using "" for a missing key.
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        String Uid = sp.getString("uid", "");
        String Pass = sp.getString("pass", "");
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=orderlocationinfo&uid=" + Uid + "&datatype=json&orderid=" + orderId;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", Pass);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // On success mapBean is replaced and MAP_SUCCESS enables the map button.
                    // Errors take the same ERROR and NETWORK_ERROR paths as in getHttpData.
                    if (jsonObject.getString("error").equals("false")) {
                        JSONObject msgObject = jsonObject.getJSONObject("msg");
                        mapBean = new Gson().fromJson(msgObject.toString(), OrderMapBean.MsgBean.class);
                        handler.sendEmptyMessage(MAP_SUCCESS);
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
     * 退款订单操作
     */
    private void refundOrderOperation() {
        // Sends doString as operationtype to drawbackoperation for this order.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=drawbackoperation&uid=" + account + "&datatype=json&operationtype=" + doString + "&orderid=" + orderId;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")) {
                        // On success the refund count is refreshed for the badge, which starts a
                        // second request, and TAKING_SUCCESS reloads the detail and shows the verb
                        // in a toast.
                        getRefundNumber();
                        handler.sendEmptyMessage(TAKING_SUCCESS);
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
     * 订单操作
     */
    private void orderOperation() {
        // Sends the pending action to ordercontrol. The courier fields are appended on every call
        // and are empty unless the courier popup has filled them.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=ordercontrol&uid=" + account + "&datatype=json&dostring=" + doString + "&orderid=" + orderId+"&kuaidinumber="+kuaididanhao+"&kuaidiname="+kuaiditype;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")) {
                        // Cleared after success so a later action on this screen does not send the
                        // tracking data again.
                        kuaididanhao="";
                        kuaiditype="";
                        // Rejecting closes the screen; every other action reloads it.
                        if (orderOperation.equals("拒单")) {
                            handler.sendEmptyMessage(SINGLE_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(TAKING_SUCCESS);
                        }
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
     * 弹出选择框
     */
    private void getPopuwindow() {
        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 70% opacity while the popup is open. The confirm button, the
        // cancel button and the dismiss listener each restore it to 1.0.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        // A new view and window are built on every call, showing the title and button text that
        // onClick set.
        popView = LayoutInflater.from(context).inflate(R.layout.ali_orderitem1, null);
        popView.setBackgroundColor(Color.WHITE);
        popWin = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //允许PopupWindow点击其他地方时候被收起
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
                // orderStr chooses the request: "normal" runs orderOperation, anything else runs
                // refundOrderOperation. Both only send the request; the result arrives later
                // through the handler.
                if (orderStr.equals("normal")) {
                    orderOperation();
                } else {
                    refundOrderOperation();
                }

                popWin.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        TextView no = (TextView) popView.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // Restores full opacity for dismissals not made through the two buttons, such as the back
        // key closing the focusable popup.
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWin.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

    }
    /***
     * 选择快递公司
     */
    private void getkuaidiPopuwindow() {
        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Uses the same dim-and-restore scheme as getPopuwindow, with a spinner of courier entries
        // and a text field for the tracking number.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        kuaidipopView = LayoutInflater.from(context).inflate(R.layout.ali_orderitem2, null);
        kuaidipopView.setBackgroundColor(Color.WHITE);
        kuaidipopWin = new PopupWindow(kuaidipopView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //允许PopupWindow点击其他地方时候被收起
        kuaidipopWin.setFocusable(true);

        TextView sure = (TextView) kuaidipopView.findViewById(R.id.sure);


        kuaidipopWin.showAtLocation(kuaidipopView, Gravity.CENTER, 0, 0);
         Spinner mSpinnerSelf = (Spinner) kuaidipopView.findViewById(R.id.spinner);
        LinearLayout kuaidiloading=(LinearLayout) kuaidipopView.findViewById(R.id.kuaidiloading);
        TextView editkuaidText=(TextView) kuaidipopView.findViewById(R.id.editkuaidText);
        // Both courier fields start empty each time the popup opens.
        kuaididanhao = "";
        kuaiditype = "" ;
        mSpinnerSelf.setAdapter(kuaidiadapter);
        mSpinnerSelf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // kuaidlist.get(pos) matches the spinner position because the adapter wraps this
                // same list; the selected entry's getBianma() becomes kuaiditype.
                kuaiditype = kuaidlist.get(pos).getBianma();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The list is fetched only when it is empty. If it is already filled, the spinner shows at
        // once; otherwise the loading layout shows until KUAIDI_SUCCESS swaps the two once
        // intikuaid returns.
        if(kuaidlist.size()==0){
            kuaidiloading.setVisibility(View.VISIBLE);
            mSpinnerSelf.setVisibility(View.GONE);
            intikuaid();
        }else{
            kuaidiloading.setVisibility(View.GONE);
            mSpinnerSelf.setVisibility(View.VISIBLE);
        }
        sure.setBackgroundResource(R.drawable.pinkshape);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Confirming requires a loaded list and a non-empty tracking number; either gap
                 // shows a toast and keeps the popup open.
                 if (kuaidlist.size() == 0) {
                    ToastUtil.showToastByThread(context, "请选择快递公司");
                   return;
                }
                if (editkuaidText.getText().toString().equals("")) {
                    ToastUtil.showToastByThread(context, "请录入快递单号");
                   return;
                }
                   // The number is stored before orderOperation runs because that method reads
                   // kuaididanhao and kuaiditype when it builds the URL.
                   kuaididanhao = editkuaidText.getText().toString();
                   orderOperation();

                // The popup closes right after the request is sent; the outcome arrives later as a
                // toast or reload through the handler.
                kuaidipopWin.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        TextView no = (TextView) kuaidipopView.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kuaidipopWin.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        kuaidipopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                kuaidipopWin.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

    }
    /*
  获取快递
   */
    public void intikuaid() {

        // Fetches entries from the kdlist action. Each element of msg.kuaidilist is mapped by Gson
        // to one KuaiDibaen and appended to kuaidlist, and KUAIDI_SUCCESS then refreshes the
        // popup.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=kdlist&uid=" + account + "&datatype=json";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);

        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")) {

                        JSONArray kuaidilistArray =jsonObject.getJSONObject("msg").getJSONArray("kuaidilist");
                        for(int i=0;i<kuaidilistArray.length();i++){
                            KuaiDibaen bb  = new Gson().fromJson(kuaidilistArray.get(i).toString(), new TypeToken<KuaiDibaen>() {
                            }.getType());
                             kuaidlist.add(bb);
                        }
                        handler.sendEmptyMessage(KUAIDI_SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    // Malformed JSON here is reported as a network delay, as in the other
                    // requests.
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                Message message = new Message();
                // Unlike the other requests, a transport failure here posts ERROR with the error
                // text, so the user sees it as a toast.
                message.what = ERROR;
                message.obj = errorMsg;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 拨打电话
     */
    private void callPhone(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission; the
        // user still has to press call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
