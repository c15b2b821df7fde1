/*
 * Collects a delivery contact (name, phone, sex, area and detail address) and submits it to the
 * server as a new address, or as an edit of an existing one when the launching intent carries an
 * id. onCreate fills the form and posts message 1 to the handler, which attaches the save
 * listener. That listener validates the fields and calls uploadAddress, which builds the request
 * on a worker thread. The network callback stores the reply in gethttpsString and posts message 2,
 * so the result is shown back on the main thread. Coordinates arrive separately through
 * onActivityResult after the user picks an area.
 */
package com.dalrolin.sj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myapp.MyApp;
import myapp.Mylog;

import myclass.DBOpenHelper;
import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class AddLianXiRenActivity extends BaseActivity {

    private View top;
    private Context mcontext;
    private DBOpenHelper helper;
    private SQLiteDatabase db;
    private EditText contactname;
    private EditText phone;
    private TextView address;
    private MyApp myApp = null;
    private TextView is_sex;

    private EditText gate_number;
    private String phoneNumber;
    private String name;
    private String addressStr = "";
    /**
     * Filled only by onActivityResult. If no area was picked, these stay null until upload.
     */
    private String lat;
    private String lng;
    private String gatehao;
    private TextView tv_keep;
    public Handler h;
    /**
     * Written by the request callback and read by the handler's message 2 branch. It holds either
     * the server's JSON reply or a failure message.
     */
    private String gethttpsString;
    /**
     * Submit lock: cleared before an upload starts and set again only on failure, so repeated taps
     * on save send one request at a time.
     */
    private boolean islocket = true;
    private TextView tv_choosetext;
    private LinearLayout ll_delete;
    // 编辑时为所改地址的 id 和默认标记,新增时为空
    private String addressId = "";
    private String isDefault = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.new_addressedit);
        myApp = (MyApp) getApplication();
        top = this.findViewById(R.id.top);
        setHeadView();
        mcontext = AddLianXiRenActivity.this;
        helper = new DBOpenHelper(getApplicationContext());
        db = helper.getWritableDatabase();
        contactname = (EditText) this.findViewById(R.id.contactname);
        phone = (EditText) this.findViewById(R.id.phone);
        tv_choosetext = (TextView) findViewById(R.id.tv_choosetext);
        address = (TextView) this.findViewById(R.id.new_addDdress);
        gate_number = (EditText) this.findViewById(R.id.gate_number);
        ll_delete = (LinearLayout) this.findViewById(R.id.ll_delete);
        is_sex = (TextView) findViewById(R.id.isSex);
        tv_keep = (TextView) findViewById(R.id.tv_keep);
        // 从地址列表点"编辑"打开时,表单从该地址开始,保存时改的是这条地址
        Intent intent = getIntent();
        if (intent.getStringExtra("id") != null) {
            addressId = intent.getStringExtra("id");
            isDefault = intent.getStringExtra("is_default");
            // This runs after setHeadView, so the edit title replaces the "new address" title set
            // there.
            setHeaderTitle(top, "编辑收货地址");
            contactname.setText(intent.getStringExtra("contactname"));
            phone.setText(intent.getStringExtra("phone"));
            is_sex.setText(intent.getStringExtra("sex"));
            address.setText(intent.getStringExtra("bigadr"));
            gate_number.setText(intent.getStringExtra("detailadr"));
        }
        // Clears the four text fields only; sex, lat and lng keep their values.
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactname.setText("");
                phone.setText("");
                address.setText("");
                gate_number.setText("");
            }
        });
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // The save listener is attached here rather than directly in onCreate. It
                        // only takes effect once the handler processes message 1 from the main
                        // looper.
                        tv_keep.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each field is trimmed and has every "%" and space removed, e.g.
                                // " 张 三% " becomes "张三", before validation and upload.
                                name = contactname.getText().toString().trim().replaceAll("%", "").replace(" ", "");
                                phoneNumber = phone.getText().toString().trim().replaceAll("%", "").replace(" ", "");
                                gatehao = gate_number.getText().toString().trim().replaceAll("%", "").replace(" ", "");
                                addressStr = address.getText().toString().trim().replaceAll("%", "").replace(" ", "");
                                // Accepts exactly 11 digits starting with 1: "13812345678" passes,
                                // while "1381234567" (10 digits) or "23812345678" fails. The
                                // address area is not checked for emptiness, only the detail
                                // field.
                                Pattern pattern = Pattern.compile("^((1[0-9][0-9]))\\d{8}$");
                                Matcher matcher = pattern.matcher(phoneNumber);
                                if (name.isEmpty()) {
                                    Util.alertdialog(mcontext, "收货人姓名不能为空", "请添加收货人姓名");
                                } else if (phoneNumber.isEmpty()) {
                                    Util.alertdialog(mcontext, "收货人电话不能为空", "请添加收货人电话");
                                } else if (!matcher.find()) {
                                    Util.alertdialog(mcontext, "手机号不符合要求", "请修改手机号");
                                } else if (gatehao.isEmpty()) {
                                    Util.alertdialog(mcontext, "收货人详细地址不能为空", "请修改详细地址");
                                } else {
                                    // If a request is already in flight, islocket is false and the
                                    // tap is ignored.
                                    if (islocket) {
                                        islocket = false;
                                        uploadAddress();
                                    }
                                }
                            }
                        });
                        break;
                    case 2:
                        // Nothing is shown if no reply was stored, and in that case the lock stays
                        // cleared.
                        if (gethttpsString != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(gethttpsString);
                                // The server signals failure with the string "true" in "error".
                                // Any other value is treated as success, which shows "msg" and
                                // closes the screen without unlocking.
                                if (jsonObject.getString("error").equals("true")) {
                                    jsonObject.getString("msg");
                                    Util.alertdialog(mcontext, "添加地址信息失败", jsonObject.getString("msg"));
                                    islocket = true;
                                } else {
                                    Util.alertdialog(mcontext, "添加地址信息成功", jsonObject.getString("msg"));
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Util.alertdialog(mcontext, "添加地址信息失败", gethttpsString);
                                islocket = true;
                            }
                        }
                        break;
                }
            }
        };
        // Sent last so the save listener is set up after all views and edit-mode values are in
        // place.
        h.sendEmptyMessage(1);
    }

    private void setHeadView() {
        setHeaderTitle(top, "新增收货地址");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs on a new thread. The uid and password come from the "userInfo" preferences, defaulting
     * to empty strings. All other values are the fields captured by the save listener just before
     * this call.
     */
    private void uploadAddress() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
                String uid = prefs.getString("uid", "");
                String pwd = prefs.getString("pass", "");
                String sex = is_sex.getText().toString().trim();
                // Every query value goes through encodeParam. addresid is empty for a new address
                // and holds the intent's id when editing, and default likewise repeats the
                // intent's is_default.
                String url1 = myApp.getWebConfig() + "/index.php?ctrl=app&action=addaddress&uid=" + encodeParam(uid) + "&datatype=json" + "&addressphone="
                        + encodeParam(phoneNumber) + "&contactname=" + encodeParam(name) + "&sex=" + encodeParam(sex) + "&bigadr=" + encodeParam(addressStr) + "&default=" + encodeParam(isDefault) + "&detailadr=" + encodeParam(gatehao) + "&lat=" + encodeParam(lat) + "&lng=" + encodeParam(lng) + "&addresid=" + encodeParam(addressId);
                HashMap<String, String> mParams = new HashMap<>();
                // The password is passed in the parameter map, not in the query string.
                mParams.put("pwd", pwd);
                RequestManager.getInstance(AddLianXiRenActivity.this).requestAsyn(url1, 0, mParams, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        // Both callbacks hand the text to the main thread through message 2
                        // instead of touching views here.
                        gethttpsString = result.toString();
                        h.sendEmptyMessage(2);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        gethttpsString = errorMsg;
                        h.sendEmptyMessage(2);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, so an unset lat becomes
     * "null" in the URL. If UTF-8 were unsupported, the parameter would become empty.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        db.close();
    }

    //处理地址信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Mylog.d("fdsafdsafdsa", "xxxxx");
        Mylog.d("loginback", "onActivityResultrequestCode" + requestCode + "\n resultCode="
                + resultCode);
        // Only the reply with request code 10004 and result code 1 updates the address. Other
        // results just pass through to the superclass.
        if (requestCode == 10004 && resultCode == 1) {
            // 获取数据
            String result = data.getStringExtra("name");
            // When the picker returns no name, the hint text is shown again and the address view
            // is set to null text. A returned name hides the hint.
            if (result == null) {
                tv_choosetext.setVisibility(View.VISIBLE);
            } else {
                tv_choosetext.setVisibility(View.GONE);
            }
            address.setText(result);
            Log.e("xxx", String.valueOf(result));
            // The coordinates are kept for the next upload. They are overwritten on every accepted
            // picker result, including with null if the extra is absent.
            lat = data.getStringExtra("lat");
            Log.e("xxx", String.valueOf(lat));
            lng = data.getStringExtra("lng");
            Log.e("xxx", String.valueOf(lng));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
