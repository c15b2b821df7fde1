/*
 * Shows the signed-in user's orders in a pull-to-refresh XListView, pages them from the server and
 * acts on single orders. onRefresh and onLoadMore set the page and call getorderlist after a
 * delay. Network callbacks never touch the list themselves: they put a code in Message.arg1 and
 * send it to the handler h, and h changes orderls, the adapter and the list view. Buttons in
 * OrderData rows send code 100 back to h with a row position and a command. orderdo then opens a
 * confirm dialog or another screen. After a successful order_update, or after a screen returns,
 * orderls_fresh applies the change to the locally held row.
 */
package com.lorbetec.order;

import adapter.OrderData;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.OrderBean2;

import com.dalrolin.sj.BaseActivity;
import com.dalrolin.sj.PayBalanceAcivity;
import com.dalrolin.sj.R;
import com.dalrolin.sj.ShopOrderDishesActivity22;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import myapp.Mylog;

import myclass.Util;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.StatusBarUtil;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class OrderlistActivity extends BaseActivity implements  XListView.IXListViewListener {
	// Set in onCreate to the most recently created instance.
	public  static  OrderlistActivity  OrderlistAct;
	private Context mcontext;
	public Handler h = null;
	private RelativeLayout shoplayout=null;
	private  TextView  tv_order_edite ;
	private String orderid ;//订单ID号码
	private String order_ctrol_code ;//操作命令参数
	// Set together with order_ctrol_code when code 100 arrives. orderls_fresh indexes orderls with
	// it, so a page-1 reload that reorders or shrinks the list in between would point it at
	// another row.
	private int order_ctrol_postion ;//操作订单位置
	private   String ordershowtype="0"  ;
	private List<OrderBean2> orderls;
	// Holds the orders parsed from the latest response only. Case 3 of h appends them to orderls.
	private List<OrderBean2> temporderls;
	private OrderData orderAdapter;
	private  XListView   ListViewOrder;
	private  LinearLayout  closebtn;
	private int page = 1;
	private Handler mHandler;
	// OrderData receives this flag only when it is constructed, so toggling it requires building a
	// new adapter.
	private boolean  isEdite=false;
	// Guards against overlapping loads. onRefresh and onLoadMore set it, and only onLoad and
	// loadlistView clear it.
	private  boolean is_loading=false ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		StatusBarUtil.setWindowStatusBarColor(this);
		// Adds this activity to the application's shared activity list.
		ArrayList<Activity> activityList = myApp.getActivity();
		activityList.add(OrderlistActivity.this);
		mcontext = this;
		OrderlistAct = this;
		closebtn   = (LinearLayout)findViewById(R.id.closebtn);
		tv_order_edite =(TextView)findViewById(R.id.tv_order_edite);
		shoplayout = (RelativeLayout)findViewById(R.id.mylayout);    //订单列表区域
		bindbtn();
		try {
			Intent intent = getIntent();
			// getStringExtra returns null when the intent carries no "ordershowtype" extra, and
			// that null replaces the "0" default.
			ordershowtype	= intent.getStringExtra("ordershowtype"); //订单显示方式
		} catch (Exception e) {
			e.printStackTrace();
		}

		orderid ="0";  //初始化订单ID号码
		order_ctrol_code ="";  //初始化订单操作命令
		order_ctrol_postion =0;  //初始化操作订单位置
		// Dispatches on msg.arg1. Codes 1, 2, 3 and 20 come from getorderlist, codes 1, 2 and 5
		// from order_update, and code 100 from row buttons in OrderData.
		h = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
					case 1:
						onLoad();
						// The server's "nologin" message only stops the refresh spinner and shows
						// no alert.
						if(!msg.obj.toString().equals("nologin")) {
							Util.alertdialog(mcontext, "提示信息", msg.obj.toString());
						}
						break;
					case 2:
						onLoad();
						Toast.makeText(mcontext,"没有采购交易",Toast.LENGTH_SHORT).show();
						break;
					case 3:
						/**
						 * 加载订单数据
						 */
						Mylog.d("xxxxx","加载完毕" );
						// Page 1 replaces the whole list. Any later page is appended, so pages 1
						// and 2 of 10 orders each give 20 rows.
						if(page==1) {orderls.clear();}
						for (int i=0;i<temporderls.size();i++){
							OrderBean2 cc= temporderls.get(i);
							orderls.add(cc);
						}
						// Page 1 builds a fresh adapter and turns paging back on, because
						// onRefresh switched it off. Later pages only notify the existing adapter.
						if(page==1) {
							orderAdapter = new OrderData(OrderlistActivity.this, orderls, getApplicationContext(), ListViewOrder,h,isEdite);
							ListViewOrder.setAdapter(orderAdapter);
							ListViewOrder.setPullLoadEnable(true);
						}else{
							orderAdapter.notifyDataSetChanged();
						}
						onLoad();
						break;
					case 5:
						// Reached after a successful order update. The page-1 reload is
						// asynchronous, so orderls_fresh first patches the row in place and the
						// reload then replaces the list when code 3 arrives.
						page = 1;
						onLoad();
						getorderlist();
						orderls_fresh() ;//刷新订单列表。
						break;
					case 20:
						onLoad();
						Toast.makeText(mcontext,"没有更多采购交易",Toast.LENGTH_SHORT).show();
						break;
					case 25:
						page = 1;
                             onLoad();
						onRefresh();
						break;
					case 100:  //订单按钮命令处理
						Mylog.d("按钮点击",msg.obj.toString());
						// arg2 is the row position and obj the command string, for example
						// "closeorder".
						OrderBean2 cc= orderls.get(msg.arg2);
						order_ctrol_postion=msg.arg2;
						orderdo(cc,msg.obj.toString() ); //订单功能选项
						break;
					case 111:
						Util.alertdialog(mcontext,"定位信息",BaseActivity.myApp.getAppname());
						break;
				}
			}
		};
		TextView titlename =(TextView)findViewById(R.id.titlename);
		titlename.setText("订单列表");
		/**
		 * 初始化数据
		 */
		orderls = new ArrayList<>();
		temporderls = new ArrayList<>();
		Mylog.d("MemberLoginActivity", "初始化数据");
		mHandler = new Handler();
		loadlistView();

	}
	@Override
	protected void onRestart() {
		super.onRestart();
		/**
		 * 每次启动时候自动加载最新的数据。
		 */
		page = 1;
		getorderlist();
	}
	@SuppressLint("ShowToast")
	public  void  loadlistView(){
			Toast.makeText(mcontext,"加载订单数据中",Toast.LENGTH_SHORT).show();
			shoplayout.removeAllViews();
			// The XListView and its first adapter are created only once. Later calls re-attach the
			// same view after clearing the container.
			if(ListViewOrder==null) {
				ListViewOrder = new XListView(mcontext);
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				ListViewOrder.setLayoutParams(lp2);
				ListViewOrder.setPullLoadEnable(true);
				orderAdapter = new OrderData(mcontext, orderls, getApplicationContext(), ListViewOrder,h,isEdite);
				ListViewOrder.setAdapter(orderAdapter);
				ListViewOrder.setXListViewListener(this);
			}
			// Cleared so that the onRefresh below is not skipped by a load still marked as
			// running.
			is_loading=false;
			shoplayout.addView(ListViewOrder);
			onRefresh();
	}
	// Ends both the pull-down and the load-more animations, stamps the refresh time and releases
	// the is_loading guard. Each result code calls it except 100 and 111.
	private void onLoad() {
		ListViewOrder.stopRefresh();
		ListViewOrder.stopLoadMore();
		ListViewOrder.setRefreshTime(GetTime());
		is_loading=false;
	}
	/**
	 * is_loading 为 true 时忽略重复的刷新请求
	 */
	@Override
	public void onRefresh() {
		if(is_loading==false) {
			is_loading=true;
			page = 1;
			// Paging stays off until code 3 arrives with page 1. A failed first load therefore
			// leaves load-more disabled.
			ListViewOrder.setPullLoadEnable(false);
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					getorderlist();
				}
			}, 500);

		}
	}

	@SuppressLint("SimpleDateFormat")
	public String GetTime(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		return sDateFormat.format(new Date());
	}
	@Override
	public void onLoadMore() {
		if(is_loading==false) {
			is_loading=true;
			// Moves to the next page before requesting it. If the response is empty, getorderlist
			// sends code 20 instead of 2 because page is no longer 1.
			page++;
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					getorderlist();
				}
			}, 500);
		}
	}
	// Remembers the order id and command for order_update and orderls_fresh, then dispatches on
	// the command. Close, confirm and delete need a confirm dialog before order_update runs. The
	// other commands open another screen.
	public void  orderdo(OrderBean2 ob, String  controlecode){
		/**
		 * 订单操作方法
		 */
		orderid=ob.getId();
		order_ctrol_code  = controlecode;
		if(controlecode.equals("closeorder")){
			new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
					.setTitle("取消订单")
					.setIcon(R. drawable. ic_launcher)
					.setPositiveButton("确认提交", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Skips the update when Util.isFastDoubleClick reports a rapid repeat
							// tap.
							if(Util.isFastDoubleClick()==false) {
								Toast.makeText(mcontext, "取消订单数据中", Toast.LENGTH_SHORT).show();
								order_update();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();

		}else if(controlecode.equals("sureorder")){
			new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
					.setTitle("确认订单")
					.setIcon(R. drawable. ic_launcher)
					.setPositiveButton("确认收货", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							if(Util.isFastDoubleClick()==false) {
								Toast.makeText(mcontext, "更新订单数据中", Toast.LENGTH_SHORT).show();
								order_update();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
		}else if(controlecode.equals("delorder")){
			new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
					.setTitle("删除订单")
					.setIcon(R. drawable. ic_launcher)
					.setPositiveButton("确认提交", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(Util.isFastDoubleClick()==false) {
								Toast.makeText(mcontext, "删除订单数据中", Toast.LENGTH_SHORT).show();
								order_update();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
		}else if(controlecode.equals("reback")){
			Intent intent = new Intent();
			intent.putExtra("orderid",orderid );
			intent.putExtra("allcost", ob.getAllcost());
			intent.setClass(this,RefundActivity.class);
			// Only this launch uses request code 10002, which onActivityResult answers with
			// orderls_fresh.
			startActivityForResult(intent,10002);
		}else if(controlecode.equals("ping")){

		}else if(controlecode.equals("seeorder")){
			Intent intent = new Intent();
			intent.putExtra("orderid", orderid);
			intent.putExtra("shopname", ob.getShopname());
			intent.setClass(this,OrderDetFrameActivity.class);
			startActivity(intent);

		}else if(controlecode.equals("reone")){
			Intent intent = new Intent();
			intent.putExtra("shopid", ob.getshopid());
			intent.putExtra("shopname", ob.getShopname());
			intent.putExtra("shoptype", ob.getShoptype());
			intent.setClass(this,ShopOrderDishesActivity22.class);
			startActivity(intent);

		}else if(controlecode.equals("gotopay")){
			Intent intent = new Intent();
			intent.putExtra("orderid", orderid);
			intent.putExtra("paytype", "order");
			intent.putExtra("waitpay_cost", "");
			intent.setClass(this,PayBalanceAcivity.class);
			startActivity(intent);

		}
	}

	// Applies the last command to orderls at order_ctrol_postion without a server round trip. Most
	// commands change flags on that row, delorder removes it, and "seeorder" and "reone" change
	// nothing.
	public  void   orderls_fresh(){
		if(order_ctrol_code.equals("closeorder")){
			Mylog.d("xxxx","调用取消" );
			OrderBean2 cc= orderls.get(order_ctrol_postion);
			cc.setStatus("4");
			orderls.set(order_ctrol_postion,cc);
			orderAdapter.notifyDataSetChanged();
		}else if(order_ctrol_code.equals("sureorder")){
			OrderBean2 cc= orderls.get(order_ctrol_postion);
			cc.setStatus("3");
			orderls.set(order_ctrol_postion,cc);
			orderAdapter.notifyDataSetChanged();
		}else if(order_ctrol_code.equals("delorder")){
			Mylog.d("xxxx","调用删除" );
			// Removing the row shifts every later position down by one.
			orderls.remove(order_ctrol_postion);
			orderAdapter.notifyDataSetChanged();
		}else if(order_ctrol_code.equals("reback")){
			OrderBean2 cc= orderls.get(order_ctrol_postion);
			cc.setIs_reback("1");
			orderls.set(order_ctrol_postion,cc);
			orderAdapter.notifyDataSetChanged();
		}else if(order_ctrol_code.equals("ping")) {
			OrderBean2 cc= orderls.get(order_ctrol_postion);
			cc.setIs_ping("1");
			orderls.set(order_ctrol_postion,cc);
			orderAdapter.notifyDataSetChanged();
		}else if(order_ctrol_code.equals("gotopay")) {
			OrderBean2 cc= orderls.get(order_ctrol_postion);
			cc.setPaystatus("1");
			cc.setStatus("1");
			cc.setseestatus("等待发货");
			orderls.set(order_ctrol_postion,cc);
			orderAdapter.notifyDataSetChanged();
		}
	}

	public void  bindbtn(){
		closebtn.setOnClickListener(new mOnlisterner());
		tv_order_edite.setOnClickListener(new mOnlisterner());
	}

	// Requests page `page` of the orders, filtered by ordershowtype. account and password are
	// inherited fields, and the password goes in the parameter map rather than the URL. Every
	// outcome ends with a message to h.
	public  void  getorderlist() {
		temporderls.clear();
		String url    = myApp.getWebConfig()+ "/index.php?ctrl=app&action=neworder&ordershowtype="+ordershowtype+"&uid="+account+"&page="+page+"&datatype=json";
		Log.d("OrderlistACtivity", "getShopSource 获取订单列表"+url);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pwd", password);
		RequestManager.getInstance(this).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result", result.toString());
				Message msg = new Message();
				temporderls.clear();
				JSONObject json;
				try {
					json = new JSONObject(result.toString());
					// An "error" field of "true" means the server reported a failure, and its
					// "msg" text becomes the alert. A null "msg" means there are no orders.
					if (json.getString("error").equals("true")) {
						msg.obj = json.getString("msg");
						msg.arg1 = 1;
						h.sendMessage(msg);
					} else if (json.isNull("msg")) {
						msg.arg1 = 2;
						h.sendMessage(msg);
					} else {
						System.out.println("转换数据");
						JSONArray jarray = json.getJSONArray("msg");
						// An empty array is code 2 on page 1 ("no trades") and code 20 on later
						// pages ("no more").
						if(jarray.length()<1){
							if(page==1) {
								msg.arg1 = 2;
							}else {
								msg.arg1 = 20;
							}
							h.sendMessage(msg);
						}else {
							for (int i = 0; i < jarray.length(); i++) {
								String c = jarray.getString(i);
								OrderBean2 bb = new OrderBean2();
								// An order that fails with a ParseException is skipped, so the
								// page can hold fewer rows than the array.
								try {
									JsonHelper.toJavaBean(bb, c);
									temporderls.add(bb);
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
							}
							Mylog.d("数据长度", "" + temporderls.size());
							msg.arg1 = 3;
							h.sendMessage(msg);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					msg.arg1 = 2;
					h.sendMessage(msg);
				}
			}
			@Override
			public void onReqFailed(String errorMsg) {
				Log.e("result", errorMsg);
				Message msg = new Message();
				msg.obj = errorMsg;
				msg.arg1 = 1;
				h.sendMessage(msg);
			}
		});
	}

	// Sends the stored command and order id to the server. Success is code 5, which reloads page 1
	// and patches the row. On failure, only the log records it and no message reaches h.
	public  void   order_update(){
		String  url=myApp.getWebConfig()+"/index.php?ctrl=app&action=newordercontrol&doname="+order_ctrol_code+"&orderid="+orderid+"&uid="+account+"&datatype=json";
		Mylog.d("OrderdetACtivity","sureorder() 关闭 定单"+url);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pwd", password);
		RequestManager.getInstance(this).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result", result.toString());
				Message msg = new Message();
				JSONObject json;
				try {
					json = new JSONObject(result.toString());
					if (json.getString("error").equals("true")) {
						Util.dismisDialog();
						msg.obj = json.getString("msg");
						msg.arg1 = 1;
						h.sendMessage(msg);
					} else if (json.isNull("msg")) {
						Util.dismisDialog();
						msg.arg1 = 2;
						h.sendMessage(msg);
					} else {
						msg.arg1 = 5;
						h.sendMessage(msg);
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Mylog.d("fdsafdsafdsa", "xxxxx");
		Mylog.d("loginback", "onActivityResultrequestCode" + requestCode + "\n resultCode=" + resultCode
		);
		// Request codes 1001 and 10008 are handled the same way as 10002. Code 100 with result 1
		// rebuilds and refreshes the whole list.
		if (requestCode == 100) {
			if(resultCode==1) {
				loadlistView();
			}
		}else if(requestCode==10002){  //来自退款页面返回 更新自身状态
			Mylog.d("onActivityResult", "退款返回");
			if(resultCode==1){
				orderls_fresh()  ;//刷新订单列表。
			}
		}else if(requestCode==1001){
			if(resultCode==1){
				orderls_fresh()  ;//刷新订单列表。
			}
		}else if(requestCode==10008){
			if(resultCode==1){
				orderls_fresh()  ;//刷新订单列表。
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes only on the first back-key event and not on auto-repeats. Returning false
		// leaves the event unconsumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
				finish() ;
		}
		return false;
	}

	// Handles the close button and the edit toggle.
	private class mOnlisterner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.closebtn:
					finish();
				   break;
				case R.id.tv_order_edite:
					/**
					 * 切换编辑模式
					 */
					if(tv_order_edite.getText().equals("编辑")){
						tv_order_edite.setText("取消");
						isEdite=true;
						orderAdapter = new OrderData(OrderlistActivity.this, orderls, getApplicationContext(), ListViewOrder,h,isEdite);
						ListViewOrder.setAdapter(orderAdapter);
					}else{
						tv_order_edite.setText("编辑");
						isEdite=false;
						orderAdapter = new OrderData(OrderlistActivity.this, orderls, getApplicationContext(), ListViewOrder,h,isEdite);
						ListViewOrder.setAdapter(orderAdapter);
					}
					break;
				default:
					break;
			}

		}
	}

}
