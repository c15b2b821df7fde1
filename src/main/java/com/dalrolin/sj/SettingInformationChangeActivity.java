/*
 * Lets the user edit a single text value handed in through the launching intent and submits it to
 * the server. onCreate binds the views, reads the title, initial value and type extras into fields
 * and builds the header, so the field fills before the header shows the title. The right header
 * action copies the edited text back into informationStr and calls getSource. getSource sends the
 * request and turns the JSON reply into a message code. The main-thread handler then shows a toast
 * or closes the screen.
 */
package com.dalrolin.sj;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class SettingInformationChangeActivity extends BaseActivity {
	/**
	 * Message codes for the handler: ERROR carries the server's msg text in obj, NETWORK_ANOMALY
	 * is sent when the reply cannot be parsed, and SUCCESS closes the screen.
	 */
	private static final int ERROR = 0;
	private static final int NETWORK_ANOMALY = 1;
	private static final int SUCCESS = 2;
	private Context context;
	
	
	private View top;
	private String titleStr;
	private String informationStr;
	private EditText informationEt;
	private String typeStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_information_change);
		
		context = this;
		initView();
		// initView must run first because getIntentData writes into informationEt, and setHeadView
		// needs titleStr, which getIntentData fills.
		getIntentData();
		setHeadView();
	}

	private void setHeadView() {
		setHeaderTitle(top,titleStr);
		setHeaderLeftImage(top, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setHeaderRightText(top, "保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so the value sent is what the user typed, not
				// the value from the intent.
				informationStr = informationEt.getText().toString();
				getSource();
			}
		});
	}

	
	private void initView() {
		top = findViewById(R.id.top);
		informationEt = (EditText) findViewById(R.id.et_information);
	}
	
	public void getIntentData(){
		Intent intent = getIntent();
		titleStr = intent.getStringExtra("title");
		informationStr = intent.getStringExtra("information");
		typeStr = intent.getStringExtra("type");
		// Only a non-empty value is prefilled; the selection moves the cursor to the end, e.g.
		// "abc" puts it at index 3.
		if(informationStr!=null && !informationStr.equals("")){
			informationEt.setText(informationStr);
			informationEt.setSelection(informationStr.length());
		}
	}
	
	/**
	 * 获取网络数据
	 */
	public void getSource(){
		// Account, type and value are URI-encoded into the query string so characters such as
		// spaces or & cannot split parameters; the password travels in the params map instead.
		String url= myApp.getWebConfig()+"/index.php?ctrl=app&action=editshop&uid="+Uri.encode(account)+"&typename="+Uri.encode(typeStr)+"&typevalue="+Uri.encode(informationStr)+"&datatype=json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pwd", password);
		RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap,
				new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result",result.toString());
				Message msg = new Message();
				try {
					JSONObject json = new JSONObject(result.toString());
					// A missing "error" or "msg" key makes getString throw, which falls to the
					// catch branch and reports NETWORK_ANOMALY.
					if(json.getString("error").equals("true")){
						Util.dismisDialog();
						msg.obj=json.getString("msg");
						msg.what=ERROR;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(SUCCESS);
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
			}
		});
	}
	
	/**
	 * Built at field initialisation on the activity's thread, so toasts and finish run on the main
	 * looper even though the request callback may not.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				Toast.makeText(context, msg.obj+"", Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_ANOMALY:
				Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				finish();
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * 判断手机号(固话、手机)格式
	 * @param phone
	 * @return
	 */
	public boolean isMobile(String         phone) {  
        // The first pattern accepts an optional leading 0 and then an 11-digit number starting
        // with 1, e.g. "13812345678". The second accepts a landline such as "010-12345678".
        // matches() requires the whole string to fit.
        Pattern         p             = Pattern.compile("^0?1[3|4|5|8][0-9]\\d{8}$");  
          
        String          tel           = "^0[\\d]{2,3}-[\\d]{7,8}$";  
        Pattern         p2            = Pattern.compile(tel);  
          
        Matcher         m             = p.matcher(phone);  
        Matcher         m2            = p2.matcher(phone);  
          
        return m.matches()||m2.matches();
	}

}
