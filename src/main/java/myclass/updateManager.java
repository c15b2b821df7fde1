/*
 * checkUpdateInfo builds an appversion query from the stored uid and the local version code, and
 * sends the stored password as a parameter through RequestManager. The reply is parsed in the
 * request callback. Only a newer versioncode causes the version name, content and download URL to
 * be saved into fields, after which NEW_VERSION is sent to handler. handler then calls
 * showNoticeDialog on the thread whose Looper it was created with, and the dialog either opens
 * downloadUrl or just closes.
 */
package myclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * 版本升级:向平台询问商家版的最新版本,比当前安装的版本新时提示下载更新
 */
public class updateManager {
    /**
     * The only message code handler acts on.
     */
    private static final int NEW_VERSION = 1;
    private Context mContext;
    private int localVersion;
    private String versionName = "";
    private String updateContent = "";
    private String downloadUrl = "";

    public updateManager(Context context, int localVersion) {
        this.mContext = context;
        this.localVersion = localVersion;
    }

    //   检测是否有新版本
    public void checkUpdateInfo(Context context) {
        MyApp myApp = (MyApp) context.getApplicationContext();
        // A missing uid or pass reads as an empty string, and the request is still sent.
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String uid = userInfo.getString("uid", "");
        String pwd = userInfo.getString("pass", "");
        // For example, with localVersion 3 and uid 12 the query ends
        // "...&apptype=shop&version=3&uid=12&datatype=json".
        String path = myApp.getWebConfig() + "/index.php?ctrl=app&action=appversion&apptype=shop&version=" + localVersion
                + "&uid=" + uid + "&datatype=json";
        Log.e("update-url", path);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The password travels in paramsMap rather than in the logged URL.
        paramsMap.put("pwd", pwd);
        RequestManager.getInstance(context).requestAsyn(path, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("update--result", result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // "error" is compared as a string. Any value other than "false" shows nothing.
                    if (jsonObject.getString("error").equals("false")) {
                        JSONObject msg = jsonObject.getJSONObject("msg");
                        // If the server returns versioncode 5 while localVersion is 3, the dialog
                        // is shown. An equal or lower code does nothing.
                        if (msg.getInt("versioncode") > localVersion) {
                            versionName = msg.getString("versionname");
                            updateContent = msg.getString("content");
                            downloadUrl = msg.getString("downloadurl");
                            // The fields are filled before the message is sent, so
                            // showNoticeDialog reads the new values.
                            handler.sendEmptyMessage(NEW_VERSION);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key ends the check silently.
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request is only logged, and the user sees nothing.
                Log.e("result", errorMsg);
            }
        });
    }

    /**
     * A field initializer, so it is built while the constructor runs and binds to that thread's
     * Looper. The constructing thread must have one.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == NEW_VERSION) {
                showNoticeDialog();
            }
            return false;
        }
    });

    //   提示更新
    private void showNoticeDialog() {
        // A dialog cannot be shown on an Activity that is finishing, so the notice is dropped.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + versionName)
                .setMessage(updateContent)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                        // Needed when mContext is not an Activity, because starting an activity
                        // from another kind of Context requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
