/*
 * Lists the shop's processed refund orders page by page in a pull-to-refresh XListView and opens
 * an order's details on tap. getHttpData requests the page held in page. Its callback parses the
 * JSON into dataTemporary and posts a status code to handler, which merges dataTemporary into
 * dataList and toggles the list against the empty placeholder. Refresh resets page to 1 and
 * load-more increments it, both after a 2 second delay; onRestart also reloads the first page.
 * dataList is the list handed to the adapter, so it is cleared or appended in place rather than
 * replaced.
 */
package com.dalrolin.sj;

import adapter.RefundProcessAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import bean.RefundProcessedBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

/**
 * 退款管理-已处理退款
 */
public class RefundProcessActivity extends BaseActivity implements XListView.IXListViewListener {

	private Context context;
	private View top;
	private XListView processedOrderLv;
	private LinearLayout nullOrderLlay;
	private RefundProcessAdapter adapter;
	/**
	 * 1-based page sent to the server. The value 1 also tells the handler to replace rather than
	 * append, and decides between an empty result and a no-more-data result.
	 */
	public int page = 1;                               //页数

	private static final int ERROR = 0;                 //请求失败
	private static final int IS_NULL = 1;              //数据为空
	private static final int CONTENT_LIST = 2;          //请求成功
	private static final int NOT_MORE_DATA = 3;          //没有更多数据
	private static final int NETWORK_ERROR = 4;          //网络异常

	private List<RefundProcessedBean.MsgBean> dataList = new ArrayList<>();
	/**
	 * Holds only the latest response's items until the handler copies them into dataList.
	 */
	private List<RefundProcessedBean.MsgBean> dataTemporary = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_process);

		context = this;
		initView();
		setHeadView();
		getHttpData();
	}

	/***
	 * 设置头布局
	 */
	private void setHeadView() {
		setHeaderTitle(top,"已处理退款");
		setHeaderLeftImage(top, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setHeaderRightImage(top, R.drawable.order_search,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderRefundSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		page = 1;
		getHttpData();
	}

	private void initView() {
		top = findViewById(R.id.top);
		processedOrderLv = (XListView)findViewById(R.id.lv_processed_order);
		nullOrderLlay = (LinearLayout)findViewById(R.id.llay_order_null);

		adapter = new RefundProcessAdapter(context, dataList);
		processedOrderLv.setAdapter(adapter);
		processedOrderLv.setPullLoadEnable(true);
		processedOrderLv.setXListViewListener(this);

		processedOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item positions run one ahead of dataList, so position 1 maps to item 0;
				// positions outside the list, such as 0, are ignored.
				int num = position - 1;
				if (num >= 0 && num < dataList.size()) {
					Intent intent = new Intent(context, OrderInformationActivity.class);
					intent.putExtra("orderId", dataList.get(num).getId());
					intent.putExtra("dno", dataList.get(num).getDno());
					startActivity(intent);
				}
			}
		});
	}

	// onload完成回调
	private void onLoad() {
		// Called right after getHttpData starts its asynchronous request, so the refresh and
		// load-more indicators stop before the response arrives.
		processedOrderLv.stopRefresh();
		processedOrderLv.stopLoadMore();
		processedOrderLv.setRefreshTime(GetTime());
	}

	/** 获取系统的时间 */
	@SuppressLint("SimpleDateFormat")
	public String GetTime() {
		// hh gives a 12-hour clock with no AM/PM marker, e.g. 14:05:00 is shown as 02:05:00.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		return sDateFormat.format(new Date());
	}

	@Override
	public void onRefresh() {
		// handler is a field initialised at construction, so it already exists here even though it
		// is declared further down.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getHttpData();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = page + 1;
				getHttpData();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Built with the Looper of the thread that constructs the activity, so messages posted from
	 * the network callback are handled on that thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case ERROR:
					nullOrderLlay.setVisibility(View.VISIBLE);
					processedOrderLv.setVisibility(View.GONE);
					break;

				case IS_NULL:
					nullOrderLlay.setVisibility(View.VISIBLE);
					processedOrderLv.setVisibility(View.GONE);
					break;

				case CONTENT_LIST:
					// The first page replaces the list and later pages append to it. For example,
					// page 1 with 10 items followed by page 2 with 4 items gives 14.
					if (page == 1) {
						dataList.clear();
					}
					dataList.addAll(dataTemporary);
					// Hides the load-more footer content while the whole list holds fewer than 10
					// items, e.g. 7 after the first page; at 10 or more it is shown.
					if (dataList.size() < 10) {
						processedOrderLv.mFooterView.mContentView.setVisibility(View.GONE);
					} else {
						processedOrderLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
					}
					nullOrderLlay.setVisibility(View.GONE);
					processedOrderLv.setVisibility(View.VISIBLE);

					adapter.setData(dataList);
					break;

				case NOT_MORE_DATA:
					ToastUtil.showToastByThread(context, "没有更多新订单");
					break;

				case NETWORK_ERROR:
					ToastUtil.showToastByThread(context, "网络延迟,请稍后重试");
					break;
			}

			return false;
		}
	});

	public void getHttpData() {
		String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=platformrebackorder&uid=" + account + "&datatype=json&page=" + page;
		Log.e("order-refund--wait-url", url);
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("pwd", password);

		RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result", result.toString());
				Message message = new Message();
				try {
					// Cleared first so a parse failure leaves no items from the previous page. On
					// success, Gson replaces the reference with a new list.
					dataTemporary.clear();
					JSONObject jsonObject = new JSONObject(result.toString());

					if (jsonObject.getString("error").equals("false")) {
						JSONArray msgArray =jsonObject.getJSONArray("msg");
						Gson gson = new Gson();
						dataTemporary = gson.fromJson(msgArray.toString(), new TypeToken<List<RefundProcessedBean.MsgBean>>() {}.getType());

						// An empty array means no results at all on page 1, but the end of the
						// data on any later page.
						if (dataTemporary.size() == 0) {
							if (page == 1) {
								handler.sendEmptyMessage(IS_NULL);
							} else {
								handler.sendEmptyMessage(NOT_MORE_DATA);
							}
						} else {
							handler.sendEmptyMessage(CONTENT_LIST);
						}
					} else {
						// A server error on a later page is reported as "no more data" rather than
						// emptying the screen.
						if (page == 1) {
							message.what = ERROR;
							message.obj = jsonObject.get("msg");
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(NOT_MORE_DATA);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETWORK_ERROR);
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				// A failed request is only logged, so the screen keeps its previous state and no
				// toast appears.
				Log.e("result", errorMsg);
			}
		});
	}
}
