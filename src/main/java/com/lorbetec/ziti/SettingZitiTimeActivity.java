/*
 * Lets the user choose one meal-preparation time from a list handed in as JSON, sends each choice
 * to the server, and returns the resulting list to the calling activity. getIntentData fills list
 * from the timestrlist extra, and initView shows it and handles taps. A tap flags the rows, copies
 * them into listtemp and calls SubmitOpenTtime on a worker thread. The server reply passes through
 * handler to the main thread, which refreshes the adapter on success or clears ChoiceName on
 * failure. closeTimeset runs from the header back image or the back key and picks the result code
 * and list from ChoiceName and listtemp.
 */
package com.lorbetec.ziti;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolin.sj.BaseActivity;
import com.dalrolin.sj.IndexActivity;
import com.dalrolin.sj.R;
import com.lorbetec.ziti.Adapter.ZitiTimeAdapter;
import com.lorbetec.ziti.Bean.ZitiTimeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class SettingZitiTimeActivity extends BaseActivity {
    private View top;
    private Context context;
    /**
     * Options parsed from the incoming extra, and the list the adapter is built on; it stays an
     * empty list when the extra is missing or cannot be parsed.
     */
    private List<ZitiTimeBean.MsgBean> list = new ArrayList<>();	//选项列表
    /**
     * Rebuilt on every accepted tap from the same bean objects that list holds, so the flags set
     * during a tap also show in list; it is empty until the first tap.
     */
    private List<ZitiTimeBean.MsgBean> listtemp = new ArrayList<>();	//选项列表
    private ListView typeLv;
    private ZitiTimeAdapter adapter;
    private String timestrlist="";
    /**
     * Text of the tapped option; an empty value here makes closeTimeset report SETTIME_RESULT_ERR,
     * which is why the failure branches of handler reset it.
     */
    private String ChoiceName;
    /**
     * Value of the tapped option, sent to the server as the value query parameter.
     */
    private String ChoiceString;
    private String[] shopTypeArr = null;
    //    静态错误码
    public static final  int SETTIME_RESULT_OK=0x0000000F;
    public static final  int SETTIME_RESULT_ERR=0x00000010;

    /**
     * what codes posted to handler by the request callback; the SAVE_SUCCESS branch does nothing.
     */
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;
    private static final int NETWORK_ANOMALY = 2;
    private static final int SAVE_SUCCESS = 3;

    /**
     * Created during field setup on the activity's thread, so the Toasts and the adapter update
     * run there rather than on the request thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ERROR:
                    // Clearing the name makes a later close return SETTIME_RESULT_ERR, although
                    // the row flags have already changed.
                    ChoiceName = "";
                    Toast.makeText(context, message.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    // Shows the flagged copy, in which the tapped row carries "1" and every other
                    // row carries "3".
                    adapter.setData(listtemp);
                    Toast.makeText(context, "备餐时间变更为：【" + ChoiceName + "】", Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ANOMALY:
                    ChoiceName = "";
                    Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case SAVE_SUCCESS:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_zitime);
        context = this;
        // Must be non-null before closeTimeset calls equals on it, for example when the user backs
        // out without tapping.
        ChoiceName="";
        // getIntentData runs before initView so the adapter is built on the parsed list.
        getIntentData();
        initView();
        setHeadView();
    }

    //设置顶部view
    private void setHeadView() {
        setHeaderTitle(top, "备餐时间");
        setHeaderLeftImage(top, v -> {
            closeTimeset();
        });

    }
    private void closeTimeset(){
        Intent mIntent = new Intent();
        mIntent.putExtra("ChoiceTimeName", ChoiceName);
        // A close with no confirmed choice, such as a failed save or no tap at all, returns code
        // 0x10 (16) with list; otherwise it returns code 0x0F (15) with listtemp.
        if(ChoiceName.equals("")||listtemp.size()<1){
            String newlist = new Gson().toJson(list);
            mIntent.putExtra("timestrlist", newlist);
            SettingZitiTimeActivity.this.setResult(SETTIME_RESULT_ERR, mIntent);
        }else {
            String newlist = new Gson().toJson(listtemp);
            mIntent.putExtra("timestrlist", newlist);
            SettingZitiTimeActivity.this.setResult(SETTIME_RESULT_OK, mIntent);
        }
        finish();
    }
    private void getIntentData() {
        try {
            // getStringExtra returns null when the extra is absent, and the check below treats
            // that like an empty string.
            timestrlist = getIntent().getStringExtra("timestrlist");
        } catch (Exception e) {
            timestrlist="";
            e.printStackTrace();
        }
        if(timestrlist!=null&&!timestrlist.equals("")) {
            Log.e("timestrlist:",timestrlist);
            try {
                // On a parse failure the exception is only printed and list keeps its empty
                // ArrayList, so the screen shows no rows.
                list = new Gson().fromJson(timestrlist, new TypeToken<List<ZitiTimeBean.MsgBean>>() {
                }.getType());
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.e("timestrlist", "zhuanghuan" + list.toString());
        }
    }

    private void initView() {
        top = findViewById(R.id.top);
        typeLv = (ListView) findViewById(R.id.lv_type);
        adapter=new ZitiTimeAdapter(context, list);
        typeLv.setAdapter(adapter);
        typeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap that follows the previous one too quickly is ignored, so a quick double
                // tap sends one request.
                if(!Util.isFastDoubleClick()) {
                    listtemp.clear();
                    for (int k = 0; k < list.size(); k++) {
                        ZitiTimeBean.MsgBean bb=list.get(k);
                        // Example: with three options and position 1 tapped, rows 0 and 2 get "3"
                        // and row 1 gets "1". Its value and text become the current choice.
                        if (k==i) {
                            bb.setIs_select("1");
                            ChoiceString=bb.getValue();
                            ChoiceName=bb.getText();
                        } else {

                            bb.setIs_select("3");
                        }
                        listtemp.add(bb);
                    }
                    // Called after the loop so ChoiceString already holds the tapped value.
                    SubmitOpenTtime();
                }
            }
        });
        adapter.notifyDataSetChanged();
    }
    public void SubmitOpenTtime() {
        new Thread() {

            @Override
            public void run() {
                super.run();

                // account and password are inherited rather than declared here; the chosen value
                // travels in the query string, while the password goes in the parameter map.
                String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=changeztset&uid=" + account + "&datatype=json&type=time&value="+ChoiceString;
                // 不在日志中输出带密码的url
                Log.e("url--changeztset", "changeztset value=" + ChoiceString);
                HashMap<String, String> paramsMap = new HashMap();
                paramsMap.put("pwd", password);

                RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // The server signals failure with an error field equal to the string
                            // "true" and a msg text that is shown in a Toast; any other error
                            // value counts as success.
                            if (json.getString("error").equals("true")) {
                                Util.dismisDialog();
                                msg.obj = json.getString("msg");
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.dismisDialog();
                            // A reply that is not JSON, or that lacks the error field, lands here
                            // and is reported as a network error.
                            handler.sendEmptyMessage(NETWORK_ANOMALY);
                        }

                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // Only logs; no message reaches handler, so ChoiceName keeps the tapped
                        // name and the adapter is not refreshed.
                        Log.e("result", errorMsg);
                    }

                });

            }

            /**
             * 开启
             */
            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // closeTimeset already sets the result and calls finish, and returning false here
            // skips the default back handling.
            closeTimeset();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
