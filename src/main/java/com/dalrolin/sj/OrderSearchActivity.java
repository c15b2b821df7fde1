/*
 * Searches orders by a phone string the user types and shows the matches as a paged list with
 * pull-to-refresh. A search, a pull-down refresh or a return to the screen resets page to 1 and
 * calls getHttpData. Pulling up increments page first and then calls getHttpData. The request
 * callback parses the reply into dataTemporary and posts a code to handler, which replaces or
 * extends dataList and switches which layout is visible. Because page, phone and both lists are
 * shared by the callback and the handler, page must be set before each request.
 */
package com.dalrolin.sj;

import adapter.OrderSearchAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import bean.OrderFragmentBean;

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
 * 搜索订单
 */
@SuppressWarnings("ALL")
public class OrderSearchActivity extends BaseActivity implements XListView.IXListViewListener {
    private ImageView backImv;
    private EditText searchEt;
    private TextView searchTv;
    private LinearLayout notOrderLlay;
    private XListView searchOrderLv;
    private LinearLayout orderLlay;
    private OrderSearchAdapter orderAdapter;
    private String phone = "";
    private Context context;
    /**
     * The 1-based page number sent with each request. handler reads it again when results arrive:
     * page 1 replaces the list, and later pages append to it.
     */
    public int page = 1;
    /**
     * The list the adapter displays. It is cleared only when a page-1 result with content arrives.
     */
    private List<OrderFragmentBean.MsgBean> dataList = new ArrayList<>();
    /**
     * Holds only the most recently parsed page until handler copies it into dataList.
     */
    private List<OrderFragmentBean.MsgBean> dataTemporary = new ArrayList<>();//临时数组
    /**
     * These codes are the what values the request callback posts to handler, one per case in
     * handleMessage.
     */
    private static final int ERROR = 0;//请求数据异常错误
    private static final int IS_NULL = 1;//当前没有相关订单
    private static final int CONTENT_LIST = 2;//请求成功,显示
    private static final int NOT_MORE_DATA = 3;//没有更多吗数据
    private static final int NETWORK_ERROR = 4;
    /**
     * Replaced in onCreate by the intent extra "type", which is null if that extra is absent. The
     * value goes into the query string unchanged.
     */
    private String gettype = "doing";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        context = this;
        gettype = getIntent().getStringExtra("type");
        // initView must run first, because initLiner attaches listeners to the views it looks up.
        initView();
        initLiner();
    }


    private void initLiner() {
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = searchEt.getText().toString();
                // 新的查询从第一页开始
                page = 1;
                getHttpData();
            }
        });

        searchOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Shifts list rows to dataList indexes, so row 1 opens item 0. The bounds check
                // ignores rows that fall outside the data, such as position 0 or rows at or past
                // the data's end.
                position = position - 1;
                if (position < 0 || position >= dataList.size()) return;
                Intent intent = new Intent(context, OrderInformationActivity.class);
                intent.putExtra("orderId", dataList.get(position).getId());
                intent.putExtra("dno", dataList.get(position).getDno());
                startActivity(intent);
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
        // The adapter receives dataList itself, so handler's changes to that list are what gets
        // shown.
        orderAdapter = new OrderSearchAdapter(context, dataList, this);
        searchOrderLv.setAdapter(orderAdapter);
        // Enables pulling up to load more, which reaches onLoadMore through the listener set on
        // the next line.
        searchOrderLv.setPullLoadEnable(true);
        searchOrderLv.setXListViewListener(this);

    }

    /**
     * 请求网络获取数据
     */
    public void getHttpData() {
        // The account, type, phone and page are appended to the query string as they are. The
        // password travels separately in paramsMap.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=newapporder&uid=" + account + "&datatype=json&gettype=" + gettype + "&phone=" + phone + "&page=" + page;
        Log.e("order---phone---url", url);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {

            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    // Clearing here is followed by Gson returning a new list, so dataTemporary
                    // never mixes two pages.
                    dataTemporary.clear();
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The server signals success with the string "false" in its error field.
                    if (jsonObject.getString("error").equals("false")) {
                        JSONArray msgArray = jsonObject.getJSONArray("msg");
                        dataTemporary = new Gson().fromJson(msgArray.toString(), new TypeToken<List<OrderFragmentBean.MsgBean>>() {
                        }.getType());
                        // An empty array on page 1 means nothing matched. On later pages it means
                        // the end was passed: for example, page 3 returning [] shows the no-more
                        // toast and keeps the rows already loaded.
                        if (dataTemporary.size() == 0) {
                            //当前没有数据
                            if (page == 1) {
                                handler.sendEmptyMessage(IS_NULL);
                            } else {
                                handler.sendEmptyMessage(NOT_MORE_DATA);
                            }
                        } else {
                            handler.sendEmptyMessage(CONTENT_LIST);
                        }
                    } else {
                        //返回错误:第一页显示无订单,否则提示没有更多数据
                        if (page == 1) {
                            message.what = ERROR;
                            message.obj = jsonObject.get("msg");
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(NOT_MORE_DATA);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed as JSON is reported with the network-delay
                    // toast.
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request is only logged, and the screen stays as it was.
                Log.e("result", errorMsg);

            }
        });
    }

    /**
     * Created as a field while the activity is constructed, so it runs on that thread's looper and
     * may touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ERROR:
                    notOrderLlay.setVisibility(View.VISIBLE);
                    searchOrderLv.setVisibility(View.GONE);
                    orderLlay.setVisibility(View.GONE);
                    break;
                case IS_NULL:
                    notOrderLlay.setVisibility(View.VISIBLE);
                    searchOrderLv.setVisibility(View.GONE);
                    orderLlay.setVisibility(View.GONE);
                    break;
                case CONTENT_LIST:
                    if (page == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(dataTemporary);
                    // Counts the whole list, not just the new page. For example, 7 rows hide the
                    // load-more footer and 12 rows show it.
                    if (dataList.size() < 10) {
                        searchOrderLv.mFooterView.mContentView.setVisibility(View.GONE);
                    } else {
                        searchOrderLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
                    }
                    notOrderLlay.setVisibility(View.GONE);
                    searchOrderLv.setVisibility(View.VISIBLE);
                    orderLlay.setVisibility(View.GONE);
                    // Passes the same dataList the adapter was built with.
                    orderAdapter.setData(dataList);
                    break;
                case NOT_MORE_DATA:
                    Toast.makeText(context, "没有更多相关订单", Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络延迟,请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    /**
     * Ends both the refresh and load-more animations and stamps the time. It is called right after
     * the request is sent, not when the reply arrives.
     */
    private void onLoad() {
        searchOrderLv.stopRefresh();
        searchOrderLv.stopLoadMore();
        searchOrderLv.setRefreshTime(GetTime());
    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // hh is a 12-hour clock with no AM/PM marker, so 3 pm and 3 am both print as 03.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        return sDateFormat.format(new Date());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from the first page using the last searched phone.
        page = 1;
        getHttpData();
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms, then resets to page 1 and requests again.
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
                // Increments before the request, so the server is asked for the next page. The
                // value stays incremented even if that page comes back empty.
                page++;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, not only back, removes pending delayed refresh or load-more runnables and
        // undelivered result messages.
        handler.removeCallbacksAndMessages(null);
        return super.onKeyDown(keyCode, event);
    }
}
