/*
 * Shows a shop's customer reviews as a paged list that can be filtered by rating tab, and lets the
 * shop reply to a review. getSource builds a request from page and pointtype, parses the msg array
 * into clearList with Gson and posts SUCCESS. handler then replaces or extends list and hands it
 * to EvaluateAdapter. Tab clicks, pull-to-refresh and load-more change page or pointtype before
 * calling getSource. A REPLY message carrying an order id opens a popup whose text saveReply
 * sends, and REPLY_SUCCESS reloads the first page.
 */
package com.dalrolin.sj;

import adapter.EvaluateAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.UserEvaluateBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DensityUtil;
import util.Emoji;
import util.RequestManager;
import util.ToastUtil;

/**
 * 顾客评价
 */

public class EvaluateActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private View top;
    private LinearLayout allLlay, goodLlay, nomLlay, badLlay;
    private TextView allTv, allLineTv, goodTv, goodLineTv, nomTv, nomLineTv, badTv, badLineTv;
    /**
     * ARGB colours that changeTop uses to reset tab text and underlines; the selected tab uses
     * R.color.select instead.
     */
    private int GRAY = 0xFFCCCCCC;
    private int BLACK = 0xFF000000;
    private XListView evaluateLv;
    private Context context;
    /**
     * 1-based page requested by getSource. Every filter change or refresh resets it to 1, so the
     * next SUCCESS replaces the list.
     */
    private int page = 1;
    /**
     * Rating filter sent as pointtype: "0" for the all tab, "1" to "3" for the other three tabs in
     * order.
     */
    private String pointtype = "0";
    private EvaluateAdapter adapter;
    /**
     * list is the accumulated data given to the adapter; clearList holds only the page most
     * recently parsed.
     */
    private List<UserEvaluateBean.MsgBean> list = new ArrayList<>();
    private List<UserEvaluateBean.MsgBean> clearList = new ArrayList<>();
    //回复
    private PopupWindow popWin;
    /**
     * REPLY and REPLY_SUCCESS are public, and handler is passed to EvaluateAdapter; nothing in
     * this class sends REPLY.
     */
    public static final int REPLY = 3;
    private String replaycontent = "";
    private View popView;
    /**
     * Order id of the review being answered, taken from the REPLY message and later sent by
     * saveReply.
     */
    private String orderId;
    //请求
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;
    private static final int NETWORK_ERROR = 2;
    public static final int REPLY_SUCCESS = 4;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    ToastUtil.showToastByThread(context, msg.obj + "");
                    break;
                case SUCCESS:
                    // Page 1 replaces the data and later pages append. The footer shows only while
                    // the total is at least 10. A first page of 7 hides it and a first page of 10
                    // shows it. Appending a 4-item second page then gives 14, so it stays shown.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(clearList);
                    if (list.size() < 10) {
                        evaluateLv.mFooterView.mContentView.setVisibility(View.GONE);
                    } else {
                        evaluateLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
                    }
                    adapter.setData(list);
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context, "网络错误,请联系客服或稍后重试");
                    break;
                case REPLY:
                    // obj holds the order id of the review to answer. It is stored before the
                    // popup opens because saveReply reads orderId later.
                    orderId = "" + msg.obj;
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // Dims the activity window behind the popup; every path that closes the popup
                    // sets alpha back to 1.
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);
                    LayoutInflater factory = LayoutInflater.from(context);
                    popView = factory.inflate(R.layout.popwindoweva, null);
                    popView.setBackgroundColor(Color.WHITE);
                    // The popup is 280 dp wide, converted to pixels by DensityUtil, and its height
                    // wraps its content. It is focusable so the EditText can take keyboard input.
                    popWin = new PopupWindow(popView, DensityUtil.dip2px(context, 280), WindowManager.LayoutParams.WRAP_CONTENT, true);
                    popWin.setFocusable(true);
                    final EditText et = (EditText) popView.findViewById(R.id.eva_et);
                    Button btn_login = (Button) popView.findViewById(R.id.eva_button);
                    popWin.showAtLocation(evaluateLv, Gravity.CENTER, 0, 0);
                    et.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            Emoji.deleteEmoji(et.getText().toString() );
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    btn_login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            replaycontent = et.getText().toString();
                            // Empty input keeps the popup open and shows a prompt. Otherwise emoji
                            // are stripped, the text is stored in replaycontent for saveReply, and
                            // the popup closes.
                            if (replaycontent.equals("")) {
                                ToastUtil.showToastByThread(context, "请输入回复内容");
                            } else {
                                replaycontent = Emoji.deleteEmoji(replaycontent);
                                saveReply();
                                popWin.dismiss();
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 1f;
                                getWindow().setAttributes(lp);
                            }
                        }
                    });
                    ImageView iv = (ImageView) popView.findViewById(R.id.eva_iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            popWin.dismiss();
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    });
                    // Also fires on back presses or outside touches, so the window is undimmed
                    // however the popup closes.
                    popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popWin.dismiss();
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    });
                    break;
                case REPLY_SUCCESS:
                    ToastUtil.showToastByThread(context, "回复成功");
                    // After a reply, the first page of the current filter is reloaded so the new
                    // reply appears.
                    page = 1;
                    getSource();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        context = this;
        // account and password are read from the userInfo preferences before getSource runs, since
        // the request needs both.
        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        account = preferences.getString("uid", "");
        password = preferences.getString("pass", "");
        initView();
        setHeadView();
        initLiner();
        getSource();
    }

    private void setHeadView() {
        setHeaderTitle(top, "顾客评价");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initLiner() {
        allLlay.setOnClickListener(this);
        goodLlay.setOnClickListener(this);
        nomLlay.setOnClickListener(this);
        badLlay.setOnClickListener(this);
    }

    private void initView() {
        top = findViewById(R.id.top);
        allLlay = (LinearLayout) findViewById(R.id.llay_all);
        allTv = (TextView) findViewById(R.id.eva_all);
        allLineTv = (TextView) findViewById(R.id.eva_allline);
        goodLlay = (LinearLayout) findViewById(R.id.llay_good);
        goodTv = (TextView) findViewById(R.id.eva_good);
        goodLineTv = (TextView) findViewById(R.id.eva_goodline);
        nomLlay = (LinearLayout) findViewById(R.id.llay_nom);
        nomTv = (TextView) findViewById(R.id.eva_nom);
        nomLineTv = (TextView) findViewById(R.id.eva_nomline);
        badTv = (TextView) findViewById(R.id.eva_bad);
        badLineTv = (TextView) findViewById(R.id.eva_badline);
        badLlay = (LinearLayout) findViewById(R.id.llay_bad);
        evaluateLv = (XListView) findViewById(R.id.lv_evaluate);
        evaluateLv.setPullLoadEnable(true);
        evaluateLv.setXListViewListener(this);
        // The adapter is built with list and receives handler, so it can post messages to this
        // activity.
        adapter = new EvaluateAdapter(list, context, handler);
        evaluateLv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llay_all:
                // Each tab resets all four tabs via changeTop, highlights itself, sets its
                // pointtype and restarts at page 1.
                changeTop();
                page = 1;
                pointtype = "0";
                allTv.setTextColor(ContextCompat.getColor(context, R.color.select));
                allLineTv.setBackgroundResource(R.color.select);
                getSource();
                break;
            case R.id.llay_good:
                changeTop();
                page = 1;
                pointtype = "1";
                goodTv.setTextColor(ContextCompat.getColor(context, R.color.select));
                goodLineTv.setBackgroundResource(R.color.select);
                getSource();
                break;
            case R.id.llay_nom:
                changeTop();
                page = 1;
                pointtype = "2";
                nomTv.setTextColor(ContextCompat.getColor(context, R.color.select));
                nomLineTv.setBackgroundResource(R.color.select);
                getSource();
                break;
            case R.id.llay_bad:
                changeTop();
                page = 1;
                pointtype = "3";
                badTv.setTextColor(ContextCompat.getColor(context, R.color.select));
                badLineTv.setBackgroundResource(R.color.select);
                getSource();
                break;
            default:
                break;
        }
    }

    public void getSource() {
        // pointtype and page select which reviews are returned; the password goes in the params
        // map rather than the URL.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=managescommt&datatype=json&page=" + page + "&uid=" + account + "&pointtype=" + pointtype;
        Log.e("evaluate--url", url);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                // clearList is emptied first. On success Gson assigns a new list parsed from the
                // msg array, and the SUCCESS handler adds it to list.
                clearList.clear();
                try {
                    JSONObject json = new JSONObject(result.toString());
                    // Here failure is marked by error equal to "true"; any other value is parsed
                    // as a page of reviews.
                    if (json.getString("error").equals("true")) {
                        msg.obj = json.getString("msg");
                        msg.arg1 = ERROR;
                        handler.sendMessage(msg);
                    } else {
                        JSONArray msgArray = json.getJSONArray("msg");
                        clearList = new Gson().fromJson(msgArray.toString(), new TypeToken<List<UserEvaluateBean.MsgBean>>() {
                        }.getType());
                        handler.sendEmptyMessage(SUCCESS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request is only logged; no message is posted and the list stays as it
                // was.
                Log.e("result", errorMsg);
            }
        });
    }

    /**
     * Sets every tab to black text with a gray underline, so only the tab highlighted afterwards
     * looks selected.
     */
    private void changeTop() {
        allTv.setTextColor(BLACK);
        allLineTv.setBackgroundColor(GRAY);
        goodTv.setTextColor(BLACK);
        goodLineTv.setBackgroundColor(GRAY);
        nomTv.setTextColor(BLACK);
        nomLineTv.setBackgroundColor(GRAY);
        badTv.setTextColor(BLACK);
        badLineTv.setBackgroundColor(GRAY);
    }

    /**
     * 结束刷新
     */
    private void onLoad() {
        // Stops both the pull-down and load-more indicators and stamps the refresh time.
        evaluateLv.stopRefresh();
        evaluateLv.stopLoadMore();
        evaluateLv.setRefreshTime(GetTime());
    }

    /**
     * 获得时间
     */
    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // hh is the 12-hour clock and the pattern has no AM/PM marker, so 14:05:09 is shown as
        // 02:05:09.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd    hh:mm:ss");
        return sDateFormat.format(new Date());
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms on the main looper, then reloads page 1. onLoad runs right after the
        // request is queued, not when its reply arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getSource();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advances to the next page; SUCCESS appends it because page is no longer 1.
                page = page + 1;
                getSource();
                onLoad();
            }
        }, 2000);
    }

    public void saveReply() {
        // 回复内容为用户输入,需编码后再拼入URL
        String encodedContent;
        try {
            // URLEncoder turns spaces into + and non-ASCII text into UTF-8 percent escapes, e.g.
            // "好 ok" becomes "%E5%A5%BD+ok". Every Java platform must support UTF-8, so the
            // fallback is not expected to run.
            encodedContent = URLEncoder.encode(replaycontent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedContent = replaycontent;
        }
        // orderId and account go into the query unencoded; only the reply text is encoded.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=shopreplyping&id&datatype=json&orderid=" + orderId + "&replaycontent=" + encodedContent + "&uid=" + account;
        Log.e("url-reply", url);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject json = new JSONObject(result.toString());
                    // Success posts REPLY_SUCCESS, which shows a toast and reloads page 1; failure
                    // shows the server's msg as a toast.
                    if (json.getString("error").equals("true")) {
                        msg.obj = json.getString("msg");
                        msg.what = ERROR;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(REPLY_SUCCESS);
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
    protected void onDestroy() {
        super.onDestroy();
        // A popup still open when the activity is destroyed is dismissed and the window undimmed.
        if (popWin != null && popWin.isShowing()) {
            popWin.dismiss();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }
        // Drops pending refresh and load-more runnables and queued messages, so none of them run
        // against the finished activity.
        handler.removeCallbacksAndMessages(null);
      /*      If you set the value to null, all messages and callbacks will be removed.*/
    }
}
