/*
 * Shows a processed-orders screen with two tabs, new orders and refunds, swaps the matching child
 * fragment into the content area, and fetches a refund count to display on a badge. Tab clicks
 * restyle the header, publish an OrderEventMessage on the default EventBus, write the chosen type
 * into the "information" preferences, and call showFragment. The fragment fetches the refund count
 * in onStart; the server reply is parsed on the callback side and handed to a Handler, which
 * updates the badge or shows a toast. onDestroy clears the Handler queue so that pending messages
 * are dropped.
 */
package fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolin.sj.IndexActivity;
import com.dalrolin.sj.R;

import java.util.HashMap;

import myapp.MyApp;

import org.com.cctest.view.BadgeView;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;
import util.ToastUtil;

/**
 * 已处理fragment
 */
public class ProcessedFragment extends Fragment implements View.OnClickListener {
    /**
     * Message codes shared between the request callback and the handler; each value picks one
     * branch in handleMessage.
     */
    private static final int ERROR = 0;
    private static final int NUMBER_SUCCESS = 1;
    private static final int NETWORK_ERROR = 2;
    private View view;
    private RelativeLayout newOrderRlay;
    private TextView newOrderTv;
    private View newOrderView;
    private RelativeLayout refundRlay;
    private TextView refundTv;
    private View refundView;
    /**
     * Tracks the fragment currently shown so showFragment knows what to hide. It starts as a bare
     * Fragment, so the first real switch always differs from it.
     */
    private Fragment mContent = new Fragment();
    private FragmentManager manager;
    /**
     * Both child fragments are created with this fragment and reused on every tab switch, so their
     * state persists between switches instead of being rebuilt.
     */
    public ProcessedNewOrderFragment newOrderFragment = new ProcessedNewOrderFragment();
    public ProcessedRefundOrderFragment refundFragment = new ProcessedRefundOrderFragment();
    private MyApp myApp;
    private SharedPreferences information;
    /**
     * Written by the request callback and read by the handler when it receives NUMBER_SUCCESS.
     */
    private int refundNumber = 0;
    /**
     * Static, so it holds the badge view from whichever instance ran initView most recently, and
     * any class can reach it through the class name.
     */
    public static BadgeView bgView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCrate", "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_processed, container, false);
        Log.e("onCrate", "onCreateView");
        // The same "information" preferences file is written on each tab click.
        information = getContext().getSharedPreferences("information", Context.MODE_PRIVATE);
        myApp = (MyApp) getContext().getApplicationContext();
        initView();
        initLiner();
        initFragment();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the badge count is refreshed each time the
        // screen comes back into view.
        getRefundNumber();
    }

    //初始化fragment
    private void initFragment() {
        // Uses the activity's support fragment manager, so the child fragments are added to the
        // activity-level manager inside R.id.processed_content.
        manager = getActivity().getSupportFragmentManager();
        if (newOrderFragment == null) {
            newOrderFragment = new ProcessedNewOrderFragment();
        }
        showFragment(newOrderFragment);
    }

    /**
     * Hides the current fragment and shows the given one in a single transaction; on its first
     * display the fragment is added to R.id.processed_content. Example: the app starts on
     * newOrderFragment, then refund is clicked, so newOrderFragment is hidden and refundFragment
     * is added; clicking new orders afterwards only shows it again.
     */
    public void showFragment(Fragment fragment) {
        // Selecting the tab already shown does nothing, so no empty transaction is committed.
        if (mContent != fragment) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(mContent);
            mContent = fragment;
            // add can only be called once per fragment, so fragments already added are just shown.
            if (!fragment.isAdded()) {
                transaction.add(R.id.processed_content, fragment).show(fragment).commit();
            } else {
                transaction.show(fragment).commit();
            }
        }
    }

    private void initView() {
        newOrderRlay = (RelativeLayout) view.findViewById(R.id.rlay_new_order);
        newOrderTv = (TextView) view.findViewById(R.id.tv_new_order);
        newOrderView = view.findViewById(R.id.view_new_order);
        refundRlay = (RelativeLayout) view.findViewById(R.id.rlay_refund);
        refundTv = (TextView) view.findViewById(R.id.tv_refund);
        refundView = view.findViewById(R.id.view_refund);
        bgView = (BadgeView) view.findViewById(R.id.bgview);
        bgView.setBadgePosition(5);
    }

    private void initLiner() {
        newOrderRlay.setOnClickListener(this);
        refundRlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlay_new_order:
                setTopSelect();
                newOrderTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
                newOrderView.setVisibility(View.VISIBLE);
                if (newOrderFragment == null) {
                    newOrderFragment = new ProcessedNewOrderFragment();
                }
                // ProcessedNewOrderFragment subscribes to this event and reloads its first page
                // when it arrives.
                EventBus.getDefault().post(new OrderEventMessage("newOrder"));
                // commit writes each value synchronously, one write per key. Both keys hold the
                // same tab name.
                information.edit().putString("information", "newOrder").commit();
                information.edit().putString("orderType", "newOrder").commit();
                showFragment(newOrderFragment);
                break;
            case R.id.rlay_refund:
                setTopSelect();
                refundTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
                refundView.setVisibility(View.VISIBLE);
                if (refundFragment == null) {
                    refundFragment = new ProcessedRefundOrderFragment();
                }
                EventBus.getDefault().post(new OrderEventMessage("refundOrder"));
                information.edit().putString("information", "refundOrder").commit();
                information.edit().putString("orderType", "refundOrder").commit();
                showFragment(refundFragment);
                break;
        }
    }

    private void setTopSelect() {

        newOrderTv.setTextColor(ContextCompat.getColor(getContext(), R.color.top_not_select));
        refundTv.setTextColor(ContextCompat.getColor(getContext(), R.color.top_not_select));
        newOrderView.setVisibility(View.GONE);
        refundView.setVisibility(View.GONE);
    }

    private void getRefundNumber() {
        // The account goes in the query string; the password travels separately in the params map.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=getrebackordercount&" +
                "uid=" + IndexActivity.account +
                "&datatype=json";
        Log.e("refund-number-url", url);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", IndexActivity.password);
        RequestManager.getInstance(getContext()).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    final JSONObject jsonObject = new JSONObject(result.toString());
                    // The server signals success with the string "false" in "error"; any other
                    // value is shown to the user as the "msg" text.
                    if (jsonObject.getString("error").equals("false")) {
                        // If "msg" is not an integer, getInt throws a JSONException and the user
                        // sees the network-delay toast.
                        refundNumber = jsonObject.getInt("msg");
                        handler.sendEmptyMessage(NUMBER_SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);

            }
        });
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructed
     * the fragment; the request callback only posts messages here and does not touch views
     * directly.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (getContext() == null) {   // the reply came after the fragment was destroyed
                return false;
            }
            switch (message.what) {
                case ERROR:
                    ToastUtil.showToastByThread(getContext(), message.obj + "");
                    break;
                case NUMBER_SUCCESS:
                    // A count of 0 hides the badge; for example, 3 shows the text "3".
                    if (refundNumber == 0) {
                        bgView.setVisibility(View.GONE);
                    } else {
                        bgView.setText(refundNumber + "");
                        bgView.setVisibility(View.VISIBLE);
                    }
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(getContext(), "网络延迟,请稍后重试");
                    break;
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued result messages so none arrive after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
