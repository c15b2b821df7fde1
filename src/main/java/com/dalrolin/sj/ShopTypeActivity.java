/*
 * Shows the shop's type options and saves the chosen ones. onCreate reads the types the shop
 * already has from the "shopType" extra, builds the list and header, then getShopSource fetches
 * all options with Gson into list. Network callbacks post to handler by message.what, which marks
 * the preselected rows on SUCCESS, shows toasts for errors and closes the screen after a save. The
 * header's confirm button collects the ids of rows flagged by ShopTypeAdapter and passes them,
 * comma separated, to getSaveShopSource.
 */
package com.dalrolin.sj;

import adapter.ShopTypeAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import bean.ShopTypesBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * <p>描述：店铺类型</p>
 * 功能：店铺类型
 */
public class ShopTypeActivity extends BaseActivity {
    /**
     * Values of message.what understood by handler.
     */
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;
    //网络异常
    private static final int NETWORK_ANOMALY = 2;

    private static final int SAVE_SUCCESS = 3;
    private Context context;
    private View top;
    private ListView typeLv;
    private ShopTypeAdapter adapter;
    private List<ShopTypesBean.MsgBean> list = new ArrayList<>();
    private String shopType = "";
    /**
     * Names from the "shopType" extra; stays null when the extra is missing or empty, and then no
     * row is preselected.
     */
    private String[] shopTypeArr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_type);
        context = this;
        getIntentData();
        initView();
        // setHeadView runs after initView because its listeners use top and adapter, which
        // initView sets.
        setHeadView();
        getShopSource();
    }

    private void setHeadView() {
        setHeaderTitle(top, "店铺类型");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setHeaderRightText(top, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String attrids = "";
                // Builds the ids of flagged rows in list order; example: ids 3 and 7 flagged give
                // "3,7," and the trailing comma is cut to "3,7". With no rows or none flagged, an
                // empty string is sent.
                if (list.size() != 0) {
                    // The loop indexes this array by list position, so it needs at least
                    // list.size() entries.
                    boolean[] flag = adapter.getFlag();
                    for (int i = 0; i < list.size(); i++) {
                        if (flag[i]) {
                            attrids = attrids + (list.get(i).getId()) + ",";
                        }
                    }
                    if (attrids.length() > 0) {
                        attrids = attrids.substring(0, attrids.length() - 1);
                    }
                }

                getSaveShopSource(attrids);
            }
        });
    }

    private void getIntentData() {
        try {
            shopType = getIntent().getStringExtra("shopType");
        } catch(Exception e) {
            shopType = "";
        }

        shopType = getIntent().getStringExtra("shopType");
        // Example: "A,B" splits into A and B, while "A" alone becomes a one-element array.
        if ((shopType != null) && (!shopType.equals(""))) {
            if (shopType.contains(",")) {
                shopTypeArr = shopType.split(",");
            } else {
                shopTypeArr = new String[] { shopType };
            }
        }
    }

    private void initView() {
        top = findViewById(R.id.top);
        typeLv = findViewById(R.id.lv_type);
        adapter = new ShopTypeAdapter(context, list);
        typeLv.setAdapter(adapter);
    }


    /**
     * Created on the main thread together with the activity, so the UI updates that follow network
     * results run there; returning false lets the Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ERROR:
                    Toast.makeText(context, "" + message.obj, Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:

                    // Collects the indices of rows whose name equals any of the shop's type names;
                    // example: names B, C, A with types A and B give indices 0 and 2. The inner
                    // break keeps one index per row even if a name repeats among the types.
                    List<Integer> selectList = new ArrayList<>();
                    if (shopTypeArr != null) {
                        for (int i = 0; i < list.size(); i++) {
                            for (int j = 0; j < shopTypeArr.length; j++) {
                                if (list.get(i).getName().equals(shopTypeArr[j])) {
                                    selectList.add(i);
                                    break;
                                }
                            }
                        }
                    }

                    // getShopSource replaces list with a new object, so the current list is handed
                    // to the adapter here together with the selection.
                    adapter.setData(list, selectList);
                    break;
                case NETWORK_ANOMALY:
                    Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case SAVE_SUCCESS:
                    finish();
                    break;
            }
            return false;
        }
    });

    /**
     * <p>描述：获取店铺类型资源</p>
     * 功能：获取店铺类型资源
     */
    public void getShopSource() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=newgetshoptype" +
                "&uid=" + account + "&datatype=json";
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url,0, paramsMap, new RequestManager.ReqCallBack() {

            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result",result.toString());
                Message msg=new Message();
                try {
                    // Old entries are cleared before parsing, so an error reply or a parse failure
                    // leaves the list empty.
                    list.clear();
                    JSONObject json=new JSONObject(result.toString());
                    if(json.getString("error").equals("true")){
                        Util.dismisDialog();
                        msg.obj = json.getString("msg");
                        msg.what = ERROR;
                        handler.sendMessage(msg);
                    } else {
                        JSONArray msgArray = json.getJSONArray("msg");
                        // Gson maps each object of the "msg" array to a MsgBean; this assigns a
                        // new list object, not the one the adapter was created with.
                        list = new Gson().fromJson(msgArray.toString(), new TypeToken<List<ShopTypesBean.MsgBean>>(){}.getType());
                        handler.sendEmptyMessage(SUCCESS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.dismisDialog();
                    //网络异常
                    handler.sendEmptyMessage(NETWORK_ANOMALY);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request is only logged; handler gets no message, so the screen shows no
                // error.
                Log.e("result",errorMsg);
            }
        });
    }

    /**
     * <p>描述：保存店铺类型</p>
     * 功能：保存店铺类型
     */
    public void getSaveShopSource(String attrids) {
        // uid and pass are read from the "userInfo" preferences into local variables, which this
        // request uses instead of the account and password fields used by getShopSource.
        SharedPreferences preferences = getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        String account = preferences.getString("uid", "");
        String password = preferences.getString("pass", "");
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=saveshoptype&uid="
                + account + "&datatype=json&attrids=" + attrids;
        Log.e("url--save--shop-type","attrids=" + attrids);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url,0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result",result.toString());
                Message msg=new Message();
                try {
                    JSONObject json=new JSONObject(result.toString());
                    // An error reply shows the server text as a toast; any other reply closes the
                    // screen through SAVE_SUCCESS, and unreadable JSON shows the network toast.
                    if(json.getString("error").equals("true")){
                        Util.dismisDialog();
                        msg.obj = json.getString("msg");
                        msg.what = ERROR;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(SAVE_SUCCESS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.dismisDialog();
                    //网络异常
                    handler.sendEmptyMessage(NETWORK_ANOMALY);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // As with loading, a failed save is only logged and the screen stays open.
                Log.e("result",errorMsg);
            }
        });
    }
}
