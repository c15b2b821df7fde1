/*
 * Lets a shop pick which delivery time slots are active. getSource loads the slot list from the
 * server into list, and the static Handler h turns each outcome, keyed by msg.arg1, into UI work
 * such as binding a PsAdapter to the grid, showing an alert or closing the screen. The select-all
 * box, the per-slot toggles (code 42) and submit all read and write the same list of Pstimebean
 * entries, whose choice field is "1" when selected and "0" otherwise.
 */
package com.dalrolin.sj;

import adapter.PsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.Pstimebean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

//配送时间
public class ShopPsActivity extends BaseActivity {
	private GridView gv;
	private List<Pstimebean> list;
	private PsAdapter pa;      //配送时间
	/**
	 * Public and static so code outside this activity can post messages to it; case 42 expects
	 * msg.obj to be a list position.
	 */
	public static Handler h;
	/**
	 * Rebuilt from empty on each submit as repeated "&pstimestime[]=" query pairs, one per
	 * selected slot; pstimeetime holds the matching end times in the same order.
	 */
	private String pstimestime = "";  //配送时间（开始）
	private String pstimeetime = "";  //配送时间（结束）
	private CheckBox cb1; // 选择框全选事件
	/**
	 * Starts true and is only cleared in case 3, when a loaded slot has choice "0".
	 */
	private boolean isFlag = true; // 判断是否全选
	/**
	 * Set in onCreate and used as the context when case 3 builds the adapter.
	 */
	public static  ShopPsActivity shopin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpstime);
		shopin=this;
		list=new ArrayList<>();
		//全屏主题
		setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen) ;
		ImageView back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both header buttons act only when Util.isFastDoubleClick() returns false.
				if(!Util.isFastDoubleClick()) {
					finish();
				}
			}
		});
       TextView tv=(TextView)findViewById(R.id.submit);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Util.isFastDoubleClick()) {
					submit();
				}
			}
		});
		//全选框
		cb1 = (CheckBox) super.findViewById(R.id.cb1);
		cb1.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Before the list has loaded there is no adapter, so a tap on the
						// select-all box changes no slot.
						if (pa == null) {
							return;
						}
						// The box's new checked state is copied to every slot's choice, then the
						// grid redraws.
						if(((CheckBox)view).isChecked()){
							for (Pstimebean u : list) {
								u.setChoice("1");
							}
							pa.notifyDataSetChanged();
						}else{
							for (Pstimebean u : list) {
								u.setChoice("0");
							}
							pa.notifyDataSetChanged();
						}
					}
				});
//获取配送时间列表
		getSource();
		h = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
					case 1:
						// The server signals a session problem with the text "nologin", which
						// opens LoginActivity; any other error text is shown in an alert.
						if(msg.obj.toString().equals("nologin")){
							Intent intent = new Intent();
							intent.setClass(ShopPsActivity.this,LoginActivity.class);
							startActivity(intent);
						}else{
							Util.alertdialog(ShopPsActivity.this, "提示信息", msg.obj.toString());
						}
						break;
					case 2:
						Util.alertdialog(ShopPsActivity.this,"登录返回信息","登录成功");
						break;
					case 3://数据获取成功
						// Example: choices "1","1" leave isFlag true and tick the select-all box,
						// while "1","0" or an empty list leave it unticked.
						for(int i=0;i<list.size();i++){
					if(list.get(i).getChoice().equals("0")){
						isFlag=false;
					}
				}
						pa = new PsAdapter(shopin, list);
						gv.setAdapter(pa);    //设置适配器
						if (isFlag&&list.size()!=0) {
							cb1.setChecked(true);
						}else{
							cb1.setChecked(false);
						}
						break;
					case 4:
						Util.alertdialog(ShopPsActivity.this, "数据获取失败", "将检查网络连接或者联系客服");
						break;
					case 14://提交配送时间成功
						Toast.makeText(ShopPsActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						finish();
						break;
					case 16:
						Util.showDialog(ShopPsActivity.this,
								"请稍后",
								"刷新店铺数据");
						break;
					case 42: //配送时间选择监听
						// msg.obj must be an Integer index into list; that slot's choice flips
						// between "0" and "1", then the select-all box is ticked only if no slot
						// is left at "0".
						int position= (int)msg.obj;
						if(list.get(position).getChoice().equals("0")){
							list.get(position).setChoice("1");
						}else{
							list.get(position).setChoice("0");
						}
						pa.setData(list);
						cb1.setChecked(true);
						for(int i=0;i<list.size();i++){
							if(list.get(i).getChoice().equals("0")){
								cb1.setChecked(false);
								break;
							}
						}
						break;
					default:
						break;
				}
			}
		};
		gv = (GridView) findViewById(R.id.gridView);
		Util.showDialog(ShopPsActivity.this,
				"请稍后",
				"获取店铺数据中..");
	}


	public void submit(){
		//配送时间选择
		pstimestime="";
		pstimeetime="";
		for(int i=0;i<list.size();i++){
			if(list.get(i).getChoice().equals("1")){
				// Example: selected slots with start times a and b give
				// "&pstimestime[]=a&pstimestime[]=b", so the server receives both values as
				// arrays; with nothing selected both strings stay empty.
				pstimestime=pstimestime+"&pstimestime[]="+list.get(i).getStime();
				pstimeetime=pstimeetime+"&pstimeetime[]="+list.get(i).getEtime();
			}
		}
		String url=myApp.getWebConfig()+"/index.php?ctrl=app&action=editshop&uid="+account+"&datatype=json&typename=pstime"+pstimestime+pstimeetime;
		System.out.println("调用更新数据----------------------------"+"typename=pstime"+pstimestime+pstimeetime);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The password travels in the params map, while the uid and the slot choices travel in the
		// URL.
		paramsMap.put("pwd", password);
		RequestManager.getInstance(this).requestAsyn(url,0, paramsMap, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result",result.toString());
				Message msg=new Message();
				try {
					JSONObject json=new JSONObject(result.toString());
					// An "error" of "true" passes the server text to case 1, a missing "msg" goes
					// to case 2, and any other reply goes to case 14, which closes the screen; a
					// reply that is not JSON or lacks "error" throws and ends in case 4.
					if(json.getString("error").equals("true")){
						Util.dismisDialog();
						msg.obj=json.getString("msg");
						msg.arg1=1;
						h.sendMessage(msg);
					}else if(json.isNull("msg")){
						Util.dismisDialog();
						msg.arg1=2;
						h.sendMessage(msg);
					}else{
						if(!json.isNull("msg")){

						}
						System.out.println("转换数据");
						msg.obj=result.toString();
						System.out.println("返回数据结束");

						Util.dismisDialog();
						System.out.println("关闭提示");
						msg.arg1=14;
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.dismisDialog();
					msg.arg1=4;
					h.sendMessage(msg);
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				Log.e("result",errorMsg);
				Message msg=new Message();
				msg.arg1=4;
				h.sendMessage(msg);
			}
		});


	}

	//获取配送时间规格列表
	public void getSource(){
		String url=myApp.getWebConfig()+"/index.php?ctrl=app&action=shop_pstimelist&uid="+account+"&datatype=json";
		System.out.println("--->"+"shop_pstimelist");
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pwd", password);
		RequestManager.getInstance(this).requestAsyn(url,0, paramsMap, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result",result.toString());
				Message msg=new Message();
				try {
					JSONObject json=new JSONObject(result.toString());
					// An error reply sends its text to case 1; parse failures and request failures
					// both end in case 4.
					if(json.getString("error").equals("true")){
						Util.dismisDialog();
						msg.obj=json.getString("msg");
						msg.arg1=1;
						h.sendMessage(msg);
					}else{
						Util.dismisDialog();
						JSONArray ja=json.getJSONArray("msg");
						// Each entry of the "msg" array becomes a Pstimebean whose id is its array
						// index; entries are appended to list, then case 3 binds them to the grid.
						for (int i=0;i<ja.length();i++){
							Pstimebean ps=new Pstimebean();
							ps.setId(i);
							ps.setChoice(ja.getJSONObject(i).getString("choice"));
							ps.setStime(ja.getJSONObject(i).getString("stime"));
							ps.setEtime(ja.getJSONObject(i).getString("etime"));
							list.add(ps);
						}
						msg.arg1=3;
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.dismisDialog();
					msg.arg1=4;
					h.sendMessage(msg);
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				Log.e("result",errorMsg);
				Util.dismisDialog();
				Message msg=new Message();
				msg.arg1=4;
				h.sendMessage(msg);
			}
		});
	}
}
