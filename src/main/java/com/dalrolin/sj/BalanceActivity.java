/*
 * Shows a merchant's settlement screen: a summary of withdrawable amount, total income and
 * commission, plus a paged, pull-to-refresh list of balance records filtered by one of three tabs.
 * getSource fetches one page of records into templs, and getSource2 fetches the summary into map.
 * Both report back only by sending a Message to the static Handler h, whose arg1 code decides how
 * the views are updated. The page number and filter type are fields shared by the tab listeners,
 * the XListView callbacks and the request callbacks. h must exist before either fetch runs, which
 * onCreate ensures by building it before the first calls.
 */
package com.dalrolin.sj;

import adapter.BalanceAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import bean.Blanbaen;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myclass.Util;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JudgeNum;
import util.RequestManager;

public class BalanceActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Rows currently shown; this is the list handed to BalanceAdapter, so appending to it and
	 * calling notifyDataSetChanged updates the list view.
	 */
	private List<Blanbaen> records = new ArrayList<Blanbaen>();
	/**
	 * Holds only the rows parsed from the latest getSource response; handler case 3 appends them
	 * to records.
	 */
	private List<Blanbaen> templs = new ArrayList<Blanbaen>();
	private TextView allCostTv, payCostTv,costTv, tv_cancost, tv_allcost, tv_pay,tv_history;
	private TextView tv_all,tv_allline;
	int GRAY = Color.LTGRAY;
	int BLACK = Color.BLACK;
	private TextView tv_in,tv_inline;
	private TextView tv_out,tv_outline;
	/**
	 * Filter sent as the type query parameter: empty for the all tab, "2" for tv_in, "1" for
	 * tv_out.
	 */
	private String ordertype = "";
	/**
	 * 1-based page of the record list; reset to 1 on refresh, tab change or case 9, raised by
	 * load-more, and lowered again if that request fails.
	 */
	private int page = 1;
	/**
	 * Static so the request callbacks and the delayed refresh tasks can reach it; each onCreate
	 * replaces it with a new Handler.
	 */
	public static Handler h;
	private Button bt;
	private Context mcontext;
	/**
	 * Keeps at most two fraction digits, e.g. 1234.567 formats as 1234.57.
	 */
	private DecimalFormat df = new DecimalFormat(".##");
	/**
	 * Summary values from getSource2 under the keys shopcost, zsr, yj and leasttx; read by handler
	 * case 5 and by the take button.
	 */
	private Map<String,String> map = new HashMap<String,String> ();
	private BalanceAdapter balanceAdapter;
	private XListView listView;
	public static BalanceActivity ord;
	private View top;

	private void setHeadView() {
		setHeaderTitle(top, "商家结算");
		setHeaderLeftImage(top, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance);
		top = findViewById(R.id.top);
		setHeadView();
		// Assigned before the list lookup below, which goes through ord.findViewById.
		ord = this;
		mcontext = this;
		initView();// 绑定
		listView = (XListView) ord.findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		tv_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Util.isFastDoubleClick()) {
					Intent intent = new Intent();
					intent.setClass(BalanceActivity.this, HistoryActivity.class);
					startActivity(intent);
				}
			}
		});

		// Dispatches on msg.arg1, not msg.what: 1 error text or login redirect, 2 null msg, 3 new
		// page of records, 4 failure, 5 summary ready, 9 full reload.
		h = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				switch (msg.arg1) {
				case 1:
					// The literal "nologin" is sent only when account is empty, so it opens
					// LoginActivity instead of showing the text.
					if (msg.obj.toString().equals("nologin")) {
						Intent intent = new Intent();
						intent.setClass(BalanceActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						Util.alertdialog(BalanceActivity.this, "提示信息", msg.obj.toString());
					}
					break;
				case 2:
					Util.alertdialog(BalanceActivity.this, "登录返回信息", "登录成功");
					break;
				case 3:
					// On page 1 the old rows are dropped and a fresh adapter is set; later pages
					// are appended and the existing adapter is notified, so page > 1 relies on an
					// adapter created by an earlier page-1 result. Example: 10 rows shown plus 10
					// parsed for page 2 leaves 20 rows.
					if (page == 1) {
						records.clear();
					}
					for (int i = 0; i < templs.size(); i++) {
						records.add(templs.get(i));
					}
					if (page == 1) {
						balanceAdapter = new BalanceAdapter(BalanceActivity.this, records);
						listView.setAdapter(balanceAdapter);
						listView.setPullLoadEnable(true);
					} else {
						balanceAdapter.notifyDataSetChanged();
					}
					// Reattached after every page; it reads records at click time, so it also sees
					// appended rows.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							if(Util.isFastDoubleClick()) {
								return;
							} else {
								// The clicked position is shifted down by one before indexing
								// records, so position 1 opens records.get(0).
								Log.e("name",records.get(arg2-1).getName());
								Intent intent = new Intent(BalanceActivity.this, BalanceInformationActivity.class);
								intent.putExtra("balanceId",records.get(arg2-1).getId());
								startActivity(intent);
							}
						}
					});
					break;
				case 4:
					Util.alertdialog(BalanceActivity.this, "数据获取失败", "将检查网络连接或者联系客服");
					break;
				case 5:
					tv_cancost.setText(map.get("shopcost"));
					// zsr is formatted with df only when JudgeNum.isDouble accepts it; otherwise
					// the raw server string is shown.
					if (JudgeNum.isDouble(map.get("zsr"))) {
						tv_allcost.setText(df.format(Double.parseDouble(map.get("zsr"))));
					} else {
						tv_allcost.setText(map.get("zsr"));
					}
					tv_pay.setText(map.get("yj"));

					// Set only once a summary has arrived, so the button has no listener before
					// that; it passes the current shopcost and leasttx to ApplyActivity.
					bt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(Util.isFastDoubleClick()) {
								return;
							} else {
								Intent intent = new Intent();
								intent.putExtra("cost",map.get("shopcost"));
								intent.putExtra("leasttx",map.get("leasttx"));
								intent.setClass(BalanceActivity.this, ApplyActivity.class);
								startActivity(intent);
							}
						}
					});

					break;
				case 9:
					// Resets to the first page and reloads both the list and the summary;
					// ordertype is kept.
					page = 1;
					getSource();
					getSource2();
					break;
				}
			};

		};

		// Initial load of the list page and the summary; the two requests run independently and
		// either may answer first.
		getSource();
		getSource2();
	}

	// ====================================初始化======================================================================
	private void initView() {
		costTv = (TextView) findViewById(R.id.tv_cost);
		// moneyname is a static filled by BaseActivity.onCreate, so initView must run after
		// super.onCreate.
		costTv.setText("可提现金额(" + moneyname + ")");
		allCostTv = (TextView) findViewById(R.id.tv_allcost);
		allCostTv.setText("总收入（" + moneyname + "）");
		payCostTv = (TextView) findViewById(R.id.tv_paycost);
		payCostTv.setText("支付佣金（" + moneyname + "）");
		tv_cancost = (TextView) findViewById(R.id.cost);
		tv_allcost = (TextView) findViewById(R.id.allcost);
		tv_pay = (TextView) findViewById(R.id.paycost);
		bt = (Button)findViewById(R.id.take);
		tv_allline = (TextView)findViewById(R.id.allline);
		tv_inline = (TextView)findViewById(R.id.goodline);
		tv_outline = (TextView)findViewById(R.id.nomline);
		tv_history = (TextView)findViewById(R.id.history);

		tv_all = (TextView) findViewById(R.id.eva_all);
		tv_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Util.isFastDoubleClick()) {
					return;
				} else {
					// Each tab resets all three tabs to unselected, highlights itself, sets its
					// filter and reloads page 1 of the list only; the summary is not refetched.
					clear();
					tv_all.setTextColor(ContextCompat.getColor(mcontext, R.color.select));
					tv_allline.setBackgroundResource(R.color.select);
					ordertype = "";
					page = 1;
					getSource();
				}
			}
		});
		tv_in = (TextView) findViewById(R.id.eva_good);
		tv_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Util.isFastDoubleClick()) {
					return;
				} else {
					clear();
					tv_in.setTextColor(ContextCompat.getColor(mcontext, R.color.select));

					tv_inline.setBackgroundResource(R.color.select);
					ordertype = "2";
					page = 1;
					getSource();
				}
			}
		});

		tv_out = (TextView) findViewById(R.id.eva_nom);
		tv_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Util.isFastDoubleClick()) {
					return;
				} else {
					System.out.println("获取订已发货订单数据");
					clear();
					tv_out.setTextColor(ContextCompat.getColor(mcontext, R.color.select));
					tv_outline.setBackgroundResource(R.color.select);
					page = 1;
					ordertype = "1";
					getSource();
				}
			}
		});

	}

	/**
	 * Puts all three tabs back to black text and a gray underline before one is highlighted.
	 */
	private void clear() {
		tv_all.setTextColor(BLACK);
		tv_allline.setBackgroundColor(GRAY);

		tv_in.setTextColor(BLACK);
		tv_inline.setBackgroundColor(GRAY);

		tv_out.setTextColor(BLACK);
		tv_outline.setBackgroundColor(GRAY);

	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the current time on the list.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(GetTime());
	}

	/*
	 * 获取当前系统时间并格式化
	 */
	@SuppressLint("SimpleDateFormat")
	public String GetTime() {
		// hh is the 12-hour field with no AM/PM marker, so 14:05:09 shows as 02:05:09.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		return sDateFormat.format(new Date());
	}

	/**
	 * 下拉刷新调用此方法
	 */
	@Override
	public void onRefresh() {
		// After a 2-second delay on h, resets to page 1 and requests it; onLoad runs right after
		// the request starts, not when its result arrives.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getSource();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 更多部分刷新
	 */
	@Override
	public void onLoadMore() {
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is advanced before the request; getSource's onReqFailed steps it back,
				// e.g. a failed request for page 3 leaves page at 2.
				page++;
				getSource();
				onLoad();
			}
		}, 2000);

	}
	// ================================获取列表操作=========================================================================
	public void getSource() {
		Message msg = new Message();
		// Without a stored account no request is made and the handler opens the login screen.
		if (account == null || account.equals("")) {
			Util.dismisDialog();
			msg.obj = "nologin";
			msg.arg1 = 1;
			h.sendMessage(msg);
			return;
		}
		// account, ordertype and page travel in the query string; the password is sent as the pwd
		// parameter.
		String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=shopcostlog&uid=" + account + "&type=" + ordertype + "&datatype=json&page=" + page;
		Log.e("url--balance", url);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pwd", password);
		RequestManager.getInstance(this).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result", result.toString());
				// Emptied before parsing so case 3 appends only this response's rows.
				templs.clear();
				Message msg = new Message();
				try {
					JSONObject json = new JSONObject(result.toString());
					// error must be the string "true" to show the server text; a missing error
					// key, or a msg that is not an array, throws JSONException and ends in case 4,
					// while a null msg sends case 2.
					if(json.getString("error").equals("true")) {
						Util.dismisDialog();
						msg.obj = json.getString("msg");
						msg.arg1 = 1;
						h.sendMessage(msg);
					} else if(json.isNull("msg")){
						Util.dismisDialog();
						msg.arg1 = 2;
						h.sendMessage(msg);
					} else {
						JSONArray jarray = json.getJSONArray("msg");
						// Each item needs all nine keys; one missing key sends the whole page to
						// the catch block.
						for (int i = 0; i < jarray.length(); i++) {
							Blanbaen bb = new Blanbaen();
							bb.setName(jarray.getJSONObject(i).getString("name"));
							bb.setCost(jarray.getJSONObject(i).getString("cost"));
							bb.setStatus(jarray.getJSONObject(i).getString("statusname"));
							bb.setDate(jarray.getJSONObject(i).getString("adddate"));
							bb.setYue(jarray.getJSONObject(i).getString("yue"));
							bb.setType(jarray.getJSONObject(i).getString("type"));
							bb.setId(jarray.getJSONObject(i).getString("id"));
							bb.setSztype(jarray.getJSONObject(i).getString("sztype"));
							bb.setJsid(jarray.getJSONObject(i).getString("jsid"));
							templs.add(bb);
						}
						Util.dismisDialog();
						msg.arg1 = 3;
						h.sendMessage(msg);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Util.dismisDialog();
					msg.arg1 = 4;
					h.sendMessage(msg);
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				Log.e("result", errorMsg);
				// Rolls back a load-more page number so the next attempt asks for the same page;
				// page 1 stays 1.
				if (page > 1) {
					page--;
				}
				Util.dismisDialog();
				Message msg = new Message();
				msg.arg1 = 4;
				h.sendMessage(msg);
			}
		});

	}

	/**
	 * Fetches the settlement summary; like getSource it redirects to login when account is empty.
	 */
	public void getSource2() {
		if (account == null || account.equals("")) {
			Util.dismisDialog();
			Message msg = new Message();
			msg.obj = "nologin";
			msg.arg1 = 1;
			h.sendMessage(msg);
			return;
		}
		String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=tjcxcost&uid=" + account + "&datatype=json";
		Log.e("url---tjcxcost", url);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pwd", password);
		RequestManager.getInstance(this).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result", result.toString());
				// Cleared before parsing; if a later key is missing, the values put so far stay in
				// map while case 4 is sent.
				map.clear();
				Message msg = new Message();
				try {
					JSONObject json = new JSONObject(result.toString());
					if(json.getString("error").equals("true")) {
						Util.dismisDialog();
						msg.obj = json.getString("msg");
						msg.arg1 = 1;
						h.sendMessage(msg);
					} else if(json.isNull("msg")){
						Util.dismisDialog();
						msg.arg1 = 2;
						h.sendMessage(msg);
					} else {
						JSONObject msgObject = json.getJSONObject("msg");
						map.put("shopcost", msgObject.getString("shopcost"));
						map.put("zsr", msgObject.getString("zsr"));
						map.put("yj", msgObject.getString("yj"));
						// leasttx is optional; when the key is absent the string "100" is stored
						// and later passed to ApplyActivity.
						if(msgObject.has("leasttx")) {
							map.put("leasttx",msgObject.getString("leasttx"));
						} else {
							map.put("leasttx","100");
						}
						Util.dismisDialog();
						msg.arg1 = 5;
						h.sendMessage(msg);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Util.dismisDialog();
					msg.arg1 = 4;
					h.sendMessage(msg);
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				// Transport failures are only logged: no message is sent, so the summary views
				// keep whatever they showed before.
				Log.e("result", errorMsg);
			}
		});

	}
}
