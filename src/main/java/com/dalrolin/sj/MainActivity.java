/*
 * Entry screen that, when created, asks to be exempt from battery optimization, chooses the push
 * path for the device maker, requests phone and storage permissions, and then reports the stored
 * push token with the account to the server. The server's reply becomes a message on the static
 * Handler h, which opens the login or index screen, closes every tracked activity, or shows an
 * error toast. registerPushall must run before devicePermission, because both read
 * useNoticeService to decide whether the telephony device id is stored as the token.
 */
package com.dalrolin.sj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.gh.mutipush.GhMusicService;
import com.gh.mutipush.Rom;
import com.gh.ts.GhNoticeService;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import dbutil.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class MainActivity extends BaseActivity {
	/**
	 * Filled in by the two ServiceConnection callbacks below when a bound service connects, and
	 * null until then.
	 */
	private Messenger mService = null;
	private Messenger musicService = null;
	/**
	 * Telephony device id, read only once phone-state permission is granted and stored as the
	 * token of type "wmr".
	 */
	private String deviceId = "";
	/**
	 * Set by registerPushall. When true, GhNoticeService is started and the device id is used as
	 * the push token.
	 */
	private boolean useNoticeService=false;
	/**
	 * Static handler assigned in onCreate. Callbacks post messages to it, and msg.arg1 selects the
	 * action in handleMessage.
	 */
	public static Handler h = null;
	/**
	 * A copy-on-write list, so iteration reads a snapshot while other threads may append.
	 */
	public static List<String> logList = new CopyOnWriteArrayList<>();
	public static MainActivity me;
	/**
	 * Only on API 23 and later, and only when the package is not yet exempt, opens the system
	 * exemption request with request code 100. Any failure is printed and ignored.
	 */
	public static void isIgnoreBatteryOption(Activity activity) {
		PowerManager powerManager;
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				Intent intent = new Intent();
				String packageName = activity.getPackageName();
				powerManager = (PowerManager) activity
						.getSystemService(POWER_SERVICE);
				boolean isIgnore = powerManager
						.isIgnoringBatteryOptimizations(packageName);
				if (!isIgnore) {
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageName));
					activity.startActivityForResult(intent, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Activity:", this.getClass().getName());
		setContentView(R.layout.activity_main);
		// If the activity was brought to the front of an existing task, it closes at once. All
		// setup below lives in the else branch, so none of it runs twice.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) !=0) {
			finish();
		}else {
			
		
		// Adding the activity to the app's list lets message 25 finish it along with every other
		// tracked activity.
		MyApp.setMainActivity(this);
		ArrayList<Activity> activityList = myApp.getActivity();
		activityList.add(this);
		isIgnoreBatteryOption(MainActivity.this);	
		// Order matters: registerPushall sets useNoticeService, which devicePermission then reads.
		registerPushall();
		devicePermission();
		Log.e("account", account+"  account");
		Intent intent;
		
		// With no stored account, the login screen opens, but setup below still continues,
		// including the token upload.
		if(account == null||account.equals("")){
			 intent = new Intent(MainActivity.this, LoginActivity.class); 
			 startActivity(intent);
		}
		me = this;

		// Built with no Looper argument, so it handles messages on the thread running onCreate,
		// the main thread.
		h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Intent intent;
				switch (msg.arg1) {

				// Code 1 means the server reported an error: go back to login and close this
				// screen.
				case 1:
					
						intent = new Intent();
						intent.setClass(MainActivity.this, LoginActivity.class);
						startActivity(intent);
						MainActivity.this.finish();
					
					break;

				// Code 25 finishes every activity in the app's list, then this one.
				case 25:
					ArrayList<Activity> activityList = ((MyApp) MainActivity.this.getApplication()).getActivity();
					if (activityList.size() > 0) {
						for (Activity activity : activityList) {
							if (activity != null) {
								activity.finish();
							}
						}
					}
					MainActivity.this.finish();
					break;
					// Code 755 is posted after OPPO registration succeeds and re-sends the token
					// to the server.
					case 755:
					setbaidutosiet();				
					break;
					// Code 2 means the server accepted the token: open the index screen.
					case 2:
						intent = new Intent();
						intent.setClass(MainActivity.this, IndexActivity.class);
						startActivity(intent);
						MainActivity.this.finish();
						break;
					// Code 4 means the reply could not be parsed as expected.
					case 4:
						ToastUtil.showToastByThread(MainActivity.this, "数据获取失败,将检查网络连接或者联系客服");
						break;
				}
			}

		};
		
		if(useNoticeService) {
			
		}
		// Uploads the stored token once at startup. Its callback needs h, which is why h is
		// assigned first.
		setbaidutosieta();

		}
	}
	/**
	 * OPPO push callback. Only onRegister acts; every other callback is empty.
	 */
	private PushCallback oppoPushCallback= new PushAdapter() {
		@Override
		public void onRegister(int i, String s) {
			// A result code of 0 is treated as success. The returned id is saved as an "oppo"
			// token and then uploaded.
			if (i == 0) {// 注册成功
				DBUtil.updateDeviceToken(getApplicationContext(), s, "oppo");
				
				// Before onCreate assigns h, the token is saved but no upload is triggered.
				if (h != null) {
                    Message msg = new Message();
                    msg.arg1 = 755;
                    h.sendMessage(msg);
                }
				
			}

		}


        @Override
        public void onUnRegister(int i) {
        	
        }

        @Override
        public void onGetAliases(int i, List<SubscribeResult> list) {
        	
        }

        @Override
        public void onSetAliases(int i, List<SubscribeResult> list) {
        }

        @Override
        public void onUnsetAliases(int i, List<SubscribeResult> list) {
        }

        @Override
        public void onSetTags(int i, List<SubscribeResult> list) {
        }

        @Override
        public void onUnsetTags(int i, List<SubscribeResult> list) {
        }

        @Override
        public void onGetTags(int i, List<SubscribeResult> list) {
        }

        @Override
        public void onGetPushStatus(int i, int i1) {
        }

        @Override
        public void onGetNotificationStatus(int i, int i1) {

         }

        @Override
        public void onSetPushTime(int i, String s) {
        }
    };

	/**
	 * Picks the push path by ROM, then starts the background services.
	 */
	private void registerPushall() {

		if (Rom.isEmui()) {
			// This comparison of two empty strings always holds. As written, every brand branch,
			// and the fallback, sets useNoticeService instead of calling a vendor SDK.
			if("".equals("")) {
				useNoticeService=true;
			}else {
				HMSAgent.connect(this, new ConnectHandler() {
					@Override
					public void onConnect(int rst) {
						Log.e("HMS connect end:", "res" + rst);
					}
				});
				getToken();
			}
		
		}else if(Rom.isOppo()) {
			Log.e("OPPO:", "注册OPPO");
			if("".equals("")) {
				useNoticeService=true;
			}else {
				try {
					  PushManager.getInstance().register(this, "", "", oppoPushCallback);
					  Log.e("OPPO:", "注册OPPO");
				 }catch (Exception e) {
						 e.printStackTrace();
						 Log.e("HMS connect end:", "res" + e.getMessage());
						 useNoticeService=true;
					 }
			}	
		}else if (Rom.isMiui()) {
			Log.e("小米:", "注册小米");
			if("".equals("")) {
				useNoticeService=true;
			}else {
				MyApp.reInitPush(this);
			}
		}else if (MzSystemUtils.isBrandMeizu(this)) {
			if("".equals("")) {
				useNoticeService=true;
			}else {
				String pushId=com.meizu.cloud.pushsdk.PushManager.getPushId(this);
				DBUtil.updateDeviceToken(getApplicationContext(), pushId, "meizu");
			}	
		}else if(Rom.isVivo()) {
			if("".equals("")) {
				useNoticeService=true;
			}
		}else {
			useNoticeService=true;
		}
		if(useNoticeService) {
			Intent socketIntent = new Intent();
			socketIntent.setClass(this, GhNoticeService.class);
			// On API 26 and later, a background-started service must be started as a foreground
			// service.
			if(Build.VERSION.SDK_INT >= 26){
        		startForegroundService(socketIntent);
        	}else{
        		startService(socketIntent);
        	}
		}
		// The music service is started on every device, whatever push path was chosen.
		Intent musicIntent = new Intent();
		musicIntent.setClass(this, GhMusicService.class);
		if(Build.VERSION.SDK_INT >= 26){
    		startForegroundService(musicIntent);
    	}else{
    		startService(musicIntent);
    	}
		
		
	}
	/**
	 * Requests an HMS push token. The result callback ignores the return code.
	 */
	private void getToken() {
		HMSAgent.Push.getToken(new GetTokenHandler() {
			@Override
			public void onResult(int rtnCode) {
			}
		});
	}
	/**
	 * Sends the first two entries of DBUtil.TokenInfo as userid and devicetype, with the account
	 * as uid, to the server's appbaidu action.
	 */
	public void setbaidutosieta(){
		String [] tokeninfo=DBUtil.TokenInfo(MainActivity.this);
 		String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=appbaidu&userid=" + tokeninfo[0]+ "&devicetype=" 
 		+ tokeninfo[1] +"&uid=" + account + "&datatype=json";
	Log.e("baidu--url", url);

	HashMap<String, String> paramsMap = new HashMap<String, String>();
	// The password goes in the request parameters rather than in the logged URL.
	paramsMap.put("pwd", password);
	RequestManager.getInstance(MainActivity.this).requestAsyn(url,0, paramsMap, new RequestManager.ReqCallBack() {

		@Override
		public void onReqSuccess(Object obj) {
	Log.e("add--result", obj.toString());
			Message msg = new Message();
	
			try {
				// Example: {"error":"true"} posts 1 (login), {"error":"false"} posts 2 (index),
				// and a body that is not JSON or has no "error" key posts 4 (toast).
				if (new JSONObject(obj.toString()).getString("error").equals("true")) {
	
					msg.arg1 = 1;
					h.sendMessage(msg);
				}else{
					msg.arg1 = 2;
					h.sendMessage(msg);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				msg.arg1 = 4;
				h.sendMessage(msg);
			}
		}

		@Override
		public void onReqFailed(String errorMsg) {

			Log.e("result", errorMsg);
		}
	});

	}
	/**
	 * Same request and reply handling as setbaidutosieta. It is called from message 755 after OPPO
	 * registration.
	 */
	public void setbaidutosiet(){
		String [] tokeninfo=DBUtil.TokenInfo(MainActivity.this);
 		String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=appbaidu&userid=" + tokeninfo[0]+ "&devicetype=" 
 		+ tokeninfo[1] +"&uid=" + account + "&datatype=json";
	Log.e("baidu--url", url);

	HashMap<String, String> paramsMap = new HashMap<String, String>();
	paramsMap.put("pwd", password);
	RequestManager.getInstance(MainActivity.this).requestAsyn(url,0, paramsMap, new RequestManager.ReqCallBack() {

		@Override
		public void onReqSuccess(Object obj) {
	Log.e("add--result", obj.toString());
			Message msg = new Message();
	
			try {
				if (new JSONObject(obj.toString()).getString("error").equals("true")) {
	
					msg.arg1 = 1;
					h.sendMessage(msg);
				}else{
					msg.arg1 = 2;
					h.sendMessage(msg);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				msg.arg1 = 4;
				h.sendMessage(msg);
			}
		}

		@Override
		public void onReqFailed(String errorMsg) {

			Log.e("result", errorMsg);
		}
	});

	}

	/**
	 * Keeps the bound service's Messenger. onDestroy unbinds it.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			mService = new Messenger(service);
		}
	};
	private ServiceConnection connmusic = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			musicService = new Messenger(service);
		}
	};
	/**
	 * Joins each log entry followed by a blank line. For example, ["a","b"] gives "a\n\nb\n\n".
	 */
	public void refreshLogInfo() {

		String allLog = "";
		for (String log : logList) {
			allLog = allLog + log + "\n\n";
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * unbindService throws when a connection is not bound, so each unbind is wrapped separately
	 * and its failure ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			this.unbindService(connmusic);
		} catch (Exception e) {
		}
		try {
			this.unbindService(conn);
		} catch (Exception e) {
		}
	}
	/**
	 * On API 23 and later, if any of the four checked permissions is missing, requests them with
	 * code 10. Otherwise it stores the device id when useNoticeService is set.
	 */
	public void devicePermission() {

		if (Build.VERSION.SDK_INT >= 23) {
			if (ActivityCompat.checkSelfPermission(this,
					"android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(
							this,
							"android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this,
							"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this,
							"android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
				// The request also asks for CALL_PHONE, which the check above does not test.
				ActivityCompat.requestPermissions(this, new String[] {
						"android.permission.READ_PHONE_STATE",
						"android.permission.ACCESS_COARSE_LOCATION",
						"android.permission.CALL_PHONE",
						"android.permission.WRITE_EXTERNAL_STORAGE",
						"android.permission.READ_EXTERNAL_STORAGE" }, 10);

			} else {
				if (useNoticeService) {
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					deviceId = telephonyManager.getDeviceId();
					DBUtil.updateDeviceToken(getApplicationContext(), deviceId,
							"wmr");
				}
			}
		} else {
			if (useNoticeService) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				deviceId = telephonyManager.getDeviceId();
				DBUtil.updateDeviceToken(getApplicationContext(), deviceId,
						"wmr");
			}
		}
	}

	/**
	 * Re-runs the check when the user returns, for example from the settings screen that
	 * showPermissionDialog opens.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		devicePermission();
	}
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
               
                // Needs at least two results and READ_PHONE_STATE, the first entry, granted. A
                // cancelled request returns an empty array and shows the dialog.
                if (grantResults.length > 1) {
                	if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                		if (useNoticeService) {
        					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        					deviceId = telephonyManager.getDeviceId();
        					DBUtil.updateDeviceToken(getApplicationContext(), deviceId,
        							"wmr");
        				}              	
                	}else{
                		showPermissionDialog();
                	}
                }else{
                	showPermissionDialog();
                }
                break;
            default:
                break;

        }
    }
	
	 
	/**
	 * Explains that the device-id permission is needed. The user can either exit, which finishes
	 * this screen, or open app settings.
	 */
	private void showPermissionDialog() {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
      alertDialog.setTitle("帮助");
      alertDialog.setMessage("当前应用需要读取本机识别码权限。请点击\"设置\"-打开权限。");
      alertDialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              finish();
          }
      });
      alertDialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              startAppSettings();
          }
      });
      // Not cancelable, so the user must pick one of the two buttons.
      alertDialog.setCancelable(false);
      alertDialog.show();
  }

  /**
   * Opens this package's system detail page, where permissions can be granted by hand.
   */
  private void startAppSettings() {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.parse("package:" + getPackageName()));
      startActivity(intent);
  } 
	
}
