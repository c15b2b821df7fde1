/*
 * Loads the shop's delivery fee settings, shows one editable SetDistributionView row per entry,
 * and saves them back as a single comma-separated value. getShopSource fills list from the
 * server's msg array and posts SUCCESS. The SUCCESS handler rebuilds the rows and installs a save
 * action in the header. That action reads every row and calls getSaveShopSource, whose success
 * closes the screen. Server errors, missing settings and request failures reach the user as toasts
 * through the same handler.
 */
package com.dalrolin.sj;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import bean.SetDistributionBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

import view.SetDistributionView;

/**
 * 配送费设置
 */
public class SetDistributionFeeActivity extends BaseActivity {

	private Context context;
	private View top;
	private LinearLayout distributionLlay;

	private static final int ERROR = 0;       //请求失败
	private static final int SUCCESS = 1;     //请求成功
	private static final int NETWORK_ANOMALY = 2;  //网络异常
	private static final int SAVE_SUCCESS = 3;
	/**
	 * Sent when the server reports no error but msg is null, which the toast treats as no fees
	 * configured yet.
	 */
	private static final int NOT_SETTING = 4;

	/**
	 * Rows in build order; the save action reads their values by index.
	 */
	private List<SetDistributionView> myViews = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_distribution_fee);

		context = this;
		initView();
		setHeadView();

		getShopSource();
	}

	/***
	 * 设置头布局
	 */
	private void setHeadView() {
		setHeaderTitle(top, "配送费设置");
		setHeaderLeftImage(top, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initView() {
		top = findViewById(R.id.top);
		distributionLlay = (LinearLayout)findViewById(R.id.llay_distribution);
	}


	/**
	 * Entries parsed from the server. Saving only checks whether this list is empty; the values
	 * saved come from myViews.
	 */
	private List<SetDistributionBean.MsgBean> list = new ArrayList<>();

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case SUCCESS :

					// The header's right text becomes the save button. Its click builds psinfo
					// from the rows and sends it.
					setHeaderRightText(top, "保存",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String psinfo = "";
							// Joins each row's value with a trailing comma, then strips the last
							// comma. For example, values 5, 8 and 10 give "5,8,10," and then
							// "5,8,10". With no entries, psinfo stays empty and is still sent.
							if (list.size() != 0) {
								for (int i = 0; i < myViews.size(); i++) {
									psinfo += myViews.get(i).getDistribution() + "," ;
								}

								if (psinfo.length() > 0) {
									psinfo = psinfo.substring(0, psinfo.length()-1);
								}
							}
							getSaveShopSource(psinfo);
						}
					});
					// Old rows are removed before rebuilding, so a repeated SUCCESS does not stack
					// duplicate views on screen.
					distributionLlay.removeAllViews();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					for (int i = 0; i < list.size(); i++) {
						SetDistributionView distributionView = new SetDistributionView(context);
						// Each row receives its entry, its index and moneyname.
						distributionView.setDistribution(list.get(i), i, moneyname);
						distributionLlay.addView(distributionView, params);
						myViews.add(distributionView);
					}
					break;

				case ERROR :

					// On error the header's right text is emptied, but a save listener is still
					// attached.
					setHeaderRightText(top, "",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String psinfo = "";
							if (list.size() != 0) {
								for (int i = 0; i < myViews.size(); i++) {
									psinfo += myViews.get(i).getDistribution() + "," ;
								}

								if (psinfo.length() > 0) {
									psinfo = psinfo.substring(0, psinfo.length()-1);
								}
							}
							getSaveShopSource(psinfo);
						}
					});
					Toast.makeText(context,message.obj+"",Toast.LENGTH_SHORT).show();
					break;

				case NETWORK_ANOMALY :
					Toast.makeText(context,"网络错误，请稍后重试",Toast.LENGTH_SHORT).show();
					break;

				case SAVE_SUCCESS :
					finish();
					break;

				case NOT_SETTING :
					Toast.makeText(context,"未设置配送费请后台设置",Toast.LENGTH_SHORT).show();
					break;
			}

			return false;
		}
	});

	public void getShopSource() {
		String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=getpsinfo&uid=" + account + "&datatype=json";
		Log.e("shop--url", url);
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("pwd", password);

		RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result", result.toString());
				Message msg = new Message();
				try {
					// Cleared before parsing, so an error response or a null msg leaves list
					// empty.
					list.clear();
					JSONObject json = new JSONObject(result.toString());
					if (json.getString("error").equals("true")) {
						msg.obj = json.getString("msg");
						msg.what = ERROR;
						handler.sendMessage(msg);
					} else {
						// A null msg without an error means nothing is configured. Otherwise msg
						// must be an array; anything else throws JSONException, which is reported
						// as a network problem.
						if (json.isNull("msg")) {
							handler.sendEmptyMessage(NOT_SETTING);
						} else {
							JSONArray msgArray = json.getJSONArray("msg");
							Gson gson = new Gson();
							list = gson.fromJson(msgArray.toString(), new TypeToken<List<SetDistributionBean.MsgBean>>() {
							}.getType());
							handler.sendEmptyMessage(SUCCESS);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETWORK_ANOMALY);
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				Log.e("result", errorMsg);
				handler.sendEmptyMessage(NETWORK_ANOMALY);
			}
		});
	}

	public void getSaveShopSource(String psinfo) {
		// psinfo is placed in the query string as-is, while the password travels in the parameter
		// map.
		String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savepsinfo&uid=" + account + "&datatype=json&psinfo=" + psinfo;
		Log.e("save---shop---url", url);
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("pwd", password);

		RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result", result.toString());
				Message msg = new Message();
				try {
					JSONObject json = new JSONObject(result.toString());
					if (json.getString("error").equals("true")) {
						Util.dismisDialog();
						msg.obj = json.getString("msg");
						msg.what = ERROR;
						handler.sendMessage(msg);
					} else {
						// Before SAVE_SUCCESS closes the screen, list is cleared.
						list.clear();
						handler.sendEmptyMessage(SAVE_SUCCESS);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.dismisDialog();
					handler.sendEmptyMessage(NETWORK_ANOMALY);
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				Log.e("result", errorMsg);
				// Unlike a server error, a failed request leaves the dialog alone and only shows
				// the network error toast.
				handler.sendEmptyMessage(NETWORK_ANOMALY);
			}
		});
	}
}
