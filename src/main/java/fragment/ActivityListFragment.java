/*
 * Shows the promotion rules of one status tab (type "1", "2" or "3") in a ListView. It reloads
 * from the server when a tab is tapped, when the fragment resumes, when setData is called or when
 * an "activityList" OrderEventMessage arrives. getHttpData runs the cxrulelist request from a new
 * thread; its callback fills the shared list field and posts a code to the handler. The handler
 * switches between the list and the empty-state layout and passes the list to the adapter. The
 * type field is shared by all these paths, and the views they touch exist only after onCreateView.
 */
package fragment;

import adapter.ActivityListFragmentAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bean.ActivityListBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolin.sj.PromotionActivity;
import com.dalrolin.sj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myapp.MyApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;
import util.ToastUtil;

public class ActivityListFragment extends Fragment implements View.OnClickListener {

    private View view;
    private TextView forceTv, throughTv, finishTv;
    private LinearLayout activityNullLlay;
    private ActivityListFragmentAdapter adapter;
    /**
     * Shared between the request callback, which clears or replaces it, and the handler, which
     * hands it to the adapter on SUCCESS; on success the callback assigns a new list from Gson
     * instead of filling the one the adapter was built with.
     */
    private List<ActivityListBean.MsgBean.CxrulelistBean> list = new ArrayList<>();
    private ListView activityLv;
    private MyApp myApp;
    private SharedPreferences preferences = null;
    private String account = "", password = "";
    /**
     * Current tab code; it starts at "2", so the first load from onResume asks for the tab behind
     * throughTv.
     */
    private String type = "2";

    private static final int ERROR = 1;
    private static final int SUCCESS = 2;
    private static final int NULL_LIST = 3;
    /**
     * Codes posted by the request callback; NETWORK_ERROR is also used when the reply is not the
     * expected JSON.
     */
    private static final int NETWORK_ERROR = 4;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_activity_list, container, false);
        EventBus.getDefault().register(this);
        preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        account = preferences.getString("uid", "");
        password = preferences.getString("pass", "");
        myApp = (MyApp) getContext().getApplicationContext();
        initView();
        initLiner();
        return view;
    }

    /**
     * Selects and reloads the tab for type "1" or "2". Any other value, for example "3", is stored
     * in type without restyling the tabs or starting a request, so the next onResume reload uses
     * it. Touches views, so onCreateView must have run and the call must be on the main thread.
     */
    public void setData(String type) {
        this.type = type;
        if (type.equals("1")) {
            changeTopSelect();
            forceTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            forceTv.setBackgroundResource(R.color.select);
            getHttpData();
        } else if (type.equals("2")) {
            changeTopSelect();
            throughTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            throughTv.setBackgroundResource(R.color.select);
            getHttpData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with the current type on every resume, so returning from another screen
        // refreshes the list.
        getHttpData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events reach this fragment only while
        // its view exists.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages once the fragment is destroyed; later replies are handled by the
        // getContext() check in handleMessage.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe
    public void onEventMainThread(OrderEventMessage event) {
        // Messages with any other text on this event type are ignored.
        if (event.getMessage().equals("activityList")) {
            type = event.getType();
            setData(type);
        }
    }


    private void initLiner() {
        forceTv.setOnClickListener(this);
        throughTv.setOnClickListener(this);
        finishTv.setOnClickListener(this);
    }

    private void initView() {
        activityNullLlay = (LinearLayout) view.findViewById(R.id.llay_activity_null);
        forceTv = (TextView) view.findViewById(R.id.tv_force);
        throughTv = (TextView) view.findViewById(R.id.tv_through);
        finishTv = (TextView) view.findViewById(R.id.tv_finish);
        activityLv = (ListView) view.findViewById(R.id.lv_activity);
        // The adapter gets the list, the host activity, this fragment and the starting type here;
        // later contents arrive through adapter.setData in the handler.
        adapter = new ActivityListFragmentAdapter(list, getActivity(), this, type);
        activityLv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_force:
                changeTopSelect();
                type = "1";
                forceTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                forceTv.setBackgroundResource(R.color.select);
                getHttpData();
                break;
            case R.id.tv_through:
                changeTopSelect();
                type = "2";
                throughTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                throughTv.setBackgroundResource(R.color.select);
                getHttpData();
                break;
            case R.id.tv_finish:
                changeTopSelect();
                type = "3";
                finishTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                finishTv.setBackgroundResource(R.color.select);
                getHttpData();
                break;
        }
    }

    /**
     * Resets all three tabs to the unselected colors; each caller then colors its chosen tab, so
     * at most one tab looks selected.
     */
    private void changeTopSelect() {
        forceTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
        forceTv.setBackgroundResource(R.color.white);
        throughTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
        throughTv.setBackgroundResource(R.color.white);
        finishTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
        finishTv.setBackgroundResource(R.color.white);
    }

    /**
     * Builds the cxrulelist URL from the web root, uid and current type, with the password as
     * "pwd" in the params map. The callback posts ERROR, NULL_LIST, SUCCESS or NETWORK_ERROR to
     * the handler.
     */
    public void getHttpData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Falls back to PromotionActivity's static myApp when this runs before
                // onCreateView has assigned the field.
                if (myApp == null) {
                    myApp = PromotionActivity.myApp;
                }
                String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=cxrulelist&datatype=json&uid=" + account + "&type=" + type;
                Log.e("list-activity-url", url);
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("pwd", password);
                RequestManager.getInstance(getContext()).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        // Emptied before parsing, so ERROR, NULL_LIST and NETWORK_ERROR all leave
                        // the list empty.
                        list.clear();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // When "error" is "true", "msg" carries a plain message; otherwise
                            // "msg" is an object whose "cxrulelist" array holds the rules.
                            if (json.getString("error").equals("true")) {
                                msg.obj = json.getString("msg");
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            } else {
                                JSONObject msgJson = json.getJSONObject("msg");
                                JSONArray listJSONArray = msgJson.getJSONArray("cxrulelist");

                                // An empty array posts NULL_LIST so the empty-state layout shows;
                                // otherwise Gson maps each element to a CxrulelistBean, so an
                                // array of three items gives a list of size 3 and a SUCCESS
                                // message.
                                if (listJSONArray.length() == 0) {
                                    handler.sendEmptyMessage(NULL_LIST);
                                } else {
                                    list = new Gson().fromJson(listJSONArray.toString(), new TypeToken<List<ActivityListBean.MsgBean.CxrulelistBean>>() {
                                    }.getType());
                                    handler.sendEmptyMessage(SUCCESS);
                                }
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
                        // Failures are only logged and nothing is posted, so the view keeps
                        // whatever it last showed.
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
     * Created without a Looper, so it runs on the thread that constructs the fragment. Every code
     * except SUCCESS hides the ListView and shows the empty-state layout, and ERROR and
     * NETWORK_ERROR also show a toast.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getContext() == null) {   // the reply came after the fragment was destroyed
                return false;
            }
            switch (msg.what) {
                case ERROR:
                    activityNullLlay.setVisibility(View.VISIBLE);
                    activityLv.setVisibility(View.GONE);
                    ToastUtil.showToastByThread(getContext(), msg.obj + "");
                    break;
                case SUCCESS:
                    activityNullLlay.setVisibility(View.GONE);
                    activityLv.setVisibility(View.VISIBLE);
                    // type is read here, when the message is handled, not when the request was
                    // built.
                    adapter.setData(list, type);
                    break;
                case NULL_LIST:
                    activityNullLlay.setVisibility(View.VISIBLE);
                    activityLv.setVisibility(View.GONE);
                    break;
                case NETWORK_ERROR:
                    activityNullLlay.setVisibility(View.VISIBLE);
                    activityLv.setVisibility(View.GONE);
                    ToastUtil.showToastByThread(getContext(), "网络连接错误,请稍后重试或联系客服");
                    break;
            }
            return false;
        }
    });
}
