/*
 * Lets the user request a withdrawal of an amount typed into a field, checked against a minimum
 * and a maximum that the starting Intent supplies. Tapping the submit button parses the text into
 * amount and opens a confirm dialog; its confirm button calls getSource, which sends amount, the
 * account and the password to the server on a background thread. The reply becomes a Message whose
 * arg1 code the static Handler h handles on the main thread: it shows a toast, opens the login
 * screen, or on success notifies BalanceActivity and closes. Two text watchers trim input to two
 * decimals and switch the button background.
 */
package com.dalrolin.sj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.JudgeNum;
import util.RequestManager;
import util.ToastUtil;

/**
 * @Description:    描述：申请提现
 */

public class ApplyActivity extends BaseActivity{
    private EditText et;
    private Window window=null;
    private View top;
    private Context context;
    /**
     * Set on each tap whose text parses as a number, and read later by getSource to build the
     * request URL. getSource is only reachable after the range check passes, so the sent value is
     * one that passed it.
     */
    private double amount=0;//提现的钱
    private double leasttx=100;//体现的最低金额
    private double cost;//可提现的金额
    private TextView sure,tv;
    /**
     * Public and static so the request callback can post to it. It is only assigned in onCreate,
     * so it is null before then.
     */
    public static  Handler h;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply);
        context=this;
        top=findViewById(R.id.top);
        et=(EditText) findViewById(R.id.et);
        setHeadView();
        Intent it=getIntent();
        // Both extras must be numeric strings; a missing or non-numeric value makes parseDouble
        // throw, and onCreate fails.
        cost=Double.parseDouble(it.getStringExtra("cost"));
        tv=(TextView) findViewById(R.id.tv);
        leasttx=Double.parseDouble(it.getStringExtra("leasttx"));
        tv.setText("1.最低提现金额为"+leasttx+moneyname+".");
        et.setHint("本次最多可提现"+cost+moneyname);
        sure=(TextView) findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored whenever Util.isFastDoubleClick() returns true.
                if(!Util.isFastDoubleClick()){
                    String apply=et.getText().toString();
                    if(!JudgeNum.isDouble(apply)&&!JudgeNum.isInteger(apply)) {
                        Toast.makeText(ApplyActivity.this, "提现的金额必须是数字", Toast.LENGTH_SHORT).show();
                    }else{
                        amount=Double.parseDouble(apply);
                        // The range is inclusive at both ends. With leasttx 100 and cost 250,
                        // typing 50 gives the too-small toast, 300 the too-large toast, and 100 or
                        // 250 opens the confirm dialog.
                        if(amount>=leasttx){
                            if(amount<=cost){
                                getPopwindow();
                            }else{
                                Toast.makeText(ApplyActivity.this, "提现的金额不能大于可提现金额", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(ApplyActivity.this, "提现的金额不能小于"+leasttx+moneyname, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // 删除第一个小数点后多余的小数
                int posDot = temp.indexOf(".");
                // No dot (index -1) or a leading dot (index 0) skips trimming.
                if (posDot <= 0) return;
                // For "12.345", posDot is 2 and 6-2-1=3 digits follow it, so the char at [5,6) is
                // removed, giving "12.34". Editing s here runs the watcher again, and with two
                // decimals left it returns without change.
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                    Toast.makeText(context, "最多输入两位小数,超出的部分会截取掉", Toast.LENGTH_SHORT).show();
                }
            }
        });
        h=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // arg1 codes come from getSource: 1 is a server error carrying its text in obj, 2
                // is no error with a null msg, 3 is success, and 4 is an unparsable reply.
                switch(msg.arg1){
                    case 1:
                        // The server text "nologin" sends the user to the login screen instead of
                        // showing it as a toast.
                        if(msg.obj.toString().equals("nologin")){
                            Intent it=new Intent();
                            it.setClass(ApplyActivity.this, LoginActivity.class);
                            startActivity(it);
                        }else{
                            ToastUtil.showToastByThread(ApplyActivity.this,msg.obj.toString());
                        }
                        break;
                    case 2:
                        ToastUtil.showToastByThread(ApplyActivity.this,"登录返回信息");
                        break;
                    case 3:
                        Toast.makeText(ApplyActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        // BalanceActivity's handler may not exist yet. When it does, it gets arg1
                        // 9 before this screen closes.
                        if(BalanceActivity.h!=null){
                            Message msg1=new Message();
                            msg1.arg1=9;
                            BalanceActivity.h.sendMessage(msg1);
                        }
                        finish();
                        break;
                    case 4:
                        ToastUtil.showToastByThread(ApplyActivity.this,"将检查网络连接或者联系客服");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void setHeadView(){
        setHeaderTitle(top, "申请提现");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Changes the submit button's background between empty and non-empty text. sure is
        // assigned later in onCreate, before any typing can fire this watcher.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(et.getText().toString().length()==0){
                    sure.setBackgroundResource(R.drawable.apply_not_background);
                }else{
                    sure.setBackgroundResource(R.drawable.shop_add_background);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public boolean getSource(){
        Thread thread=new Thread(){
            @Override
            public synchronized void start() {
                super.start();
            }
            @Override
            public void run() {
                super.run();
                // The account and the amount go in the query string, while the password is passed
                // in the parameter map instead of the URL.
                String url=myApp.getWebConfig()+ "/index.php?ctrl=app&action=shoptxadd&uid="+account
                        +"&cost="+amount+"&datatype=json";
                Log.d("url--apply",url);
                HashMap<String,String> paramsMap=new HashMap<String,String>();//添加的参数集合
                paramsMap.put("pwd",password);
                RequestManager.getInstance(context).requestAsyn(url,0,paramsMap, new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result",result.toString());
                        Message msg=new Message();
                        try {
                            JSONObject json=new JSONObject(result.toString());
                            // The server flag is compared as the string "true"; any other value is
                            // treated as no error.
                            if(json.getString("error").equals("true")){
                                Util.dismisDialog();
                                msg.obj=json.getString("msg");
                                msg.arg1=1;
                                h.sendMessage(msg);
                            }else{
                                // With no error, a null msg gives code 2 and any non-null msg
                                // counts as success (code 3).
                                if(json.isNull("msg")){
                                    Util.dismisDialog();
                                    msg.arg1=2;
                                    h.sendMessage(msg);
                                }else{
                                    Util.dismisDialog();
                                    msg.arg1=3;
                                    h.sendMessage(msg);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Util.dismisDialog();
                            msg.arg1=4;
                            h.sendMessage(msg);
                        }
                    }
                    @Override
                    public void onReqFailed(String errorMsg) {
                        // Failures are only logged here; no message is sent to h.
                        Log.e("result",errorMsg);
                    }
                });
            }
        };
        thread.start();
        // Always returns false, because the outcome arrives later through h rather than as this
        // return value.
        return false;
    }
    private void getPopwindow(){
        final AlertDialog	alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // Clearing these flags lets the dialog window take focus and input, and the next line asks
        // for the soft keyboard to be shown with it.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window=alertDialog.getWindow();
        window.setContentView(R.layout.orderitem2);
        // This local sure shadows the field and refers to the dialog's own confirm button.
        TextView sure=(TextView) window.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                alertDialog.dismiss();
                // The dialog is closed first, then the request starts with the amount already
                // validated in the click handler.
                getSource();
            }
        });
        TextView no=(TextView) window.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }
        });
    }


}
