/*
 * Lets the user request a refund for one order. It reads the order id and total from the launching
 * Intent, fetches the refund reasons on a background thread, and sends the chosen reason with a
 * free-text note. Network callbacks never touch views; they post Messages keyed by arg1 to the
 * Handler h. The handler builds the reason rows (6), shows errors (1, 2) or finishes with result
 * code 1 (5). The selected reason is kept in the field reason: it is set from the first row when
 * the list is built, changed by viewClickListener, and read by order_update. Closing or pressing
 * Back returns result code 0.
 */
package com.lorbetec.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolin.sj.R;

import java.util.ArrayList;
import java.util.HashMap;

import myapp.MyApp;
import myapp.Mylog;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class RefundActivity extends Activity {

	// Activity list owned by MyApp; this screen appends itself to it in onCreate.
	private ArrayList<Activity> activities;
	private MyApp m;
	public Handler h = null;
	private String orderid = "";
	private LinearLayout ll_refund_closebtn;
	private String allcost = "";
	private LinearLayout showlistreason;
	private Context mcontext;
	// Reason list from the server. It is assigned on the request thread before message 6 is
	// posted, and the handler reads it to build one row per element.
	private JSONArray jarray;
	// Reason text of the selected row, with '%' and spaces removed. It stays empty until message 6
	// builds the rows, so a submit before then sends an empty reason.
	private String reason = "";
	// Row views indexed by position, so a click can reset the icons of every row and not just the
	// clicked one.
	private View[] reasonview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);

		// The cast requires the application object to be a MyApp; it supplies the activity list,
		// app name and server base URL.
		m = (MyApp) getApplicationContext();
		mcontext = this;
		activities = m.getActivity();
		activities.add(this);// 将本活动加入栈中
		Intent intent = this.getIntent();
		// Both extras are null if the caller omitted them; a null allcost is then shown as "￥null"
		// by string concatenation.
		orderid = intent.getStringExtra("orderid");
		allcost = intent.getStringExtra("allcost");

		// Runs after the extras are read because it displays allcost. It must also run before
		// rebackreason, because it looks up showlistreason, which message 6 fills.
		setoncliclistener();
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread. It is
		// assigned before rebackreason starts the thread that posts to it.
		h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dispatches on arg1, not on what; the request callbacks below set only arg1 and
				// obj.
				switch (msg.arg1) {
				case 111:
					Util.alertdialog(mcontext,"定位信息", m.getAppname());
					break;
				case 1:// 错误信息对话框展示
					// For code 1, obj carries the server's msg text; the value "nologin" is
					// replaced by a login prompt.
					if (msg.obj.toString().equals("nologin")) {
						Util.alertdialog(mcontext,"提示信息", "未登录，登录后才能操作");
					} else {
						Util.alertdialog(mcontext, "提示信息", msg.obj.toString());
						Log.e("fanhuishuju", msg.obj.toString());
					}
					break;
				case 2:// error 信息是null
					Toast.makeText(mcontext, "返回结果为空", Toast.LENGTH_SHORT).show();
					break;
				case 3:// 加载完毕
					Mylog.d("xxxxx", "加载完毕");
					break;
				case 100://按钮点击
					Mylog.d("按钮点击",msg.obj.toString());
					break;
				case 5://退款完毕
					Intent intent = new Intent();
					// Result code 1 tells the caller the order changed; the close button and Back
					// return 0 instead.
					RefundActivity.this.setResult(1, intent);// 1表示修改返回码
					finish();
					break;
				case 6:// 添加被选
					// Sized to the current reason list so that index i in viewClickListener
					// matches row i.
					reasonview = new View[jarray.length()];
					for (int i = 0; i < jarray.length(); i++) {
						final View tempview = View.inflate(mcontext,
								R.layout.item_refund_reason_item, null);
						tempview.setTag(i);
						reasonview[i] = tempview;
						ImageView unselet_img=(ImageView) tempview
								.findViewById(R.id.unselet_img);
						ImageView seleted_img=(ImageView) tempview
								.findViewById(R.id.seleted_img);
						// The first row starts checked to match the default reason set a few lines
						// below.
						if(i==0){//默认勾选第一个
							unselet_img.setVisibility(View.GONE);
							seleted_img.setVisibility(View.VISIBLE);
						}else{
							unselet_img.setVisibility(View.VISIBLE);
							seleted_img.setVisibility(View.GONE);
						}
						
						TextView textname = (TextView) tempview
								.findViewById(R.id.textname);
						// If an element has no "name", the row keeps the layout's default text and
						// that text becomes the reason for row 0.
						try {
							textname.setText(jarray.getJSONObject(i).getString("name"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if(i==0){// 默认理由取第一个的名称
							// Example: " wrong item %" is trimmed to "wrong item %", loses the '%'
							// to become "wrong item ", then loses spaces to become "wrongitem".
							// The result is placed directly into the query string by order_update.
							reason=textname.getText().toString().trim()
									.replaceAll("%", "").replace(" ", "");
						}
						
						// Each listener holds its own row index, so a click selects by position
						// rather than by view identity.
						tempview.setOnClickListener(new viewClickListener(i));
						showlistreason.addView(tempview);// 添加到父视图
					}
					break;
				}
			}
		};
		rebackreason();
	}

	@SuppressWarnings("static-access")
	private void setoncliclistener() {

		// Both buttons get a separate instance of the same listener, which tells them apart by
		// view id.
		ll_refund_closebtn = (LinearLayout) findViewById(R.id.ll_refund_closebtn);
		ll_refund_closebtn
				.setOnClickListener(new RefundActivity.mOncliclisetener());
		
		LinearLayout subbtn = (LinearLayout) findViewById(R.id.subbtn);
		subbtn.setOnClickListener(new RefundActivity.mOncliclisetener());
				
		showlistreason = (LinearLayout) findViewById(R.id.showlistreason);
		
		TextView allcostText = (TextView) findViewById(R.id.allcost);
		allcostText.setText("￥" + allcost);
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first key-down of Back and ignores auto-repeats. Returning false for
		// every key leaves other keys to their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(0, intent);
			finish();
		}
		return false;
	}

	private class mOncliclisetener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_refund_closebtn:
				Intent intent2 = new Intent();
				RefundActivity.this.setResult(0, intent2);
				finish();
				break;
			case R.id.subbtn:
				// The toast appears at once; the outcome arrives later through h as code 1, 2 or
				// 5.
				Toast.makeText(mcontext, "提交退款申请", Toast.LENGTH_SHORT).show();
				order_update();
				break;
			}
		}
	}

	// Starts the reason-list request on a new thread and returns false at once; the list reaches
	// the screen only through message 6.
	public boolean rebackreason() {

		new Thread() {
			public void run() {
				super.run();
				// 获取uid密码

				SharedPreferences preferences = getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				// Credentials come from the "userInfo" preferences and default to empty strings
				// when absent. uid goes in the query string and pass in the parameter map.
				String uid = preferences.getString("uid", "");
				String pwd = preferences.getString("pass", "");
				String url = m.getWebConfig()+ "/index.php?ctrl=app&action=rebackreason&uid="+ uid + "&datatype=json";
				Mylog.d("OrderdetACtivity", "获取退款理由" + url);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("pwd", pwd);
				// 访问Web服务，链接，参数和回调函数
				RequestManager.getInstance(RefundActivity.this).requestAsyn(url,
						0, paramsMap,
						new RequestManager.ReqCallBack() {
							@Override
							public void onReqSuccess(Object result) {
								Log.e("add--result", result.toString());
								Message msg = new Message();
								try {
									JSONObject json = new JSONObject(result
											.toString());
									// Expected reply: error "true" with a text msg, or otherwise
									// msg holding an array of objects with a "name" field.
									String error = json.getString("error");
									// 返回为error
									if (error.equals("true")) {
										Util.dismisDialog();
										msg.obj = json.getString("msg");
										msg.arg1 = 1;
										h.sendMessage(msg);
									} else {
										// A non-error reply whose msg is null is reported with the
										// empty-result toast (code 2).
										if (json.isNull("msg")) {
											Util.dismisDialog();
											msg.arg1 = 2;
											h.sendMessage(msg);
										} else {
											System.out.println("转换数据");
											// jarray is assigned before message 6 is sent, so the
											// handler reads the new list.
											jarray = json.getJSONArray("msg");
											// An empty array is treated like a null msg, so no
											// rows are built and the default reason stays empty.
											if (jarray.length() < 1) {
												msg.arg1 = 2;
												h.sendMessage(msg);
											} else {
												msg.arg1 = 6;
												h.sendMessage(msg);
											}
										}
									}
								} catch (JSONException e1) {
									// Any parse failure lands here, including a missing "error"
									// key or a msg that is not an array, and shows the
									// empty-result toast.
									e1.printStackTrace();
									Util.dismisDialog();
									msg.arg1 = 2;
									h.sendMessage(msg);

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
		return false;
	}

	// Sends the refund request for orderid with the current reason and note. It returns false at
	// once; success finishes the screen through message 5.
	public boolean order_update() {

		new Thread() {
			public void run() {
				super.run();

				// 获取uid密码

				SharedPreferences preferences = getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pwd = preferences.getString("pass", "");
				
				EditText contentback = (EditText) findViewById(R.id.contentback);
				
				// The note is stripped the same way as reason, because both are concatenated
				// straight into the query string.
				String content=contentback.getText().toString().trim()
						.replaceAll("%", "").replace(" ", "");
				
				
				
				// Example: orderid 42, uid 7, note "late" and reason "wrongitem" give base +
				// "/index.php?ctrl=app&action=newordercontrol&doname=reback&orderid=42&uid=7&datatype=json&content=late&reason=wrongitem".
				String url = m.getWebConfig()
						+ "/index.php?ctrl=app&action=newordercontrol&doname=reback&orderid="
						+ orderid + "&uid=" + uid
						+ "&datatype=json&content=" + content +"&reason=" + reason;
				Log.e("OrderdetACtivity", "sureorder() 退款申请 定单" + url);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("pwd", pwd);
				// 访问Web服务，链接，参数和回调函数
				RequestManager.getInstance(RefundActivity.this).requestAsyn(url,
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
										msg.obj = json.getString("msg");
										msg.arg1 = 1;
										h.sendMessage(msg);
									} else {
										// Any non-null msg in a non-error reply counts as success,
										// whatever it contains.
										if (json.isNull("msg")) {
											msg.arg1 = 2;
											h.sendMessage(msg);
										} else {
											msg.arg1 = 5;// 退款完毕
											h.sendMessage(msg);

										}
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
									Util.dismisDialog();
									msg.arg1 = 2;
									h.sendMessage(msg);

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
		return false;
	}
	
	// Click handler for one reason row; position is the row index given when the rows were built.
	public class viewClickListener implements View.OnClickListener {
		private int position;

		public viewClickListener(int id) {
			position = id;
		}

		@Override
		public void onClick(View v) {
			Mylog.d("click时间", position + "位置");
			// Walks every row so that only the clicked one shows the checked icon. The reason is
			// then taken from that row's text, stripped the same way as the default.
			for (int i = 0; i < reasonview.length; i++) {
				View tempc = reasonview[i];
				ImageView unselet_img=(ImageView) tempc
						.findViewById(R.id.unselet_img);
				ImageView seleted_img=(ImageView) tempc
						.findViewById(R.id.seleted_img);
				if (i == position) {
					unselet_img.setVisibility(View.GONE);
					seleted_img.setVisibility(View.VISIBLE);
					TextView textname = (TextView) tempc
							.findViewById(R.id.textname);
					reason=textname.getText().toString().trim()
							.replaceAll("%", "").replace(" ", "");
				} else {
					unselet_img.setVisibility(View.VISIBLE);
					seleted_img.setVisibility(View.GONE);
				}
			}

		}
	}

}
