/*
 * Shows the account's orders in two tabs, "doing" and "finish", fetched page by page from the
 * server through RequestManager. getHttpData builds each request from the shared fields page,
 * gettype and checkTime, parses the JSON reply and passes only a message code to handler, which
 * then fills dataList and the adapter or shows the empty layout and a toast. Pull to refresh, load
 * more, tab taps, the EventBus "middleOrder" event and a flag read in onResume each reset or
 * advance page and then call getHttpData. A popup calendar lets the user pick a day no later than
 * today, and a pick switches to the finish tab filtered by that day.
 */
package fragment;

import adapter.OrderFragmentAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.OrderFragmentBean;

import calendar.CalendarView;
import calendar.CalendarViewBuilder;
import calendar.CalendarViewPagerAdapter;
import calendar.CalendarViewPagerListener;
import calendar.CustomDate;
import calendar.OnCalenderListener;
import calendar.RecordState;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolin.sj.IndexActivity;
import com.dalrolin.sj.OrderInformationActivity;
import com.dalrolin.sj.OrderSearchActivity;
import com.dalrolin.sj.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

import view.CustomViewPager;

/**
 * The list view calls back into onRefresh and onLoadMore, and the calendar views call back into
 * clickDate, onMeasureCellHeight, changeRowCount and setSignDateStatus.
 */
public class OrderFragment extends Fragment implements XListView.IXListViewListener, OnCalenderListener {

    private XListView orderLv;
    private OrderFragmentAdapter orderAdapter;
    private LinearLayout nullOrderLlay;
    private View view;
    private RelativeLayout topRlay;
    private ImageView orderDateImv;
    private LinearLayout orderDateLlay;
    public TextView orderDateTv;
    private ImageView searchImv;
    /**
     * Rows the adapter shows. Page 1 replaces them and each later page is appended in
     * handleMessage.
     */
    private List<OrderFragmentBean.MsgBean> dataList = new ArrayList<>();
    /**
     * Rows from the latest reply only. The request callback fills it, and the CONTENT_LIST case
     * copies it into dataList.
     */
    private List<OrderFragmentBean.MsgBean> dataTemporary = new ArrayList<>();
    private RelativeLayout beShippedRlay;
    private TextView beShippedTv;
    private View beShippedView;
    private RelativeLayout alreadyShippedRlay;
    private TextView alreadyShippedTv;
    private View alreadyShippedView;
    /**
     * Page number sent to the server, starting at 1. onLoadMore increments it, and every other
     * reload sets it back to 1.
     */
    public int page = 1;
    /**
     * Tab sent as gettype. It holds "doing" or "finish" and is also handed to the search screen.
     */
    private String gettype = "doing";
    private static final int ERROR = 0x00;  //服务器返回错误信息
    private static final int IS_NULL = 0x01;        //返回为空
    private static final int CONTENT_LIST = 0x02;  //返回为结果

    private static final int NOT_MORE_DATA = 0x03;//没有更多数据
    private static final int NETWORK_ERROR = 0x04;
    private Handler mHandler = new Handler();
    /**
     * Day filter sent as checktime. The doing tab clears it, and the finish tab sets it to a
     * yyyy-MM-dd day.
     */
    public String checkTime = "";
    private PopupWindow popWin;
    private View popView;
    private TextView dateTv;
    private TextView weekTv;
    private TextView preDateTv;
    private TextView nextDateTv;
    private CustomViewPager viewPager;
    private CalendarViewPagerListener monthPagerListener;
    private CalendarView[] monthViews;
    /**
     * rows and cellHeight stay zero until the calendar reports them. The pager height is only set
     * once both are known.
     */
    private int rows;
    private int cellHeight;
    /**
     * Counts accepted day taps while the popup is open. clickDate closes the popup and applies the
     * day once this passes 2.
     */
    private int current = 0;
    /**
     * Shared yyyy-MM-dd formatter. A SimpleDateFormat is not thread-safe, so this one is only used
     * from the UI callbacks in this class.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private static final int FAST_CLICK_DELAY_TIME = 1000;  // 快速点击间隔
    private long lastClickTime = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.right_orderlist, container, false);
        // Paired with the unregister in onDestroyView, so a recreated view registers again without
        // EventBus rejecting a duplicate registration.
        EventBus.getDefault().register(this);
        initView();
        // The date label starts at today, matching the date the calendar popup opens on.
        orderDateTv.setText(format.format(new Date()));
        initLiner();
        return view;
    }

    /**
     * With no threadMode given, EventBus delivers this on the posting thread. In the doing tab the
     * day filter is dropped before reloading page 1, while the finish tab keeps its chosen day.
     */
    @Subscribe
    public void onEventMainThread(OrderEventMessage event) {
        if (event.getMessage().equals("middleOrder")) {
            if (gettype.equals("doing")) {
                checkTime = "";
            }
            page = 1;
            getHttpData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read but not cleared here, so every resume reloads page 1 for as long as the
        // stored value stays "middleOrder".
        String information = getActivity().getSharedPreferences("information", 0).getString("information", "");
        if (information.equals("middleOrder")) {
            page = 1;
            getHttpData();
        }
    }

    private void getPopupWindow() {
        // Dims the activity window to half opacity while the popup is open. The dismiss listener
        // restores alpha to 1.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        popView = LayoutInflater.from(getContext()).inflate(R.layout.view_order_date, null);
        popView.setBackgroundColor(Color.WHITE);
        // A new popup and new calendar views are built on every opening. Fields such as viewPager
        // and monthPagerListener are therefore replaced each time.
        popWin = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);//设置可以获得焦点

        //初始化各控件
        dateTv = (TextView) popView.findViewById(R.id.tv_date);
        weekTv = (TextView) popView.findViewById(R.id.tv_mouths);
        preDateTv = (TextView) popView.findViewById(R.id.tv_pre_date);
        nextDateTv = (TextView) popView.findViewById(R.id.tv_next_date);
        viewPager = (CustomViewPager) popView.findViewById(R.id.viewpager);

        //初始化日历配置
        monthViews = CalendarViewBuilder.createMonthCalendarViews(getContext(), 5, this);
        CalendarViewPagerAdapter<CalendarView> viewPagerAdapter = new CalendarViewPagerAdapter<>(monthViews);
        viewPager.setAdapter(viewPagerAdapter);

        //设置以当前日期开始
        viewPager.setCurrentItem(1000);
        // The listener tracks the pager index, and onDismiss and clickDate put its mCurrIndex back
        // to 1000, the same item the pager starts on.
        monthPagerListener = new CalendarViewPagerListener(viewPager, viewPagerAdapter);
        viewPager.addOnPageChangeListener(monthPagerListener);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.requestLayout();
            }
        }, 150);

        //设置可触其它地方使用消失
        popWin.setOutsideTouchable(true);
        // Returning false lets every touch go on to normal handling, so taps outside still dismiss
        // the popup through setOutsideTouchable.
        popWin.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //初始化日历显示时间
        initPopupTime();

        //响应事件监听
        initPopupLiner();

        //设置背景及显示位置
        popWin.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.order_date));
        // The background drawable is set before showing, and the popup drops down under the top
        // bar.
        popWin.showAsDropDown(topRlay, 0, 0);
    }

    private void initPopupLiner() {
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                orderDateImv.setImageResource(R.drawable.order_down);
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                current = 0;
                // Resets the tap counter and the pager index so the next opening starts clean.
                monthPagerListener.mCurrIndex = 1000;
            }
        });

        preDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each page turn lowers the tap counter, so one more accepted day tap is needed
                // before a pick closes the popup.
                current--;
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                nextDateTv.setVisibility(View.VISIBLE);
            }
        });

        nextDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current--;
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                // The next arrow is hidden again once the header date contains today's date, since
                // the calendar starts on the current month.
                if (dateTv.getText().toString().contains(format.format(new Date()))) {
                    nextDateTv.setVisibility(View.GONE);

                }
            }
        });
    }

    private void initPopupTime() {
        dateTv.setText(format.format(new Date()));
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based
        int month = c.get(Calendar.MONTH);
        int week = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 = 周一 … 7 = 周日
        // month is zero-based, so its raw value is already the previous month's 1-based number.
        // For example, 2 (March) shows "2月" before and 2 + 2 = 4, "4月", after. December gives 11 +
        // 2 = 13, which wraps to "1月", and January (0) takes the else branch.
        if (month > 0) {
            preDateTv.setText(month + "月");
            if (month + 2 == 13) {
                nextDateTv.setText("1月");
            } else {
                nextDateTv.setText(month + 2 + "月");
            }
        } else {
            nextDateTv.setText("2月");
            preDateTv.setText("12月");
        }
        // The next-month arrow starts hidden because the calendar opens on the current month.
        nextDateTv.setVisibility(View.GONE);
        switch (week) {
            case 1:
                weekTv.setText("周一");
                break;
            case 2:
                weekTv.setText("周二");
                break;
            case 3:
                weekTv.setText("周三");
                break;
            case 4:
                weekTv.setText("周四");
                break;
            case 5:
                weekTv.setText("周五");
                break;
            case 6:
                weekTv.setText("周六");
                break;
            case 7:
                weekTv.setText("周日");
                break;
        }
    }

    @Override
    public void clickDate(CustomDate date) {
        // Zero-pads month and day so the header reads as yyyy-MM-dd. For example, month 3 and day
        // 7 become "03" and "07".
        String month;
        if (date.month < 10) {
            month = "0" + date.month;
        } else {
            month = date.month + "";
        }
        String day;
        if (date.day < 10) {
            day = "0" + date.day;
        } else {
            day = date.day + "";
        }
        dateTv.setText(date.year + "-" + month + "-" + day);
        // Here date.month is 1-based. Month 12 shows "11月" and "1月", while month 1 falls to the
        // else branch with "12月" and "2月".
        if (date.month > 1) {
            preDateTv.setText((date.month - 1) + "月");
            if (date.month == 12) {
                nextDateTv.setText("1月");
            } else {
                nextDateTv.setText((date.month + 1) + "月");
            }
        } else {
            nextDateTv.setText("2月");
            preDateTv.setText("12月");
        }
        switch (date.getWeek()) {
            case 1:
                weekTv.setText("周一");
                break;
            case 2:
                weekTv.setText("周二");
                break;
            case 3:
                weekTv.setText("周三");
                break;
            case 4:
                weekTv.setText("周四");
                break;
            case 5:
                weekTv.setText("周五");
                break;
            case 6:
                weekTv.setText("周六");
                break;
            case 7:
                weekTv.setText("周日");
                break;
        }
        long timeSelect = 0;
        long timeNow = 0;
        // Both sides are parsed from day-only text, so the comparison ignores the time of day. If
        // the first parse throws, both values stay zero and the tap counts as a past day.
        try {
            timeSelect = new SimpleDateFormat("yyyy-MM-dd").parse(date.toString()).getTime();
            timeNow = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only today or an earlier day increments the counter. Opening the popup sets it to 2, so
        // a single tap reaches 3 and applies the day.
        if (timeSelect <= timeNow) {
            if (monthPagerListener != null) {
                current++;
                if (current > 2) {
                    // Applying a pick closes the popup and restores the arrow and opacity. It then
                    // copies the header date into the label and checkTime, highlights the finish
                    // tab, and loads its first page.
                    popWin.dismiss();
                    orderDateImv.setImageResource(R.drawable.order_down);
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                    orderDateTv.setText(dateTv.getText().toString());
                    current = 0;
                    monthPagerListener.mCurrIndex = 1000;
                    checkTime = dateTv.getText().toString();
                    changeTop();
                    alreadyShippedTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
                    alreadyShippedView.setVisibility(View.VISIBLE);
                    checkTime = dateTv.getText().toString();
                    page = 1;
                    gettype = "finish";
                    getHttpData();
                }
            }
        } else {
            // A future day resets the counter. After that, three accepted taps are needed before a
            // pick is applied.
            current = 0;

        }

    }

    @Override
    public void onMeasureCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
        // Both this method and changeRowCount set the pager height to rows times cellHeight, but
        // only once the other value has arrived. For example, 6 rows of 80 px give 480 px.
        if(rows!=0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            params.height = rows * this.cellHeight;
            viewPager.setLayoutParams(params);
        }
    }

    @Override
    public void changeRowCount(int rows) {
        this.rows = rows;
        if(cellHeight!=0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            params.height = rows * this.cellHeight;
            viewPager.setLayoutParams(params);
        }
    }

    @Override
    public RecordState setSignDateStatus(CustomDate customDate) {
        // Only months up to 4 of the year checked get a state, chosen by the last digit of the
        // day. Digits 0 to 3 give Sign, 4 to 6 give Buckle, and 7 to 9 give UnSign, so day 15
        // gives Buckle. Every other date returns null.
        if(customDate.getYear()==2017&&customDate.getMonth()<=4){
            if(customDate.getDay()%10<=3){
                return RecordState.Sign;
            }else if(customDate.getDay()%10<=6){
                return RecordState.Buckle;
            }else {
                return RecordState.UnSign;
            }
        }
        return null;
    }

    /**
     * Clears the highlight and underline from both tabs. Callers then highlight the tab they
     * switch to.
     */
    private void changeTop() {
        beShippedTv.setTextColor(ContextCompat.getColor(getContext(), R.color.top_not_select));
        alreadyShippedTv.setTextColor(ContextCompat.getColor(getContext(), R.color.top_not_select));
        beShippedView.setVisibility(View.GONE);
        alreadyShippedView.setVisibility(View.GONE);

    }

    private void initLiner() {
        // Switching to the doing tab drops the day filter and shows today's date in the label
        // before reloading from page 1.
        beShippedRlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTop();
                checkTime = "";
                beShippedTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
                beShippedView.setVisibility(View.VISIBLE);
                orderDateTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                page = 1;
                gettype = "doing";
                getHttpData();
            }
        });

        // Switching to the finish tab filters by today's date until a day is picked from the
        // calendar.
        alreadyShippedRlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkTime = format.format(new Date());
                changeTop();
                alreadyShippedTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
                alreadyShippedView.setVisibility(View.VISIBLE);
                checkTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                orderDateTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                page = 1;
                gettype = "finish";
                getHttpData();
            }
        });

        orderDateLlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderDateImv.setImageResource(R.drawable.order_up);
                // each opening: the next tap on a day picks it
                current = 2;
                getPopupWindow();
            }
        });
        searchImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), OrderSearchActivity.class);
                // Passes the current tab so the search screen queries the same kind of orders.
                intent.putExtra("type", gettype);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending refresh and load-more runnables and any queued reply codes, so none of
        // them runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        topRlay = (RelativeLayout) view.findViewById(R.id.rlay_top);
        orderDateImv = (ImageView) view.findViewById(R.id.imv_order_date);
        orderDateLlay = (LinearLayout) view.findViewById(R.id.llay_order_date);
        orderDateTv = (TextView) view.findViewById(R.id.tv_order_date);
        searchImv = (ImageView) view.findViewById(R.id.imv_search);
        nullOrderLlay = (LinearLayout) view.findViewById(R.id.llay_not_order);

        beShippedView = view.findViewById(R.id.view_be_shipped);
        beShippedTv = (TextView) view.findViewById(R.id.tv_be_shipped);
        beShippedRlay = (RelativeLayout) view.findViewById(R.id.rlay_be_shipped);
        alreadyShippedView = view.findViewById(R.id.view_already_shipped);
        alreadyShippedTv = (TextView) view.findViewById(R.id.tv_already_shipped);
        alreadyShippedRlay = (RelativeLayout) view.findViewById(R.id.rlay_already_shipped);
        orderLv = (XListView) view.findViewById(R.id.lv_order);
        // The adapter is given the same dataList instance that handleMessage later fills.
        orderAdapter = new OrderFragmentAdapter(getContext(), dataList, this, getActivity());
        orderLv.setAdapter(orderAdapter);
        // Pull-up loading is turned on, and this fragment receives the refresh and load-more
        // callbacks.
        orderLv.setPullLoadEnable(true);
        orderLv.setXListViewListener(this);
        orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is not a data row here, so the index is shifted down by one. Taps on
                // position 0 or past the last order are ignored.
                i -= 1;
                if (i < 0 || i >= dataList.size()) return;
                Intent intent = new Intent(getContext(), OrderInformationActivity.class);
                intent.putExtra("orderId", dataList.get(i).getId());
                intent.putExtra("dno", dataList.get(i).getDno());
                startActivity(intent);

            }
        });

        ImageView orderNotImg = (ImageView) view.findViewById(R.id.order_notimg);
        orderNotImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps less than 1000 ms after the last accepted one are ignored. An accepted tap
                // shows the list again and reloads page 1 after 100 ms.
                if (System.currentTimeMillis() - lastClickTime >= FAST_CLICK_DELAY_TIME) {
                    lastClickTime = System.currentTimeMillis();
                    nullOrderLlay.setVisibility(View.GONE);
                    orderLv.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page = 1;
                            getHttpData();
                            onLoad();
                        }
                    }, 100L);
                }
            }
        });
    }

    public void getHttpData() {
        // Skips requests made before onCreateView has inflated the layout.
        if (view != null) {
            String urlPath = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=newapporder&uid=" + IndexActivity.account
                    + "&datatype=json&gettype=" + gettype + "&checktime=" + checkTime + "&page=" + page;
            Log.e("order---type---url", urlPath);
            HashMap<String, String> hashMaps = new HashMap<>();
            // The password travels in the request parameters, while the account id goes in the
            // URL.
            hashMaps.put("pwd", IndexActivity.password);
            RequestManager.getInstance(getContext()).requestAsyn(urlPath, 0, hashMaps, new RequestManager.ReqCallBack() {
                @Override
                public void onReqSuccess(Object result) {
                    Log.e("add--result", result.toString());
                    Message message = new Message();

                    try {
                        // dataTemporary is cleared and then replaced by the Gson result, so the
                        // CONTENT_LIST case sees only this reply's rows.
                        dataTemporary.clear();
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // The reply marks success with the string "false" in its error field, and
                        // its rows are in the msg array.
                        if (jsonObject.getString("error").equals("false")) {
                            JSONArray array = jsonObject.getJSONArray("msg");
                            dataTemporary = new Gson().fromJson(array.toString(), new TypeToken<List<OrderFragmentBean.MsgBean>>() {
                            }.getType());
                            // An empty page 1 means no orders at all and shows the empty layout.
                            // An empty later page only shows the no-more-orders toast.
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
                            // A server error on page 1 shows the empty layout, while on a later
                            // page it is treated like the end of the list.
                            if (page == 1) {
                                message.what = ERROR;
                                message.obj = jsonObject.get("msg");
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(NOT_MORE_DATA);
                            }
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        // Unparseable JSON is reported to the user with the network-delay toast.
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }

                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // A failed request is only logged. No message is sent, so the screen keeps
                    // whatever it showed before.
                    Log.e("result", errorMsg);
                }
            });
        }
    }

    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            // Returning early keeps a late reply from touching views or building toasts without a
            // context.
            if (getContext() == null) {   // the reply came after the fragment was destroyed
                return false;
            }
            switch (message.what) {
                case ERROR:
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    orderLv.setVisibility(View.GONE);
                    break;
                case IS_NULL:
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    orderLv.setVisibility(View.GONE);
                    ToastUtil.showToastByThread(getContext(), "返回数据为空");
                    break;

                case CONTENT_LIST:
                    if (page == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(dataTemporary);
                    // The footer is hidden while fewer than 10 orders are shown in total. For
                    // example, a first page of 7 rows hides it, and 10 or more show it.
                    if (dataList.size() < 10) {
                        orderLv.mFooterView.mContentView.setVisibility(View.GONE);
                    } else {
                        orderLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
                    }
                    nullOrderLlay.setVisibility(View.GONE);
                    orderLv.setVisibility(View.VISIBLE);
                    orderAdapter.setData(dataList);
                    break;
                case NOT_MORE_DATA:
                    ToastUtil.showToastByThread(getContext(), "没有更多订单");
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(getContext(), "网络延迟,请稍后重试");
                    break;
            }
            return false;
        }
    });

    /**
     * Stops both the refresh and load-more indicators straight after the request is sent, without
     * waiting for the reply, and stamps the refresh time.
     */
    private void onLoad() {
        orderLv.stopRefresh();
        orderLv.stopLoadMore();
        orderLv.setRefreshTime(GetTime());
    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // The hh field gives the hour on a 12-hour clock.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd    hh:mm:ss");
        return sDateFormat.format(new Date());
    }


    @Override
    public void onRefresh() {
        // Waits 2000 ms and then reloads from page 1 through handler. The posted runnable is
        // removed in onDestroy if it has not run yet.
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
        // Waits 2000 ms, then asks for the next page. Its rows are appended to dataList when the
        // reply arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }

}
