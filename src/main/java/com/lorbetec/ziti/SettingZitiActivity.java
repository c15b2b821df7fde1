/*
 * Settings screen for in-store pickup. On create it loads the on/off state, pickup time, time list
 * and explanation list from the server. The user can then flip the toggle, open the time picker,
 * or view the explanation screen. Server callbacks store results in fields and post a what code to
 * handler, which updates the views. Listeners stay detached by NoinitLiner until the first SUCCESS
 * attaches them with initLiner, so setting the toggle from code does not call SubmitOpen. account,
 * password and myApp are inherited from BaseActivity.
 */
package com.lorbetec.ziti;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalrolin.sj.BaseActivity;
import com.dalrolin.sj.IndexActivity;
import com.dalrolin.sj.R;

import java.util.HashMap;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class SettingZitiActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code for the time picker, matched in onActivityResult.
	 */
	private static final int SETTIME_REQCODE = 15;
	private String informationStr,typeStr;
	private Context context;
	private View top;
	private ToggleButton automatic_pick;
	private TextView zt_time_set;
	private LinearLayout rlay_zt_instro;
	/**
	 * Last known pickup state. The toggle listener sets it before SubmitOpen, and OpenErr inverts
	 * it back.
	 */
	private Boolean OpenZiti=false;
	/**
	 * Raw strings from the server. timestrlist is passed to the time screen and replaced by its
	 * result, and instrlist is passed to the explanation screen.
	 */
	private String timestrlist,selecttime,instrlist;
	
	
	private static final int ERROR = 0;
	private static final int NETWORK_ANOMALY = 1;
	private static final int SUCCESS = 2;
	private static final int OpenSuccesss = 3;
	private static final int OpenErr = 4;
	
	
	/**
	 * Built during field initialisation on the main thread, so its callback runs on the main
	 * looper even when messages come from request threads.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			
			case ERROR:
				Toast.makeText(context, message.obj+"", Toast.LENGTH_SHORT).show();
				break;
			case OpenErr:
				Toast.makeText(context, message.obj+"", Toast.LENGTH_SHORT).show();
				OpenZiti=!OpenZiti;
				// Example: the user switches on, so OpenZiti becomes true and the server replies
				// with an error. OpenZiti flips back to false, the listeners are detached,
				// setChecked(false) runs without calling SubmitOpen, and the listeners are
				// reattached.
				NoinitLiner();
				automatic_pick.setChecked(OpenZiti);
				initLiner();
				break;
			case NETWORK_ANOMALY:
				Toast.makeText(context, "网络错误，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				zt_time_set.setText(selecttime);
				// The toggle is set before initLiner attaches its listener, so loading the saved
				// state does not submit it back.
				automatic_pick.setChecked(OpenZiti);
				initLiner();
				break;
			case OpenSuccesss:
				// The toggle already shows OpenZiti here; setChecked with an unchanged value does
				// not fire the change listener.
				automatic_pick.setChecked(OpenZiti);
				break;
			}

			// Returning false lets Handler.handleMessage run as well, which does nothing by
			// default.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_ziti);
		context = this;
		initView();
		// Runs after initView, because it needs the views; it keeps taps inert until the server
		// data has arrived.
		NoinitLiner();
		getIntentData();
		setHeadView();
		// Unlike SubmitOpen, this request is issued straight from the main thread.
		getShopSource();
	}

	private void setHeadView() {
		setHeaderTitle(top, "到店自取设置");
		setHeaderLeftImage(top, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		top = findViewById(R.id.top);	
		automatic_pick = (ToggleButton) findViewById(R.id.automatic_pick);
		zt_time_set = (TextView) findViewById(R.id.zt_time_set);
		rlay_zt_instro = (LinearLayout) findViewById(R.id.rlay_zt_instro);

	}
	
	private void NoinitLiner() {
		zt_time_set.setOnClickListener(null);
		rlay_zt_instro.setOnClickListener(null);
		automatic_pick.setOnCheckedChangeListener(null);
	}
	private void initLiner() {
		zt_time_set.setOnClickListener(this);
		rlay_zt_instro.setOnClickListener(this);
		automatic_pick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
					if (!Util.isFastDoubleClick()) {
						if(isChecked){
							OpenZiti=true;
						}else{
							OpenZiti=false;
						}
						SubmitOpen();
					}else{
						// A toggle rejected as a fast double click is set back to OpenZiti, so the
						// switch keeps the last state that was submitted.
						buttonView.setChecked(OpenZiti);
					}
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (!Util.isFastDoubleClick()) {
			Intent intent = new Intent();
			switch (view.getId()) {
			
			case R.id.zt_time_set:
				intent.setClass(context,SettingZitiTimeActivity.class);
				
				Log.e("timestrlist:", timestrlist);
				intent.putExtra("timestrlist",timestrlist);
				// The chosen time comes back through onActivityResult with SETTIME_REQCODE.
				startActivityForResult(intent, SETTIME_REQCODE);
				break;
			case R.id.rlay_zt_instro:
				intent.setClass(context,SettingZitiInstroActivity.class);
				intent.putExtra("instrlist",instrlist);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	public void getIntentData() {
		getIntent();
	}
	
	
	public void SubmitOpen() {

		new Thread() {
			public void run() {
				super.run();

				
				String value;
				// Sends "1" or "0", the same encoding the load request reads from is_open_ziti.
				if(OpenZiti){
					value="1";
				}else{
					value="0";
				}

				// 获取uid密码

				String url = IndexActivity.myApp.getWebConfig()
						+ "/index.php?ctrl=app&action=changeztset&uid="+account+"&datatype=json&type=status&value="+value;
				Log.e("url--autopreceipt", url);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("pwd", password);
				// 访问Web服务，链接，参数和回调函数
				RequestManager.getInstance(context).requestAsyn(url,
						0, paramsMap,
						new RequestManager.ReqCallBack() {
							@Override
							public void onReqSuccess(Object result) {
								Log.e("add--result", result.toString());
								Message msg = new Message();
								try {
									JSONObject json = new JSONObject(result
											.toString());
									String error = json.getString("error");
									// 返回为error
									if (error.equals("true")) {
										Util.dismisDialog();
										msg.obj = json.getString("msg");
										msg.what = OpenErr;
										handler.sendMessage(msg);
									} else {
										// On success only the toggle is re-synced; the time and
										// explanation fields are left as they are.
										handler.sendEmptyMessage(OpenSuccesss);
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
									Util.dismisDialog();
									handler.sendEmptyMessage(NETWORK_ANOMALY);
								}
							}

							@Override
							public void onReqFailed(String errorMsg) {
								Log.e("result", errorMsg);
							}
						});
			}

			public synchronized void start() {
				super.start();
			};
		}.start();
	}
	
	public void getShopSource() {
		// 获取uid密码
		String url = myApp.getWebConfig()
				+ "/index.php?ctrl=app&action=zitisetinfo&uid="+account+"&datatype=json";

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pwd", password);
		// 访问Web服务，链接，参数和回调函数
		RequestManager.getInstance(context).requestAsyn(url,
				0, paramsMap,
				new RequestManager.ReqCallBack() {
					@Override
					public void onReqSuccess(Object result) {
						Log.e("add--result", result.toString());
						Message msg = new Message();
						try {
							JSONObject json = new JSONObject(result.toString());
							String error = json.getString("error");
							// 返回为error
							if (error.equals("true")) {
								Util.dismisDialog();
								msg.obj = json.getString("msg");
								msg.what = ERROR;
								handler.sendMessage(msg);
							} else {

								// All four fields are assigned before SUCCESS is posted, so the
								// handler reads the fresh values.
								JSONObject msgObject = json.getJSONObject("msg");
								String checkopen=msgObject.getString("is_open_ziti");
								// Only the string "1" means on; any other value means off.
								OpenZiti=checkopen.equals("1")?true:false;
								timestrlist=msgObject.getString("timelist");
								selecttime=msgObject.getString("ziti_time");
								instrlist=msgObject.getString("ziti_explain");
								
								handler.sendEmptyMessage(SUCCESS);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							Util.dismisDialog();
							handler.sendEmptyMessage(NETWORK_ANOMALY);
						}
					}

					@Override
					public void onReqFailed(String errorMsg) {
						Log.e("result", errorMsg);
					}
				});
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SETTIME_REQCODE:
			if (requestCode == SETTIME_REQCODE) {
				try {
					// If the picker returns no data, or no ChoiceTimeName, the exception is caught
					// and the label and timestrlist keep their previous values.
					timestrlist = data.getStringExtra("timestrlist");
					String ChoiceTimeName = data.getStringExtra("ChoiceTimeName");
					Log.e("huidiao", "" + ChoiceTimeName);
					// An empty choice leaves the displayed time unchanged.
					if (!ChoiceTimeName.equals("")) {
						zt_time_set.setText(ChoiceTimeName);
					}
				} catch (Exception e) {
				}
			}
			break;

		default:
			break;
		}

	}
}
