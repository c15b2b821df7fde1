/*
 * Runs the app's main screen, a bottom bar of four tabs that swaps between four fragments inside
 * one container, hiding the previous fragment rather than removing it. Each tab tap restyles the
 * bar, posts an OrderEventMessage on the default EventBus and stores a tab key under "information"
 * in the "information" preferences file. At startup it reads the installed version code and, once
 * storage-write permission is granted, hands it to updateManager for an update check; until then
 * each restart retries. A refund count is fetched over HTTP, parsed in the request callback and
 * passed through handler, which writes it into the processed fragment's bgView badge. The static
 * handlerCallBack lets other code reload fragment data by sending a message whose arg1 selects the
 * target.
 */
package com.dalrolin.sj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fragment.OrderFragment;
import fragment.ProcessedFragment;
import fragment.ProcessedNewOrderFragment;
import fragment.ProcessedRefundOrderFragment;
import fragment.SettingFragment;
import fragment.StoreOperationFragment;

import java.util.HashMap;

import myclass.updateManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;
import util.ToastUtil;

public class IndexActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of Message.what for handler: ERROR carries the server's msg text in obj,
     * NUMBER_SUCCESS means refundNumber was updated, NETWORK_ERROR means the response could not be
     * parsed as the expected JSON.
     */
    private static final int ERROR = 0;
    private static final int NUMBER_SUCCESS = 1;
    private static final int NETWORK_ERROR = 2;
    private LinearLayout processLlay, orderLlay, storeOperationLlay, settingLlay;
    private ImageView processImv, orderImv, storeOperationImv, settingImv;
    private TextView processTv, orderTv, storeOperationTv, settingTv;
    private SharedPreferences information;
    private FragmentManager manager;
    private ProcessedFragment processedFragment;
    private OrderFragment orderFragment;
    private StoreOperationFragment storeOperationFragment;
    private SettingFragment settingFragment;
    /**
     * Starts as a placeholder that is none of the tab fragments, so the first showFragment call
     * always passes its inequality check and adds a tab.
     */
    private Fragment mContent = new Fragment();
    /**
     * Assigned in onCreate and null before that. Senders put 77, 88 or 99 in arg1 to pick which
     * fragment reloads its data.
     */
    public static Handler handlerCallBack = null;
    private Context context;
    private updateManager mUpdateManager;
    /**
     * Stays 0 if the package lookup in updateApp throws, and updateManager then receives 0.
     */
    public static int localVersion = 0;
    /**
     * Last count returned by the server. Error paths leave it unchanged, so the badge keeps
     * showing the previous value.
     */
    private int refundNumber = 0;
    /**
     * Becomes true once the update check has started, and onRestart uses it to decide whether to
     * try again.
     */
    private boolean checkPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_index);
        information = this.getSharedPreferences("information", Context.MODE_PRIVATE);
        // context must be set before initFragment, because initFragment calls getRefundNumber,
        // which passes context to RequestManager.
        context = IndexActivity.this;
        // initView must run before initLiner, which attaches listeners to the views it looks up.
        initView();
        initFragment();
        initLiner();
        updateApp();
        handlerCallBack = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Fragments are created lazily here too, so a message works even if the matching
                // tab was never opened.
                if (manager == null) {
                    manager = getSupportFragmentManager();
                }
                if (processedFragment == null) {
                    processedFragment = new ProcessedFragment();
                }
                // Only arg1 values 77, 88 and 99 do anything; every other message is ignored.
                switch (message.arg1) {
                    case 77:
                        if (orderFragment == null) {
                            orderFragment = new OrderFragment();
                        }
                        orderFragment.getHttpData();
                        break;
                    case 88:
                        if (processedFragment.newOrderFragment == null) {
                            processedFragment.newOrderFragment = new ProcessedNewOrderFragment();
                        }
                        processedFragment.newOrderFragment.getHttpData();
                        break;
                    case 99:
                        // The refund case also refreshes the badge count before reloading the
                        // refund list.
                        getRefundNumber();
                        if (processedFragment.refundFragment == null) {
                            processedFragment.refundFragment = new ProcessedRefundOrderFragment();
                        }
                        processedFragment.refundFragment.getHttpData();
                        break;
                }
                // Returning false lets Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }

    //   检测版本升级
    public void updateApp() {
        // Reads the integer versionCode, which is the value compared for updates.
        PackageManager packageManager = getApplicationContext().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // From API 23 on, storage permission is granted at runtime. If it is missing, request code
        // 10 is sent and the update check waits for onRequestPermissionsResult. Older versions
        // check right away.
        if (Build.VERSION.SDK_INT >= 23) {// marshmallow Android 6.0
            // This int local hides the boolean field, which is why the field is written as
            // this.checkPermission below.
            int checkPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            } else {
                this.checkPermission = true;
                mUpdateManager = new updateManager(this, localVersion);
                mUpdateManager.checkUpdateInfo(context);
            }
        } else {
            this.checkPermission = true;
            mUpdateManager = new updateManager(this, localVersion);
            mUpdateManager.checkUpdateInfo(context);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Retries when the permission is still missing, for example after the user comes back from
        // the settings page that startAppSettings opened.
        if (!checkPermission) {
            updateApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                // An empty result array, as when the request is interrupted, is treated the same
                // as a denial.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.checkPermission = true;
                        mUpdateManager = new updateManager(this, localVersion);
                        mUpdateManager.checkUpdateInfo(context);
                    } else {
                        showPermissionDialog();
                    }
                } else {
                    showPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must either close the activity or open the app
     * settings.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("帮助");
        builder.setMessage("当前应用需要读取位置权限。请点击\"设置\"-打开权限。");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's package name opens its own details page in the system
        // settings.
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(intent);
    }

    private void initFragment() {
        if (manager == null) {
            manager = getSupportFragmentManager();
        }
        if (processedFragment == null) {
            processedFragment = new ProcessedFragment();
        }
        // This local hides the field but opens the same "information" file.
        SharedPreferences information = IndexActivity.this.getSharedPreferences("information", MODE_PRIVATE);
        // Falls back to "newOrder". Copying the value into the "information" key keeps that key in
        // step with the tab now shown.
        String orderType = information.getString("orderType", "newOrder");
        information.edit().putString("information", orderType).commit();
        getRefundNumber();
        // The processed tab is the one shown at startup.
        showFragment(processedFragment);
    }

    private void getRefundNumber() {
        // 设置地址
        String path = myApp.getWebConfig() + "/index.php?ctrl=app&action=getrebackordercount&uid=" + account + "&datatype=json";
        Log.e("refund-number-url", path);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        // 新建一个请求
        RequestManager.getInstance(context).requestAsyn(path, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // "error" is compared as a string. On success "msg" must be an int: for
                    // {"error":"false","msg":3}, refundNumber becomes 3 and the badge shows "3".
                    // Otherwise "msg" is passed on as the toast text.
                    if (jsonObject.getString("error").equals("false")) {
                        refundNumber = jsonObject.getInt("msg");
                        handler.sendEmptyMessage(NUMBER_SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON, or a non-integer msg on success, lands here and is reported
                    // as a network problem.
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request is only logged; refundNumber and the badge stay as they were.
                Log.e("result", errorMsg);
            }
        });
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // All three cases redraw the badge from refundNumber. ERROR also shows the server
            // message and NETWORK_ERROR a fixed notice.
            switch (message.what) {
                case ERROR:
                    ToastUtil.showToastByThread(context,
                            message.obj + "");
                    if (processedFragment == null) {
                        processedFragment = new ProcessedFragment();
                    }
                    // bgView is null until the fragment has built its view, and in that case the
                    // badge update is skipped.
                    if (processedFragment.bgView != null) {
                        // A count of zero hides the badge instead of showing "0".
                        if (refundNumber == 0) {
                            processedFragment.bgView.setVisibility(View.GONE);
                        } else {
                            processedFragment.bgView.setText(refundNumber + "");
                            processedFragment.bgView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case NUMBER_SUCCESS:
                    if (processedFragment == null) {
                        processedFragment = new ProcessedFragment();
                    }
                    if (processedFragment.bgView != null) {
                        if (refundNumber == 0) {
                            processedFragment.bgView.setVisibility(View.GONE);
                        } else {
                            processedFragment.bgView.setText(refundNumber + "");
                            processedFragment.bgView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context,
                            "网络延迟,请稍后重试");
                    if (processedFragment == null) {
                        processedFragment = new ProcessedFragment();
                    }
                    if (processedFragment.bgView != null) {
                        if (refundNumber == 0) {
                            processedFragment.bgView.setVisibility(View.GONE);
                        } else {
                            processedFragment.bgView.setText(refundNumber + "");
                            processedFragment.bgView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /*
        切换布局
     */
    public void showFragment(Fragment frag) {
        // Choosing the fragment that is already shown does nothing.
        if (mContent != frag) {
            FragmentTransaction ft = manager.beginTransaction();
            // The old fragment is hidden, not removed, so its state stays in the manager and comes
            // back when it is shown again.
            ft.hide(mContent);
            mContent = frag;
            // The first time, the fragment is added into R.id.content; after that it is only shown
            // again.
            if (!frag.isAdded()) {
                ft.add(R.id.content, frag).show(frag).commit();
            } else {
                ft.show(frag).commit();
            }
        }
    }


    private void initLiner() {
        // All four tabs send their clicks to onClick, which tells them apart by view id.
        processLlay.setOnClickListener(this);
        orderLlay.setOnClickListener(this);
        storeOperationLlay.setOnClickListener(this);
        settingLlay.setOnClickListener(this);
    }

    private void initView() {
        // Tab containers, icons and labels are looked up once here and restyled on every tap.
        processLlay = (LinearLayout) findViewById(R.id.llay_processed);
        orderLlay = (LinearLayout) findViewById(R.id.llay_order);
        storeOperationLlay = (LinearLayout) findViewById(R.id.llay_store_operation);
        settingLlay = (LinearLayout) findViewById(R.id.llay_setting);
        processImv = (ImageView) findViewById(R.id.imv_processed);
        orderImv = (ImageView) findViewById(R.id.imv_order);
        storeOperationImv = (ImageView) findViewById(R.id.imv_store_operation);
        settingImv = (ImageView) findViewById(R.id.imv_setting);
        processTv = (TextView) findViewById(R.id.tv_processed);
        orderTv = (TextView) findViewById(R.id.tv_order);
        storeOperationTv = (TextView) findViewById(R.id.tv_store_operation);
        settingTv = (TextView) findViewById(R.id.tv_setting);

    }

    @Override
    public void onClick(View view) {
        // Each case first resets all four tabs through setBottomSelect, then highlights its own
        // label and icon, tells subscribers which tab is active and shows the fragment.
        switch (view.getId()) {
            case R.id.llay_processed:
                setBottomSelect();
                processTv.setTextColor(ContextCompat.getColor(context, R.color.select));
                processImv.setImageResource(R.drawable.processed_select);
                if (processedFragment == null) {
                    processedFragment = new ProcessedFragment();
                }
                // orderType is read again on every tap, so returning to this tab restores its last
                // sub-view. The refund count is fetched again as well.
                String orderType = IndexActivity.this.getSharedPreferences("information", MODE_PRIVATE).getString("orderType", "newOrder");
                Log.e("orderType--index", orderType);
                EventBus.getDefault().post(new OrderEventMessage(orderType));
                information.edit().putString("information", orderType).commit();
                getRefundNumber();
                showFragment(processedFragment);
                break;
            case R.id.llay_order:
                setBottomSelect();
                orderTv.setTextColor(ContextCompat.getColor(context, R.color.select));
                orderImv.setImageResource(R.drawable.order_select);
                if (orderFragment == null) {
                    orderFragment = new OrderFragment();
                }
                // The other three tabs post and store a fixed key instead of a value read from
                // preferences.
                EventBus.getDefault().post(new OrderEventMessage("middleOrder"));
                information.edit().putString("information", "middleOrder").commit();
                showFragment(orderFragment);
                break;
            case R.id.llay_store_operation:
                setBottomSelect();
                storeOperationTv.setTextColor(ContextCompat.getColor(context, R.color.select));
                storeOperationImv.setImageResource(R.drawable.operation_select);
                if (storeOperationFragment == null) {
                    storeOperationFragment = new StoreOperationFragment();
                }
                EventBus.getDefault().post(new OrderEventMessage("store"));
                information.edit().putString("information", "store").commit();
                showFragment(storeOperationFragment);
                break;
            case R.id.llay_setting:
                setBottomSelect();
                settingTv.setTextColor(ContextCompat.getColor(context, R.color.select));
                settingImv.setImageResource(R.drawable.setting_select);
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                }
                EventBus.getDefault().post(new OrderEventMessage("setting"));
                information.edit().putString("information", "setting").commit();
                showFragment(settingFragment);
                break;

        }
    }

    private void setBottomSelect() {
        // Sets every label and icon to its unselected look, so only the one tab the caller
        // highlights next stands out.
        processTv.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
        orderTv.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
        storeOperationTv.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
        settingTv.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
        processImv.setImageResource(R.drawable.processed_not_select);
        orderImv.setImageResource(R.drawable.order_not_select);
        storeOperationImv.setImageResource(R.drawable.operation_not_select);
        settingImv.setImageResource(R.drawable.setting_not_select);
    }
}
