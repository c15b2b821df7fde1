/*
 * Lists processed new orders page by page in a pull-to-refresh XListView and opens an order detail
 * screen when a row is tapped. getHttpData requests the page held in the page field; the callback
 * parses the JSON into dataTemporary and sends a message code to a Handler, which merges those
 * items into dataList, updates the adapter, or switches to the empty layout. Refresh, the
 * empty-screen image, onResume and EventBus order events all reset page to 1, and load-more
 * increments it, so page and the two lists are shared state between the callback and the handler.
 * EventBus registration lasts from onCreateView to onDestroyView, and onDestroy clears the Handler
 * queue.
 */
package fragment;

import adapter.ProcessedNewOrderAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bean.ProcessedNewOrderBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolin.sj.IndexActivity;
import com.dalrolin.sj.OrderInformationActivity;
import com.dalrolin.sj.R;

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

public class ProcessedNewOrderFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * Message codes passed from the request callback to the handler.
     */
    private static final int ERROR = 0;
    private static final int IS_NULL = 1;
    private static final int CONTENT_LIST = 2;
    private static final int NOT_MORE_DATA = 3;
    private static final int NETWORK_ERROR = 4;
    private View view;
    private LinearLayout nullOrderLlay;
    private XListView processedOrderLv;
    /**
     * dataList backs the adapter and accumulates pages. dataTemporary holds only the most recently
     * fetched page until the handler appends it.
     */
    private List<ProcessedNewOrderBean.MsgBean> dataList = new ArrayList<>();
    private List<ProcessedNewOrderBean.MsgBean> dataTemporary = new ArrayList<>();
    private ProcessedNewOrderAdapter newOrderAdapter;
    /**
     * Public and 1-based. It is reset to 1 by refresh, resume, events and the empty-screen image,
     * and incremented only by onLoadMore.
     */
    public int page = 1;
    private String type = "";
    private SharedPreferences informationPreferences;
    /**
     * Minimum gap, in milliseconds, between accepted taps on the empty-screen image.
     */
    private static final int FAST_CLICK_DELAY_TIME = 1000;  // 快速点击间隔
    private long lastClickTime = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_processed_order, container, false);
        informationPreferences = getActivity().getSharedPreferences("information", Context.MODE_PRIVATE);
        // The shop type defaults to "0" when it was never saved and is passed on to the adapter.
        type = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("shoptype", "0");
        // Paired with unregister in onDestroyView, so each created view registers exactly once.
        EventBus.getDefault().register(this);//注册EventBus
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        initView();
        getHttpData();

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
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The subscription uses the default thread mode, so it runs on the thread that posts;
     * ProcessedFragment posts from its click handler. Any event, whatever its text, reloads the
     * first page.
     */
    @Subscribe
    public void onEventMainThread(OrderEventMessage event) {
        String message = event.getMessage();
        Log.e("message--new--order", message);
        page = 1;
        getHttpData();
    }

    @Override
    public void onResume() {
        super.onResume();
        informationPreferences.getString("information", "");
        // Reloads the first page every time the fragment resumes, in addition to the load in
        // onCreateView.
        page = 1;
        getHttpData();
    }

    private void initView() {
        nullOrderLlay = (LinearLayout) view.findViewById(R.id.llay_order_null);
        processedOrderLv = (XListView) view.findViewById(R.id.lv_processed_order);
        newOrderAdapter = new ProcessedNewOrderAdapter(getContext(), dataList, this, getActivity(), type);
        processedOrderLv.setAdapter(newOrderAdapter);
        processedOrderLv.setPullLoadEnable(true);
        processedOrderLv.setXListViewListener(this);
        processedOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one from dataList. The range check drops taps on
                // rows outside the data: position 0 gives -1, and with 5 items position 6 gives 5,
                // so neither opens a screen.
                int num = position - 1;
                if (num >= 0 && num < dataList.size()) {
                    Intent intent = new Intent(getContext(), OrderInformationActivity.class);
                    intent.putExtra("orderId", dataList.get(num).getId());
                    intent.putExtra("dno", dataList.get(num).getDno());
                    startActivity(intent);
                }
            }
        });
        ImageView orderNotImg = (ImageView) view.findViewById(R.id.order_notimg);
        orderNotImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // Example: taps at 5000 ms and 5600 ms differ by 600, which is less than 1000, so
                // the second tap is ignored.
                if (currentTime - lastClickTime >= FAST_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    nullOrderLlay.setVisibility(View.GONE);
                    processedOrderLv.setVisibility(View.VISIBLE);
                    // Switches back to the list first, then reloads page 1 after 100 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page = 1;
                            getHttpData();
                            onLoad();
                        }
                    }, 100);
                }
            }
        });
    }

    public void getHttpData() {
        // Skipped when no view has been inflated yet, such as an event arriving before
        // onCreateView.
        if (view != null) {
            String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=appwaitorder&" +
                    "uid=" + IndexActivity.account +
                    "&datatype=json" +
                    "&page=" + page;
            Log.e("order-new-url", url);
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("pwd", IndexActivity.password);
            RequestManager.getInstance(getContext()).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
                @Override
                public void onReqSuccess(Object result) {
                    Log.e("add--result", result.toString());
                    Message message = new Message();
                    try {
                        // Cleared, then replaced by the Gson result; the handler later appends
                        // whatever dataTemporary holds.
                        dataTemporary.clear();
                        final JSONObject jsonObject = new JSONObject(result.toString());
                        if (jsonObject.getString("error").equals("false")) {
                            JSONArray msgArray = jsonObject.getJSONArray("msg");
                            dataTemporary = new Gson().fromJson(msgArray.toString(), new TypeToken<List<ProcessedNewOrderBean.MsgBean>>() {
                            }.getType());
                            // An empty first page shows the empty layout; an empty later page only
                            // shows a toast.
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
                            // A server error on page 1 shows the empty layout, while on later
                            // pages it is treated the same as reaching the end.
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
                    Log.e("result", errorMsg);

                }
            });
        }


    }

    /**
     * Runs on the looper the fragment was constructed on and owns all view updates. It returns
     * false, so the Handler's own handleMessage also runs.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (getContext() == null) {   // the reply came after the fragment was destroyed
                return false;
            }
            switch (message.what) {
                case ERROR:
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    processedOrderLv.setVisibility(View.GONE);
                    break;
                case IS_NULL:
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    processedOrderLv.setVisibility(View.GONE);
                    ToastUtil.showToastByThread(getContext(), "返回数据为空");
                    break;
                case CONTENT_LIST:
                    // A first-page result replaces the list; later pages are appended. For
                    // example, 10 items on page 1 followed by 4 on page 2 gives 14.
                    if (page == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(dataTemporary);
                    // The footer content is hidden while the total is under 10. For example, 7
                    // items hides it and 10 shows it.
                    if(dataList.size()<10){
                        processedOrderLv.mFooterView.mContentView.setVisibility(View.GONE);
                    }else{
                        processedOrderLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
                    }
                    nullOrderLlay.setVisibility(View.GONE);
                    processedOrderLv.setVisibility(View.VISIBLE);
                    newOrderAdapter.setData(dataList);
                    break;
                case NOT_MORE_DATA:
                    ToastUtil.showToastByThread(getContext(), "没有更多新订单");
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(getContext(), "网络延迟,请稍后重试");
                    break;
            }
            return false;
        }
    });


    /**
     * Ends both the refresh and load-more indicators and stamps the current time on the header.
     */
    private void onLoad() {
        processedOrderLv.stopRefresh();
        processedOrderLv.stopLoadMore();
        processedOrderLv.setRefreshTime(GetTime());
    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // Formats the current time on a 12-hour clock (hh) with no AM/PM marker, with four spaces
        // between date and time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        return sDateFormat.format(new Date());
    }

    @Override
    public void onRefresh() {
        // Waits 2 seconds, then reloads page 1. onDestroy removes this runnable if it is still
        // pending.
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
                // Moves to the next page before the request is built, so the URL carries the
                // incremented value.
                page++;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }

}
