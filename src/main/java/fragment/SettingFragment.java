/*
 * Shows and edits a shop's settings. It inflates the settings layout and reads the shop type from
 * the "userInfo" preferences to decide which rows are visible. It registers with EventBus so that
 * a "setting" event can trigger a reload. getShopSource fetches the shop record on a worker
 * thread, parses it into msgBean, and posts a code to handler, which fills the views on the
 * handler's looper. Row clicks open editor activities seeded from msgBean, the toggle posts the
 * auto-accept status, and logout clears stored data and returns to the login screen.
 */
package fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import bean.SettingBean;

import com.google.gson.Gson;
import com.dalrolin.sj.DistributionInformationActivity;
import com.dalrolin.sj.IndexActivity;
import com.dalrolin.sj.LoginActivity;
import com.dalrolin.sj.R;
import com.dalrolin.sj.SetDistributionFeeActivity;
import com.dalrolin.sj.SettingInformationChangeActivity;
import com.dalrolin.sj.ShopTypeActivity;
import com.dalrolin.sj.ShopstatusActivity;
import com.lorbetec.ziti.SettingZitiActivity;

import dbutil.DBUtil;

import java.util.HashMap;

import myclass.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;

/**
 * 设置
 */
public class SettingFragment extends Fragment implements View.OnClickListener{
    /**
     * Root of the inflated layout. Every findViewById call, including the late lookup of the
     * support-phone text, goes through it.
     */
    private View view;
    private RelativeLayout distributionInformationRlay;//配送信息
    private TextView distributionInformationTv,distributionAmountTv;
    private LinearLayout shopTypeRlay;//店铺分类
    private TextView shopTypeTv;
    private LinearLayout orderPhoneRlay;//订餐电话
    private TextView orderPhoneTv;
    private LinearLayout shopAddressRlay;//店铺地址
    private TextView shopAddressTv;
    private LinearLayout shopNoticeRlay;//店铺公告
    private TextView shopNoticeTv;
    private LinearLayout shopDescRlay;//店铺描述
    private TextView shopDescTv,outLoginTv,shopBusinessStatusTv,shopNameTv;
    private RelativeLayout distributionAmountRlay;//起送费
    private ToggleButton automaticReceipt;//自动接单
    private View distributionAmountView,view_distribution_zti;
    private RelativeLayout relatout_zti;
    private TextView open_textview_zti;
    /**
     * Shop type read once in onCreateView from "userInfo". "1" hides the delivery row, and "3"
     * switches several rows and labels in both initView and the SUCCESS branch of handler.
     */
    private String shoptype;
    private TextView tv_order_phonestr,tv_order_averagecost;
    private LinearLayout ll_setphone;
    private LinearLayout rlay_order_averagecost;
    private RelativeLayout zidongjiedanlay;

    /**
     * Starts as an empty bean so that onClick can read getters before the first load finishes.
     * getShopSource replaces it on its worker thread, and handler and onClick read it on the main
     * thread.
     */
    private SettingBean.MsgBean msgBean = new SettingBean.MsgBean();

    /**
     * userInfo holds login and shop data and is wiped on logout. sp_information is read on every
     * resume to decide whether to reload.
     */
    private SharedPreferences userInfo,sp_information;
    private SharedPreferences.Editor editor;
    /**
     * Values for Message.what that the worker threads send to handler. handleMessage switches on
     * them.
     */
    private static final int ERROR = 0;
    private static final int NETWORK_ANOMALY = 1;
    private static final int SUCCESS = 2;
    private static final int COMMIT_SUCCESS = 3;
    /**
     * Auto-accept flag sent to the server, "1" for on and "0" for off. The toggle listener writes
     * it on the UI thread, and commitAutomaticReceipt's worker thread reads it when building the
     * URL.
     */
    private String status = "0";
    /**
     * Support phone taken from the last successful load. The empty default matches the check in
     * handler that hides the support row, and TelServer dials this value.
     */
    private String kefuphone = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must be inflated and shoptype read before initView, because initView branches
        // on shoptype. initView must run before initLiner, which attaches listeners to the fields
        // initView assigns.
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        userInfo = getActivity().getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        editor = userInfo.edit();
        shoptype = userInfo.getString("shoptype", "0");
        // Registration is tied to the view's lifetime: it happens here and is undone in
        // onDestroyView, so events only arrive while the views exist.
        EventBus.getDefault().register(this);
        initView();
        initLiner();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages when the fragment dies, so no pending ERROR or SUCCESS message
        // touches the views afterward.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Attaches this fragment as the click listener of each editable row and action. Each click is
     * then routed by view id through the switch in onClick.
     */
    private void initLiner(){
        distributionInformationRlay.setOnClickListener(this);
        shopTypeRlay.setOnClickListener(this);
        orderPhoneRlay.setOnClickListener(this);
        shopAddressRlay.setOnClickListener(this);
        shopNoticeRlay.setOnClickListener(this);
        shopDescRlay.setOnClickListener(this);
        outLoginTv.setOnClickListener(this);
        shopBusinessStatusTv.setOnClickListener(this);
        distributionInformationTv.setOnClickListener(this);
        open_textview_zti.setOnClickListener(this);
        rlay_order_averagecost.setOnClickListener(this);
        ll_setphone.setOnClickListener(this);

        //自动接单
        automaticReceipt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener also fires when handler calls setChecked while loading data and the
                // state actually changes. In that case the value just loaded is posted back to the
                // server.
                if(isChecked){
                    status = "1";
                }else{
                    status = "0";
                }
                commitAutomaticReceipt();
            }
        });
    }

    /**
     * Looks up every view field, then applies the shoptype-based visibility. Unknown types fall
     * into the default branches: delivery row and auto-accept visible, average cost hidden.
     */
    private void initView() {
        shopNameTv = (TextView) view.findViewById(R.id.tv_shop_name);
        shopBusinessStatusTv = (TextView) view.findViewById(R.id.tv_shop_business_status);
        distributionInformationRlay = (RelativeLayout) view.findViewById(R.id.rlay_distribution_information);
        distributionInformationTv = (TextView)view.findViewById(R.id.tv_distribution_information);
        distributionAmountTv = (TextView)view.findViewById(R.id.tv_distribution_amount);
        shopTypeRlay = (LinearLayout) view.findViewById(R.id.rlay_shop_type);
        shopTypeTv = (TextView)view.findViewById(R.id.tv_shop_type);
        orderPhoneRlay = (LinearLayout) view.findViewById(R.id.rlay_order_phone);
        orderPhoneTv = (TextView)view.findViewById(R.id.tv_order_phone);
        shopAddressRlay = (LinearLayout) view.findViewById(R.id.rlay_shop_address);
        shopAddressTv = (TextView)view.findViewById(R.id.tv_shop_address);
        shopNoticeRlay = (LinearLayout) view.findViewById(R.id.rlay_shop_notice);
        shopNoticeTv = (TextView)view.findViewById(R.id.tv_shop_notice);
        shopDescRlay = (LinearLayout) view.findViewById(R.id.rlay_shop_desc);
        shopDescTv = (TextView)view.findViewById(R.id.tv_shop_desc);
        outLoginTv = (TextView)view.findViewById(R.id.tv_out_login);
        distributionAmountRlay = (RelativeLayout) view.findViewById(R.id.rlay_distribution_amount);
        automaticReceipt = (ToggleButton) view.findViewById(R.id.automatic_receipt);
        distributionAmountView = view.findViewById(R.id.view_distribution_amount);

        view_distribution_zti= view.findViewById(R.id.view_distribution_zti);
        relatout_zti= (RelativeLayout) view.findViewById(R.id.relatout_zti);
        open_textview_zti= (TextView) view.findViewById(R.id.open_textview_zti);

        tv_order_phonestr = (TextView) view.findViewById(R.id.tv_order_phonestr);
        ll_setphone = (LinearLayout) view.findViewById(R.id.ll_setphone);
        rlay_order_averagecost = (LinearLayout) view.findViewById(R.id.rlay_order_averagecost);
        tv_order_averagecost = (TextView) view.findViewById(R.id.tv_order_averagecost);

        zidongjiedanlay = (RelativeLayout) view.findViewById(R.id.zidongjiedanlay);

        // The two checks run in order, and the second can undo the first. For shoptype "3", this
        // block makes the delivery row VISIBLE (since "3" is not "1") and the next block sets it
        // GONE.
        if (shoptype.equals("1")) {
            distributionInformationRlay.setVisibility(View.GONE);
        } else {
            distributionInformationRlay.setVisibility(View.VISIBLE);
        }

        // Type "3" shows the average-cost row and relabels the phone and status texts. It also
        // hides delivery, auto-accept and the delivery-fee row.
        if(shoptype.equals("3")){
            rlay_order_averagecost.setVisibility(View.VISIBLE);
            distributionInformationRlay.setVisibility(View.GONE);
            zidongjiedanlay.setVisibility(View.GONE);
            distributionAmountRlay.setVisibility(View.GONE);
            tv_order_phonestr.setText("联系电话");

            shopBusinessStatusTv.setText("状态");
        }else{
            rlay_order_averagecost.setVisibility(View.GONE);
            zidongjiedanlay.setVisibility(View.VISIBLE);
        }

    }

    /*
     * 提交自动接单设置
     */
    public void commitAutomaticReceipt() {
        // Builds the request on a new thread, with uid and status in the query string and the
        // password in the params map. For example, turning the toggle on produces a URL ending
        // "&status=1".
        new Thread() {
            public void run() {
                super.run();
                String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=editautopreceipt&uid=" +
                        IndexActivity.account + "&datatype=json&status=" + status;

                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("pwd", IndexActivity.password);

                RequestManager.getInstance(getContext()).requestAsyn(
                        url, 0, paramsMap, new RequestManager.ReqCallBack() {
                            @Override
                            public void onReqSuccess(Object result) {
                                //成功操作
                                Log.e("add--result", result.toString());
                                Message msg = new Message();
                                try {
                                    JSONObject json = new JSONObject(result.toString());
                                    // The server reports failure as the string "true" in "error",
                                    // with the reason in "msg". That reason is forwarded to
                                    // handler, where the ERROR case shows it in a toast.
                                    if (json.getString("error").equals("true")) {
                                        //错误提示
                                        Util.dismisDialog();
                                        msg.obj = json.getString("msg");
                                        msg.what = ERROR;
                                        handler.sendMessage(msg);
                                    } else {
                                        // COMMIT_SUCCESS has an empty case in handler, so a
                                        // successful save gives no visible feedback. The toggle
                                        // already shows the new state.
                                        handler.sendEmptyMessage(COMMIT_SUCCESS);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    Util.dismisDialog();
                                    handler.sendEmptyMessage(NETWORK_ANOMALY);
                                }
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                //失败操作
                                Log.e("result", errorMsg);
                            }
                        });
            }

            public synchronized void start() {
                super.start();
            }
        }.start();
    }

    /*
     *获取商家资料
     */
    public boolean getShopSource() {
        // Loads the shop record. The return value is false in every case, because the result
        // arrives later through handler, not through the return.
        new Thread() {
            public void run() {
                super.run();
                String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=appshop&uid=" +
                        IndexActivity.account + "&datatype=json";

                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("pwd", IndexActivity.password);

                RequestManager.getInstance(getContext()).requestAsyn(
                        url, 0, paramsMap, new RequestManager.ReqCallBack() {
                            @Override
                            public void onReqSuccess(Object result) {
                                //成功操作
                                Log.e("add--result", result.toString());
                                Message msg = new Message();
                                try {
                                    JSONObject json = new JSONObject(result.toString());
                                    if (json.getString("error").equals("true")) {
                                        //错误提示
                                        Util.dismisDialog();
                                        msg.obj = json.getString("msg");
                                        msg.what = ERROR;
                                        handler.sendMessage(msg);
                                    } else {
                                        // On success, "msg" holds the shop object. Gson maps it
                                        // onto a new MsgBean, and SUCCESS is sent only after
                                        // msgBean has been replaced.
                                        msgBean = null;
                                        JSONObject msgObject = json.getJSONObject("msg");
                                        msgBean = new Gson().fromJson(msgObject.toString(), SettingBean.MsgBean.class);
                                        handler.sendEmptyMessage(SUCCESS);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    Util.dismisDialog();
                                    handler.sendEmptyMessage(NETWORK_ANOMALY);
                                }
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                //失败操作
                                Log.e("result", errorMsg);
                            }
                        });
            }

            public synchronized void start() {
                super.start();
            }
        }.start();
        return false;
    }

    /**
     * Built with Handler(Callback), so it runs on the looper of the thread that constructs the
     * fragment. This is how the worker-thread callbacks get their results onto the views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getContext() == null) {   // the reply came after the fragment was destroyed
                return false;
            }
            switch (msg.what) {
                case ERROR:
                    Toast.makeText(getContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ANOMALY:
                    Toast.makeText(getContext(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;

                // Copies every loaded field into its view. Average cost is shown with a suffix, so
                // a value of "25" displays as 25 followed by that suffix.
                case SUCCESS://获取本店信息成功
                    shopNameTv.setText(msgBean.getShopname());
                    orderPhoneTv.setText(msgBean.getShopphone());
                    shopAddressTv.setText(msgBean.getShopaddress());
                    shopNoticeTv.setText(msgBean.getNotice_info());
                    shopDescTv.setText(msgBean.getIntr_info());
                    shopTypeTv.setText(msgBean.getShoptype());
                    tv_order_averagecost.setText(msgBean.getAveragecost()+"元/人");

                    kefuphone = msgBean.getKefuphone();

                    //0是关闭,1是开启自动接单
                    if (msgBean.getIs_autopreceipt().equals("0")) {
                        automaticReceipt.setChecked(false);
                    } else {
                        automaticReceipt.setChecked(true);
                    }

                    // An empty support phone hides the support row. Otherwise the contact text is
                    // looked up from view and filled in on each load.
                    if(kefuphone.equals("")){
                        ll_setphone.setVisibility(View.GONE);
                    }else{
                        ll_setphone.setVisibility(View.VISIBLE);

                        TextView contelphone = (TextView)view.findViewById(R.id.contelphone);
                        contelphone.setText("联系客服："+kefuphone);
                    }

                    // "0" hides the delivery-fee row and its divider. Any other value shows them
                    // and attaches a click listener that opens SetDistributionFeeActivity, with a
                    // guard against fast double clicks. The listener is replaced on each load.
                    if (msgBean.getIsshowpsf().equals("0")) {
                        distributionAmountRlay.setVisibility(View.GONE);
                        distributionAmountView.setVisibility(View.GONE);
                    } else {
                        distributionAmountRlay.setVisibility(View.VISIBLE);
                        distributionAmountView.setVisibility(View.VISIBLE);
                        distributionAmountTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!Util.isFastDoubleClick()) {
                                    Intent intent = new Intent(getContext(), SetDistributionFeeActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                    }

                    //是否开启自提
                    if(msgBean.getIs_show_ziti()){
                        view_distribution_zti.setVisibility(View.VISIBLE);
                        relatout_zti.setVisibility(View.VISIBLE);

                        if(msgBean.getIs_ziti()){
                            open_textview_zti.setText("已开启");
                        }else {
                            open_textview_zti.setText("未开启");
                        }

                    }else {
                        view_distribution_zti.setVisibility(View.GONE);
                        relatout_zti.setVisibility(View.GONE);
                    }


                    // Runs last, so for shoptype "3" it overrides the server-driven visibility set
                    // above. For example, isshowpsf "1" first shows the fee row, and this block
                    // hides it again.
                    if (shoptype.equals("3")) {
                        distributionAmountRlay.setVisibility(View.GONE);
                        relatout_zti.setVisibility(View.GONE);
                        shopBusinessStatusTv.setText("状态");
                    }


                    break;
                case COMMIT_SUCCESS:
                    break;
            }
            return false;
        }
    });

    /*
       *刷新本界面获取最新数据
       */
    @Subscribe
    public void onEventMainThread(OrderEventMessage event) {
        // Only the "setting" message triggers a reload. With EventBus's default thread mode, this
        // runs on whichever thread posted the event, and the reload then starts its own thread.
        if (event.getMessage().equals("setting")) {
            getShopSource();
        }
    }

    /*
   *刷新本界面获取最新数据
   */
    public void onResume() {
        super.onResume();

        sp_information  = getActivity().getSharedPreferences("information",
                Context.MODE_PRIVATE);

        String information = sp_information.getString("information", "");

        if (information.equals("setting")) {//更改店铺信息

            getShopSource();

        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by all cases, and only the matched case sets its target class. Ids
        // without a case, such as the delivery-information row, start nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rlay_shop_type:
                intent.setClass(getContext(), ShopTypeActivity.class);
                intent.putExtra("shopType", msgBean.getShoptype());
                startActivity(intent);
                break;
            case R.id.tv_distribution_information://配送信息

                if (!Util.isFastDoubleClick()) {
                    intent.setClass(getContext(), DistributionInformationActivity.class);
                    startActivity(intent);
                }



                break;
            case R.id.tv_shop_business_status:
                if (!Util.isFastDoubleClick()) {
                    intent.setClass(getContext(), ShopstatusActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.open_textview_zti:
                if (!Util.isFastDoubleClick()) {
                    intent.setClass(getContext(), SettingZitiActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlay_order_phone://订餐电话
                // The editor activity is generic. "title" labels the screen, "information" passes
                // the current value from msgBean, and "type" names the field to change. Shoptype
                // "3" gets the contact-phone title here to match initView.
                intent.setClass(getContext(), SettingInformationChangeActivity.class);
                if(shoptype.equals("3")){
                    intent.putExtra("title", "联系电话");
                }else {
                    intent.putExtra("title", "订餐电话");
                }
                intent.putExtra("information", msgBean.getShopphone());
                intent.putExtra("type", "shopphone");
                startActivity(intent);
                break;
            case R.id.rlay_order_averagecost://人均消费
                intent.setClass(getContext(), SettingInformationChangeActivity.class);
                intent.putExtra("title", "人均消费");
                intent.putExtra("information", msgBean.getAveragecost());
                intent.putExtra("type", "averagecost");
                startActivity(intent);
                break;
            case R.id.rlay_shop_address://店铺地址
                intent.setClass(getContext(), SettingInformationChangeActivity.class);
                intent.putExtra("title", "店铺地址");
                intent.putExtra("information", msgBean.getShopaddress());
                intent.putExtra("type", "shopaddress");
                startActivity(intent);
                break;
            case R.id.rlay_shop_notice://店铺公告
                intent.setClass(getContext(), SettingInformationChangeActivity.class);
                intent.putExtra("title", "店铺公告");
                intent.putExtra("information", msgBean.getNotice_info());
                intent.putExtra("type", "notice_info");
                startActivity(intent);
                break;
            case R.id.rlay_shop_desc://店铺描述
                intent.setClass(getContext(), SettingInformationChangeActivity.class);
                intent.putExtra("title", "店铺简介");
                intent.putExtra("information", msgBean.getIntr_info());
                intent.putExtra("type", "intr_info");
                startActivity(intent);
                break;
            case R.id.ll_setphone://联系客服
                TelServer();
                break;
            case R.id.tv_out_login://退出商家端
                new AlertDialog.Builder(getContext())
                        .setTitle("退出商家端")
                        .setMessage("退出商家端个人数据将清空")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Starts the server logout before local data is wiped. That worker
                                // thread reads the token and IndexActivity values on its own
                                // schedule.
                                shoploginout();
                                // The uid must be read before editor.clear(), because clearing
                                // userInfo would leave only the "" default. The uid travels in the
                                // broadcast with type "loginout" on a package-specific action.
                                String uid = userInfo.getString("uid", "");
                                Intent intentOut = new Intent();
                                //Intent类设置动作
                                intentOut.setAction(getContext().getPackageName() + "receiver.for.ts");
                                intentOut.putExtra("type", "loginout");
                                intentOut.putExtra("useruid", uid);
                                getActivity().sendBroadcast(intentOut);
                                // Wipes every key in "userInfo", including shoptype and uid. After
                                // the destroy broadcast, the "blueInfo" preferences are cleared as
                                // well.
                                editor.clear();
                                editor.commit();

                                Intent in = new Intent("com.com.gh.ts.destroy");
                                getActivity().sendBroadcast(in);

                                SharedPreferences blueInfo = getActivity().getSharedPreferences("blueInfo", Context.MODE_PRIVATE);
                                blueInfo.edit().clear().commit();

                                // Opens the login screen and finishes the host activity, so back
                                // navigation cannot return to the settings screen.
                                Intent intentLogin = new Intent();
                                intentLogin.setClass(getContext(), LoginActivity.class);
                                startActivity(intentLogin);
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //取消按钮事件
                            }
                        })
                        .show();
                break;
        }
    }

    /*
   *联系客服
   */
    public void TelServer() {

        String kfphonestr = kefuphone;

        if (Build.VERSION.SDK_INT >= 23) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, the user is sent to this app's system settings
                // page instead of seeing a prompt. Both branches return without dialing, so the
                // user must tap again once the permission is granted.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CALL_PHONE)) {
                    //跳转到应用设置页
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    return;

                } else {
                    //请求权限
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CALL_PHONE},
                            1);
                    return;
                }

            } else {//有权限，直接拨打电话

                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + kfphonestr));
                getActivity().startActivity(intent);
            }
        } else {//系统低于6.0直接执行
            // Below API 23, the permission is granted at install, so the call starts with no
            // check.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + kfphonestr));
            getActivity().startActivity(intent);
        }
    }

    /*
    * 退出
    */
    public boolean shoploginout() {
        // Tells the server this device is logging out, identified by the first element of
        // DBUtil.TokenInfo as userid. The reply is ignored, failures are only logged, and the
        // return value is false in every case.
        new Thread() {
            public void run() {
                super.run();
                String[] tokeninfo = DBUtil.TokenInfo(getContext());
                String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=shoploginout&uid=" +
                        IndexActivity.account + "&userid=" + tokeninfo[0] + "&datatype=json";

                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("pwd", IndexActivity.password);

                RequestManager.getInstance(getContext()).requestAsyn(
                        url, 0, paramsMap, new RequestManager.ReqCallBack() {
                            @Override
                            public void onReqSuccess(Object result) {
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                //失败操作
                                Log.e("result", errorMsg);
                            }
                        });
            }

            public synchronized void start() {
                super.start();
            }
        }.start();
        return false;
    }


}
