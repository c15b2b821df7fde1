/*
 * Loads and edits a shop's delivery settings: minimum order amount, preparation time and delivery
 * time. onCreate binds the views and wires the header and the save button. It then calls
 * getSource, whose callback parses the reply and posts a message to handler, and handler fills the
 * three EditTexts on the thread that created the activity. Saving reads and checks the fields,
 * saveSource sends them, and a SAVE_SUCCESS message closes the screen. The three String fields are
 * shared by the handler, the save check and the save request.
 */
package com.dalrolin.sj;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import util.JudgeNum;
import util.RequestManager;

/**
 * 配送信息
 */

public class DistributionInformationActivity extends BaseActivity {

    private TextView saveTv, priceTv;
    private EditText startPriceEt, cateringTimeEt, serviceTimeEt;
    private View top;
    private String startPriceStr, cateringTimeStr, serviceTimeStr;
    private Context context;
    /**
     * Message codes for handler's msg.what; getSource and saveSource post them from their request
     * callbacks.
     */
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;
    private static final int IS_NULL = 2;
    private static final int NETWORK_ERROR = 3;
    private static final int SAVE_SUCCESS = 4;

    /**
     * Created with the activity, so it is bound to the main looper and every UI update coming from
     * a network callback runs there. Returning false lets Handler fall through to its own
     * handleMessage, which does nothing here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    Toast.makeText(context, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    try {
                        // For SUCCESS, obj is the reply's "msg" value, expected to be a JSON
                        // object with limitcost, maketime and arrivetime. A missing key throws
                        // JSONException, which is only printed, and the views are left unchanged.
                        JSONObject msgObject = new JSONObject(msg.obj.toString());
                        startPriceStr = msgObject.getString("limitcost");
                        cateringTimeStr = msgObject.getString("maketime");
                        serviceTimeStr = msgObject.getString("arrivetime");
                        //判断数值是否为空
                        if (msgObject.isNull("limitcost")) {
                            startPriceEt.setHint("未设置起送金额");
                        } else {
                            startPriceEt.setText(startPriceStr);
                            // Puts the cursor after the loaded text so editing continues at the
                            // end.
                            startPriceEt.setSelection(startPriceStr.length());
                        }
                        if (msgObject.isNull("maketime")) {
                            cateringTimeEt.setHint("未设置配送时间");
                        } else {
                            cateringTimeEt.setText(cateringTimeStr);
                            cateringTimeEt.setSelection(cateringTimeStr.length());
                        }
                        if (msgObject.isNull("arrivetime")) {
                            serviceTimeEt.setHint("未设置送达时间");
                        } else {
                            serviceTimeEt.setText(serviceTimeStr);
                            serviceTimeEt.setSelection(serviceTimeStr.length());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case IS_NULL:
                    Toast.makeText(context, "数据为空", Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络错误,请联系客服或稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case SAVE_SUCCESS:
                    // The server accepted the values, so the screen closes.
                    finish();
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
        // initView must run before setHeadView, initLiner and getSource, because they and the
        // handler use the views it looks up. context is set just before so the handler's toasts
        // have a Context.
        setContentView(R.layout.activity_distribution_information);
        context = this;
        initView();
        setHeadView();
        initLiner();
        getSource();
    }

    private void initLiner() {
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDistributionInformation();
            }
        });
    }

    private void initView() {
        priceTv = (TextView) findViewById(R.id.tv_price);
        // Shows the inherited moneyname text in the price label.
        priceTv.setText(moneyname);
        top = findViewById(R.id.top);
        startPriceEt = (EditText) findViewById(R.id.et_start_price);
        cateringTimeEt = (EditText) findViewById(R.id.et_catering_time);
        serviceTimeEt = (EditText) findViewById(R.id.et_service_time);
        saveTv = (TextView) findViewById(R.id.tv_save);
    }

    private void setHeadView() {
        setHeaderTitle(top, "配送信息");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void saveDistributionInformation() {
        // startPriceStr is overwritten before validation, while the two time strings change only
        // after all three texts pass JudgeNum.isInteger. A rejected save therefore still leaves
        // the typed start price in startPriceStr.
        startPriceStr = startPriceEt.getText().toString();
        if (JudgeNum.isInteger(startPriceEt.getText().toString()) && JudgeNum.isInteger(cateringTimeEt.getText().toString()) && JudgeNum.isInteger(serviceTimeEt.getText().toString())) {
            cateringTimeStr = cateringTimeEt.getText().toString();
            serviceTimeStr = serviceTimeEt.getText().toString();
            // saveSource reads the three String fields, so they must be assigned first.
            saveSource();
        } else {
            Toast.makeText(context, "起送价格,配餐时间,送达时间只能为整数", Toast.LENGTH_SHORT).show();
        }
    }

    public void getSource() {
        // myApp and account come from BaseActivity; the uid goes in the query string while the
        // password travels in the params map.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=shoppsinfo" + "&uid=" + account + "&datatype=json";
        Log.e("distribution-url", url);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The server signals success with error equal to the string "false". Any other
                    // value is treated as a failure, and its msg is shown as a toast.
                    if (jsonObject.getString("error").equals("false")) {
                        msg.obj = jsonObject.get("msg");
                        msg.what = SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = ERROR;
                        msg.obj = jsonObject.get("msg");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Transport failures only log and show the generic network toast; the fields keep
                // their hints.
                Log.e("result", errorMsg);
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
    }

    public void saveSource() {
        // Values are appended raw to the query after passing the integer check, e.g.
        // limitcost=20&maketime=15&arrivetime=30.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=saveshoppsinfo" + "&uid=" + account + "&limitcost="+startPriceStr+"&maketime="+cateringTimeStr+"&arrivetime="+serviceTimeStr+"&datatype=json";
        Log.e("save-distribution-url", url);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // On success only the "error" flag is read; the reply's msg is used only for
                    // the failure toast.
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SAVE_SUCCESS);
                    } else {
                        msg.what = ERROR;
                        msg.obj = jsonObject.get("msg");
                        handler.sendMessage(msg);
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
}
