/*
 * Shows and edits a shop's business settings: an open or closed flag, an advance-order flag, and
 * up to three daily opening-time ranges. onCreate wires the views, then getshopSource fetches the
 * current settings. Its callback posts to the static Handler h, which paints the radio buttons and
 * fills twelve hour and minute TextViews from the "opentime" string. Each user change first writes
 * the shared fields typename and typevalue and then calls getSource, which sends that pair to the
 * edit endpoint. saveOpenTime rebuilds the time string from whichever of the rows ll7, ll8 and ll9
 * are visible, so row visibility is part of the saved state.
 */
package com.dalrolin.sj;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;

import myclass.NewDateDialog;
import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

/**
 * 营业状态
 *
 */
public class ShopstatusActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Header container found in init and passed to the title and back-button helpers in
     * setHeadView, so init must run before setHeadView.
     */
    private View top;
    /**
     * ll1 to ll6 are tappable start and end cells for the three ranges, ll7 to ll9 are the range
     * rows whose visibility decides what is saved, and ll10 is the settime row.
     */
    private LinearLayout ll1, ll2, ll3, ll4, ll5, ll6, ll7, ll8, ll9, ll10;
    /**
     * Hour and minute pairs in order: tv1:tv2 to tv3:tv4 is range one, tv5:tv6 to tv7:tv8 is range
     * two, and tv9:tv10 to tv11:tv12 is range three, each holding two-digit text.
     */
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11, tv12, addtime;
    private TextView del, del2, del3;
    /**
     * Pending edit key and value; getSource reads both at call time, so every caller sets them
     * immediately before calling it.
     */
    private String typename = "";
    private String typevalue = "";
    private RadioGroup rg, rg2;
    private RadioButton rb1, rb2, rb5, rb6;
    /**
     * Text and drawable color for the selected option of each radio pair; GRAY below marks the
     * unselected one.
     */
    int RED = Color.parseColor("#00cd85");
    int GRAY = Color.parseColor("#a5a5a5");
    /**
     * Clock time captured in onCreate and used as the default time for the pickers; the picker
     * callbacks shadow these names with their own parameters, so the fields themselves are not
     * updated.
     */
    private int hourOfDay;
    private int minute;
    /**
     * Dialogs for ranges two and three are kept in fields, while the range-one dialogs are created
     * as locals in onClick.
     */
    private NewDateDialog secondStartDialog, secondEndDialog, thirdStartDialog, thirdEndDialog;

    /**
     * Static reference to the running instance, assigned in onCreate.
     */
    public static ShopstatusActivity shopin;
    /**
     * Static handler that receives results from the network callbacks and updates the screen; arg1
     * selects the action.
     */
    public static Handler h;
    /**
     * Raw "msg" value from the last successful settings load, stored by getshopSource before it
     * posts arg1 14.
     */
    public String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopstatus);
        // Publishes this instance through the static field before any view setup.
        shopin = this;
        // Looks up every view and attaches click listeners; the later listener setup and handler
        // code depend on these fields being non-null.
        init();
        setHeadView();
        getshopSource();
        setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        // Seeds hourOfDay and minute with the current time, so a picker opened for an empty range
        // starts at the moment the screen was created.
        Calendar calendar = Calendar.getInstance();
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        addtime = (TextView) findViewById(R.id.addtime);
        // Reveals the first hidden range row, checked in the order ll7, ll8, ll9; for example,
        // with ll7 visible and ll8 and ll9 hidden, a tap shows ll8 only.
        addtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When Util.isFastDoubleClick returns true the tap is ignored and no row is
                // revealed.
                if (Util.isFastDoubleClick()) {
                } else {
                    if (ll7.getVisibility() == View.GONE) {
                        ll7.setVisibility(View.VISIBLE);
                    } else if (ll8.getVisibility() == View.GONE) {
                        ll8.setVisibility(View.VISIBLE);
                    } else if (ll9.getVisibility() == View.GONE) {
                        ll9.setVisibility(View.VISIBLE);
                    } else if (ll7.getVisibility() == View.VISIBLE && ll8.getVisibility() == View.VISIBLE &&
                            ll9.getVisibility() == View.VISIBLE) {
                        // All three rows are already visible, so a toast reports that the limit
                        // has been reached instead of adding a fourth range.
                        ToastUtil.showToastByThread(ShopstatusActivity.this, "已达到设置上线,不能添加更多的时间");
                    }
                }
            }
        });

        //营业状态
        rb1 = (RadioButton) findViewById(R.id.radioBtn1);
        rb2 = (RadioButton) findViewById(R.id.radioBtn2);
        rg = (RadioGroup) findViewById(R.id.rg);
        // Selecting an option immediately saves it: the pair of buttons swaps colors and
        // drawables, typename and typevalue are set, and getSource sends them.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // rb1 maps to shopopentype "1" and rb2 to "0", matching the values the load
                // handler reads back.
                if (rb1.getId() == i) {
                    rb2.setButtonDrawable(R.drawable.status_gray);
                    rb2.setTextColor(GRAY);
                    rb1.setButtonDrawable(R.drawable.status_red);
                    rb1.setTextColor(RED);
                    typename = "shopopentype";
                    typevalue = "1";
                    getSource();
                }
                if (rb2.getId() == i) {
                    rb1.setButtonDrawable(R.drawable.status_gray);
                    rb1.setTextColor(GRAY);
                    rb2.setButtonDrawable(R.drawable.status_red);
                    rb2.setTextColor(RED);
                    typename = "shopopentype";
                    typevalue = "0";
                    getSource();
                }
            }
        });
        //提前预定
        rb5 = (RadioButton) findViewById(R.id.radioBtn5);
        rb6 = (RadioButton) findViewById(R.id.radioBtn6);
        rg2 = (RadioGroup) findViewById(R.id.rg2);
        // Same pattern as the first group, for the is_orderbefore setting: rb5 sends "1" and rb6
        // sends "0".
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (rb5.getId() == i) {
                    rb6.setButtonDrawable(R.drawable.status_gray);
                    rb6.setTextColor(GRAY);
                    rb5.setButtonDrawable(R.drawable.status_red);
                    rb5.setTextColor(RED);
                    typename = "is_orderbefore";
                    typevalue = "1";
                    getSource();
                }
                if (rb6.getId() == i) {
                    rb5.setButtonDrawable(R.drawable.status_gray);
                    rb5.setTextColor(GRAY);
                    rb6.setButtonDrawable(R.drawable.status_red);
                    rb6.setTextColor(RED);
                    typename = "is_orderbefore";
                    typevalue = "0";
                    getSource();
                }
            }
        });

        // Runs on the thread that created it, so the network callbacks reach the views only
        // through messages sent here.
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // arg1 codes: 1 is an error text, 2 is a success with no msg, 3 is a saved edit,
                // 14 is loaded settings and 16 is a reload request; any other code, such as 4 from
                // unparsable responses, lands in default and does nothing.
                switch (msg.arg1) {
                    case 1:
                        String checkinfo = msg.obj.toString();
                        // The server's "nologin" error text opens LoginActivity; any other error
                        // text is shown in a dialog.
                        if (checkinfo.equals("nologin")) {
                            Intent intent = new Intent();
                            intent.setClass(ShopstatusActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Util.alertdialog(ShopstatusActivity.this, "提示信息", msg.obj.toString());
                        }
                        break;
                    // Posted by getshopSource when the response has no error and its msg is null.
                    case 2:
                        Util.alertdialog(ShopstatusActivity.this, "登录返回信息", "登录成功");
                        break;
                    // Posted by getSource after the server accepts an edit.
                    case 3:
                        Toast.makeText(ShopstatusActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        break;
                    // msg.obj holds the whole response text; its "msg" object carries
                    // shopopentype, is_orderbefore and opentime.
                    case 14:  //店铺设置数据
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            JSONObject backdata = json.getJSONObject("msg");   //取出字符串中的msg
                            // Only drawables and text colors change here, never the checked state,
                            // so loading does not fire the radio listeners and nothing is sent
                            // back to the server.
                            if (backdata.getString("shopopentype").equals("1")) {
                                rb1.setButtonDrawable(R.drawable.status_red);
                                rb1.setTextColor(RED);
                                rb2.setButtonDrawable(R.drawable.status_gray);
                                rb2.setTextColor(GRAY);
                            } else {
                                typename = "";
                                rb2.setButtonDrawable(R.drawable.status_red);
                                rb2.setTextColor(RED);
                                rb1.setButtonDrawable(R.drawable.status_gray);
                                rb1.setTextColor(GRAY);
                            }
                            if (backdata.getString("is_orderbefore").equals("1")) {
                                rb5.setButtonDrawable(R.drawable.status_red);
                                rb5.setTextColor(RED);
                                rb6.setButtonDrawable(R.drawable.status_gray);
                                rb6.setTextColor(GRAY);
                            } else {
                                rb6.setButtonDrawable(R.drawable.status_red);
                                rb6.setTextColor(RED);
                                rb5.setButtonDrawable(R.drawable.status_gray);
                                rb5.setTextColor(GRAY);
                            }
                            // opentime holds zero to three "HH:MM-HH:MM" ranges joined by commas;
                            // an empty string leaves the rows and texts as they are.
                            String open = backdata.getString("opentime");
                            if (!open.equals("")) {
                                //营业状态时间处理
                                if (open.length() < 12) {
                                    // The string length picks the range count: one range such as
                                    // "08:30-22:00" has 11 characters, so splitting on "-" and
                                    // then ":" puts "08", "30", "22" and "00" into tv1 to tv4.
                                    ll7.setVisibility(View.VISIBLE);
                                    String[] a = open.split("-");
                                    String[] b = a[0].split(":");
                                    String[] c = a[1].split(":");
                                    String t1 = b[0];
                                    String t2 = b[1];
                                    String t3 = c[0];
                                    String t4 = c[1];
                                    tv1.setText(t1);
                                    tv2.setText(t2);
                                    tv3.setText(t3);
                                    tv4.setText(t4);
                                } else if (open.length() > 12 && open.length() < 24) {
                                    // Two ranges such as "08:00-12:00,14:00-22:00" have 23
                                    // characters; splitting on "," gives one part per range, and
                                    // each part is parsed like the single-range case.
                                    ll7.setVisibility(View.VISIBLE);
                                    ll8.setVisibility(View.VISIBLE);
                                    String[] d = open.split(",");
                                    String[] a = d[0].split("-");
                                    String[] b = a[0].split(":");
                                    String[] c = a[1].split(":");
                                    String[] a1 = d[1].split("-");
                                    String[] b1 = a1[0].split(":");
                                    String[] c1 = a1[1].split(":");
                                    String t1 = b[0];
                                    String t2 = b[1];
                                    String t3 = c[0];
                                    String t4 = c[1];
                                    tv1.setText(t1);
                                    tv2.setText(t2);
                                    tv3.setText(t3);
                                    tv4.setText(t4);
                                    String t5 = b1[0];
                                    String t6 = b1[1];
                                    String t7 = c1[0];
                                    String t8 = c1[1];
                                    tv5.setText(t5);
                                    tv6.setText(t6);
                                    tv7.setText(t7);
                                    tv8.setText(t8);
                                } else {
                                    // Three ranges such as "08:00-11:00,12:00-14:00,17:00-22:00"
                                    // have 35 characters and fill all twelve TextViews.
                                    ll7.setVisibility(View.VISIBLE);
                                    ll8.setVisibility(View.VISIBLE);
                                    ll9.setVisibility(View.VISIBLE);
                                    String[] d = open.split(",");
                                    String[] a = d[0].split("-");
                                    String[] b = a[0].split(":");
                                    String[] c = a[1].split(":");
                                    String[] a1 = d[1].split("-");
                                    String[] b1 = a1[0].split(":");
                                    String[] c1 = a1[1].split(":");
                                    String[] a2 = d[2].split("-");
                                    String[] b2 = a2[0].split(":");
                                    String[] c2 = a2[1].split(":");
                                    String t1 = b[0];
                                    String t2 = b[1];
                                    String t3 = c[0];
                                    String t4 = c[1];
                                    tv1.setText(t1);
                                    tv2.setText(t2);
                                    tv3.setText(t3);
                                    tv4.setText(t4);
                                    String t5 = b1[0];
                                    String t6 = b1[1];
                                    String t7 = c1[0];
                                    String t8 = c1[1];
                                    tv5.setText(t5);
                                    tv6.setText(t6);
                                    tv7.setText(t7);
                                    tv8.setText(t8);
                                    String t9 = b2[0];
                                    String t10 = b2[1];
                                    String t11 = c2[0];
                                    String t12 = c2[1];
                                    tv9.setText(t9);
                                    tv10.setText(t10);
                                    tv11.setText(t11);
                                    tv12.setText(t12);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Reload request posted to h from outside the shown flow: shows the progress
                    // dialog and fetches the settings again.
                    case 16:
                        Util.showDialog(ShopstatusActivity.this, "请稍后", "刷新店铺数据");
                        getshopSource();
                        break;
                    default:
                        break;
                }
            }
        };
        //获取店铺基本设置信息
        Util.showDialog(this, "请稍后", "获取店铺数据中..");
        getshopSource();
    }

    //头部返回
    private void setHeadView() {
        // The left header image closes this screen.
        setHeaderTitle(top, "营业状态");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Binds every view and listener; ll7 to ll9 get no listener because their content cells ll1 to
     * ll6 and the del views handle taps.
     */
    private void init() {
        top = findViewById(R.id.top);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll1.setOnClickListener(this);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll2.setOnClickListener(this);
        ll3 = (LinearLayout) findViewById(R.id.ll3);
        ll3.setOnClickListener(this);
        ll4 = (LinearLayout) findViewById(R.id.ll4);
        ll4.setOnClickListener(this);
        ll5 = (LinearLayout) findViewById(R.id.ll5);
        ll5.setOnClickListener(this);
        ll6 = (LinearLayout) findViewById(R.id.ll6);
        ll6.setOnClickListener(this);
        ll7 = (LinearLayout) findViewById(R.id.ll7);
        ll8 = (LinearLayout) findViewById(R.id.ll8);
        ll9 = (LinearLayout) findViewById(R.id.ll9);
        // The settime row opens ShopPsActivity through onClick.
        ll10 = (LinearLayout) findViewById(R.id.settime);
        ll10.setOnClickListener(this);

        getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // When the stored shoptype is "3", the settime row and the supportyueding and showinstro
        // views are hidden; a missing value defaults to "0" and keeps them shown.
        if (preferences.getString("shoptype", "0").equals("3")) {
            ll10.setVisibility(View.GONE);
            LinearLayout supportyueding = (LinearLayout) findViewById(R.id.supportyueding);
            supportyueding.setVisibility(View.GONE);
            TextView showinstro = (TextView) findViewById(R.id.showinstro);
            showinstro.setVisibility(View.GONE);
        }

        tv1 = (TextView) findViewById(R.id.time1);
        tv2 = (TextView) findViewById(R.id.time2);
        tv3 = (TextView) findViewById(R.id.time3);
        tv4 = (TextView) findViewById(R.id.time4);
        tv5 = (TextView) findViewById(R.id.time5);
        tv6 = (TextView) findViewById(R.id.time6);
        tv7 = (TextView) findViewById(R.id.time7);
        tv8 = (TextView) findViewById(R.id.time8);
        tv9 = (TextView) findViewById(R.id.time9);
        tv10 = (TextView) findViewById(R.id.time10);
        tv11 = (TextView) findViewById(R.id.time11);
        tv12 = (TextView) findViewById(R.id.time12);
        // del2 and del3 hide ranges two and three; only these two get click listeners here.
        del = (TextView) findViewById(R.id.del);
        del2 = (TextView) findViewById(R.id.del2);
        del3 = (TextView) findViewById(R.id.del3);
        del2.setOnClickListener(this);
        del3.setOnClickListener(this);
    }

    //获取店铺信息
    public void getshopSource() {
        // Builds the load URL from the configured base address and the account uid; the password
        // travels separately in the request parameters.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=appshop&uid=" + account + "&datatype=json";
        Log.e("url--get--shop", url);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Sent as the "pwd" parameter on both the load and the edit requests.
        paramsMap.put("pwd", password);
        RequestManager.getInstance(this).requestAsyn(url, 0,
                paramsMap, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // Every branch dismisses the progress dialog before posting, so the
                            // dialog opened in onCreate or by case 16 is closed on each outcome.
                            if (json.getString("error").equals("true")) {
                                Util.dismisDialog();
                                msg.obj = json.getString("msg");
                                msg.arg1 = 1;
                                h.sendMessage(msg);
                            } else {
                                // A response with no error and no msg is reported as arg1 2 rather
                                // than parsed as settings.
                                if (json.isNull("msg")) {
                                    Util.dismisDialog();
                                    msg.arg1 = 2;
                                    h.sendMessage(msg);
                                } else {
                                    if (!json.isNull("msg")) {
                                        message = json.getString("msg");
                                    }
                                    // The full response text is forwarded, not only msg, because
                                    // case 14 parses it again and reads the "msg" object itself.
                                    msg.obj = result.toString();
                                    Util.dismisDialog();
                                    msg.arg1 = 14;
                                    h.sendMessage(msg);
                                }
                            }
                        } catch (JSONException e) {
                            // Unparsable responses post arg1 4, which the handler ignores.
                            e.printStackTrace();
                            Util.dismisDialog();
                            msg.arg1 = 4;
                            h.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // On a transport failure no message is posted; the dialog is dismissed and
                        // a network-error toast is shown directly.
                        Log.e("result", errorMsg);
                        Util.dismisDialog();
                        Toast.makeText(ShopstatusActivity.this, "网络错误,请联系客服或稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void getSource() {
        // Sends the current typename and typevalue as query parameters; for example, choosing rb2
        // produces typename=shopopentype and typevalue=0.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=editshop&uid=" + account + "&typename=" + typename + "&typevalue=" + typevalue + "&datatype=json";
        Log.e("shop--url", url);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(this).requestAsyn(url, 0,
                paramsMap, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // A reply whose "error" is "true" is shown through arg1 1, the same
                            // path used for load errors, including the login redirect.
                            if (json.getString("error").equals("true")) {
                                Util.dismisDialog();
                                msg.obj = json.getString("msg");
                                msg.arg1 = 1;
                                h.sendMessage(msg);
                            } else {
                                // Any other parsable reply counts as a successful save and shows
                                // the saved toast through arg1 3.
                                Util.dismisDialog();
                                msg.arg1 = 3;
                                h.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.dismisDialog();
                            msg.arg1 = 4;
                            h.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // On failure only a toast is shown; the on-screen values stay as edited.
                        Log.e("result", errorMsg);
                        Toast.makeText(ShopstatusActivity.this, "网络错误,请联系客服或稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Start cells save only when the matching end hour is already filled, while end cells
        // always save, so a range is sent only once both of its ends exist.
        switch (view.getId()) {
            case R.id.ll1:
                NewDateDialog firstStartDialog = new NewDateDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hourOfDays;
                        // Pads single digits to two characters, for example 9 becomes "09" and 14
                        // stays "14", which keeps each range in "HH:MM" form.
                        if (hourOfDay < 10) {
                            hourOfDays = "0" + hourOfDay;
                        } else {
                            hourOfDays = "" + hourOfDay;
                        }
                        String minutes;
                        if (minute < 10) {
                            minutes = "0" + minute;
                        } else {
                            minutes = "" + minute;
                        }
                        tv1.setText("" + hourOfDays);
                        tv2.setText("" + minutes);
                        typename = "opentime";
                        // tv3 empty means range one has no end yet, so the new start is kept on
                        // screen but not sent.
                        if (!tv3.getText().toString().equals("")) {
                            saveOpenTime();
                        }
                    }
                }, hourOfDay, minute, true);
                firstStartDialog.show();
                break;
            case R.id.ll2:
                NewDateDialog firstEndDialog = new NewDateDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hourOfDays;
                        if (hourOfDay < 10) {
                            hourOfDays = "0" + hourOfDay;
                        } else {
                            hourOfDays = "" + hourOfDay;
                        }
                        String minutes;
                        if (minute < 10) {
                            minutes = "0" + minute;
                        } else {
                            minutes = "" + minute;
                        }
                        tv3.setText("" + hourOfDays);
                        tv4.setText("" + minutes);
                        typename = "opentime";
                        // Picking the end of range one always saves all visible ranges.
                        saveOpenTime();
                    }
                }, hourOfDay, minute, true);
                firstEndDialog.show();
                break;
            case R.id.ll3:
                secondStartDialog = new NewDateDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hourOfDays;
                        if (hourOfDay < 10) {
                            hourOfDays = "0" + hourOfDay;
                        } else {
                            hourOfDays = "" + hourOfDay;
                        }
                        String minutes;
                        if (minute < 10) {
                            minutes = "0" + minute;
                        } else {
                            minutes = "" + minute;
                        }
                        tv5.setText("" + hourOfDays);
                        tv6.setText("" + minutes);
                        typename = "opentime";
                        if (!tv7.getText().toString().equals("")) {
                            saveOpenTime();
                        }
                    }
                }, hourOfDay, minute, true);
                // When range one has an end, the picker opens at that end time;
                // Integer.valueOf("08") yields 8, so the padded text parses correctly.
                if (!tv3.getText().toString().equals("")) {
                    secondStartDialog.updateTime(Integer.valueOf(tv3.getText().toString()), Integer.valueOf(tv4.getText().toString()));
                }
                secondStartDialog.show();
                break;
            case R.id.ll4:
                // End of range two; the picker opens at range two's start when that start is set.
                secondEndDialog = new NewDateDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hourOfDays;
                        if (hourOfDay < 10) {
                            hourOfDays = "0" + hourOfDay;
                        } else {
                            hourOfDays = "" + hourOfDay;
                        }
                        String minutes;
                        if (minute < 10) {
                            minutes = "0" + minute;
                        } else {
                            minutes = "" + minute;
                        }
                        tv7.setText("" + hourOfDays);
                        tv8.setText("" + minutes);
                        typename = "opentime";
                        saveOpenTime();
                    }
                }, hourOfDay, minute, true);
                if (!tv5.getText().toString().equals("")) {
                    secondEndDialog.updateTime(Integer.valueOf(tv5.getText().toString()), Integer.valueOf(tv6.getText().toString()));
                }
                secondEndDialog.show();
                break;
            case R.id.del2:
                // Hiding row two and saving drops range two from the string; tv5 to tv8 keep their
                // text, so re-adding the row with addtime shows the old times again.
                ll8.setVisibility(View.GONE);
                typename = "opentime";
                saveOpenTime();
                break;
            case R.id.ll5:
                // Start of range three; it is saved only once tv11 holds an end hour, and the
                // picker opens at range two's end when that is set.
                thirdStartDialog = new NewDateDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hourOfDays;
                        if (hourOfDay < 10) {
                            hourOfDays = "0" + hourOfDay;
                        } else {
                            hourOfDays = "" + hourOfDay;
                        }
                        String minutes;
                        if (minute < 10) {
                            minutes = "0" + minute;
                        } else {
                            minutes = "" + minute;
                        }
                        tv9.setText("" + hourOfDays);
                        tv10.setText("" + minutes);
                        typename = "opentime";
                        if (!tv11.getText().toString().equals("")) {
                            saveOpenTime();
                        }
                    }
                }, hourOfDay, minute, true);
                if (!tv7.getText().toString().equals("")) {
                    thirdStartDialog.updateTime(Integer.valueOf(tv7.getText().toString()), Integer.valueOf(tv8.getText().toString()));
                }
                thirdStartDialog.show();
                break;
            case R.id.ll6:
                // End of range three; the picker opens at range three's start when set, and the
                // choice is always saved.
                thirdEndDialog = new NewDateDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hourOfDays;
                        if (hourOfDay < 10) {
                            hourOfDays = "0" + hourOfDay;
                        } else {
                            hourOfDays = "" + hourOfDay;
                        }
                        String minutes;
                        if (minute < 10) {
                            minutes = "0" + minute;
                        } else {
                            minutes = "" + minute;
                        }
                        tv11.setText("" + hourOfDays);
                        tv12.setText("" + minutes);
                        typename = "opentime";
                        saveOpenTime();
                    }
                }, hourOfDay, minute, true);
                if (!tv9.getText().toString().equals("")) {
                    thirdEndDialog.updateTime(Integer.valueOf(tv9.getText().toString()), Integer.valueOf(tv10.getText().toString()));
                }
                thirdEndDialog.show();
                break;
            case R.id.del3:
                // Hides row three and saves, so range three is dropped while its texts remain for
                // a later re-add.
                ll9.setVisibility(View.GONE);
                typename = "opentime";
                saveOpenTime();
                break;
            // Opens ShopPsActivity; this row is hidden for shoptype "3".
            case R.id.settime:
                Intent intent = new Intent();
                intent.setClass(ShopstatusActivity.this, ShopPsActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void saveOpenTime() {
        // Sets the key itself, so callers that already set typename only repeat the same value.
        typename = "opentime";
        // Reads all twelve texts even for hidden rows; the visibility checks below decide which of
        // them reach the saved string.
        String tim1 = tv1.getText().toString();
        String tim2 = tv2.getText().toString();
        String tim3 = tv3.getText().toString();
        String tim4 = tv4.getText().toString();
        String tim5 = tv5.getText().toString();
        String tim6 = tv6.getText().toString();
        String tim7 = tv7.getText().toString();
        String tim8 = tv8.getText().toString();
        String tim9 = tv9.getText().toString();
        String tim10 = tv10.getText().toString();
        String tim11 = tv11.getText().toString();
        String tim12 = tv12.getText().toString();
        //ll7组合
        if (ll7.getVisibility() == View.VISIBLE) {
            // Each later check overwrites typevalue, so the last matching combination of visible
            // rows wins.
            typevalue = tim1 + ":" + tim2 + "-" + tim3 + ":" + tim4;
        }
        //ll8组合
        if (ll7.getVisibility() == View.VISIBLE && ll8.getVisibility() == View.VISIBLE) {
            // Rows one and two visible gives "a-b,c-d"; the three-row check below replaces this
            // when row three is also shown.
            typevalue = tim1 + ":" + tim2 + "-" + tim3 + ":" + tim4 + "," + tim5 + ":" + tim6 + "-" + tim7 + ":" + tim8;
        }
        //ll7 and ll9, range 2 deleted
        if (ll7.getVisibility() == View.VISIBLE && ll8.getVisibility() != View.VISIBLE && ll9.getVisibility() == View.VISIBLE) {
            // With row two hidden and row three shown, the third row becomes the second entry, for
            // example "08:00-12:00,18:00-22:00" built from tv1 to tv4 and tv9 to tv12.
            typevalue = tim1 + ":" + tim2 + "-" + tim3 + ":" + tim4 + "," + tim9 + ":" + tim10 + "-" + tim11 + ":" + tim12;
        }
        if (ll7.getVisibility() == View.VISIBLE && ll8.getVisibility() == View.VISIBLE && ll9.getVisibility() == View.VISIBLE) {
            // All three rows visible gives the full three-range string that case 14 parses back on
            // the next load.
            typevalue = tim1 + ":" + tim2 + "-" + tim3 + ":" + tim4 + "," + tim5 + ":" + tim6 + "-" + tim7 + ":" + tim8 + "," + tim9 + ":" + tim10 + "-" + tim11 + ":" + tim12;
        }
        // Sends the rebuilt string through the shared edit request, with typename set to opentime
        // above.
        getSource();
    }
}
