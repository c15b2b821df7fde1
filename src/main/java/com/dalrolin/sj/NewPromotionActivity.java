/*
 * Builds the screen for creating or editing a store promotion rule of one of four kinds, and for
 * stopping a rule that is running. onCreate reads the intent's type extra. For add it shows the
 * rule panel that matches the passed activityType. For edit it loads the saved rule on a
 * background thread, and the handler then fills the form from editBean. Tapping commit first
 * checks the time setting (chosen weekdays, or a date range through judgementTime), then
 * checkCommitData checks the amounts for the current kind and calls commitActivitySource. All
 * three network calls report back only by posting handler messages, and the fields limittype,
 * limittime, limitcontent, controlcontent, presenttitle, startTimeStr and endTimeStr are the
 * shared state read when the save request is built.
 */
package com.dalrolin.sj;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import bean.ActivityMinusBean;
import bean.EditActivityInformationBean;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import util.MyFlowLayout;
import util.OrderEventMessage;
import util.RequestManager;
import util.ToastUtil;

import view.ActivityMinusView;
import view.PromotionWeekView;

/**
 * The activity is also the click listener for the two date labels, the add-tier icon, the commit
 * button and the terminate button, and onClick dispatches on the view id.
 */
public class NewPromotionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate and used for dialogs, toasts, the RequestManager instance and the
     * dynamically created row views.
     */
    private Context context;

    private TextView activityTypeTv;
    private RadioGroup activityTimeRg;
    private RadioButton unlimitedRbtn, weekRbtn, customRbtn;
    private LinearLayout weekLlay;
    private MyFlowLayout weekMflay;
    /**
     * Seven weekday labels with Monday first, so position i stands for weekday code i+1 both when
     * limittime is built and when saved weekdays are restored.
     */
    private List<String> week = new ArrayList<>();
    /**
     * Toggle views kept in the same order as week, so indexOf on a view gives its weekday code
     * minus one.
     */
    private List<PromotionWeekView> weekView = new ArrayList<>();
    private LinearLayout customLlay;
    private TextView startTimeTv, endTimeTv;
    private View activityTimeView,top;
    private TextView commitTv;
    private TextView terminationActivityTv;
    /**
     * Months are stored 1-based (1 to 12), while Calendar and DatePicker use 0 to 11. Each picker
     * is therefore opened with month minus one, and each callback adds one back.
     */
    private int startYear, startMonthOfYear, startDayOfMonth;
    private int endYear, endMonthOfYear, endDayOfMonth;
    private int nowYear, nowMonthOfYear, nowDayOfMonth;
    /**
     * One reference is shared by every confirmation dialog. Opening a dialog replaces it, so the
     * dismiss calls in the listeners act on the most recently opened dialog.
     */
    private Dialog alertDialog = null;
    private Window window = null;
    /**
     * yyyy-MM-dd strings. startTimeStr and endTimeStr are written only by judgementTime, so they
     * reach the request empty unless a custom range has been checked. nowTimeStr holds today and
     * is set once by initDate.
     */
    private String startTimeStr = "", endTimeStr = "",nowTimeStr="";
    private String activityType = "2";//活动类型  1-满赠 2-满减 3-折扣 4-免费配送
    /**
     * Time mode sent as limittype: 1 unlimited, 2 chosen weekdays, 3 custom date range. The radio
     * group listener in initLiner sets it.
     */
    private String limittype = "1";
    /**
     * Weekday codes, each followed by a comma. For example, Monday and Wednesday give "1,3,". It
     * is rebuilt on every commit in weekday mode.
     */
    private String limittime = "";
    /**
     * Threshold amount. For reduction rules, extra tiers are appended after commas, so two tiers
     * give a value such as "100,200".
     */
    private String limitcontent = "";
    /**
     * Reduction amount, or discount degree for kind 3. Reduction tiers are appended in the same
     * order as limitcontent.
     */
    private String controlcontent = "";
    /**
     * Gift text for kind 1, taken from increaseContentEt.
     */
    private String presenttitle = "";
    /**
     * Rule id from the intent in edit mode. It is sent as id when loading, and as cxid when saving
     * or stopping.
     */
    private String id = "";
    private String type = "";//add-新建活动 edit-编辑活动
    //满减
    private TextView fullTv, minusTv;
    private EditText minusAmountEt, minusFullAmountEt;
    private LinearLayout minusRuleLlay;
    private ImageView minusAddImv;
    /**
     * Number of reduction tiers on screen, counting the fixed first row. The add icon stops adding
     * rows once this reaches 4.
     */
    public int count = 1;
    /**
     * Extra tier rows after the first, in display order. checkCommitData reads the visible ones.
     */
    public List<ActivityMinusView> viewList = new ArrayList<>();
    private LinearLayout moreMinusRuleLlay;
    //满赠
    private TextView increaseFullTv;
    private EditText increaseContentEt, increaseFullAmountEt;
    private LinearLayout increaseRuleLlay;
    //折扣
    private TextView discountFullTv;
    private EditText discountDegreeEt, discountFullAmountEt;
    private LinearLayout discountRuleLlay;
    //免费配送
    private TextView shippingFullTv;
    private EditText shippingFullAmountEt;
    private LinearLayout shippingRuleLlay;

    /**
     * Message codes posted from the network callbacks and handled in handler.
     */
    private static final int ERROR = 1;

    private static final int SUCCESS = 2;
    private static final int EDIT_INFORMATION = 3;
    private static final int NETWORK_ERROR = 4;
    private static final int TERMINATION_SUCCESS = 5;
    private Message msg = new Message();
    /**
     * Replaced on the request thread before EDIT_INFORMATION is posted, then read on the main
     * thread in handleMessage. The initial empty bean is used only until the load succeeds.
     */
    private EditActivityInformationBean.MsgBean editBean = new EditActivityInformationBean.MsgBean();
    private String state = "";//活动状态
    /**
     * Passed back to the list screen after a save or stop. judgementTime sets it to 1 when the
     * range starts after today and to 2 otherwise. For the other time modes it keeps its initial
     * 2.
     */
    private String listType = "2";//活动列表类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_promotion);
        context = this; //把当前Activity作为上下文传递给context
        // Only the values add and edit are handled below. Each decides the title, the initial data
        // source and, later, how success is reported.
        type = getIntent().getStringExtra("type");
        // initView must come first because initLiner and setHeadView use the views it looks up,
        // including top.
        initView();
        initLiner();
        setHeadView();
        if (type.equals("add")) {
            setHeaderTitle(top,"创建活动");
            // In add mode the kind comes from the caller, and initData reveals only that kind's
            // panel.
            activityType = getIntent().getStringExtra("activityType");
            initData();
        } else if (type.equals("edit")) {
            setHeaderTitle(top,"编辑活动");
            id = getIntent().getStringExtra("id");
            state = getIntent().getStringExtra("state");
            // The terminate button is made visible only in edit mode when the passed state is 2.
            if (state.equals("2")) {
                terminationActivityTv.setVisibility(View.VISIBLE);

            }
            // The form is filled later by the EDIT_INFORMATION case, once the response arrives.
            getEditActivitySource();
        }
        // initDate runs on the main thread before onCreate returns, and the handler cannot run
        // until then. Loaded custom dates therefore overwrite today's defaults, not the other way
        // round.
        initDate();
    }

    /**
     * Sets up the header. The back icon asks for confirmation before finishing, and the right-hand
     * text opens the creation notes.
     */
    private void setHeadView() {
        setHeaderLeftImage(top,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom layout is set after show so that it replaces the default dialog
                // content. Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog
                // window take input-method focus.
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_operation);
                TextView cancelTv = (TextView) window.findViewById(R.id.tv_cancel);
                TextView okTv = (TextView) window.findViewById(R.id.tv_ok);
                // Same layout and wording as the back-key dialog in onKeyDown, so the back icon
                // and the hardware back key behave alike.
                okTv.setText("确定");
                TextView noticeTv = (TextView) window.findViewById(R.id.tv_notice);
                noticeTv.setText("确认放弃编辑活动吗？");
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this OK button leaves the screen; cancel just closes the dialog and
                        // keeps the form as it is.
                        alertDialog.dismiss();
                        finish();
                    }
                });
            }
        });
        setHeaderRightText(top, R.color.create_read, "创建必读", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notes dialog only. No listeners are attached to its layout here, so it closes
                // through the dialog's default cancel handling.
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_activity_create_read);
            }
        });
    }

    /**
     * Maps the activityType code to its title and shows that kind's rule panel. A code outside 1
     * to 4 matches no case and changes nothing.
     */
    private void initData() {
        switch (activityType) {
            case "2":
                activityTypeTv.setText("满减活动");
                minusRuleLlay.setVisibility(View.VISIBLE);
                break;
            case "1":
                activityTypeTv.setText("满赠活动");
                increaseRuleLlay.setVisibility(View.VISIBLE);
                break;
            case "3":
                activityTypeTv.setText("折扣活动");
                discountRuleLlay.setVisibility(View.VISIBLE);
                break;
            case "4":
                activityTypeTv.setText("免费配送");
                shippingRuleLlay.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 获取活动编辑资源
     */
    private void getEditActivitySource() {
        // The request is started from a new thread. Its callbacks only assign editBean and post
        // messages, and every view change for the result happens in handleMessage.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // uid and id go in the query string, while the inherited password travels in the
                // parameter map as pwd.
                String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=editrule&datatype=json" +
                        "&uid=" + account +
                        "&id=" + id;

                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("pwd", password);
                RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // The server reports failure with error equal to the string "true".
                            // Its msg text is then shown as a toast through ERROR.
                            if (json.getString("error").equals("true")) {
                                msg.obj = json.getString("msg");
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            } else {
                                JSONObject msgObject = json.getJSONObject("msg");
                                // On success, msg is an object mapped onto MsgBean. A missing
                                // error key or malformed JSON ends in the catch block and is
                                // reported as NETWORK_ERROR.
                                editBean = new Gson().fromJson(msgObject.toString(), EditActivityInformationBean.MsgBean.class);
                                handler.sendEmptyMessage(EDIT_INFORMATION);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // Transport failures are logged and shown with the same generic network
                        // toast as a parse failure.
                        Log.e("result", errorMsg);
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }
                });
            }

            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();
    }

    /**
     * 提交数据
     */
    private void commitActivitySource() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Kind, time mode, weekday list and dates are concatenated into the query string.
                // Amounts and the gift title are sent in the parameter map.
                String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savecxrule&datatype=json" +
                        "&uid=" + account +
                        "&controltype=" + activityType +
                        "&limittype=" + limittype + "&limittime=" + limittime + "&starttime=" + startTimeStr +
                        "&endtime=" + endTimeStr;
                // Only edit mode sends cxid, the id of the rule being edited. Add mode sends no
                // id.
                if (type.equals("edit")){
                    url += "&cxid=" + id;
                }

                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("pwd", password);
                paramsMap.put("limitcontent", limitcontent);
                paramsMap.put("controlcontent", controlcontent);
                paramsMap.put("presenttitle", presenttitle);
                RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // Same response format as the load request. Success posts SUCCESS,
                            // which reports the result and closes the screen.
                            if (json.getString("error").equals("true")) {
                                msg.obj = json.getString("msg");
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }
                });
            }

            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();
    }

    /**
     * 终止活动
     */
    private void terminationActivitySource() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Stops the rule with the current id. It can only be reached from the terminate
                // dialog, whose button onCreate shows only in edit mode with state 2.
                String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=stopcx&datatype=json" +
                        "&uid=" + account +
                        "&cxid=" + id;

                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("pwd", password);
                RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            if (json.getString("error").equals("true")) {
                                msg.obj = json.getString("msg");
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            } else {
                                // TERMINATION_SUCCESS notifies the list through EventBus and
                                // closes the screen.
                                handler.sendEmptyMessage(TERMINATION_SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }
                });
            }

            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();
    }

    /**
     * Makes this activity the click listener for the date labels, the commit and terminate buttons
     * and the add icon, and switches the time panels when the radio group changes.
     */
    private void initLiner() {
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        commitTv.setOnClickListener(this);
        terminationActivityTv.setOnClickListener(this);
        commitTv.setOnClickListener(this);
        minusAddImv.setOnClickListener(this);
        // Each case first resets all three buttons to gray and hides both panels. It then marks
        // the chosen button red, shows its panel and records limittype. Unlimited mode also hides
        // activityTimeView.
        activityTimeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_unlimited:
                        clearActivityTimeSetting();
                        unlimitedRbtn.setButtonDrawable(R.drawable.status_red);
                        limittype = "1";
                        activityTimeView.setVisibility(View.GONE);
                        break;
                    case R.id.rbtn_week:
                        clearActivityTimeSetting();
                        weekRbtn.setButtonDrawable(R.drawable.status_red);
                        weekLlay.setVisibility(View.VISIBLE);
                        limittype = "2";
                        activityTimeView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbtn_custom:
                        clearActivityTimeSetting();
                        customRbtn.setButtonDrawable(R.drawable.status_red);
                        customLlay.setVisibility(View.VISIBLE);
                        limittype = "3";
                        activityTimeView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });


    }

    /**
     * Resets all three buttons to gray and hides both panels. Every caller then highlights one
     * button, so exactly one appears selected after each change.
     */
    private void clearActivityTimeSetting() {
        unlimitedRbtn.setButtonDrawable(R.drawable.status_gray);
        weekRbtn.setButtonDrawable(R.drawable.status_gray);
        customRbtn.setButtonDrawable(R.drawable.status_gray);
        weekLlay.setVisibility(View.GONE);
        customLlay.setVisibility(View.GONE);
    }

    private void initView() {
        fullTv = (TextView) findViewById(R.id.tv_full);
        // Labels beside the amount inputs take the inherited moneyname text, and some add a fixed
        // suffix after it.
        fullTv.setText(moneyname + "，减");
        minusTv = (TextView) findViewById(R.id.tv_minus);
        minusTv.setText(moneyname);
        increaseFullTv = (TextView) findViewById(R.id.tv_increase_full);
        increaseFullTv.setText(moneyname);
        discountFullTv = (TextView) findViewById(R.id.tv_discount_full);
        discountFullTv.setText(moneyname);
        shippingFullTv = (TextView) findViewById(R.id.tv_shipping_full);
        shippingFullTv.setText(moneyname + ",免基础配送费");
        top = findViewById(R.id.top);
        activityTypeTv = (TextView) findViewById(R.id.tv_activity_type);
        activityTimeRg = (RadioGroup) findViewById(R.id.rg_activity_time);
        unlimitedRbtn = (RadioButton) findViewById(R.id.rbtn_unlimited);
        weekRbtn = (RadioButton) findViewById(R.id.rbtn_week);
        customRbtn = (RadioButton) findViewById(R.id.rbtn_custom);
        weekLlay = (LinearLayout) findViewById(R.id.llay_week);
        weekMflay = (MyFlowLayout) findViewById(R.id.mflay_week);
        customLlay = (LinearLayout) findViewById(R.id.llay_custom);

        // Monday is added first, so index 0 here is weekday code 1 in limittime.
        week.add("周一");
        week.add("周二");
        week.add("周三");
        week.add("周四");
        week.add("周五");
        week.add("周六");
        week.add("周日");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cleared first so the seven toggles are the only children. The edit handler later
        // rebuilds them the same way with the saved selections.
        weekMflay.removeAllViews();
        weekView.clear();

        for (int i = 0; i < week.size(); i++) {
            PromotionWeekView myView = new PromotionWeekView(context);
            // Every toggle starts unselected, so in add mode weekday mode needs at least one tap
            // before commit passes.
            myView.setFormat(false, week.get(i));
            weekView.add(myView);
            weekMflay.addView(myView, params);
        }
        startTimeTv = (TextView) findViewById(R.id.tv_start_time);
        endTimeTv = (TextView) findViewById(R.id.tv_end_time);
        activityTimeView = findViewById(R.id.view_activity_time);
        commitTv = (TextView) findViewById(R.id.tv_commit);
        terminationActivityTv = (TextView) findViewById(R.id.tv_termination_activity);
        minusAmountEt = (EditText) findViewById(R.id.et_minus_amount);
        minusFullAmountEt = (EditText) findViewById(R.id.et_minus_full_amount);
        minusRuleLlay = (LinearLayout) findViewById(R.id.llay_minus_rule);
        minusAddImv = (ImageView) findViewById(R.id.imv_add);
        moreMinusRuleLlay = (LinearLayout) findViewById(R.id.llay_more_minus_rule);
        increaseContentEt = (EditText) findViewById(R.id.et_increase_content);
        increaseFullAmountEt = (EditText) findViewById(R.id.et_increase_full_amount);
        increaseRuleLlay = (LinearLayout) findViewById(R.id.llay_increase_rule);
        discountDegreeEt = (EditText) findViewById(R.id.et_discount_degree);
        discountFullAmountEt = (EditText) findViewById(R.id.et_discount_full_amount);
        discountRuleLlay = (LinearLayout) findViewById(R.id.llay_discount_rule);
        shippingFullAmountEt = (EditText) findViewById(R.id.et_shipping_full_amount);
        shippingRuleLlay = (LinearLayout) findViewById(R.id.llay_shipping_rule);
        // Caps the gift text at 10 characters. Typing an 11th cuts it back to the first 10, moves
        // the cursor to the end and shows a toast. The setText call runs this watcher again, but
        // the shortened text no longer exceeds 10, so the loop stops.
        increaseContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (increaseContentEt.getText().toString().length() > 10) {
                    increaseContentEt.setText(increaseContentEt.getText().toString().substring(0, 10));
                    increaseContentEt.setSelection(10);
                    ToastUtil.showToastByThread(context, "最多输入10个汉字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets both start and end fields to today and stores today in zero-padded form as nowTimeStr,
     * which judgementTime uses as its reference day.
     */
    private void initDate() {
        //获得一个日历的实例
        Calendar calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so one is added to keep the 1-to-12 form used everywhere else
        // in this class.
        startMonthOfYear = calendar.get(Calendar.MONTH) + 1;
        startDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        endYear = calendar.get(Calendar.YEAR);
        endMonthOfYear = calendar.get(Calendar.MONTH) + 1;
        endDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        String nowDayOfMonths,nowMonthOfYears;
        // Single-digit values get a leading zero, so a day of 7 becomes "07". This gives the same
        // form that judgementTime builds for the start and end dates.
        if (startDayOfMonth < 10) {
            nowDayOfMonths = "0" + startDayOfMonth;
        } else {
            nowDayOfMonths = "" + startDayOfMonth;
        }
        if (startMonthOfYear < 10) {
            nowMonthOfYears = "0" + startMonthOfYear;
        } else {
            nowMonthOfYears = "" + startMonthOfYear;
        }
        nowTimeStr=startYear+"-"+nowMonthOfYears+"-"+nowDayOfMonths;
        // The display uses dots and no padding. The end label holds a placeholder that
        // judgementTime compares against to detect that no end date was chosen.
        startTimeTv.setText(startYear + "." + startMonthOfYear + "." + startDayOfMonth);
        endTimeTv.setText("请选择结束时间");
    }

    /**
     * 按钮点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_time://开始时间
                // A picker opens only when Util.isFastDoubleClick returns false. It starts on the
                // stored start date, with the month converted back to DatePicker's 0-based index.
                // The callback stores month index plus one, so picking index 0 stores 1.
                if (!Util.isFastDoubleClick()) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(NewPromotionActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            startYear = year;
                            startMonthOfYear = monthOfYear + 1;
                            startDayOfMonth = dayOfMonth;
                            startTimeTv.setText(year + "." + (monthOfYear + 1) + "." + dayOfMonth);
                        }
                    }, startYear, startMonthOfYear - 1, startDayOfMonth);
                    datePickerDialog.show();
                }
                break;

            case R.id.tv_end_time://结束时间
                if (!Util.isFastDoubleClick()) {
                    // Before any pick the end fields equal today, but the label keeps its
                    // placeholder. Only a pick here, or a loaded range, replaces it and lets
                    // judgementTime continue.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(NewPromotionActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            endYear = year;
                            endMonthOfYear = monthOfYear + 1;
                            endDayOfMonth = dayOfMonth;
                            endTimeTv.setText(year + "." + (monthOfYear + 1) + "." + dayOfMonth);

                        }
                    }, endYear, endMonthOfYear - 1, endDayOfMonth);
                    datePickerDialog.show();
                }
                break;
            case R.id.imv_add:
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // count starts at 1 for the fixed first row. Taps take it to 2, 3 and 4, adding
                // three rows, and from then on only the limit toast appears, so at most four tiers
                // exist.
                if (count < 4) {
                    count++;
                    ActivityMinusView myView = new ActivityMinusView(this);
                    // New rows start empty and are added to viewList, so checkCommitData checks
                    // them along with the first row.
                    myView.setNullFormat(moneyname);
                    viewList.add(myView);
                    moreMinusRuleLlay.addView(myView, params);
                } else {
                    ToastUtil.showToastByThread(context, "最多添加4种满减规则");
                }
                break;
            case R.id.tv_termination_activity://终止活动
                // Confirmation before stopping the rule. Only OK dismisses the dialog and sends
                // the stop request.
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_operation);
                TextView okTv = (TextView) window.findViewById(R.id.tv_ok);
                okTv.setText("确定");
                TextView noticeTv = (TextView) window.findViewById(R.id.tv_notice);
                noticeTv.setText("确认终止活动?");
                window.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                window.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        alertDialog.dismiss();
                        terminationActivitySource();
                    }
                });
                break;
            case R.id.tv_commit://提交
                if (!Util.isFastDoubleClick()) {
                    // Weekday mode rebuilds limittime from the toggles on every commit. For
                    // example, Monday and Friday selected give "1,5,". An empty result shows a
                    // toast and nothing is sent.
                    if (limittype.equals("2")) {
                        limittime = "";
                        for (PromotionWeekView view : weekView) {
                            if (view.getBean()) {
                                limittime += (weekView.indexOf(view) + 1) + ",";
                            }
                        }
                        if (limittime.equals("")) {
                            ToastUtil.showToastByThread(context, "请选择星期");
                        } else {
                            if (limittype.equals("3")) {
                                if (judgementTime()) {
                                    checkCommitData();
                                }
                            } else {
                                checkCommitData();
                            }
                        }
                    } else if (limittype.equals("3")) {
                        if (judgementTime()) {
                            checkCommitData();
                        }
                    } else {
                        checkCommitData();
                    }
                }
                break;
        }
    }

    /**
     * 判断时间大小
     */
    private boolean judgementTime() {
        boolean judgement = false;
        // The placeholder text means no end date was picked, so the check fails before any
        // parsing.
        if (endTimeTv.getText().equals("请选择结束时间")) {
            ToastUtil.showToastByThread(context, "请选择结束时间");
            judgement = false;
        } else {
            String startDayOfMonths,startMonthOfYears,endDayOfMonths,endMonthOfYears;
            if (startDayOfMonth < 10) {
                startDayOfMonths = "0" + startDayOfMonth;
            } else {
                startDayOfMonths = "" + startDayOfMonth;
            }
            if (startMonthOfYear < 10) {
                startMonthOfYears = "0" + startMonthOfYear;
            } else {
                startMonthOfYears = "" + startMonthOfYear;
            } if (endDayOfMonth < 10) {
                endDayOfMonths = "0" + endDayOfMonth;
            } else {
                endDayOfMonths = "" + endDayOfMonth;
            }
            if (endMonthOfYear < 10) {
                endMonthOfYears = "0" + endMonthOfYear;
            } else {
                endMonthOfYears = "" + endMonthOfYear;
            }
            // The padded strings are kept in the fields so that commitActivitySource sends the
            // same dates that were checked here.
            startTimeStr=startYear + "-" + startMonthOfYears + "-" + startDayOfMonths;
            endTimeStr=endYear + "-" + endMonthOfYears + "-" + endDayOfMonths;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date d1 = sdf.parse(startTimeStr);
                Date d2 = sdf.parse(endTimeStr);
                Date d3 = sdf.parse(nowTimeStr);
                // Differences are in milliseconds, divided by 86,400,000 per day and truncated
                // toward zero. A start on the same day as the end gives 0 and passes; a start one
                // day after the end gives 1 and fails.
                long diff1 = d1.getTime() - d2.getTime();
                if (diff1 / (1000 * 60 * 60 * 24) <= 0) {
                    // The end may not fall before today: today minus end, in days, must be zero or
                    // less, so an end date of today is accepted.
                    long diff2 = d3.getTime() - d2.getTime();
                    if (diff2 / (1000 * 60 * 60 * 24) <= 0) {
                        // A start on or before today places the rule in list 2, and a start after
                        // today places it in list 1. For example, a start tomorrow gives today
                        // minus start of minus 1 day, which is still not above zero, so listType
                        // is 2. A start later than that is handled the same way by this test, and
                        // only a start after today reaches the else branch.
                        long diff3 = d1.getTime() - d3.getTime();
                        if (diff3 / (1000 * 60 * 60 * 24) <= 0) {
                            listType = "2";
                        } else {
                            listType = "1";
                        }
                        judgement = true;
                    } else {
                        ToastUtil.showToastByThread(context, "结束时间不能小于当前时间,请重新设置");
                        judgement = false;
                    }
                } else {
                    ToastUtil.showToastByThread(context, "开始时间不能大于结束时间,请重新设置");
                    judgement = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                judgement = false;
            }

        }
        return judgement;
    }

    private void checkCommitData() {
        // Kind 1 (gift) needs a threshold and a gift title. The threshold is read as an int and
        // must lie in 0 to 999 inclusive before the request is sent.
        if (activityType.equals("1")) {
            limitcontent = increaseFullAmountEt.getText().toString();
            presenttitle = increaseContentEt.getText().toString();
            if (limitcontent.equals("")) {
                ToastUtil.showToastByThread(context, "请输入限制金额");
            } else {
                if (presenttitle.equals("")) {
                    ToastUtil.showToastByThread(context, "请输入赠送商品");
                } else {
                    if (Integer.parseInt(limitcontent) < 0 || Integer.parseInt(limitcontent) > 999) {
                        ToastUtil.showToastByThread(context, "请输入限制金额在0-999之内");
                    } else {
                        if (limittype.equals("")) {
                            ToastUtil.showToastByThread(context, "请选择活动时间");
                        } else {
                            commitActivitySource();
                        }
                    }
                }
            }
        } else if (activityType.equals("2")) {
            // Kind 2 (reduction): the first row's threshold and reduction must both be ints from 0
            // to 999, and the threshold must be strictly larger. A threshold of 100 with a
            // reduction of 100 is rejected; 100 with 20 passes.
            controlcontent = minusAmountEt.getText().toString();
            limitcontent = minusFullAmountEt.getText().toString();
            if (limitcontent.equals("")) {
                ToastUtil.showToastByThread(context, "请输入限制金额");
            } else {
                if (controlcontent.equals("")) {
                    ToastUtil.showToastByThread(context, "请输入减免金额");
                } else {
                    if (Integer.parseInt(limitcontent) < 0 || Integer.parseInt(limitcontent) > 999) {
                        ToastUtil.showToastByThread(context, "请输入限制金额在0-999之内");
                    } else {
                        if (Integer.parseInt(controlcontent) < 0 || Integer.parseInt(controlcontent) > 999) {
                            ToastUtil.showToastByThread(context, "请输入减免金额在0-999之内");
                        } else {
                            if (Integer.parseInt(limitcontent) <= Integer.parseInt(controlcontent)) {
                                ToastUtil.showToastByThread(context, "限制金额需大于减免金额");
                            } else {
                                // Each visible extra row is checked with the same rules, and the
                                // first failing row shows its toast and returns without sending.
                                // Passing rows are appended after the first row's values, so rows
                                // 100/20 and 200/50 give limitcontent "100,200" and controlcontent
                                // "20,50".
                                for (int i = 0; i < viewList.size(); i++) {
                                    if (viewList.get(i).getVisibility() == View.VISIBLE) {
                                        ActivityMinusBean bean = viewList.get(i).getBean();
                                        // A row whose getBean returns null is skipped and adds
                                        // nothing to either list.
                                        if (bean != null) {
                                            if (bean.getFullAmount().equals("")) {
                                                ToastUtil.showToastByThread(context, "请输入限制金额");
                                                return;
                                            } else {
                                                if (bean.getMinusAmount().equals("")) {
                                                    ToastUtil.showToastByThread(context, "请输入请输入减免金额");
                                                    return;
                                                } else {
                                                    if (Integer.parseInt(bean.getFullAmount()) < 0 || Integer.parseInt(bean.getFullAmount()) > 999) {
                                                        ToastUtil.showToastByThread(context, "请输入限制金额在0-999之内");
                                                        return;
                                                    } else {
                                                        if (Integer.parseInt(bean.getMinusAmount()) < 0 || Integer.parseInt(bean.getMinusAmount()) > 999) {
                                                            ToastUtil.showToastByThread(context, "请输入减免金额在0-999之内");
                                                            return;
                                                        } else {
                                                            if (Integer.parseInt(bean.getFullAmount()) <= Integer.parseInt(bean.getMinusAmount())) {
                                                                ToastUtil.showToastByThread(context, "限制金额需大于减免金额");
                                                                return;
                                                            } else {
                                                                limitcontent += "," + bean.getFullAmount();
                                                                controlcontent += "," + bean.getMinusAmount();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (limittype.equals("")) {
                                    ToastUtil.showToastByThread(context, "请选择活动时间");
                                } else {
                                    commitActivitySource();
                                }
                            }
                        }
                    }
                }
            }
        } else if (activityType.equals("3")) {
            // Kind 3 (discount): the threshold follows the same int range rule. The degree is
            // parsed as a double and must lie strictly between 0 and 10, so 0 and 10 are rejected
            // and 8.5 passes.
            limitcontent = discountFullAmountEt.getText().toString();
            controlcontent = discountDegreeEt.getText().toString();
            if (limitcontent.equals("")) {
                ToastUtil.showToastByThread(context, "请输入限制金额");
            } else {
                if (controlcontent.equals("")) {
                    ToastUtil.showToastByThread(context, "请输入折扣力度");
                } else {
                    if (Integer.parseInt(limitcontent) < 0 || Integer.parseInt(limitcontent) > 999) {
                        ToastUtil.showToastByThread(context, "请输入限制金额在0-999之内");
                    } else {
                        if (Double.parseDouble(controlcontent) < 0 || Double.parseDouble(controlcontent) > 10 || Double.parseDouble(controlcontent) == 0 || Double.parseDouble(controlcontent) == 10) {
                            ToastUtil.showToastByThread(context, "请输入折扣力度在0-10之间");
                        } else {
                            if (limittype.equals("")) {
                                ToastUtil.showToastByThread(context, "请选择活动时间");
                            } else {
                                commitActivitySource();
                            }
                        }
                    }
                }
            }
        } else if (activityType.equals("4")) {
            // Kind 4 (free delivery) has only a threshold to check.
            limitcontent = shippingFullAmountEt.getText().toString();
            if (limitcontent.equals("")) {
                ToastUtil.showToastByThread(context, "请输入限制金额");
            } else {
                if (Integer.parseInt(limitcontent) < 0 || Integer.parseInt(limitcontent) > 999) {
                    ToastUtil.showToastByThread(context, "请输入限制金额在0-999之内");
                } else {
                    if (limittype.equals("")) {
                        ToastUtil.showToastByThread(context, "请选择活动时间");
                    } else {
                        commitActivitySource();
                    }
                }
            }
        } else {
            // Any other kind code is sent without amount checks.
            if (limittype.equals("")) {
                ToastUtil.showToastByThread(context, "请选择活动时间");
            } else {
                commitActivitySource();
            }
        }
    }

    /**
     * Built during field initialization on the main thread, so it handles messages on the main
     * looper, where views can be touched. Pending messages are removed in onDestroy.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context, "网络连接错误,请稍后重试或联系客服");
                    break;
                case SUCCESS:
                    // Add mode returns listType to the caller through setResult with result code
                    // 1. Edit mode broadcasts listType through EventBus. Both then finish.
                    if (type.equals("add")) {
                        ToastUtil.showToastByThread(context, "创建成功");
                        Intent intent = new Intent();
                        intent.putExtra("listType", listType);
                        setResult(1, intent);
                    } else if (type.equals("edit")) {
                        ToastUtil.showToastByThread(context, "编辑成功");
                        EventBus.getDefault().post(new OrderEventMessage("activityList", listType));
                    }
                    finish();
                    break;
                case ERROR:
                    // Shows the server's msg text exactly as received.
                    ToastUtil.showToastByThread(context, msg.obj + "");
                    break;
                case EDIT_INFORMATION://编辑赋值
                    // Fills the form from editBean. It switches activityType to the saved kind,
                    // shows that kind's panel and places each saved value with the cursor at its
                    // end.
                    if (editBean.getControltype().equals("1")) {
                        activityType = "1";
                        activityTypeTv.setText("满赠活动");
                        increaseRuleLlay.setVisibility(View.VISIBLE);
                        increaseFullAmountEt.setText(editBean.getLimitcontent().get(0));
                        increaseFullAmountEt.setSelection(editBean.getLimitcontent().get(0).length());
                        String title = editBean.getPresenttitle();
                        // The saved gift title is cut to 10 characters, the same limit the text
                        // watcher enforces on typing.
                        if (title.length() > 10) {
                            increaseContentEt.setText(title.substring(0, 10));
                            increaseContentEt.setSelection(10); //将光标移至文字末尾
                        } else {
                            increaseContentEt.setText(title);
                            increaseContentEt.setSelection(title.length()); //将光标移至文字末尾
                        }
                    } else if (editBean.getControltype().equals("2")) {
                        activityType = "2";
                        activityTypeTv.setText("满减活动");
                        minusRuleLlay.setVisibility(View.VISIBLE);
                        minusFullAmountEt.setText(editBean.getLimitcontent().get(0));
                        minusFullAmountEt.setSelection(editBean.getLimitcontent().get(0).length());
                        minusAmountEt.setText(editBean.getControlcontent().get(0));
                        minusAmountEt.setSelection(editBean.getControlcontent().get(0).length());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Saved tiers from index 1 onward become extra rows, and count rises once
                        // per row so the add icon's limit of four still holds. For example, three
                        // saved tiers give two rows and a count of 3.
                        moreMinusRuleLlay.removeAllViews();
                        for (int i = 1; i < editBean.getLimitcontent().size(); i++) {
                            count++;
                            ActivityMinusView myView = new ActivityMinusView(NewPromotionActivity.this);
                            ActivityMinusBean bean = new ActivityMinusBean();
                            bean.setFullAmount(editBean.getLimitcontent().get(i));
                            bean.setMinusAmount(editBean.getControlcontent().get(i));
                            myView.setFormat(bean, moneyname);
                            viewList.add(myView);
                            moreMinusRuleLlay.addView(myView, params);
                        }
                    } else if (editBean.getControltype().equals("3")) {
                        activityTypeTv.setText("折扣活动");
                        activityType = "3";
                        discountRuleLlay.setVisibility(View.VISIBLE);
                        discountFullAmountEt.setText(editBean.getLimitcontent().get(0));
                        discountFullAmountEt.setSelection(editBean.getLimitcontent().get(0).length());
                        discountDegreeEt.setText(editBean.getControlcontent().get(0));
                        discountDegreeEt.setSelection(editBean.getControlcontent().get(0).length());
                    } else if (editBean.getControltype().equals("4")) {
                        activityTypeTv.setText("免费配送");
                        activityType = "4";
                        shippingRuleLlay.setVisibility(View.VISIBLE);
                        shippingFullAmountEt.setText(editBean.getLimitcontent().get(0));
                        shippingFullAmountEt.setSelection(editBean.getLimitcontent().get(0).length());
                    }
                    // Checking a radio button here fires the listener from initLiner. That
                    // listener resets the panels and sets limittype, and the matching panel is
                    // then made visible again below.
                    if (editBean.getLimittype().equals("1")) {
                        unlimitedRbtn.setChecked(true);
                    } else if (editBean.getLimittype().equals("2")) {
                        weekRbtn.setChecked(true);
                        weekLlay.setVisibility(View.VISIBLE);
                        List<String> weekResult = editBean.getLimittime();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        weekMflay.removeAllViews();
                        weekView.clear();
                        // The weekday toggles are rebuilt so that a day is preselected when its
                        // code i+1 appears in the saved limittime list. For example, saved values
                        // "1" and "3" preselect Monday and Wednesday.
                        for (int i = 0; i < week.size(); i++) {
                            boolean flagResult = false;
                            for (int j = 0; j < weekResult.size(); j++) {
                                if ((i + 1 + "").equals(weekResult.get(j))) {
                                    flagResult = true;
                                    break;
                                }
                            }
                            PromotionWeekView myView = new PromotionWeekView(context);
                            myView.setFormat(flagResult, week.get(i));
                            weekView.add(myView);
                            weekMflay.addView(myView, params);
                        }
                    } else if (editBean.getLimittype().equals("3")) {
                        customRbtn.setChecked(true);
                        customLlay.setVisibility(View.VISIBLE);
                        // Saved dates are split at the first and last hyphen into year, month and
                        // day ints. The month stays 1-based, as elsewhere in this class.
                        String startTime = editBean.getStarttime();
                        startYear = Integer.parseInt(startTime.substring(0, startTime.indexOf("-")));
                        startMonthOfYear = Integer.parseInt(startTime.substring(startTime.indexOf("-") + 1, startTime.lastIndexOf("-")));
                        startDayOfMonth = Integer.parseInt(startTime.substring(startTime.lastIndexOf("-") + 1, startTime.length()));
                        String endTime = editBean.getEndtime();
                        endYear = Integer.parseInt(endTime.substring(0, endTime.indexOf("-")));
                        endMonthOfYear = Integer.parseInt(endTime.substring(endTime.indexOf("-") + 1, endTime.lastIndexOf("-")));
                        endDayOfMonth = Integer.parseInt(endTime.substring(endTime.lastIndexOf("-") + 1, endTime.length()));
                        // Writing a real end date over the placeholder lets judgementTime accept
                        // the loaded range without a new pick.
                        startTimeTv.setText(startYear + "." + startMonthOfYear + "." + startDayOfMonth);
                        endTimeTv.setText(endYear + "." + endMonthOfYear + "." + endDayOfMonth);
                    }
                    break;
                case TERMINATION_SUCCESS:
                    // Tells the list screen through EventBus which list to refresh, the same way a
                    // successful edit does.
                    EventBus.getDefault().post(new OrderEventMessage("activityList", listType));
                    ToastUtil.showToastByThread(context, "终止活动成功");
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Catches the first back press (repeat count 0) and shows the same discard dialog as the
        // header back icon. Returning true consumes the key, so this branch leaves the screen only
        // through OK. Other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window = alertDialog.getWindow();
            window.setContentView(R.layout.alert_operation);
            TextView cancelTv = (TextView) window.findViewById(R.id.tv_cancel);
            TextView okTv = (TextView) window.findViewById(R.id.tv_ok);
            okTv.setText("确定");
            TextView noticeTv = (TextView) window.findViewById(R.id.tv_notice);
            noticeTv.setText("确认放弃编辑活动吗？");
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    finish();
                }
            });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Queued handler messages are removed so that results posted before destruction are not
        // handled afterwards.
        super.onDestroy();
        //清除所有消息
        handler.removeCallbacksAndMessages(null);
    }
}
