/*
 * Runs the merchant login screen. It fills in saved credentials, highlights the input field being
 * touched, and on a button press sends the account and password to the server's applogin endpoint.
 * The asynchronous callback parses the JSON reply and stores the merchant profile in the
 * "userInfo" preferences. It then passes an outcome code to a main-thread handler, which either
 * shows an error or broadcasts a push-login intent and opens IndexActivity. Separately, the screen
 * asks for the phone-state permission and, once it is granted, reads the device id and saves it
 * through DBUtil as the device token.
 */
package com.dalrolin.sj;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gh.mutipush.Rom;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import dbutil.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class LoginActivity extends BaseActivity {

  /**
   * Receives outcome codes from the login callback in arg1: 1 shows the error text carried in obj,
   * 2 completes the login, and 4 reports a network or parse failure. It is created inside
   * onCreate, so it is bound to the main thread's looper and its toasts and activity starts run
   * there.
   */
  public Handler h = null;
  private EditText nameEt = null;
  private EditText passwordEt = null;
  private MyApp app = null;
  private TextView yinsi;
  /**
   * Account text read at the last login attempt; onCreate uses a local variable of the same name
   * for the saved value.
   */
  private String name = "";
  private String deviceId = "";
  /**
   * Gates whether the device id is read and stored; it is decided by the ROM checks at the start
   * of onCreate.
   */
  private boolean useNoticeService = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    if (Rom.isEmui()) {
      if ("".equals("")) {
        useNoticeService = true;
      }
    } else if (Rom.isOppo()) {
      if ("".equals("")) {
        useNoticeService = true;
      }
    } else if (Rom.isMiui()) {
      if ("".equals("")) {
        useNoticeService = true;
      }
    } else if (MzSystemUtils.isBrandMeizu(this)) {
      if ("".equals("")) {
        useNoticeService = true;
      }
    } else if (Rom.isVivo()) {
      if ("".equals("")) {
        useNoticeService = true;
      }
    } else {
      useNoticeService = true;
    }
    if (useNoticeService) {
      if ("".equals("")) {
        useNoticeService = true;
      } else {
        useNoticeService = false;
      }
    }
    // Must run after useNoticeService is decided, because devicePermission reads it; it touches no
    // views, so it can run before they are looked up.
    devicePermission();
    mcontext = this;
    nameEt = (EditText) findViewById(R.id.editText);
    passwordEt = (EditText) findViewById(R.id.editText2);
    nameLayout = (LinearLayout) findViewById(R.id.linear_name);
    passwordLayout = (LinearLayout) findViewById(R.id.linear_pass);
    imageName = (ImageView) findViewById(R.id.image_name);
    imagePass = (ImageView) findViewById(R.id.image_pass);
    nameView = findViewById(R.id.view_name);
    passView = findViewById(R.id.view_pass);
    yinsi = (TextView) findViewById(R.id.yinsi);
    yinsi.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {
          Intent intent = new Intent();
          intent.setClass(LoginActivity.this, XieYiActivity.class);
          startActivity(intent);
        }
      }
    });
    // Prefills the fields from "logininfo", which the login callback writes only after a
    // successful merchant login.
    SharedPreferences logininfo = getSharedPreferences("logininfo", 0);
    String name = logininfo.getString("name", "");
    String pass = logininfo.getString("pass", "");
    nameEt.setText(name);
    // Puts the cursor at the end of the prefilled text.
    nameEt.setSelection(name.length());
    passwordEt.setText(pass);
    passwordEt.setSelection(pass.length());
    // The name field starts styled as the active one.
    nameLayout.setBackgroundResource(R.drawable.login_border);
    imageName.setImageResource(R.drawable.login_name_red);
    nameView.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.select));
    nameEt.setOnTouchListener(new View.OnTouchListener() {
      // Every motion event raises this counter. On the first tap the down event (flag 1) is
      // skipped, and the up event (flag 2) already applies the highlight.
      int flag = 0;

      @SuppressLint("NewApi")
      @Override
      public boolean onTouch(View arg0, MotionEvent arg1) {
        flag++;
        if (flag == 0 || flag == 1) {
        } else {
          // Grays both fields first, so only the touched one ends up highlighted.
          initState();
          nameLayout.setBackgroundResource(R.drawable.login_border);
          imageName.setImageResource(R.drawable.login_name_red);
          nameView.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.select));
        }
        // Returning false lets the EditText still handle the touch for focus and cursor placement.
        return false;
      }
    });

    passwordEt.setOnTouchListener(new View.OnTouchListener() {
      // A separate counter for the password field, which works the same way as the name field's.
      int flag = 0;

      @SuppressLint("NewApi")
      @Override
      public boolean onTouch(View arg0, MotionEvent arg1) {
        flag++;
        if (flag == 0 || flag == 1) {
        } else {
          initState();
          passwordLayout.setBackgroundResource(R.drawable.login_border);
          imagePass.setImageResource(R.drawable.login_password_red);
          passView.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.select));
        }
        return false;
      }
    });
    app = (MyApp) getApplicationContext();
    ArrayList<Activity> activityList = app.getActivity();
    // Registers this screen in the application-wide list that onKeyDown finishes on back.
    activityList.add(this);
    h = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.arg1) {
          case 1:
            Toast.makeText(LoginActivity.this, "登录失败:" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
            break;
          case 2:
            // Code 2 carries no payload; the handler reads the profile that the login callback
            // saved just before sending it.
            SharedPreferences preferences = getSharedPreferences("userInfo", 0);
            String uid = preferences.getString("uid", "");
            String username = preferences.getString("username", "");
            String shopid = preferences.getString("shopid", "");
            //注册推送
            Intent pushLoginIntent = new Intent();
            // The action string is built from the package name, so only receivers registered for
            // exactly that action get the login event.
            pushLoginIntent.setAction(getPackageName() + "receiver.for.ts");
            pushLoginIntent.putExtra("type", "login");
            pushLoginIntent.putExtra("useruid", uid);
            pushLoginIntent.putExtra("username", username);
            sendBroadcast(pushLoginIntent);
            Intent indexIntent = new Intent(LoginActivity.this, IndexActivity.class);
            startActivity(indexIntent);
            // Finishing here means back from IndexActivity does not return to the login form.
            finish();
            break;
          case 4:
            Toast.makeText(LoginActivity.this, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT).show();
            break;
        }
      }
    };
    Button btn = (Button) findViewById(R.id.button1);
    btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Debounces repeated taps. The wait dialog shown here is dismissed on every path of the
        // login callbacks.
        if (!Util.isFastDoubleClick()) {
          Util.showDialog(LoginActivity.this, "请稍后", "正在登录请稍后...");
          login();
        }
      }
    });
  }

  /**
   * Reads both fields, adds the two DBUtil token values to the query string, and sends the
   * credentials as the uname and pwd parameters. Every outcome becomes a Message for h, because
   * the callback does its UI work through the handler.
   */
  private void login() {
    name = Util.EditTextStr(nameEt);
    String pwd = Util.EditTextStr(passwordEt);
    // Elements 0 and 1 go into the URL as userid and devicetype.
    String[] tokeninfo = DBUtil.TokenInfo(this);
    String url = app.getWebConfig() + "/index.php?ctrl=app&action=applogin"
        + "&showtype=shop&userid=" + tokeninfo[0] + "&devicetype=" + tokeninfo[1] + "&datatype=json";
    Log.e("gt---json--url", url);
    HashMap<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("uname", name);
    paramsMap.put("pwd", pwd);
    RequestManager.getInstance(this).requestAsyn(url, 0, paramsMap,
        new RequestManager.ReqCallBack() {
          @Override
          public void onReqSuccess(Object result) {
            Log.e("gt--json", result.toString());
            Message msg = new Message();
            try {
              //将返回值转化成json格式
              JSONObject json = new JSONObject(result.toString());
              // The error flag is compared as the string "true"; any other value is treated as
              // success.
              if (json.getString("error").equals("true")) {
                Util.dismisDialog();
                msg.obj = json.getString("msg");
                msg.arg1 = 1;
                h.sendMessage(msg);
              } else {
                // On success "msg" is an object. A missing field makes getString throw
                // JSONException, which ends in code 4.
                json = json.getJSONObject("msg");
                // Valid accounts whose group is not "3" are turned away with a message, and
                // nothing is saved.
                if (!json.getString("group").equals("3")) {//会员权限，3商家
                  Util.dismisDialog();
                  msg.obj = "登录帐号不是商家会员";
                  msg.arg1 = 1;
                  h.sendMessage(msg);
                } else {
                  // Each value is written with its own commit; IndexActivity and the handler read
                  // these keys later.
                  SharedPreferences userInfo = getSharedPreferences("userInfo", 0);
                  userInfo.edit().putString("uid", json.getString("uid")).commit();//会员uid
                  userInfo.edit().putString("username", json.getString("username")).commit();//商家用户名
                  userInfo.edit().putString("shoptype", json.getString("shoptype")).commit();//商家分类
                  userInfo.edit().putString("pass", pwd).commit();//商家密码
                  userInfo.edit().putString("account", name).commit();//商家账号
                  userInfo.edit().putString("ghtsmusic", json.getString("ghtsmusic")).commit();//提示音乐编号
                  SharedPreferences logininfo = getSharedPreferences("logininfo", 0);//只有登录成功，才写入登录帐号和密码
                  logininfo.edit().putString("name", nameEt.getText().toString()).commit();
                  logininfo.edit().putString("pass", passwordEt.getText().toString()).commit();
                  // Dismisses the dialog before sending, as the failure branches do.
                  msg.arg1 = 2;
                  Util.dismisDialog();
                  h.sendMessage(msg);
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
              // A malformed reply is reported the same way as a network failure.
              msg.arg1 = 4;
              Util.dismisDialog();
              h.sendMessage(msg);
            }
          }

          @Override
          public void onReqFailed(String errorMsg) {
            // A transport failure also dismisses the dialog and maps to code 4.
            Log.e("result", errorMsg);
            Message msg = new Message();
            msg.arg1 = 4;
            Util.dismisDialog();
            h.sendMessage(msg);
          }
        }
    );
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent e) {
    // Acts only on the first back event, so key repeats from a held button are ignored.
    if (keyCode == KeyEvent.KEYCODE_BACK && e.getRepeatCount() == 0) {
      ArrayList<Activity> activityList = ((MyApp) this.getApplication()).getActivity();
      if (activityList.size() > 0) {
        // Finishes every activity registered in MyApp; null entries are skipped.
        for (Activity activity : activityList) {
          if (activity != null) {
            activity.finish();
          }
        }
        // Kills the process only when the list is non-empty; System.exit follows in either case.
        android.os.Process.killProcess(android.os.Process.myPid());
      }
      System.exit(0);
    }
    // Returns false without calling super, so every other key is reported as unhandled here.
    return false;
  }

  private LinearLayout nameLayout;
  private LinearLayout passwordLayout;
  private ImageView imageName;
  private ImageView imagePass;
  private View nameView;
  private View passView;

  /**
   * Puts both fields into the gray, unselected style; the touch listeners call it before
   * highlighting one field.
   */
  private void initState() {
    nameLayout.setBackgroundResource(R.drawable.login_border_not_select);
    imageName.setImageResource(R.drawable.login_name_gray);
    nameView.setBackgroundColor(Color.parseColor("#999999"));
    passwordLayout.setBackgroundResource(R.drawable.login_border_not_select);
    imagePass.setImageResource(R.drawable.login_password_gray);
    passView.setBackgroundColor(Color.parseColor("#999999"));
  }

  @TargetApi(Build.VERSION_CODES.M)
  public void devicePermission() {
    // From API 23, dangerous permissions are granted at runtime, so the id is read only if
    // READ_PHONE_STATE is already held.
    if (Build.VERSION.SDK_INT >= 23) {
      if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) !=
          PackageManager.PERMISSION_GRANTED) {
        // Request code 10 is matched in onRequestPermissionsResult, which performs the deferred
        // device-id read.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission
                .READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE, android.Manifest.permission
                .WRITE_EXTERNAL_STORAGE},

            10);
      } else {
        if (useNoticeService) {
          TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
          deviceId = telephonyManager.getDeviceId();
          DBUtil.updateDeviceToken(getApplicationContext(), deviceId, "wmr");
        }
      }
    } else {
      // Below API 23 the permission was granted at install time, so the id is read directly.
      if (useNoticeService) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
        DBUtil.updateDeviceToken(getApplicationContext(), deviceId, "wmr");
      }
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Re-checks on return, for example after the user enabled the permission on the settings page
    // opened by showPermissionDialog.
    devicePermission();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 10:
        // Three permissions were requested, so fewer than two results, including the empty array
        // from an interrupted request, is treated as a denial.
        if (grantResults.length > 1) {
          // Only the first result, READ_PHONE_STATE, decides the outcome; the call and storage
          // results are not checked.
          if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
          } else {
            if (useNoticeService) {
              TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
              deviceId = telephonyManager.getDeviceId();
              DBUtil.updateDeviceToken(getApplicationContext(), deviceId, "wmr");
            }
          }
        } else {
          showPermissionDialog();
        }
        break;
    }
  }

  private void showPermissionDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("帮助");
    builder.setMessage("当前应用需要读取本机识别码权限。请点击\"设置\"-打开权限。");

    builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        LoginActivity.this.finish();
      }
    });

    builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        startAppSettings();
      }
    });

    // Not cancelable, so the user must choose between exiting and opening settings.
    builder.setCancelable(false);
    builder.show();
  }

  private void startAppSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // The package URI opens this app's own details page, where the permission can be switched on.
    intent.setData(Uri.parse("package:" + getPackageName()));
    startActivity(intent);
  }

  /**
   * Set to this activity in onCreate and used for ContextCompat color lookups in the listeners.
   */
  public Context mcontext;
}
