/*
 * Shows one shop: it reads shopid and shopname from the intent, publishes itself and its handler
 * through static fields, and requests the shop's details from the server. On a good reply the
 * callback stores the name in a ShopBean and the notice text in shared preferences. It then posts
 * arg1 3 to the static handler h, which retitles the header from that bean. A ViewPager backed by
 * the fragments list sits under a three-button tab bar. A click on a tab moves the pager, and the
 * adapter, also registered as the page change listener, recolors the tab bar for the selected
 * page.
 */
package com.dalrolin.sj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import bean.ShopBean;

import com.lorbetec.order.OrderlistActivity;

import fragment.FramentOrder2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class ShopOrderDishesActivity22 extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Set in onCreate; h dispatches on msg.arg1, not msg.what, so senders must fill arg1.
	 */
	public static ShopOrderDishesActivity22 shopord;
	public static Handler h = null;
	private View top;
	private ViewPager viewPager;
	/**
	 * The adapter keeps this same list reference, so getCount and getItem read from it.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fm;
	private Context context;
	private TextView tv_orderdishes, tv_evaluate, tv_shop;
	private LinearLayout ll_1, ll_2, ll_3, ll_orderdishes, ll_evaluate, ll_shop;
	private FramentOrder2 framentOrder;
	/**
	 * Written by the shop-info callback before it posts arg1 3, and read by the handler in that
	 * case.
	 */
	private ShopBean sb;
	String open;
	private String shopname = "";
	private String shopid = "";
	
	
	/**
	 * 设置头部View
	 */
	private void setHeadView() {
		setHeaderLeftImage(top, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setHeaderRightImage(top, R.drawable.bottomorder,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// context is this activity, set in initData, so the cast succeeds; the
						// order list is started with FLAG_ACTIVITY_NEW_TASK.
						Intent intent = new Intent();
						Activity activitys = (Activity) context;
						intent.setClass(activitys, OrderlistActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activitys.startActivity(intent);
					}
				});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		top = findViewById(R.id.top);
		tv_orderdishes = (TextView) findViewById(R.id.tv_orderdishes);
		tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		ll_1 = (LinearLayout) findViewById(R.id.ll1);
		ll_2 = (LinearLayout) findViewById(R.id.ll2);
		ll_3 = (LinearLayout) findViewById(R.id.ll3);
		ll_orderdishes = (LinearLayout) findViewById(R.id.ll_orderdishes);
		ll_evaluate = (LinearLayout) findViewById(R.id.ll_evaluate);
		ll_shop = (LinearLayout) findViewById(R.id.ll_shop);
	}

	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdishes);
		
		// initData must run first so context and fm exist before the adapter and listeners use
		// them; initView must precede setHeadView because the header helpers need top.
		initData();
		initView();
		setHeadView();
		Intent intent = getIntent();
		
		shopid = intent.getStringExtra("shopid");
		shopname = intent.getStringExtra("shopname");
		open = "1";
		ArrayList<Activity> activityList = myApp.getActivity();
		activityList.add(this);
		setHeaderTitle(top, shopname);
		shopord = this;
		getShopSource();
		onsetOncliclistener();

		

		framentOrder = new FramentOrder2();

		fragments.add(framentOrder);
		MyPageListAdpter adpter = new MyPageListAdpter(getSupportFragmentManager(),
				fragments);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(adpter);
		// The adapter doubles as the page listener, so onPageSelected keeps the tab colors in step
		// with swipes as well as clicks.
		viewPager.setOnPageChangeListener(adpter);
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 3:
					// sb was filled by getShopSource's callback before this message was sent, so
					// the title shows the server's shop name rather than the intent extra.
					setHeaderTitle(top, sb.getShopName());
					break;
				case 9:
					Toast.makeText(ShopOrderDishesActivity22.this, "删除成功", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	private void onsetOncliclistener() {
		// One listener class serves all three tabs by switching on the clicked view's id.
		ll_orderdishes.setOnClickListener(new mOnclistner());
		ll_evaluate.setOnClickListener(new mOnclistner());
		ll_shop.setOnClickListener(new mOnclistner());

	}

	private void initData() {
		context = ShopOrderDishesActivity22.this;
		fm = getSupportFragmentManager();

	}

	/**
	 * 页面切换的适配器
	 */
	private class MyPageListAdpter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener {
		private ArrayList<Fragment> fragments;

		public MyPageListAdpter(FragmentManager fm,
				ArrayList<Fragment> pagerList) {
			super(fm);
			this.fragments = pagerList;
		}

		@Override
		public Fragment getItem(int index) {
			// Each fragment receives its page index as a string argument "id", e.g. page 0 gets
			// "0".
			Fragment fragment = fragments.get(index);
			Bundle bundle = new Bundle();
			bundle.putString("id", "" + index);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment instantiateItem(ViewGroup container, int position) {

			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			// The fragment is shown in its own transaction after the superclass attaches it,
			// pairing with destroyItem's hide.
			fm.beginTransaction().show(fragment).commit();
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Instead of the superclass detach, the fragment is only hidden, so it stays in the
			// fragment manager and instantiateItem can show it again.
			Fragment fragment = fragments.get(position);
			fm.beginTransaction().hide(fragment).commit();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The selected tab gets hearbackground for its text and indicator strip; the other two
			// get black text and a normalbk strip. For example, page 1 highlights tv_evaluate and
			// ll_2. Other indexes leave the colors unchanged.
			if (arg0 == 0) {
				tv_orderdishes.setTextColor(context.getResources().getColor(
						R.color.hearbackground));
				ll_1.setBackgroundColor(context.getResources().getColor(
						R.color.hearbackground));
				tv_evaluate.setTextColor(context.getResources().getColor(
						R.color.black));
				ll_2.setBackgroundColor(context.getResources().getColor(
						R.color.normalbk));
				tv_shop.setTextColor(context.getResources().getColor(
						R.color.black));
				ll_3.setBackgroundColor(context.getResources().getColor(
						R.color.normalbk));
			} else if (arg0 == 1) {
				tv_orderdishes.setTextColor(context.getResources().getColor(
						R.color.black));
				ll_1.setBackgroundColor(context.getResources().getColor(
						R.color.normalbk));
				tv_evaluate.setTextColor(context.getResources().getColor(
						R.color.hearbackground));
				ll_2.setBackgroundColor(context.getResources().getColor(
						R.color.hearbackground));
				tv_shop.setTextColor(context.getResources().getColor(
						R.color.black));
				ll_3.setBackgroundColor(context.getResources().getColor(
						R.color.normalbk));

			} else if (arg0 == 2) {
				tv_orderdishes.setTextColor(context.getResources().getColor(
						R.color.black));
				ll_1.setBackgroundColor(context.getResources().getColor(
						R.color.normalbk));
				tv_evaluate.setTextColor(context.getResources().getColor(
						R.color.black));
				ll_2.setBackgroundColor(context.getResources().getColor(
						R.color.normalbk));
				tv_shop.setTextColor(context.getResources().getColor(
						R.color.hearbackground));
				ll_3.setBackgroundColor(context.getResources().getColor(
						R.color.hearbackground));

			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.tv_evaluate) {
			Log.e(">>>>>>>>>>>>>", "0");
		}
	}

	private class mOnclistner implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Tab-to-page mapping: orderdishes is 0, evaluate is 1, shop is 2.
			case R.id.ll_orderdishes:
				viewPager.setCurrentItem(0);

				break;
			case R.id.ll_evaluate:
				viewPager.setCurrentItem(1);
				break;
			case R.id.ll_shop:
				viewPager.setCurrentItem(2);

				break;
			default:
				break;
			}

		}

	}

	public void getShopSource() {
		// 获取餐馆信息
		String url = myApp.getWebConfig()
				+ "/index.php?ctrl=app&action=newshopinfo&shopid="
				+ Uri.encode(shopid) + "&ios=marketos&datatype=json"+"&uid="+Uri.encode(account);
		// shopid and account are URI-encoded into the query, while the password goes in the params
		// map.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pwd", password);
		RequestManager.getInstance(context).requestAsyn(url,
				0, paramsMap,
				new RequestManager.ReqCallBack() {
					@Override
					public void onReqSuccess(Object result) {
						Log.e("add--result",result.toString());
						Message msg = new Message();
						try {
							JSONObject json = new JSONObject(result.toString());
							// Three outcomes: error "true" sends arg1 1 with the server message, a
							// missing or null "msg" sends arg1 2, and anything else is parsed as
							// msg.shopinfo.
							if (json.getString("error").equals("true")) {
								msg.obj = json.getString("msg");
								msg.arg1 = 1;
								h.sendMessage(msg);
							} else if (json.isNull("msg")) {
								msg.arg1 = 2;
								h.sendMessage(msg);
							} else {
								JSONObject shopinfo = json.getJSONObject("msg")
										.getJSONObject("shopinfo");
								// sb is replaced before the message is posted, so the handler
								// always reads the name from this reply.
								sb = new ShopBean();
								sb.setShopName(shopinfo.getString("shopname"));
							
								String notice_info = shopinfo
										.getString("notice_info");
								// notice_info is stored under the same key in the private
								// "shopinfo" preferences; commit writes synchronously on the
								// callback's thread.
								SharedPreferences userInfo = getSharedPreferences(
										"shopinfo", MODE_PRIVATE);
								userInfo.edit()
										.putString("notice_info", notice_info)
										.commit();

								msg.obj = result.toString();
								msg.arg1 = 3;
								h.sendMessage(msg);
							}

						} catch (JSONException e) {
							// Any missing field, such as shopinfo, shopname or notice_info, lands
							// here and reports arg1 2. If only notice_info is missing, sb has
							// already been replaced.
							e.printStackTrace();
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

}
