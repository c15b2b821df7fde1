/*
 * Shows a shop's operation summary and a menu of management screens. Each refresh sends the stored
 * account and password to the shopoperation endpoint. The callback parses the reply into msgBean
 * and signals the handler, which fills three amount labels and shows or hides two entries by their
 * flags. A refresh happens on resume when the information preference says store, or on an event
 * bus message store. Menu clicks open the matching screen, and the purchase entry also saves the
 * platform shop to preferences.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.StoreOperationBean;

import com.google.gson.Gson;
import com.dalrolin.sj.BalanceActivity;
import com.dalrolin.sj.BluetoothsetActivity;
import com.dalrolin.sj.BusinessStatisticsActivity;
import com.dalrolin.sj.DishesManagerActivity;
import com.dalrolin.sj.EvaluateActivity;
import com.dalrolin.sj.IndexActivity;
import com.dalrolin.sj.PromotionActivity;
import com.dalrolin.sj.R;
import com.dalrolin.sj.ShopOrderDishesActivity22;
import com.dalrolin.sj.ShorderActivity;

import java.util.HashMap;

import myclass.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;

/**
 * 店铺运营
 */
public class StoreOperationFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView shopcostTv, yuecostTv, allcostTv;
    private LinearLayout dishesLlay;//商品管理
    private LinearLayout promotionLlay;//店铺推广
    private LinearLayout evaluateLlay;//顾客评价
    private LinearLayout statisticsLlay;//营业统计
    private LinearLayout balanceLlay;//商家结算
    private LinearLayout shanhuiLlay;//闪惠订单
    private LinearLayout printerLlay;//打印机设置
    private LinearLayout plateShopLlay;//平台采购

    /**
     * Starts as an empty bean, so a click before the first reply reads unset fields; the callback
     * replaces it, and the handler reads the replacement.
     */
    private StoreOperationBean.MsgBean msgBean = new StoreOperationBean.MsgBean();

    /**
     * userInfo holds the login data, and sp_information names the current tab.
     */
    private SharedPreferences userInfo, sp_information;
    private String shoptype;
    /**
     * Handler message codes: an error reported by the server, an unreadable reply, and data ready.
     */
    private static final int ERROR = 0;
    private static final int NETWORK_ANOMALY = 1;
    private static final int SUCCESS = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_store_operation, container, false);
        userInfo = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The shop type defaults to "0" and is passed unchanged to the product management screen.
        shoptype = userInfo.getString("shoptype", "0");
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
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
        // Drops queued replies so none of them touch views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        shopcostTv = (TextView) view.findViewById(R.id.tv_shopcost);
        yuecostTv = (TextView) view.findViewById(R.id.tv_yuecost);
        allcostTv = (TextView) view.findViewById(R.id.tv_allcost);
        dishesLlay = (LinearLayout) view.findViewById(R.id.llay_dishes);
        promotionLlay = (LinearLayout) view.findViewById(R.id.llay_promotion);
        evaluateLlay = (LinearLayout) view.findViewById(R.id.llay_evaluate);
        statisticsLlay = (LinearLayout) view.findViewById(R.id.llay_statistics);
        balanceLlay = (LinearLayout) view.findViewById(R.id.llay_balance);
        shanhuiLlay = (LinearLayout) view.findViewById(R.id.llay_shanhui);
        printerLlay = (LinearLayout) view.findViewById(R.id.llay_printer);
        plateShopLlay = (LinearLayout) view.findViewById(R.id.llay_plate_shop);
    }

    /**
     * Every menu row goes to onClick, which picks the target by view id.
     */
    private void initLiner() {
        dishesLlay.setOnClickListener(this);
        promotionLlay.setOnClickListener(this);
        evaluateLlay.setOnClickListener(this);
        statisticsLlay.setOnClickListener(this);
        balanceLlay.setOnClickListener(this);
        shanhuiLlay.setOnClickListener(this);
        printerLlay.setOnClickListener(this);
        plateShopLlay.setOnClickListener(this);
    }

    /*
     * 获取店铺运营数据
     */
    public void getHttpData() {
        // The uid goes in the query string, while the password goes in the params map.
        String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=shopoperation&uid=" +
                IndexActivity.account + "&datatype=json";
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", IndexActivity.password);
        // The callback touches no views; it stores the result and leaves display to the handler.
        RequestManager.getInstance(getContext()).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject json = new JSONObject(result.toString());
                    // The error flag is compared as the string true, and its msg text is then
                    // shown as a toast.
                    if (json.getString("error").equals("true")) {
                        msg.obj = json.getString("msg");
                        msg.what = ERROR;
                        handler.sendMessage(msg);
                    } else {
                        // On success, msg is an object that Gson parses into the bean; a JSON
                        // error anywhere, including a missing key, counts as a network anomaly.
                        msgBean = new Gson().fromJson(json.getJSONObject("msg").toString(), StoreOperationBean.MsgBean.class);
                        handler.sendEmptyMessage(SUCCESS);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ANOMALY);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request is only logged; the screen keeps its previous values.
                Log.e("result", errorMsg);
            }
        });
    }

    /**
     * Created with the fragment, so it is bound to that thread's looper; replies are applied there
     * whichever thread sends them.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getContext() == null) {   // the reply came after the fragment was destroyed
                return false;
            }
            switch (msg.what) {
                case ERROR:
                    // Appending an empty string turns msg.obj into text even when it is null.
                    Toast.makeText(getContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ANOMALY:
                    Toast.makeText(getContext(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    shopcostTv.setText(msgBean.getShopcost());
                    // Appending an empty string turns a non-text or null value into text, so a
                    // null shows as the word null.
                    yuecostTv.setText(msgBean.getYuecost() + "");
                    allcostTv.setText(msgBean.getAllcost() + "");
                    //是否开启闪惠、商家自建活动
                    shanhuiLlay.setVisibility("1".equals(msgBean.getIs_hui()) ? View.VISIBLE : View.GONE);
                    // Like the line above, each entry shows only when its flag is exactly the
                    // string 1.
                    promotionLlay.setVisibility("1".equals(msgBean.getIs_selfsitecx()) ? View.VISIBLE : View.GONE);
                    break;
            }
            return false;
        }
    });

    /*
     * 切换到本页时刷新
     */
    @Subscribe
    public void onEventMainThread(OrderEventMessage event) {
        // Only the store message triggers a refresh; other messages are ignored.
        if (event.getMessage().equals("store")) {
            getHttpData();
        }
    }

    public void onResume() {
        super.onResume();
        sp_information = getActivity().getSharedPreferences("information", Context.MODE_PRIVATE);
        // This page refreshes on resume only when the stored tab name is store.
        if (sp_information.getString("information", "").equals("store")) {
            getHttpData();
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps so one click opens one screen.
        if (Util.isFastDoubleClick()) {
            return;
        }
        // One intent is reused; each case sets its target class before starting.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.llay_dishes:
                intent.setClass(getContext(), DishesManagerActivity.class);
                intent.putExtra("type", shoptype);
                startActivity(intent);
                break;
            case R.id.llay_promotion:
                intent.setClass(getContext(), PromotionActivity.class);
                startActivity(intent);
                break;
            case R.id.llay_evaluate:
                intent.setClass(getContext(), EvaluateActivity.class);
                startActivity(intent);
                break;
            case R.id.llay_statistics:
                intent.setClass(getContext(), BusinessStatisticsActivity.class);
                startActivity(intent);
                break;
            case R.id.llay_balance:
                intent.setClass(getContext(), BalanceActivity.class);
                startActivity(intent);
                break;
            case R.id.llay_shanhui:
                intent.setClass(getContext(), ShorderActivity.class);
                startActivity(intent);
                break;
            case R.id.llay_printer:
                intent.setClass(getContext(), BluetoothsetActivity.class);
                startActivity(intent);
                break;
            case R.id.llay_plate_shop:
                //支付完成页从 caigou 读回采购的店铺
                SharedPreferences caigou = getActivity().getSharedPreferences("caigou", Context.MODE_PRIVATE);
                // commit() writes synchronously, so the values are stored before the purchase
                // screen starts.
                caigou.edit().putString("shopid", msgBean.getPlateshopid())
                        .putString("shopname", msgBean.getPlateshopname()).commit();
                intent.setClass(getContext(), ShopOrderDishesActivity22.class);
                // The same shop is also passed as extras to the ordering screen.
                intent.putExtra("shopid", msgBean.getPlateshopid());
                intent.putExtra("shopname", msgBean.getPlateshopname());
                startActivity(intent);
                break;
        }
    }
}
