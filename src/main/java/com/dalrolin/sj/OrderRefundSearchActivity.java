/*
 * Searches refund orders by phone number and lists them in a paging XListView. The search button,
 * pull-to-refresh and onRestart reset page to 1; load-more increments it; all of them call
 * getHttpData, which requests that page and parses the result into dataTemporary before posting a
 * message code. handler then shows the empty layout, merges the page into dataList (the list the
 * adapter displays), or shows a toast. Tapping a row opens OrderInformationActivity with that
 * order's id and dno.
 */
package com.dalrolin.sj;

import adapter.RefundProcessAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.RefundProcessedBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * 退款订单查询
 */

public class OrderRefundSearchActivity extends BaseActivity implements XListView.IXListViewListener {
    private Context context;
    private ImageView backImv;
    private EditText searchEt;
    private TextView searchTv;
    private LinearLayout notOrderLlay;
    private XListView searchOrderLv;
    private RefundProcessAdapter orderAdapter;
    private LinearLayout orderLlay;
    /**
     * Captured when search is tapped; refresh, load-more and onRestart reuse the last searched
     * value.
     */
    private String phone = "";
    /**
     * One-based page number sent to the server; the handler also reads it to decide whether to
     * replace or append rows.
     */
    private int page = 1;

    /**
     * dataList is the list given to the adapter; dataTemporary holds only the latest page until
     * CONTENT_LIST merges it.
     */
    private List<RefundProcessedBean.MsgBean> dataList = new ArrayList<>();
    private List<RefundProcessedBean.MsgBean> dataTemporary = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        context = OrderRefundSearchActivity.this;

        initView();
        initLiner();
    }


    private void initLiner() {
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = searchEt.getText().toString();
                // 新的查询从第一页开始
                page = 1;
                getHttpData();
            }
        });

        searchOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i counts the XListView header row, so the data index is i - 1: tapping
                // i = 1 opens dataList[0]. The range check ignores the header (i = 0 gives -1) and
                // the footer (i = size + 1 gives size).
                int num = i - 1;
                if (num >= 0 && num < dataList.size()) {
                    Intent intent = new Intent(context, OrderInformationActivity.class);
                    intent.putExtra("orderId", dataList.get(num).getId());
                    intent.putExtra("dno", dataList.get(num).getDno());
                    startActivity(intent);
                }

            }
        });
    }

    private void initView() {
        backImv = (ImageView) findViewById(R.id.back);
        searchEt = (EditText) findViewById(R.id.et_search);
        searchTv = (TextView) findViewById(R.id.tv_search);

        notOrderLlay = (LinearLayout) findViewById(R.id.llay_not_order);
        searchOrderLv = (XListView) findViewById(R.id.lv_order_search);
        orderLlay = (LinearLayout) findViewById(R.id.llay_order);

        orderAdapter = new RefundProcessAdapter(context, dataList);
        searchOrderLv.setAdapter(orderAdapter);
        searchOrderLv.setPullLoadEnable(true);
        searchOrderLv.setXListViewListener(this);
    }



    public void getHttpData() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=platformrebackorder&uid=" + account +
                "&datatype=json&page=" + page + "&phone=" + Uri.encode(phone);

        Log.e("order-refund--wait-url", url);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    // Cleared first so a failed parse leaves no rows from an older page; a
                    // successful parse replaces it with Gson's new list.
                    dataTemporary.clear();
                    JSONObject jsonObjet = new JSONObject(result.toString());
                    if (jsonObjet.getString("error").equals("false")) {
                        JSONArray msgArray = jsonObjet.getJSONArray("msg"); //得到json数组
                        Gson gson = new Gson();
                        dataTemporary = gson.fromJson(msgArray.toString(), new TypeToken<List<RefundProcessedBean.MsgBean>>() {
                        }.getType());

                        // An empty first page shows the empty layout; an empty later page only
                        // toasts and keeps the rows already shown. Example: page 3 returns [] →
                        // NOT_MORE_DATA, dataList unchanged.
                        if (dataTemporary.size() == 0) {
                            if (page == 1) {
                                handler.sendEmptyMessage(IS_NULL);
                            } else {
                                handler.sendEmptyMessage(NOT_MORE_DATA);
                            }
                        } else {
                            handler.sendEmptyMessage(CONTENT_LIST);
                        }
                    } else {
                        // A server-side error on page 1 shows the empty layout; on later pages it
                        // is treated as the end of the data.
                        if (page == 1) {
                            message.what = ERROR;
                            message.obj = jsonObjet.get("msg");
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(NOT_MORE_DATA);
                        }
                    }
                } catch (JSONException e1) {
                    // Unparseable JSON or a missing key is reported as NETWORK_ERROR.
                    e1.printStackTrace();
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
     * Stops both the pull-down and load-more indicators and stamps the header with the current
     * time.
     */
    private void onLoad() {
        searchOrderLv.stopRefresh();
        searchOrderLv.stopLoadMore();
        searchOrderLv.setRefreshTime(GetTime());
    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // hh is a 12-hour hour with no AM/PM field, so 15:05:09 prints as 03:05:09.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd    hh:mm:ss");
        return sDateFormat.format(new Date());
    }


    /**
     * Coming back to this screen reloads page 1 for the last searched phone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        page = 1;
        getHttpData();
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay; onLoad runs as soon as the request is started, not when its
        // response arrives, because getHttpData returns before the callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Incremented before the request, so getHttpData asks for the next page.
                page++;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press drops pending delayed refresh or load runs and any undelivered result
        // messages; pressing back within the two-second delay cancels that request.
        handler.removeCallbacksAndMessages(null);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Codes posted by getHttpData's callback; each selects one case below.
     */
    private final static int ERROR = 0;
    private final static int IS_NULL = 1;
    private final static int CONTENT_LIST = 2;
    private final static int NOT_MORE_DATA = 3;
    private final static int NETWORK_ERROR = 4;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the same empty layout as IS_NULL; the server text in msg.obj is not
                // displayed.
                case ERROR:
                    notOrderLlay.setVisibility(View.VISIBLE);
                    searchOrderLv.setVisibility(View.GONE);
                    orderLlay.setVisibility(View.GONE);
                    break;
                case IS_NULL:
                    //当前页没有信息
                    notOrderLlay.setVisibility(View.VISIBLE);
                    searchOrderLv.setVisibility(View.GONE);
                    orderLlay.setVisibility(View.GONE);
                    break;
                case CONTENT_LIST:
                    // Page 1 replaces the rows; later pages append to them.
                    if (page == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(dataTemporary);
                    // The footer content hides while fewer than 10 rows are loaded in total: a
                    // first page of 7 rows hides it, 10 or more show it.
                    if (dataList.size() < 10) {
                        searchOrderLv.mFooterView.mContentView.setVisibility(View.GONE);
                    } else {
                        searchOrderLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
                    }
                    notOrderLlay.setVisibility(View.GONE);
                    searchOrderLv.setVisibility(View.VISIBLE);
                    orderLlay.setVisibility(View.GONE);
                    // Hands the adapter the same list it was built with, after the merge above.
                    orderAdapter.setData(dataList);
                    break;
                case NOT_MORE_DATA:
                    Toast.makeText(context, "没有更多相关订单",
                            Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络延迟,请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

}
