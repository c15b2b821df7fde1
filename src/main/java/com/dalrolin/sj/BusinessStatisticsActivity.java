/*
 * Fetches and shows a shop's sales statistics for today, a week, a month or a custom date range.
 * Clicking a tab restyles it through changeTopSelect, sets searchType and calls getSource, which
 * sends the account, the range and the password to the shop statistics endpoint. The request
 * callback parses the response into msgBean and reports to the handler with a what code. The
 * handler then fills the four result labels or shows a toast. The custom tab also reveals two date
 * pickers, whose choices are kept as year, month and day ints until the search button formats and
 * checks them.
 */
package com.dalrolin.sj;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BusinessStatisticsBean;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

import util.RequestManager;
import util.ToastUtil;

public class BusinessStatisticsActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    /**
     * Message codes that the request callback sends to handler. Each code selects one branch of
     * handleMessage.
     */
    private static final int SUCCESS = 1;
    private final static int ERROR = 0;
    private static final int IS_NULL = 2;
    private static final int NETWORK_ERROR = 3;
    private View top;

    private TextView todayTv;
    private TextView daysTv;
    private TextView monthsTv;
    private LinearLayout customLlay;
    private TextView customTv;
    private View customView;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView searchTv;
    private TextView businessAmountTv;
    private TextView merchantSubsidyTv;
    private TextView effectiveOrderQuantityTv;
    private TextView invalidOrderQuantityTv;

    /**
     * Months are stored here as 1 to 12, while Calendar and DatePickerDialog count 0 to 11, so
     * every hand-off between them adds or subtracts one.
     */
    private int startYear;
    private int startMonthOfYear;
    private int startDayOfMonth;
    private int endYear ;
    private int endMonthOfYear;
    private int endDayOfMonth;
    /**
     * Sent as starttime and endtime with every request, whatever searchType is. They stay empty
     * until the custom tab or the search button fills them.
     */
    private String startTimeStr = "";
    private String endTimeStr = "";
    /**
     * Starts as "today", so the first getSource call in onCreate asks for today's figures.
     */
    private String searchType = "today";
    /**
     * Replaced by the request callback and read by the handler, so the labels always show the most
     * recently parsed response.
     */
    private BusinessStatisticsBean.MsgBean msgBean = new BusinessStatisticsBean.MsgBean();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_statistics);
        context=this;
        initView();
        setHeadView();
        initLiner();
        getSource();
    }

    private void setHeadView() {
        setHeaderTitle(top, "营业统计");
        setHeaderLeftImage(top, new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Sets the custom range to run from one month back up to today. The end string is built
     * without padding, such as year-3-7, which SimpleDateFormat still parses. getFrontDate returns
     * the date one month earlier with zero padding, as year-02-07. The start ints are then cut out
     * of that string at the first and last dashes, so they match what the start label shows.
     */
    private void initDate(){
        Calendar c=Calendar.getInstance();
        endYear= c.get(Calendar.YEAR);
        endMonthOfYear= c.get(Calendar.MONTH)+1;//java从零开始计算的
        endDayOfMonth= c.get(Calendar.DAY_OF_MONTH);
        endTimeStr = endYear+"-"+endMonthOfYear+"-"+endDayOfMonth;
        startTimeStr = getFrontDate(endTimeStr);
        // 开始日期的年、月、日都取自一个月前的日期
        startYear = Integer.parseInt(startTimeStr.substring(0, startTimeStr.indexOf("-")));
        startMonthOfYear = Integer.parseInt(startTimeStr.substring(startTimeStr.indexOf("-") + 1, startTimeStr.lastIndexOf("-")));
        startDayOfMonth = Integer.parseInt(startTimeStr.substring(startTimeStr.lastIndexOf("-") + 1));
        endTimeTv.setText(endTimeStr);
        startTimeTv.setText(startTimeStr);
    }
    /**
     * Calendar.add moves back one month and clamps the day to the shorter month's length. For
     * example, a day 31 end date becomes day 30 when the previous month has 30 days.
     */
    private String getFrontDate(String endTimeStr){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        Date date = null;
        try {
            date = sdf.parse(endTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(date);
        // 取给定日期一个月前的日期.
        cal.add(Calendar.MONTH,-1);
        return sdf.format(cal.getTime());
    }
    private void initLiner(){
        daysTv.setOnClickListener(this);
        monthsTv.setOnClickListener(this);
        todayTv.setOnClickListener(this);
        customTv.setOnClickListener(this);
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        searchTv.setOnClickListener(this);
    }

    private void initView(){
        top = findViewById(R.id.top);
        todayTv = (TextView)findViewById(R.id.tv_today);
        daysTv = (TextView)findViewById(R.id.tv_days);
        monthsTv = (TextView)findViewById(R.id.tv_mouths);
        customLlay = (LinearLayout)findViewById(R.id.llay_custom);
        customTv = (TextView)findViewById(R.id.tv_custom);
        customView = findViewById(R.id.view_custom);
        startTimeTv = (TextView) findViewById(R.id.tv_start_time);
        endTimeTv = (TextView) findViewById(R.id.tv_end_time);
        searchTv = (TextView) findViewById(R.id.tv_search);
        businessAmountTv = (TextView) findViewById(R.id.tv_business_amount);
        merchantSubsidyTv = (TextView) findViewById(R.id.tv_merchant_subsidy);
        effectiveOrderQuantityTv = (TextView) findViewById(R.id.tv_effective_order_quantity);
        invalidOrderQuantityTv = (TextView) findViewById(R.id.tv_invalid_order_quantity);
    }

    @Override
    public void onClick(View view) {
        // Each tab first resets all four tab styles through changeTopSelect and then highlights
        // itself, so only one tab looks selected. The picker and search cases leave the tab
        // styling and searchType unchanged.
        switch (view.getId()){
            case R.id.tv_today:
                changeTopSelect();
                customView.setVisibility(View.GONE);
                customLlay.setVisibility(View.GONE);
                todayTv.setTextColor(ContextCompat.getColor(this,R.color.white));
                todayTv.setBackgroundResource(R.color.select);
                searchType = "today";
                getSource();
                break;
            case R.id.tv_days:
                changeTopSelect();
                customView.setVisibility(View.GONE);
                customLlay.setVisibility(View.GONE);
                daysTv.setTextColor(ContextCompat.getColor(this,R.color.white));
                daysTv.setBackgroundResource(R.color.select);
                searchType = "week";
                getSource();
                break;
            case R.id.tv_mouths:
                changeTopSelect();
                customView.setVisibility(View.GONE);
                customLlay.setVisibility(View.GONE);
                monthsTv.setTextColor(ContextCompat.getColor(this,R.color.white));
                monthsTv.setBackgroundResource(R.color.select);
                searchType = "month";
                getSource();
                break;
            case R.id.tv_custom:
                // initDate runs first so startTimeStr and endTimeStr hold the default one-month
                // range before getSource sends them with the selfdefined type. Each tap on this
                // tab resets the range to that default.
                initDate();
                changeTopSelect();
                customView.setVisibility(View.VISIBLE);
                customLlay.setVisibility(View.VISIBLE);
                customTv.setTextColor(ContextCompat.getColor(this,R.color.white));
                customTv.setBackgroundResource(R.color.select);
                searchType = "selfdefined";
                getSource();
                break;
            case R.id.tv_start_time:
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        startYear = year;
                        startMonthOfYear = monthOfYear + 1;
                        startDayOfMonth = dayOfMonth;
                        // The label shows dots and no padding, such as year.3.7. The ints keep the
                        // value that the search button formats later, so this label text is never
                        // parsed.
                        startTimeTv.setText(year+"."+(monthOfYear + 1)+"."+dayOfMonth);
                    }
                }, startYear, startMonthOfYear-1, startDayOfMonth);
                datePickerDialog.show();
                break;
            case R.id.tv_end_time:
                DatePickerDialog endDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endYear = year;
                        endMonthOfYear = monthOfYear + 1;
                        endDayOfMonth = dayOfMonth;
                        endTimeTv.setText(year+"."+(monthOfYear + 1)+"."+dayOfMonth);
                    }
                }, endYear, endMonthOfYear-1, endDayOfMonth);
                endDatePickerDialog.show();
                break;
            case R.id.tv_search:
                String startDayOfMonths = "";
                String startMonthOfYears ="";
                String endDayOfMonths = "";
                String endMonthOfYears ="";
                // Days and months below 10 get a leading zero so both strings match yyyy-MM-dd.
                // For example, month 3 and day 7 become 03 and 07.
                if (startDayOfMonth<10){
                    startDayOfMonths = "0"+startDayOfMonth;
                }else{
                    startDayOfMonths = startDayOfMonth+"";
                }
                if (startMonthOfYear<10){
                    startMonthOfYears = "0"+startMonthOfYear;
                }else{
                    startMonthOfYears = startMonthOfYear+"";
                }
                if (endDayOfMonth<10){
                    endDayOfMonths = "0"+endDayOfMonth;
                }else{
                    endDayOfMonths = endDayOfMonth+"";
                }
                if (endMonthOfYear<10){
                    endMonthOfYears = "0"+endMonthOfYear;
                }else{
                    endMonthOfYears = endMonthOfYear+"";
                }
                startTimeStr = startYear+"-"+startMonthOfYears+"-"+startDayOfMonths;
                endTimeStr =  endYear+"-"+endMonthOfYears+"-"+endDayOfMonths;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date d1 = null;
                try {
                    d1 = sdf.parse(startTimeStr);
                    Date d2 = sdf.parse(endTimeStr);
                    // The millisecond difference is divided by one day's length. A start on or
                    // before the end gives zero or a negative count, and the query runs. A start
                    // several days after the end gives a positive count, so the old figures stay
                    // and a toast appears instead.
                    long days = (d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24);
                    if (days<=0){
                        getSource();
                    }else{
                        ToastUtil.showToastByThread(context,"开始时间不能大于结束时间,请重新设置");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            default:break;
        }
    }

    /**
     * Puts all four tabs into the unselected look, select-colored text on white, so the caller can
     * then highlight just one tab.
     */
    private void changeTopSelect(){
        todayTv.setTextColor(ContextCompat.getColor(this,R.color.select));
        todayTv.setBackgroundResource(R.color.white);
        daysTv.setTextColor(ContextCompat.getColor(this,R.color.select));
        daysTv.setBackgroundResource(R.color.white);
        monthsTv.setTextColor(ContextCompat.getColor(this,R.color.select));
        monthsTv.setBackgroundResource(R.color.white);
        customTv.setTextColor(ContextCompat.getColor(this,R.color.select));
        customTv.setBackgroundResource(R.color.white);
    }

    /**
     * The Handler is bound to the looper of the thread that constructs the activity. handleMessage
     * therefore runs on that thread, and it is the only place where request results reach the
     * views.
     */
    Handler handler= new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    businessAmountTv.setText(moneysign+msgBean.getTotal());
                    merchantSubsidyTv.setText(moneysign+msgBean.getShopsubsidy());
                    effectiveOrderQuantityTv.setText(msgBean.getValidcount());
                    invalidOrderQuantityTv.setText(msgBean.getInvalidcount());
                    break;
                case ERROR:
                    // ERROR carries the server's msg value in obj, and the toast shows it
                    // unchanged.
                    Toast.makeText(context,""+msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                case IS_NULL:
                    Toast.makeText(context,"数据为空",Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context,"网络错误,请联系客服或稍后重试",Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });
    /**
     * 获取营业统计数据
     */
    public void getSource() {
        // The URL carries the account, searchType and both date strings, while the password goes
        // in the parameter map instead of the query string.
        String url = myApp.getWebConfig()+"/index.php?ctrl=app&action=shopStatistics&uid="+account+"&searchtype="+searchType+"&starttime="+startTimeStr+"&endtime="+endTimeStr+"&datatype=json";
        // 日志中不输出密码
        Log.e("business--url",url);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                org.json.JSONObject jsonObject = null;
                Message message = new Message();
                try {
                    jsonObject = new org.json.JSONObject(result.toString());
                    // The server signals success with the string "false" under "error". Any other
                    // value is shown as an error toast using the msg value.
                    if(jsonObject.getString("error").equals("false")){
                        org.json.JSONObject msgObject = jsonObject.getJSONObject("msg");
                        msgBean = new Gson().fromJson(msgObject.toString(),BusinessStatisticsBean.MsgBean.class);
                        // If Gson returns a null bean, the empty-data toast is shown instead of
                        // the labels being filled.
                        if(msgBean!=null){
                            handler.sendEmptyMessage(SUCCESS);
                        }else{
                            handler.sendEmptyMessage(IS_NULL);
                        }
                    }else{
                        message.what = ERROR;
                        message.obj =jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request is only logged. No message reaches the handler, so the labels
                // keep their previous values and the user sees no toast.
                Log.e("result", errorMsg);
            }
        });
    }
}
