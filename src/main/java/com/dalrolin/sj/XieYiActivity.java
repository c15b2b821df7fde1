/*
 * Shows the delivery user agreement, fetched from the server, in a WebView. onCreate registers the
 * activity in the application's activity list, builds handler h, shows a loading dialog and calls
 * loadAgreement. Its callback stores the HTML in content and posts arg1 2, or posts arg1 1 with an
 * error text. The handler dismisses the dialog and either toasts the failure or renders content.
 * Waimairenjsobj holds methods exposed to JavaScript, most of which only log or do nothing.
 */
package com.dalrolin.sj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class XieYiActivity extends Activity {
	private Context mcontext;
	MyApp app=null;
	public  Handler h = null;
	LinearLayout shoplayout = null;
	ProgressDialog pd = null;
	private WebView mWebView;
	private static final int GO_SHOP = 99;
	public static XieYiActivity shopshow = null;
	private String id = "";
	private String zhuantiname = "";
	private String shopstr = "";
	private String pingstr = "";
	private String WebLink = "";
	private String zdylink="";
	private String content="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieyi);
		Log.e("Activity:",this.getClass().getName());
		app=(MyApp)XieYiActivity.this.getApplicationContext();
		initColor();	
		//记录窗口
		ArrayList<Activity> activityList = app.getActivity();
		// Adds this activity to the list MyApp returns, so code holding that list can reach this
		// screen.
		activityList.add(this);		
		mcontext=this;	
		h=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 1 carries a failure text in obj, and arg1 2 means loadAgreement has filled
				// content.
				switch (msg.arg1) {
				case 1:
					Util.dismisDialog();
					Toast.makeText(XieYiActivity.this, "失败:"+msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Util.dismisDialog();
					WebView wb=(WebView)findViewById(R.id.webView1);
					wb.getSettings().setDefaultTextEncodingName("UTF-8");
					
					// With a null base URL the HTML loads with no origin. The appended style caps
					// images at the view's width so wide pictures are scaled down instead of
					// overflowing.
					wb.loadDataWithBaseURL(null, content+"<style> img{max-width:100%;max-height:100%} </style>", "text/html", "utf-8", null);
					// A plain WebViewClient keeps link navigation inside this WebView instead of
					// handing it to another app.
					wb.setWebViewClient(new WebViewClient());
					break;
				}
			}
		};
		
		ImageView closebtn=(ImageView)findViewById(R.id.closebtn);
		closebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titlename=(TextView)findViewById(R.id.titlename);
		titlename.setText("配送用户协议（含隐私政策）");
		//加载数据
		Util.showDialog(this, "请求配送用户协议", "加载中...");
		// The loading dialog shown just above is dismissed by the handler on both outcomes.
		loadAgreement();
	}
	
	private void loadAgreement()
	{
		// The request sends no parameters in paramsMap, and datatype=json appears twice in the
		// query.
		String url=app.getWebConfig()+"/index.php?ctrl=app&action=getonesingle&datatype=json&type=shopuserxy&datatype=json";		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		RequestManager.getInstance(XieYiActivity.this).requestAsyn(url,
				0, paramsMap,
				new RequestManager.ReqCallBack<Object>() {
					@Override
					public void onReqSuccess(Object result) {
						Log.e("add--result", result.toString());
						Message msg=new Message();
						try {
							JSONObject json=new JSONObject(result.toString());
							// The string true in error marks failure. Otherwise msg must be an
							// object with a content string, or the JSONException is reported as a
							// failure with its message.
							if(json.getString("error").equals("true"))
							{
								msg.arg1=1;
								msg.obj=json.getString("msg");
								h.sendMessage(msg);
							}
							else 
							{
								JSONObject msgObject=json.getJSONObject("msg");
								// content is written here on the callback and read by the handler
								// after the message arrives, so the send must come after this
								// assignment.
								content=msgObject.getString("content");								
								msg.arg1=2;
								h.sendMessage(msg);								
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							msg.arg1=1;
							msg.obj=e1.getMessage();
							h.sendMessage(msg);
						}
					}
					@Override
					public void onReqFailed(String errorMsg) {
						// A network failure also posts arg1 1, so the loading dialog is still
						// closed.
						Log.e("result", errorMsg);
						Message msg=new Message();
						msg.arg1=1;
						msg.obj=errorMsg;
						h.sendMessage(msg);
					}
				});		
	}
	
	private void initColor() {
		
	}
	
	public void loadUrl(String url)
	{
		
	}
	
	private final class Waimairenjsobj {
		@JavascriptInterface
		public void call(String phone) {
			Toast.makeText(XieYiActivity.this, phone, Toast.LENGTH_LONG).show();
		}

		@JavascriptInterface
		public void alert(String msg) {

		}

		@JavascriptInterface
		public void loadurl(String msg) {
			Log.e("loadurl", "调用js数据:" + msg);

		}

		@JavascriptInterface
		public void goshop(String shopid, String num, String v, String py) {
		}

		@JavascriptInterface
		public void gotizhi() {
			
		}

		@JavascriptInterface
		public void remind(String msg, String msg1, String msf2, String msf3) {

	

		}

		@JavascriptInterface
		public void loading(String mszg) {

		}

		@JavascriptInterface
		public void loading() {


		}

		@JavascriptInterface
		public void hideloading(String m) {

					}

		@JavascriptInterface
		public void dolink(String url) {
			Log.e("PayACtivity", "调用js数据:" + url);
		
		}
		@JavascriptInterface
		public void dolink() {
			Log.e("PayACtivity", "调用js数据:" );
	
		}		
		

		/**
		 * gotoname selects the action: orderdet and any unknown name finish the activity and start
		 * an Intent, while postmsg posts arg1 55 to h.
		 */
		@JavascriptInterface
		public void goCtrl(String gotoname, String code) {
			// msg=gotoname----js调用的方法名 code----参数
			if (gotoname.equals("orderdet")) {
				finish();
				Intent intent = new Intent();
				startActivity(intent);
			}else if (gotoname.equals("postmsg")) {
				Message msg = new Message();
				msg.arg1 = 55;
				h.sendMessage(msg);
			}else{
				Intent intent = new Intent();
				finish();
				startActivity(intent);
			}
		}
		@JavascriptInterface
		public void delonecart(String gid)
		{
			Message msg=new Message();
			msg.obj=gid;
			// The goods id travels in obj with arg1 set to 20.
			msg.arg1=20;
			h.sendMessage(msg);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with no repeat, finishes the activity. Returning false for
		// every key leaves all key events unconsumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		}

		return false;
	}

	/**
	 * 状态栏实现
	 */
	public void setTranslucentStatus() {
		// 1.设置顶部状态栏颜色, 判断SDK版本是不是4.4以上，如果大于就可以修改，小于就不可以修改
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// The flag is ORed into the current attributes so the other window flags stay set.
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(params);
		}
	}
}
