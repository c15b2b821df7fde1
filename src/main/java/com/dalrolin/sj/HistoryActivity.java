/*
 * Fetches balance records for a date range and a type filter, one page at a time, and shows them
 * in a pull-to-refresh list. onCreate wires two date pickers, three filter tabs and a search
 * button; each resets state and calls getSource. getSource sends the query with the password,
 * parses the JSON reply into templs and posts a status code to the static Handler h. On the UI
 * thread, the handler copies templs into records and either binds a new adapter or notifies the
 * existing one. Refresh and load-more go through the same path after a two-second delay.
 */
package com.dalrolin.sj;

import adapter.BalanceAdapter;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import bean.Blanbaen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class HistoryActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView listView;
	private List<Blanbaen> records;
	/**
	 * Holds only the page parsed by the latest response; the handler appends it to records, which
	 * backs the adapter.
	 */
	private List<Blanbaen> templs;
	private TextView tv_start;
	private TextView tv_end;
	private TextView tv_all;
	private TextView tv_in;
	private TextView tv_out;
	private TextView tv_allline;
	private TextView tv_inline;
	private TextView tv_outline;
	/**
	 * The pickers store months 1-based (monthOfYear + 1) and subtract one again when they reopen.
	 */
	private int startYear;
	private int startMonthOfYear;
	private int startDayOfMonth;
	private int endYear;
	private int endMonthOfYear;
	private int endDayOfMonth;
	/**
	 * Sent as startday and endday; search rebuilds both as zero-padded yyyy-MM-dd before querying.
	 */
	private String startTimeStr="";
	private String endTimeStr="";
	/**
	 * ARGB colours that clear() uses to reset the tabs to their unselected look.
	 */
	private int BLACK = 0xFF000000;
	private int RED = 0xFFFF0000;
	private int GRAY = 0xFFA5A5A5;
	private Context context;
	private View top;
	private TextView search;
	private int counter = 0;
	public String message = "";
	/**
	 * Sent as the type parameter: "" for the all tab, "2" for tv_in, "1" for tv_out.
	 */
	public String ordertype = "";
	/**
	 * 1-based page number; page 1 makes the handler replace records, higher pages append to it.
	 */
	private int page = 1;
	private BalanceAdapter balanceAdapter;
	public static HistoryActivity eva = null;
	/**
	 * Static and reassigned on every onCreate; the request callback and the refresh and load-more
	 * runnables all post through it.
	 */
	public static Handler h;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historybalance);
		context = this;
		initView();
		setHeadView();
		
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		records = new ArrayList<Blanbaen>();
		templs = new ArrayList<Blanbaen>();
		
		Calendar calendar = Calendar.getInstance();
		startYear = calendar.get(Calendar.YEAR);
		startMonthOfYear = calendar.get(Calendar.MONTH);
		endYear = calendar.get(Calendar.YEAR);
		endMonthOfYear = calendar.get(Calendar.MONTH) + 1;
		endDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		endTimeStr = endYear+"-"+endMonthOfYear+"-"+endDayOfMonth;
		startTimeStr = getFrontDate(endTimeStr);
		// Reads the day from the text after the last "-" of the padded start string, so "05"
		// parses to 5.
		startDayOfMonth = Integer.parseInt(startTimeStr.substring(startTimeStr.lastIndexOf("-") + 1));
		tv_end.setText(endTimeStr);
		tv_start.setText(startTimeStr);
		
		tv_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores repeated taps so that only one picker dialog opens.
				if (!Util.isFastDoubleClick()) {
					DatePickerDialog datePickerDialog = new DatePickerDialog(HistoryActivity.this,
							new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							startYear = year;
							startMonthOfYear = monthOfYear + 1; //month从0开始，故需+1
							startDayOfMonth = dayOfMonth;
							// Only the label uses dots; the search handler builds the query
							// strings from the int fields, not from this text.
							tv_start.setText(year+"."+(monthOfYear+1)+"."+dayOfMonth);
						}
					}, startYear,startMonthOfYear-1,startDayOfMonth); //月也是从0开始，故需-1
					datePickerDialog.show();
				}
			}
		});
		
		tv_end.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Util.isFastDoubleClick()) {
					DatePickerDialog datePickerDialog = new DatePickerDialog(HistoryActivity.this,
							new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							endYear = year;
							endMonthOfYear = monthOfYear + 1; //month从0开始，故需+1
							endDayOfMonth = dayOfMonth;
							tv_end.setText(year+"."+(monthOfYear+1)+"."+dayOfMonth);
						}
					}, endYear,endMonthOfYear-1,endDayOfMonth); //月也是从0开始，故需-1
					datePickerDialog.show();
				}
			}
		});
		
		tv_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Util.isFastDoubleClick()) {
					// Resets all three tabs before highlighting the tapped one, so only one tab
					// looks selected.
					clear();
					tv_all.setTextColor(ContextCompat.getColor(context, R.color.select));
					tv_allline.setBackgroundResource(R.color.select);
					// Page 1 makes the handler replace the list rather than append to it.
					page = 1;
					ordertype = "";
					getSource();
				}
			}
		});
		
		tv_in.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Util.isFastDoubleClick()) {
					clear();
					tv_in.setTextColor(ContextCompat.getColor(context, R.color.select));
					tv_inline.setBackgroundResource(R.color.select);
					ordertype = "2";
					page = 1;
					getSource();
				}
			}
		});
		
		tv_out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Util.isFastDoubleClick()) {
					clear();
					tv_out.setTextColor(ContextCompat.getColor(context, R.color.select));
					tv_outline.setBackgroundResource(R.color.select);
					page = 1;
					ordertype = "1";
					getSource();
				}
			}
		});
		
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Util.isFastDoubleClick()) {
					// Pads months and days below 10 with a zero, so month 3 day 7 becomes "03" and
					// "07" and the strings parse as yyyy-MM-dd.
					String d = "",m = "",ed = "",em = "";
					if (startDayOfMonth< 10) {
						d = "0" + startDayOfMonth;
					}else {
						d = "" + startDayOfMonth;
					}
					if (startMonthOfYear < 10) {
						m = "0" + startMonthOfYear;
					}else {
						m = "" + startMonthOfYear;
					}
					if (endDayOfMonth < 10) {
						ed = "0" + endDayOfMonth;
					}else {
						ed = "" + endDayOfMonth;
					}
					if (endMonthOfYear < 10) {
						em = "0" + endMonthOfYear;
					}else {
						em = "" + endMonthOfYear;
					}
					startTimeStr = startYear + "-" + m + "-" + d;
					endTimeStr = endYear + "-" + em + "-" + ed;
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
				    Date d1;
					try {
						d1 = sdf.parse(startTimeStr);
						Date d2 = sdf.parse(endTimeStr);
						// Start minus end in milliseconds, divided by the milliseconds in a day;
						// integer division truncates, so any gap under a full day counts as 0.
						long diff = d1.getTime() - d2.getTime();  
					    long days = diff / (1000 * 60 * 60 * 24);
					    if (days <= 0) {
					    	page = 1;
					    	records.clear();
					    	getSource();
						}else {
							// Shown when the start date lies at least one whole day after the end
							// date; nothing is fetched.
							ToastUtil.showToastByThread(context, "开始时间不能大于结束时间,请重新设置");
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}  
				}
			}
		});
		
		h = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// arg1 is set by getSource: 2 when msg is null, 4 on a JSON error, 20 when a page
				// was parsed; code 1 (server error) falls to default and does nothing.
				switch (msg.arg1) {
				case 2:
					Util.alertdialog(HistoryActivity.this,"登录返回信息","登录成功");
					break;
				case 4:
					Util.alertdialog(HistoryActivity.this,"数据获取失败","将检查网络连接或者联系客服");
					break;
				case 20:
					// A first page replaces earlier rows; later pages are appended to them.
					if (page == 1) {
						records.clear();
					}
					for (int i = 0; i < templs.size(); i++) {
						records.add(templs.get(i));
					}
					if (page == 1) {
						// A new adapter is bound only for page 1; later pages just notify the
						// existing one.
						balanceAdapter = new BalanceAdapter(HistoryActivity.this,records);
						listView.setAdapter(balanceAdapter);
						listView.setPullLoadEnable(true);
					}else {
						balanceAdapter.notifyDataSetChanged();
					}
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							if (!Util.isFastDoubleClick()) {
								Intent intent = new Intent(HistoryActivity.this, BalanceInformationActivity.class);
								// The list's header row takes position 0, so arg2 - 1 is the index
								// into records.
								intent.putExtra("balanceId", records.get(arg2 - 1).getId());
								startActivity(intent);
							}
						}
					});
					break;
				default:
					break;
				}
			};

		};
		
		// First load uses the default one-month range, ordertype "" and page 1.
		getSource();
	}
	
	/**
	 * 
	 * @param endTimeStr
	 * @return
	 * @Description:计算一个月前的日期
	 */
	private String getFrontDate(String endTimeStr) {
		// Parses unpadded input such as endTimeStr from onCreate; the result is formatted
		// zero-padded.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		Date date = null;
		try {
			date = sdf.parse(endTimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.add clamps the day when the previous month is shorter, so day 31 becomes that
		// month's last day.
		cal.setTime(date);

		// 取一个月前的日期
		cal.add(Calendar.MONTH, -1);
		Date fDate = cal.getTime();
		return sdf.format(fDate);
	}
	
	/** 设置页头 */
	private void setHeadView() {
		// Sets the header title and makes the left image close this screen.
		setHeaderTitle(top, "账号明细");
		
		setHeaderLeftImage(top, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryActivity.this.finish();
			}
		});
	}

	/** 实例化主布局 */
	private void initView() {
		top = findViewById(R.id.top);
		tv_start = (TextView) findViewById(R.id.tv_starttimte);
		tv_end = (TextView) findViewById(R.id.tv_endtimte);
		listView = (XListView) findViewById(R.id.list);
		tv_all = (TextView) findViewById(R.id.eva_all);
		tv_in = (TextView) findViewById(R.id.eva_good);
		tv_out = (TextView) findViewById(R.id.eva_nom);
		tv_allline = (TextView) findViewById(R.id.allline);
		tv_inline = (TextView) findViewById(R.id.goodline);
		tv_outline = (TextView) findViewById(R.id.nomline);
		search = (TextView) findViewById(R.id.tv_search);
	}
	
	/**
	 * 恢复全部控件初始状态
	 */
	private void clear(){
		// Returns every tab to black text and a gray underline.
		tv_all.setTextColor(BLACK);
		tv_allline.setBackgroundColor(GRAY);
		tv_in.setTextColor(BLACK);
		tv_inline.setBackgroundColor(GRAY);
		tv_out.setTextColor(BLACK);
		tv_outline.setBackgroundColor(GRAY);
	}
	/**当停止刷新后*/
	private void onLoad() {
		// Stops both list indicators and stamps the refresh label with the current time.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(GetTime());
	}
	@SuppressLint("SimpleDateFormat")
	public String GetTime() {
		// hh is a 12-hour clock and the pattern has no AM/PM marker.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		return sDateFormat.format(new Date());
	}
	@Override
	public void onRefresh() {
		// After 2000 ms, reloads from page 1; onLoad runs as soon as the asynchronous request is
		// issued, before its reply arrives.
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				getSource();
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Moves to the next page; the handler then appends its rows.
				page += 1;
				getSource();
				onLoad();
			}
		}, 2000);
	}
	/**异步加载数据*/
	public void getSource() {
		// uid comes from account, type from ordertype, the range from startTimeStr/endTimeStr, and
		// the page number; the password goes in paramsMap.
		String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=shopcostlog&datatype=json&uid=" + account
				+ "&type=" + ordertype + "&startday="+startTimeStr+"&endday="+endTimeStr+"&page="+page;
		Log.e("url--histroy", url);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pwd", password);
		RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap,
				new RequestManager.ReqCallBack() {
					@Override
					public void onReqSuccess(Object result) {
						Log.e("add--result", result.toString());
						Message msg = new Message();
						// Cleared first so that templs holds only this response's rows.
						templs.clear();
						try {
							JSONObject json = new JSONObject(result.toString());
							// A server-side error (error equals "true") posts code 1 with the
							// server message in msg.obj.
							if (json.getString("error").equals("true")) {
								Util.dismisDialog();
								msg.obj = json.getString("msg");
								msg.arg1 = 1;
								h.sendMessage(msg);
							} else {
								// A reply with a null msg posts code 2, which the handler shows as
								// a login-success dialog.
								if (json.isNull("msg")) {
									Util.dismisDialog();
									msg.arg1 = 2;
									h.sendMessage(msg);
								} else {
									if (!json.isNull("msg")) {
										message = json.getString("msg");
									}
									// Each array element becomes one Blanbaen; a missing key
									// throws JSONException and posts code 4 instead.
									JSONArray jarray = json.getJSONArray("msg");
									for (int i = 0; i < jarray.length(); i++) {
										Blanbaen bb = new Blanbaen();
										bb.setName(jarray.getJSONObject(i).getString("name"));
										bb.setCost(jarray.getJSONObject(i).getString("cost"));
										bb.setStatus(jarray.getJSONObject(i).getString("statusname"));
										bb.setDate(jarray.getJSONObject(i).getString("adddate"));
										bb.setYue(jarray.getJSONObject(i).getString("yue"));
										bb.setType(jarray.getJSONObject(i).getString("type"));
										bb.setId(jarray.getJSONObject(i).getString("id"));
										bb.setJsid(jarray.getJSONObject(i).getString("jsid"));
										bb.setSztype(jarray.getJSONObject(i).getString("sztype"));
										templs.add(bb);
									}
									Util.dismisDialog();
									// Code 20 tells the handler that templs is ready to merge into
									// records.
									msg.arg1 = 20;
									h.sendMessage(msg);
								}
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
					}
				});
	}
}
