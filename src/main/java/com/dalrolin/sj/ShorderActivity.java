/*
 * Lists shop discount orders for a date range chosen with two date pickers, with pull-to-refresh
 * and load-more paging. search() reads the two date labels and the page counter, sends an
 * asynchronous request, parses the JSON reply into templs and posts a Message to the static
 * handler h. The handler, built in onCreate, copies templs into ls, replacing the list when page
 * is 1 and appending otherwise, then binds or refreshes the adapter. Refresh and load-more wait
 * two seconds on h, change page, then call search().
 */
package com.dalrolin.sj;

import adapter.ShanhuiOrderAdapter;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import bean.Shanhuibean;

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

public class ShorderActivity extends BaseActivity implements XListView.IXListViewListener{
	ShanhuiOrderAdapter adapter;
	int i=0;
	public static Handler h=null;
	private String starttime="";
	private String endtime="";
	private TextView tv_start;
	private TextView tv_end;
	private TextView search;
	public String message="";
	private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private int minute;
    private  View top;
    private String monthcost;
    private String monthcount;
    private String weekcost;
    private String weekcount;
    private String daycost;
    private String daycount;
    private String searchcost;
    private String searchcount;
	/**
	 * Page number sent to the server. The search button and refresh reset it to 1 and load-more
	 * increments it, and the handler uses it to decide whether ls is replaced or extended.
	 */
	private int page=1;
	XListView lv1;
	public static ShorderActivity eva;
	/**
	 * ls holds the rows the adapter shows. templs holds only the rows of the latest reply and is
	 * cleared at the start of each successful response.
	 */
	private List<Shanhuibean> ls;
	private List<Shanhuibean> templs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goshop);
		initView();
		setHeadView();
		final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        monthOfYear = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        final int mHour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        // Calendar.MONTH is zero-based, so xcnum is the one-based month. The start label uses
        // monthOfYear as is and the end label uses xcnum, so in March (MONTH 2) they show month 2
        // and month 3 with the same day.
        int xcnum=monthOfYear+1;
        tv_start.setText(year+"-"+(monthOfYear)+"-"+dayOfMonth);
        tv_end.setText(year+"-"+(xcnum)+"-"+dayOfMonth);
        ls=new ArrayList<Shanhuibean>();
        templs=new ArrayList<Shanhuibean>();
        lv1.setPullLoadEnable(true);
        lv1.setXListViewListener(this);
      tv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When Util.isFastDoubleClick reports a repeated tap, the tap does nothing.
				if (Util.isFastDoubleClick()) {
				} else {
					// The picker opens on the date captured in onCreate, not on the label's
					// current text. The picked month is shifted by one because DatePicker months
					// are zero-based.
					DatePickerDialog dialog = new DatePickerDialog(ShorderActivity.this, new DatePickerDialog.OnDateSetListener() {  
	                        @Override  
	                        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {  
	                   
	                            tv_start.setText(year+"-"+(monthOfYear +1)+"-"+dayOfMonth);  
	                        }  
	                    }, year, monthOfYear, dayOfMonth);  
	                    dialog.show();  
				}
				
			}
		});
		tv_end.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
				} else {
					DatePickerDialog dialog = new DatePickerDialog(ShorderActivity.this, new DatePickerDialog.OnDateSetListener() {  
	                        @Override  
	                        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {  

	                            tv_end.setText(year+"-"+(monthOfYear +1)+"-"+dayOfMonth);  
	                        }  
	                    }, year, monthOfYear, dayOfMonth);  
	                    dialog.show();  
				}
				
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (Util.isFastDoubleClick()) {
				} else {
					// A new search starts from page 1 so the handler replaces the list instead of
					// appending to it.
					page = 1;
					search();
				}
				
			}
		});
		// h is static and is replaced each time onCreate runs, so the search callbacks and delayed
		// tasks post to the handler of the latest instance.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 selects the outcome: 2 for a reply with no error and a null msg, 3 for
				// parsed rows, 4 for a reply that failed to parse.
				switch (msg.arg1) {
				case 2:
					Util.alertdialog(ShorderActivity.this, "登录返回信息", "登录成功"); 
					break;
				case 3:

					int i=0;
					System.out.println("处理数据:转换数据内容");
					// Page 1 clears the list first, and later pages add templs after the rows
					// already shown.
					if(page==1){
						ls.clear();
					}
					for (i = 0; i < templs.size(); i++) {
						ls.add(templs.get(i));
					}
						// A new adapter is bound on page 1 or when none exists yet. Otherwise the
						// existing adapter over ls is told that its data grew.
						if (page == 1 || adapter == null) {
							adapter = new ShanhuiOrderAdapter(ShorderActivity.this, ls);
							lv1.setAdapter(adapter);
				        
							lv1.setPullLoadEnable(true);
				        

						
					} else {
						adapter.notifyDataSetChanged();
					}
					break;
				case 4:
					Util.alertdialog(ShorderActivity.this, "数据获取失败", "将检查网络连接或者联系客服");
					break;
				}
				
			}
		};
	}

	private void initView() {
		top=findViewById(R.id.top);
		tv_start=(TextView) findViewById(R.id.tv_starttimte);
		tv_end=(TextView) findViewById(R.id.tv_endtimte);
		search=(TextView) findViewById(R.id.tv_search);
		lv1 = (XListView) findViewById(R.id.listView);
		
		
		
		
	}
	
	private void setHeadView(){
		setHeaderTitle(top,"闪惠订单查询");
		setHeaderLeftImage(top,new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}}); 
	}
	
	
	

	
	/**
	 * 加载操作
	 */
	
	public void search(){
		// The label text goes into the query string unencoded as startday and endday, so the
		// server receives exactly the format the pickers wrote.
		starttime=tv_start.getText().toString();
		endtime=tv_end.getText().toString();
		// Account id, dates and page go in the URL, while the password goes separately in
		// paramsMap under pwd.
		String url = myApp.getWebConfig()
		
				+ "/index.php?ctrl=app&action=shopyhorderlist&datatype=json&uid="
				+ account +"&startday="+starttime+"&endday="+endtime+"&page="+ page;

		Log.e("url--search", "startday="+starttime+"&endday="+endtime+"&page="+ page);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pwd", password);
		
		
		RequestManager.getInstance(ShorderActivity.this).requestAsyn(url,
				0, paramsMap,
				new RequestManager.ReqCallBack<Object>() {
					@Override
					public void onReqSuccess(Object result) {
						Log.e("add--result", result.toString());
						// Cleared before parsing so the handler only adds rows from this reply and
						// never re-adds those of an earlier page.
						templs.clear();
						Message msg=new Message();
						try {
							JSONObject json=new JSONObject(result.toString());
							// error is compared as the string true. An error reply posts arg1 1
							// with the server's msg text.
							if(json.getString("error").equals("true"))
							{	Util.dismisDialog();
								msg.obj=json.getString("msg");
								msg.arg1=1;
								h.sendMessage(msg);
							}
							else 
							{
								// A reply with no error and a null msg is reported as arg1 2.
								if(json.isNull("msg")){
									
									Util.dismisDialog();
									msg.arg1=2;
									h.sendMessage(msg);
									
								}else{
								if(!json.isNull("msg")){
								
								   message=json.getString("msg");
								}
								System.out.println("转换数据");
								// msg must be a JSON array of order objects here. A non-array msg
								// or a row without one of the keys read below throws
								// JSONException, which leads to arg1 4.
								JSONArray jarray = json.getJSONArray("msg");
								for (int i = 0; i < jarray.length(); i++) {
									Log.i(".......................", "" + jarray.getJSONObject(i));
							       Shanhuibean bb=new Shanhuibean();
							       // Codes count down from the end of the array: with three rows
							       // the codes are 2, 1 and 0.
							       bb.setCode(""+(jarray.length()-i-1));
							       bb.setPhone(jarray.getJSONObject(i).getString("buyorderphone"));
							       bb.setDno(jarray.getJSONObject(i).getString("dno"));
							       bb.setTime(jarray.getJSONObject(i).getString("addtime"));
							       bb.setYhcost(jarray.getJSONObject(i).getString("yhcost"));
							       bb.setXfcost(jarray.getJSONObject(i).getString("xfcost"));
							       bb.setSjcost(jarray.getJSONObject(i).getString("sjcost"));
							       templs.add(bb);
							      
									
								}
								System.out.println("返回数据结束");
								Util.dismisDialog();	
								System.out.println("关闭提示");
								msg.arg1=3;
								h.sendMessage(msg);
								
								
								
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							Util.dismisDialog();
							msg.arg1=4;
							h.sendMessage(msg);
						}
					}
					@Override
					public void onReqFailed(String errorMsg) {
						Log.e("result", errorMsg);
					}
				});
	}
	
	


	/**
	 * Stops both list indicators and stamps the current time. It runs right after search() starts
	 * its asynchronous request, so the indicators stop before the reply arrives.
	 */
	private void onLoad() {
		lv1.stopRefresh();
		lv1.stopLoadMore();

		lv1.setRefreshTime(GetTime());
	}

	@SuppressLint("SimpleDateFormat")
	public String GetTime() {
		// hh is the 12-hour field and there is no AM/PM marker, so 14:05 shows as 02:05.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    hh:mm:ss");
		return sDateFormat.format(new Date());
	}


	@Override
	public void onRefresh() {
		// After a two second delay on the handler's thread, page is reset to 1 so the handler
		// replaces the list with the fresh first page.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
					page=1;
			
				search();
				onLoad();				
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// page is incremented before the request, so the handler appends the next page's rows to
		// ls.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
					page=page+1;
					search();
					onLoad();
					
			}
		}, 2000);
		
	}
	

}
