/*
 * Read-only list of pickup explanation lines. getIntentData parses the JSON array string passed as
 * instrlist into strs, then initView gives strs to ZitiInstrAdapter. onCreate must keep this order
 * because the adapter receives the array at construction.
 */
package com.lorbetec.ziti;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.dalrolin.sj.BaseActivity;
import com.dalrolin.sj.R;
import com.lorbetec.ziti.Adapter.ZitiInstrAdapter;

import org.json.JSONArray;

public class SettingZitiInstroActivity extends BaseActivity {

	private Context context;
	private ListView typeLv;
	private View top;
	private String instrlist = "";
	/**
	 * Stays an empty array if the extra is missing, blank, not valid JSON, or an empty array.
	 */
	String[] strs = {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_zitime);
		context = this;
		getIntentData();
		initView();
		setHeadView();
	}

	private void setHeadView() {
		setHeaderTitle(top, "到店自取说明");
		setHeaderLeftImage(top, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getIntentData() {

		try {
			Intent intent = getIntent();
			instrlist = intent.getStringExtra("instrlist");
			Log.e("说明 获取 str", instrlist);
		} catch (Exception e) {
			instrlist = "";
		}

		if (instrlist != null && !instrlist.equals("")) {

			try {
				JSONArray instrArray = new JSONArray(instrlist);
				if (instrArray.length() > 0) {
					String[] str = new String[instrArray.length()];
					for (int i = 0; i < instrArray.length(); i++) {
						// getString turns each element into text, so ["a","b"] becomes {"a","b"}.
						str[i] = instrArray.getString(i);
					}
					strs = str;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.e("转换 str", strs.toString());
		}

	}

	private void initView() {
		top = findViewById(R.id.top);
		typeLv = (ListView) findViewById(R.id.lv_type);

		ZitiInstrAdapter adapter = new ZitiInstrAdapter(context, strs);

		typeLv.setAdapter(adapter);
		adapter.notifyDataSetChanged();


	}

}
