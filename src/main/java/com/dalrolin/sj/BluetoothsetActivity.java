/*
 * Shows the printer name stored under "name" in the private "blueInfo" preferences and sends the
 * user to FindBluetoothPrintActivity to pick a printer. onCreate registers the screen in the
 * app-wide activity list and binds the views. It then wires the header and the click handlers
 * before initData fills the label. onRestart calls initData again, so a printer picked on the
 * search screen shows up when the user comes back.
 */
package com.dalrolin.sj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BluetoothsetActivity extends BaseActivity {
	private TextView bluename;
	private RelativeLayout blueprint;
	private View top;
	
	
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetoothset);
		preferences = getSharedPreferences("blueInfo", Context.MODE_PRIVATE);
		// Adding itself to the list held by myApp lets code that walks that list reach or finish
		// this screen along with the others.
		java.util.ArrayList<Activity> activityList=myApp.getActivity();	
		activityList.add(this);
		initView(); 
		setHeadView(); 
		initLiner();
		initData();
	}

	private void setHeadView() {
		setHeaderTitle(top, "打印机设置");
		setHeaderLeftImage(top, new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

	}

	//复写onrestart方法
	protected void onRestart() {
		super.onRestart();
		initData();
	}

	public void initView() {
		bluename=(TextView) findViewById(R.id.printname);
		blueprint=(RelativeLayout)findViewById(R.id.blue_connection);
		top = findViewById(R.id.top);
	}

	private void initLiner(){
		// The row and the name label both open the same search screen, so tapping either one does
		// the same thing.
		blueprint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("onCLick", "rlay");
				Intent intent = new Intent(BluetoothsetActivity.this, FindBluetoothPrintActivity.class);
				startActivity(intent);
			}
		});
		bluename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("onClick", "tv");
				Intent intent = new Intent(BluetoothsetActivity.this, FindBluetoothPrintActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		if (preferences == null) {
			bluename.setText("未连接");
		} else {
			String printerName = preferences.getString("name", "");
			// An empty string and the literal text "null" both count as no printer, and in either
			// case the label reads not connected.
			if (!printerName.equals("") && printerName != null && !printerName.equals("null")) {
				bluename.setText(printerName);
			} else {
				bluename.setText("未连接");
			}
		}
		
	}

}
