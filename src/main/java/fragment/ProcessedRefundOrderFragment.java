/*
 * Shows the merchant's processed refund orders as a paged, pull-to-refresh list, with an
 * empty-state panel when there are none. getHttpData requests one page, selected by the shared
 * page field, and posts the reply's outcome as a message code to handler. handler updates
 * dataList, the adapter and the visibility of the list and the empty panel on its looper's thread.
 * Reloads from page 1 come from an EventBus "refundOrder" event, from onResume when the stored
 * "information" preference says "refundOrder", from pull-down and from tapping the empty-state
 * image. Pull-up instead advances page and appends the results.
 */
package fragment;

import adapter.ProcessedRefundOrderAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.ProcessedRefundOrderBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolin.sj.IndexActivity;
import com.dalrolin.sj.OrderInformationActivity;
import com.dalrolin.sj.R;
import com.dalrolin.sj.RefundProcessActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.com.cctest.view.XListView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;
import util.ToastUtil;

public class ProcessedRefundOrderFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Outcome codes that the request callback sends to handler; each one selects a single branch
     * of its switch.
     */
    private static final int ERROR = 0;
    private static final int IS_NULL = 1;
    private static final int CONTENT_LIST = 2;
    private static final int NOT_MORE_DATA = 3;
    private static final int NETWORK_ERROR = 4;

    /**
     * Root view, also used by getHttpData as a guard: it stays null until onCreateView runs, so
     * any request made before then does nothing.
     */
    private View view;
    //刷新界面
    private TextView descTv;
    private ImageView refundProcessImv;
    private LinearLayout nullOrderLlay;
    private XListView processedOrderLv;
    /**
     * Built on the same dataList instance that handler clears and refills before calling setData.
     */
    private ProcessedRefundOrderAdapter newOrderAdapter;
    //SharedPreference
    private SharedPreferences informationPreferences;
    //获取数据
    private List<ProcessedRefundOrderBean.MsgBean> dataList = new ArrayList<>();
    /**
     * Holds the most recently parsed page until handler appends it to dataList in the CONTENT_LIST
     * branch.
     */
    private List<ProcessedRefundOrderBean.MsgBean> dataTemporary = new ArrayList<>();
    //分页号
    public int page = 1;
    //防止重复点击
    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between accepted taps on the refresh image.
     */
    private static final int FAST_CLICK_DELAY_TIME = 1000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_processed_order, container, false);
        informationPreferences = getActivity().getSharedPreferences("information", Activity.MODE_PRIVATE);
        // Registered here and unregistered in onDestroyView, so events are only received while the
        // view exists.
        EventBus.getDefault().register(this);
        //初始化界面
        initView();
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
        // Drops pending delayed reload runnables and queued messages, so no request or UI update
        // starts after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe
    public void onEventMainThread(OrderEventMessage event) {
        // Only the "refundOrder" message reloads the list; any other message is ignored.
        if (event.getMessage().equals("refundOrder")) {
            page = 1;
            getHttpData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing preference returns the "" default, which does not match, so no reload happens.
        if (informationPreferences.getString("information", "").equals("refundOrder")) {
            page = 1;
            getHttpData();
        }
    }

    private void initView() {
        descTv = (TextView) view.findViewById(R.id.tv_desc);
        //文字显示
        descTv.setText("暂无退款订单,点击图标刷新");
        //进度流程查看
        refundProcessImv = (ImageView) view.findViewById(R.id.imv_refund_process);
        refundProcessImv.setVisibility(View.VISIBLE);
        //无订单提示
        nullOrderLlay = (LinearLayout) view.findViewById(R.id.llay_order_null);

        //订单列表
        processedOrderLv = (XListView) view.findViewById(R.id.lv_processed_order);
        newOrderAdapter = new ProcessedRefundOrderAdapter(getContext(), dataList, this, getActivity());
        processedOrderLv.setAdapter(newOrderAdapter);
        //设置可上拉刷新
        processedOrderLv.setPullLoadEnable(true);
        //设置监听
        processedOrderLv.setXListViewListener(this);
        //订单列表点击事件
        processedOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View itemViews, int position, long id) {
                // The adapter position is shifted down by one, so position 0 is treated as a
                // header row. Position 3 maps to dataList index 2, and the range check drops
                // position 0 and any position past the last order, such as the footer.
                int num = position - 1;
                if (num >= 0 && num < dataList.size()) {
                    //跳转详情页面
                    Intent intent = new Intent(getContext(), OrderInformationActivity.class);
                    intent.putExtra("orderId", dataList.get(num).getId());
                    intent.putExtra("dno", dataList.get(num).getDno());
                    startActivity(intent);
                }
            }
        });

        //查看退款流程进度
        refundProcessImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查看退款进度
                Intent intent = new Intent(getContext(), RefundProcessActivity.class);
                startActivity(intent);
            }
        });

        //刷新点击事件
        ImageView orderNotImg = (ImageView) view.findViewById(R.id.order_notimg);
        orderNotImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps closer together than FAST_CLICK_DELAY_TIME are ignored. A tap 500 ms after
                // the last accepted one gives 500 < 1000 and is dropped.
                if ((System.currentTimeMillis() - lastClickTime) >= FAST_CLICK_DELAY_TIME) {
                    lastClickTime = System.currentTimeMillis();
                    // Shows the list before the request goes out. If the reply is still empty, the
                    // IS_NULL branch switches back to the empty panel.
                    nullOrderLlay.setVisibility(View.GONE);
                    processedOrderLv.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page = 1;
                            getHttpData();
                            // Runs right after the request is issued, not from its callback, so
                            // the refresh indicators stop without waiting for the reply.
                            onLoad();
                        }
                    }, 100);
                }
            }
        });
    }

    //获取数据
    public void getHttpData() {

        // Skips the request entirely when the view has not been created yet.
        if (view != null) {
            //请求地址
            String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=apprebackorder&uid="
                    + IndexActivity.account + "&datatype=json&page=" + page;

            // The password travels in the parameter map, while the account and page number are put
            // into the URL.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("pwd", IndexActivity.password);
            RequestManager.getInstance(getContext()).requestAsyn(url, 0, paramsMap,
                    new RequestManager.ReqCallBack() {
                        @Override
                        public void onReqSuccess(Object result) {
                            Log.e("add--result", result.toString());
                            Message message = new Message();
                            try {
                                // Clears the previous page before parsing, so a parse failure
                                // leaves it empty.
                                dataTemporary.clear();
                                JSONObject jsonObject = new JSONObject(result.toString());
                                // Only the literal string "false" counts as success; any other
                                // value of "error" is treated as a server-side failure.
                                if (jsonObject.getString("error").equals("false")) {
                                    JSONArray msgArray = jsonObject.getJSONArray("msg");
                                    dataTemporary = new Gson().fromJson(msgArray.toString(), new TypeToken<List<ProcessedRefundOrderBean.MsgBean>>() {
                                    }.getType());
                                    // An empty "msg" array on page 1 means there are no orders at
                                    // all. On page 2 or later it only means the end of the list
                                    // has been reached.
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
                                    // A failure reply on page 1 shows the empty panel. On later
                                    // pages the same reply is only reported as "no more data", and
                                    // the rows already loaded stay visible.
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
                                handler.sendEmptyMessage(NETWORK_ERROR);
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            // A failed request is only logged; the list, the empty panel and the
                            // toasts are left unchanged.
                            Log.e("result", errorMsg);
                        }
                    });
        }
    }

    //更新界面
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getContext() == null) {   // the reply came after the fragment was destroyed
                return false;
            }
            switch (msg.what) {
                //服务器出错
                case ERROR:
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    processedOrderLv.setVisibility(View.GONE);
                    break;
                //数据为空
                case IS_NULL:
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    processedOrderLv.setVisibility(View.GONE);
                    ToastUtil.showToastByThread(getContext(), "返回数据为空");
                    break;
                //更新数据
                case CONTENT_LIST:
                    // Page 1 replaces the list and later pages append to it. Loading 10 rows on
                    // page 1 and then 4 more on page 2 leaves 14 rows.
                    if (page == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(dataTemporary);
                    // Compares the accumulated row count, not the size of the page just received,
                    // with 10. Seven rows in total hide the load-more footer, and twelve show it.
                    if (dataList.size() < 10) {
                        //隐藏加载更多
                        processedOrderLv.mFooterView.mContentView.setVisibility(View.GONE);
                    } else {
                        processedOrderLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
                    }
                    //更新列表
                    nullOrderLlay.setVisibility(View.GONE);
                    processedOrderLv.setVisibility(View.VISIBLE);
                    newOrderAdapter.setData(dataList);
                    break;
                //没有更多新订单
                case NOT_MORE_DATA:
                    ToastUtil.showToastByThread(getContext(), "没有更多新订单");
                    break;
                //网络延迟,请稍后重试
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(getContext(), "网络延迟,请稍后重试");
                    break;
            }
            return false;
        }
    });

    /**
     * Ends both the pull-down and the pull-up animations and stamps the list with the current
     * time.
     */
    private void onLoad() {
        processedOrderLv.stopRefresh();
        processedOrderLv.stopLoadMore();
        processedOrderLv.setRefreshTime(GetTime());
    }

    //更新时间
    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // "hh" is the 12-hour clock and there is no AM/PM field, so 14:05:09 is displayed as
        // 02:05:09.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        return sDateFormat.format(new Date());
    }

    //监听下拉
    @Override
    public void onRefresh() {
        // Waits 2000 ms, then reloads from page 1 and stops the refresh indicator.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }

    //监听上拉加载更多
    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page number is increased before the request, so moving from page 1 fetches
                // page 2, and the CONTENT_LIST branch appends its rows to the existing list.
                page++;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }
}
