/*
 * Lets the user start creating one of four promotion kinds. Tapping a kind's row sets activityType
 * and asks the server, from a new thread, whether that kind can be added. The request callback
 * turns the JSON reply into a Message for the handler. The handler runs on the thread that created
 * the fragment and either shows the server's text or opens NewPromotionActivity in add mode. When
 * that screen returns result code 1, the "listType" it reports is forwarded to PromotionActivity's
 * static handler.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrolin.sj.NewPromotionActivity;
import com.dalrolin.sj.PromotionActivity;
import com.dalrolin.sj.R;

import java.util.HashMap;
import java.util.Map;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class ActivityCreateFragment extends Fragment implements View.OnClickListener {
    private View view;
    private LinearLayout minusLlay, increaseLlay, discountLlay, shippingLlay;
    private MyApp myApp;
    private SharedPreferences preferences = null;
    /**
     * Hold the "uid" and "pass" values from the "userInfo" preferences, or empty strings when
     * unset; the uid goes into the query string and the password travels in the params map under
     * "pwd".
     */
    private String account = "", password = "";
    /**
     * Code of the most recently tapped kind; it is read when the URL is built and again when the
     * handler launches the editor.
     */
    private String activityType = "1";
    /**
     * One Intent is reused for every launch; each launch resets its target class and overwrites
     * the same two extras.
     */
    private Intent intent = new Intent();

    /**
     * Codes posted by the request callback to the handler; NETWORK_ERROR is also posted when the
     * reply cannot be parsed as the expected JSON.
     */
    private static final int ERROR = 1;
    private static final int SUCCESS = 2;
    private static final int NETWORK_ERROR = 4;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_activity_create, container, false);
        preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        account = preferences.getString("uid", "");
        password = preferences.getString("pass", "");
        myApp = (MyApp) getContext().getApplicationContext();
        initView();
        initLiner();
        return view;
    }

    /**
     * Registers this fragment as the listener for all four rows, and onClick tells them apart by
     * view id.
     */
    private void initLiner() {
        minusLlay.setClickable(false);
        increaseLlay.setClickable(false);
        discountLlay.setClickable(false);
        shippingLlay.setClickable(false);
        minusLlay.setOnClickListener(this);
        increaseLlay.setOnClickListener(this);
        discountLlay.setOnClickListener(this);
        shippingLlay.setOnClickListener(this);
    }

    private void initView() {
        minusLlay = (LinearLayout) view.findViewById(R.id.llay_minus);
        increaseLlay = (LinearLayout) view.findViewById(R.id.llay_increase);
        discountLlay = (LinearLayout) view.findViewById(R.id.llay_discount);
        shippingLlay = (LinearLayout) view.findViewById(R.id.llay_shipping);
    }

    /**
     * Builds the checkcx URL from the configured web root, the uid and activityType, and hands it
     * to RequestManager with the password in the params map. The callback posts ERROR when "error"
     * is "true" and SUCCESS otherwise, each carrying the "msg" field as text; a parse failure
     * posts NETWORK_ERROR.
     */
    private void checkActivitySource() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=checkcx&datatype=json&uid=" + account + "&type=" + activityType;
                Log.e("check-activity-url", url);
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("pwd", password);
                RequestManager.getInstance(getContext()).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // getString returns the field as text even when it holds an object,
                            // which is why the SUCCESS branch parses msg.obj again.
                            msg.obj = json.getString("msg");
                            if (json.getString("error").equals("true")) {
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            } else {
                                msg.what = SUCCESS;
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    /**
                     * 请求失败时调用
                     *
                     * @param errorMsg
                     */
                    @Override
                    public void onReqFailed(String errorMsg) {
                        // A failed request is only logged, so no message reaches the handler and
                        // the screen stays as it was.
                        Log.e("result", errorMsg);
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
     * Created with no Looper, so it is bound to the thread that constructs the fragment, and
     * handleMessage runs there to start activities and show toasts.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getContext() == null) {   // the reply came after the fragment was destroyed
                return false;
            }
            switch (msg.what) {
                case ERROR:
                    ToastUtil.showToastByThread(getContext(), msg.obj + "");
                    break;
                case SUCCESS:
                    try {
                        JSONObject msgObject = new JSONObject(msg.obj + "");
                        // Any "canadd" other than "0" allows creation. For example, "1" opens
                        // NewPromotionActivity with type "add" and the current activityType, while
                        // "0" shows the server's "reason" instead.
                        if (!msgObject.getString("canadd").equals("0")) {
                            intent.setClass(getContext(), NewPromotionActivity.class);
                            intent.putExtra("type", "add");
                            intent.putExtra("activityType", activityType);
                            // Request code 1 is the value that onActivityResult matches.
                            startActivityForResult(intent, 1);
                        } else {
                            ToastUtil.showToastByThread(getContext(), msgObject.getString("reason"));
                        }
                    } catch (JSONException e) {
                        // A SUCCESS payload that lacks "canadd", or lacks "reason" when blocked,
                        // lands here and the parser's message is shown as a toast.
                        e.printStackTrace();
                        ToastUtil.showToastByThread(getContext(), e.getMessage());
                    }

                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(getContext(), "网络连接错误,请稍后重试或联系客服");
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        // Maps each row to its kind code: increase "1", minus "2", discount "3", shipping "4"; a
        // tap starts a check only when Util.isFastDoubleClick() returns false.
        switch (v.getId()) {
            case R.id.llay_minus:
                if (!Util.isFastDoubleClick()) {
                    activityType = "2";
                    checkActivitySource();
                }
                break;
            case R.id.llay_increase:
                if (!Util.isFastDoubleClick()) {
                    activityType = "1";
                    checkActivitySource();
                }
                break;
            case R.id.llay_discount:
                if (!Util.isFastDoubleClick()) {
                    activityType = "3";
                    checkActivitySource();
                }
                break;
            case R.id.llay_shipping:
                if (!Util.isFastDoubleClick()) {
                    activityType = "4";
                    checkActivitySource();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 1 that also has result code 1 and non-null data is
        // forwarded, as what 0 with the "listType" extra as obj; anything else is ignored.
        if (requestCode == 1) {
            if (resultCode == 1) {
                if (data != null) {
                    Message message = new Message();
                    message.obj = data.getStringExtra("listType");
                    message.what = 0;
                    PromotionActivity.handler.sendMessage(message);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages when the fragment goes away; a reply that arrives later can still
        // be posted, and the getContext() check in handleMessage covers that case.
        handler.removeCallbacksAndMessages(null);
    }
}
