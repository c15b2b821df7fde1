/*
 * Test screen for the Bluetooth printer. It reads the stored printer name and the switch flag from
 * "blueInfo", sends a test page through BluetoothPrintService, and can forget the stored printer.
 * The SlideSwitch calls open and close as its listener, and these write "1" or "0" under "flag".
 * The name label is set only once in onCreate, so it does not change while this screen stays open.
 */
package com.dalrolin.sj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gh.print.BluetoothPrintService;

import org.com.cctest.view.SlideSwitch;

public class BluetoothtextActivity extends BaseActivity implements SlideSwitch.SlideListener{
	private TextView bluename, closebluetooth;
	private LinearLayout blueprint;
	private View top;
	private SlideSwitch switch_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findbluetoothtext);
		java.util.ArrayList<Activity> activityList=myApp.getActivity();	
		activityList.add(this);
		init();
		setHeadView();
		SharedPreferences userInfo = getSharedPreferences("blueInfo", Context.MODE_PRIVATE);
		String printerName = userInfo.getString("name", "");
		if(!printerName.equals("")&&printerName!=null&&!printerName.equals("null")){
			bluename.setText(""+printerName);
		}else{
			bluename.setText("打印机未连接成功");
		}
		
		
		String switchFlag  = userInfo.getString("flag","");
		// Only the exact string "1" turns the switch on. Any other stored value, including the
		// empty default, leaves the switch in its layout state.
		if(switchFlag != null&& switchFlag.equals("1")){
			switch_btn.setState(true);
		}
		
		blueprint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The job goes to BluetoothPrintService with the action in the "type" extra and
				// the text in the "dno" extra. This screen waits for no result from the service.
				Intent printIntent = new Intent(BluetoothtextActivity.this,BluetoothPrintService.class);	
				printIntent.putExtra("type", "PringContent");
				printIntent.putExtra("dno", "打印测试\n\n");
				startService(printIntent);
			}
		});
	}

	private void setHeadView() {
		setHeaderTitle(top, "打印机设置");
		setHeaderLeftImage(top, new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

	}
	
	public void init(){
		top = findViewById(R.id.top);
		bluename=(TextView) findViewById(R.id.name);
		blueprint=(LinearLayout)findViewById(R.id.newblue);
		switch_btn = (SlideSwitch) findViewById(R.id.switch_btn);
		switch_btn.setSlideListener(this);  
		closebluetooth = (TextView) findViewById(R.id.closebluetooth);
		closebluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("onCLick", "rlay");
				SharedPreferences userInfo =getSharedPreferences("blueInfo", Context.MODE_PRIVATE);
				// Each commit writes synchronously before the next line runs. Clearing "name" is
				// what makes the settings screen read not connected when its onRestart reloads the
				// label.
				userInfo.edit().putString("name","" ).commit();
				userInfo.edit().putString("temString","" ).commit();
				//通过Handler发送消息
				if (FindBluetoothPrintActivity.handler != null) {
					Message message = new Message();
					message.what=4;
					FindBluetoothPrintActivity.handler.sendMessage(message);
				}
				finish();
			}
		});

	}

	@Override
	public void open() {
		SharedPreferences userInfo =getSharedPreferences("blueInfo", Context.MODE_PRIVATE);
		userInfo.edit().putString("flag","1" ).commit();
	}

	@Override
	public void close() {
		SharedPreferences userInfo =getSharedPreferences("blueInfo", Context.MODE_PRIVATE);
		userInfo.edit().putString("flag","0" ).commit();
	}

}
