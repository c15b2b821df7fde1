/*
 * Collects a text reason for refusing a refund on one order and sends it to the server. The order
 * id comes from the launching Intent's orderId extra, the input is cut to 100 characters as it is
 * typed, and the commit button rejects an empty reason. getHttpData sends the request
 * asynchronously, and its callback posts a what code to handler, which shows a toast or closes the
 * screen on success.
 */
package com.dalrolin.sj;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

/**
 * 拒绝退款
 */
public class SingleReasonActivity extends BaseActivity {
    private Context context;
    private View top;
    private EditText contentEt;
    private TextView commitTv;
    private String orderId = "";
    /**
     * what codes passed from the request callback to handler.
     */
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;
    private static final int NETWORK_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_reason);
        context = this;
        orderId = getIntent().getStringExtra("orderId");
        initView();
        initLiner();
        setHeadView();
    }

    private void initLiner() {
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText re-enters this watcher, but the new length is exactly 100, so the check
                // fails and the recursion stops. The cursor is then moved back to the end of the
                // text.
                if (contentEt.getText().toString().length() > 100) {
                    contentEt.setText(contentEt.getText().toString().substring(0, 100));
                    contentEt.setSelection(100);
                    ToastUtil.showToastByThread(context, "最多输入100个汉字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string is rejected, so a reason made only of spaces is
                // sent.
                if (contentEt.getText().toString().equals("")) {
                    ToastUtil.showToastByThread(context, "拒绝退款内容不能为空");
                } else {
                    getHttpData();
                }
            }
        });
    }

    private void initView() {
        top = findViewById(R.id.top);
        contentEt = (EditText) findViewById(R.id.et_content);
        commitTv = (TextView) findViewById(R.id.tv_commit);
    }

    private void setHeadView() {
        setHeaderTitle(top, "退款处理");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returning false lets the Handler's own handleMessage run after this callback. SUCCESS closes
     * the activity and then shows its toast through ToastUtil.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ERROR:
                    ToastUtil.showToastByThread(context, message.obj + "");
                    break;
                case SUCCESS:
                    finish();
                    ToastUtil.showToastByThread(context, "拒绝退款成功");
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context, "网络延迟,请稍后重试");
                    break;
            }
            return false;
        }
    });

    public void getHttpData() {
        String reason = contentEt.getText().toString();
        try {
            // The reason is URL-encoded as UTF-8 because it goes into the query string, so a space
            // becomes + and each non-ASCII character becomes percent-escaped bytes. If encoding
            // threw, the raw text would be sent, but every Java platform must support UTF-8.
            reason = URLEncoder.encode(reason, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // operationtype=no makes this a refusal, and orderId is inserted without encoding.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=drawbackoperation&uid=" + account
                + "&datatype=json&operationtype=no&orderid=" + orderId + "&reason=" + reason;

        Log.e("order-single-refund-url", "orderid=" + orderId);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url,
                0, paramsMap,
                new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message message = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // Only the string false in error counts as success, and any other
                            // value sends ERROR with msg. A reply that is not JSON, or has no
                            // error key, is reported as NETWORK_ERROR.
                            if (jsonObject.getString("error").equals("false")) {
                                handler.sendEmptyMessage(SUCCESS);
                            } else {
                                message.what = ERROR;
                                message.obj = jsonObject.get("msg");
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // A failed request is only logged, and the user sees no toast.
                        Log.e("result", errorMsg);
                    }
                });
    }
}
