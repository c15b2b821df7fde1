/*
 * Loads the detail of one balance record, chosen by the balanceId intent extra, and shows it as a
 * vertical stack of name/content rows. getSource requests the detail, parses the msg array into
 * list and signals handler with a what code. The SUCCESS branch then rebuilds contentLlay from
 * list, so list is shared between the request callback that fills it and the handler that reads
 * it.
 */
package com.dalrolin.sj;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

import view.BalanceInformationContentView;

/**
 * 余额详情
 */
public class BalanceInformationActivity extends BaseActivity {
    private LinearLayout contentLlay;
    private Context context;
    private View top;

    private String balanceId = "";
    /**
     * Distinct msg.what codes for the handler; only their inequality matters.
     */
    private static final int ERROR = 0x00001;
    private static final int SUCCESS = 0x00002;
    private static final int NETWORK_ERROR = 0x00003;
    /**
     * One map per row, with the keys name and content.
     */
    private List<Map<String,String>> list = new ArrayList<>();

    /**
     * The callback returns false, so Handler's own handleMessage is also invoked after it.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    // Concatenating with "" turns msg.obj into a String for the toast.
                    ToastUtil.showToastByThread(context,msg.obj+"");
                    break;
                case SUCCESS:
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Old rows are removed first so a repeated load does not stack duplicates;
                    // every row view is added with the same full-width, wrap-height params.
                    contentLlay.removeAllViews();
                    for(int i = 0;i < list.size();i++) {
                        BalanceInformationContentView myView = new BalanceInformationContentView(context);
                        Map<String,String> map = list.get(i);
                        myView.setFormat(map);
                        contentLlay.addView(myView,params);
                    }
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context,"网络延迟,请稍后重试或联系客服");
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_information);
        context = this;
        // Set by BalanceActivity from the clicked record's id and sent as txid in the request.
        balanceId = getIntent().getStringExtra("balanceId");
        contentLlay = (LinearLayout) findViewById(R.id.llay_content);
        top = findViewById(R.id.top);
        setHeadView();
        // Called after contentLlay is found, because the SUCCESS branch writes into it.
        getSource();
    }

    private void setHeadView() {
        setHeaderTitle(top,"余额详情");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getSource() {
        String url = myApp.getWebConfig()+"/index.php?ctrl=app&action=shoptxdetail&uid="+account+"&txid="+balanceId+"&datatype=json";
        Log.e("url-balance-information",url);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap,
                new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        // Cleared before parsing so SUCCESS shows only this response's rows.
                        list.clear();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // When error is "true" the server's msg text is toasted; otherwise msg
                            // must be an array of objects, each with name and content.
                            if(json.getString("error").equals("true")) {
                                msg.obj = json.getString("msg");
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            } else {
                                JSONArray msgArray = json.getJSONArray("msg");
                                for (int i = 0; i < msgArray.length(); i++) {
                                    Map<String,String> map = new HashMap<>();
                                    map.put("name",msgArray.getJSONObject(i).getString("name"));
                                    map.put("content",msgArray.getJSONObject(i).getString("content"));
                                    list.add(map);
                                }
                                handler.sendEmptyMessage(SUCCESS);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // Request failures are only logged; no message reaches the handler, so the
                        // screen keeps its current rows.
                        Log.e("result", errorMsg);
                    }
                });
    }
}
