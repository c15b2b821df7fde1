/*
 * Shows one order's detail screen as two swipeable pages: a status timeline and an item list with
 * the buyer, shop and payment fields. onCreate builds both pages, then waits 500 ms and calls
 * getOrderDet. That method fetches the order by orderid, fills orderBean, sateParticulars and
 * orderParticulars in its callback, and posts arg1 3 to handler h. The handler redraws both pages
 * and picks one action for the bottom button from the status, pay type, pay status and the make,
 * refund and review flags, storing it in order_ctrol_code. The button runs orderdo, which either
 * opens another screen or confirms and calls order_update with that code; a successful update
 * posts arg1 8, which re-fetches this order and signals the order list screen if it is open.
 */
package com.lorbetec.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import bean.OrderBean2;
import bean.OrderParticular;
import bean.OrderSateParticular;

import com.dalrolin.sj.BaseActivity;
import com.dalrolin.sj.PayBalanceAcivity;
import com.dalrolin.sj.R;
import com.dalrolin.sj.ShopOrderDishesActivity22;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import myapp.Mylog;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * @comment 订單詳情界面
 */

@SuppressLint({ "ShowToast", "HandlerLeak" })
public class OrderDetFrameActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private TextView tv_order_state;// 订单状态
	private TextView tv_order_particular;// 订单详情
	// onPageSelected gives this underline the hearbackground color while page 1 is shown and
	// normalbk while page 0 is shown.
	private LinearLayout ll_ordersParticular_line;// ViewPage滑动 下滑线改变颜色
													// 标记为1时
	private LinearLayout ll_orderstate_line;// ViewPage滑动 下滑线改变颜色
	// Hidden in onCreate until the handler has chosen an action; after that its text is always
	// order_ctrol_name.
	private TextView tv_sure_recive; // 底部的操作按钮

	private Context mcontext;

	// Filled in place by JsonHelper from the response's msg object; the handler, the phone button
	// and orderdo all read whatever the last successful fetch stored.
	private OrderBean2 orderBean;
	// 订单ID
	private String orderid = "";
	// Set only by the handler to gotopay, closeorder, reback, sureorder, ping or reone; orderdo
	// branches on it and order_update sends it as doname, so both depend on a redraw having run
	// first.
	private String order_ctrol_code = "";
	// Not reset before each redraw, but every path through the handler ends by writing it together
	// with order_ctrol_code.
	private String order_ctrol_name = "";
	// Both lists are cleared and refilled in the fetch callback before arg1 3 is posted; only the
	// handler reads them.
	private ArrayList<OrderParticular> orderParticulars;// 订单包含的物品
	private ArrayList<OrderSateParticular> sateParticulars;// 订单状态列表

	// The adapter uses it to show and hide pages instead of detaching them.
	private FragmentManager fm;
	private ArrayList<Fragment> fragments;
	// Page 0 is fragmentStatus (timeline) and page 1 is fragmentParticular (items and order info);
	// they are the same class and differ only in the id argument from getItem.
	private FragmentStatus fragmentStatus, fragmentParticular;

	private ViewPager viewPager;

	// Hidden, with the pager shown again, when request code 100 returns result 1.
	private LinearLayout showlogin;
	private View top;
	// Used only to delay the first fetch.
	private Handler mHandler;
	// Callbacks post to this handler, and arg1 selects the branch. It is assigned after the
	// delayed fetch is scheduled, but that fetch runs only after onCreate returns, so h is set
	// before any callback uses it.
	public Handler h = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_particular);
		// Registers this screen in the app-wide activity list, which orderls_fresh scans by class
		// name.
		ArrayList<Activity> activityList = myApp
				.getActivity();
		activityList.add(this);
		mcontext = this;
		fm = getSupportFragmentManager();
		// Sent in every request URL and passed on to the refund and pay screens.
		orderid = getIntent().getStringExtra("orderid");
		orderParticulars = new ArrayList<OrderParticular>();
		sateParticulars = new ArrayList<OrderSateParticular>();
		orderBean = new OrderBean2();
		top = findViewById(R.id.top);
		setHeadView();
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		tv_order_particular = (TextView) findViewById(R.id.tv_order_particular);
		ll_ordersParticular_line = (LinearLayout) findViewById(R.id.ll_ordersParticular_line);
		ll_orderstate_line = (LinearLayout) findViewById(R.id.ll_orderstate_line);
		tv_sure_recive = (TextView) findViewById(R.id.tv_sure_recive);
		tv_sure_recive.setVisibility(View.GONE);
		onsetOncliclistener();
		fragments = new ArrayList<Fragment>();
		fragments.clear();
		fragmentStatus = new FragmentStatus();
		fragmentParticular = new FragmentStatus();

		fragments.add(fragmentStatus);
		fragments.add(fragmentParticular);
		// The adapter also serves as the page-change listener, so the tab colors follow swipes as
		// well as tab taps.
		MyPageListAdpter adpter = new MyPageListAdpter(
				getSupportFragmentManager(), fragments);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(adpter);
		viewPager.setOnPageChangeListener(adpter);
		showlogin = (LinearLayout) findViewById(R.id.showlogin);

		mHandler = new Handler();
		// Runs on the main thread 500 ms after onCreate and empties the timeline container before
		// requesting, so Getshowview must return a view by then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LinearLayout ShowView = fragmentStatus.Getshowview();
				ShowView.removeAllViews();
				getOrderDet();
			}
		}, 500);
		/************************* 控件处理执行 ******************************/
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Code 3 follows a parsed detail fetch, 1 carries a server message in obj, and 8
				// follows a successful order action; codes 2 and 5 from the callbacks fall to
				// default and change nothing.
				switch (msg.arg1) {
				case 3:
					LinearLayout ShowView = fragmentStatus.Getshowview();
					ShowView.removeAllViews();
					Log.e("xxx", "------------------" + sateParticulars.size());
					for (int i = 0; i < sateParticulars.size(); i++) {
						OrderSateParticular bb = sateParticulars.get(i);
						View tempView = View.inflate(mcontext,
								R.layout.item_order_state, null);
						// The first row hides its upper connector and the last row its lower one.
						// With 3 entries, row 0 loses ll_linetop, row 2 loses ll_linebottom and
						// row 1 keeps both; a single entry loses both.
						if (i == 0) {
							LinearLayout ll_linetop = (LinearLayout) tempView
									.findViewById(R.id.ll_linetop);
							ll_linetop.setVisibility(View.GONE);
						}
						if ((i + 1) == sateParticulars.size()) {
							LinearLayout ll_linebottom = (LinearLayout) tempView
									.findViewById(R.id.ll_linebottom);
							ll_linebottom.setVisibility(View.GONE);
						}
						TextView tv_orderstate = (TextView) tempView
								.findViewById(R.id.tv_orderstate);
						TextView tv_ordertime = (TextView) tempView
								.findViewById(R.id.tv_ordertime);
						TextView tv_orderstate_describ = (TextView) tempView
								.findViewById(R.id.tv_orderstate_describ);
						tv_orderstate.setText(bb.getName());
						tv_ordertime.setText(bb.getTime());
						tv_orderstate_describ.setText(bb.getMiaoshu());
						ShowView.addView(tempView);
					}

					// The item page is rebuilt whole each time: one item_order_particular view
					// holding one item_ordergd row per product.
					LinearLayout goodsshow = fragmentParticular.Getshowview();
					goodsshow.removeAllViews();
					View showgoodsView = View.inflate(mcontext,
							R.layout.item_order_particular, null);
					goodsshow.addView(showgoodsView);
					LinearLayout goodslist = (LinearLayout) showgoodsView
							.findViewById(R.id.goodslist);
					for (int i = 0; i < orderParticulars.size(); i++) {
						OrderParticular dd = orderParticulars.get(i);
						View tempView = View.inflate(mcontext,
								R.layout.item_ordergd, null);
						TextView name = (TextView) tempView
								.findViewById(R.id.name);
						TextView shuliang = (TextView) tempView
								.findViewById(R.id.shuliang);
						TextView cost = (TextView) tempView
								.findViewById(R.id.cost);

						name.setText(dd.getGoodsname());
						// A count of "0" shows a blank instead of "x0"; any other string is shown
						// as given, so "2" becomes "x2". A null count would throw here.
						if (dd.getGoodscount().equals("0")) {
							shuliang.setText(" ");
						} else {
							shuliang.setText("x" + dd.getGoodscount());
						}

						// The cost string is shown unformatted after the yuan sign.
						cost.setText("￥" + dd.getGoodscost());
						goodslist.addView(tempView);
					}
					/**
					 * 订单其他信息
					 */
					TextView tv_order_id = (TextView) showgoodsView
							.findViewById(R.id.tv_order_id);
					TextView tv_addorder_time = (TextView) showgoodsView
							.findViewById(R.id.tv_addorder_time);
					TextView tv_oder_paystyle = (TextView) showgoodsView
							.findViewById(R.id.tv_oder_paystyle);
					TextView tv_buyer_name = (TextView) showgoodsView
							.findViewById(R.id.tv_buyer_name);
					TextView tv_buyer_phone = (TextView) showgoodsView
							.findViewById(R.id.tv_buyer_phone);
					TextView tv_buyer_address = (TextView) showgoodsView
							.findViewById(R.id.tv_buyer_address);
					TextView tv_peihuo_message = (TextView) showgoodsView
							.findViewById(R.id.tv_peihuo_message);
					TextView tv_shopname = (TextView) showgoodsView
							.findViewById(R.id.tv_shopname);
					TextView tv_peihuo_content = (TextView) showgoodsView
							.findViewById(R.id.tv_peihuo_content);
					tv_order_id.setText(orderBean.getDno());
					tv_addorder_time.setText(orderBean.getAddtime());
					// Only pay type "1" writes this field, so for other pay types the view keeps
					// whatever text it already had.
					if (orderBean.getPaytype().equals("1")) {
						if (orderBean.getPaystatus().equals("1")) {
							tv_oder_paystyle.setText("在线支付（已支付 ）");
						} else {
							tv_oder_paystyle.setText("在线支付（未支付）");
						}
					}

					tv_buyer_name.setText(orderBean.getBuyername());
					tv_buyer_phone.setText(orderBean.getBuyerphone());
					tv_buyer_address.setText(orderBean.getBuyeraddress());
					tv_shopname.setText(orderBean.getShopname());
					tv_peihuo_message.setText(orderBean.getBuyeraddress());
					tv_peihuo_content.setText(orderBean.getContent());
					// Replaces the placeholder title set in setHeadView with the shop name.
					setHeaderTitle(top, orderBean.getShopname());
					// Cleared on each redraw so that the fallback below applies when no rule
					// matches.
					order_ctrol_code = "";
					// Status "0": an unpaid online order offers payment, any non-online order
					// offers cancellation, and a paid online order matches nothing.
					if (orderBean.getStatus().equals("0")) {
						// 判断是在线支付
						if (orderBean.getPaytype().equals("1")) {
							if (orderBean.getPaystatus().equals("0")) {
								order_ctrol_code = "gotopay";
								order_ctrol_name = "立即支付";
							}
						} else {
							// 线下支付
							order_ctrol_code = "closeorder";
							order_ctrol_name = "取消订单";
						}
					} else if (orderBean.getStatus().equals("1")) {
						// With is_make "0" or "1": an unpaid online order offers payment, and a
						// paid online order offers a refund only when is_make and is_reback are
						// both "0". Any other is_make value offers cancellation.
						if (orderBean.getIs_make().equals("0")
								|| orderBean.getIs_make().equals("1")) {
							if (orderBean.getPaytype().equals("1")) {
								if (orderBean.getPaystatus().equals("0")) {
									order_ctrol_code = "gotopay";
									order_ctrol_name = "立即支付";
								} else {
									// 判断是否允许退款 以及是否制作
									if (orderBean.getIs_make().equals("0")) {
										if (orderBean.getIs_reback()
												.equals("0")) {
											order_ctrol_code = "reback";
											order_ctrol_name = "申请退款";
										}
									}
								}
							}
						} else {
							order_ctrol_code = "closeorder";
							order_ctrol_name = "取消订单";
						}
					} else if (orderBean.getStatus().equals("2")) {
						// Status "2" always offers confirmation of receipt, and status "3" offers
						// a review only while is_ping is "0".
						order_ctrol_code = "sureorder";
						order_ctrol_name = "确认收货";
					} else if (orderBean.getStatus().equals("3")) {
						if (orderBean.getIs_ping().equals("0")) {
							order_ctrol_code = "ping";
							order_ctrol_name = "立即评价";
						}
					}
					// Fallback. For example, status "3" with is_ping "1", or status "1" with
					// offline pay and is_make "0", reaches this point and offers a link back to
					// the shop.
					if (order_ctrol_code.equals("")) {
						order_ctrol_code = "reone";
						order_ctrol_name = "逛逛店铺";
					}

					tv_sure_recive.setText(order_ctrol_name);
					// A new listener is set on each redraw; its tv_sure_recive case calls orderdo.
					tv_sure_recive.setOnClickListener(new mOnclistner());
					// The review action keeps the button hidden, so ping never reaches orderdo
					// from a tap.
					if (order_ctrol_name.equals("立即评价")) {
						tv_sure_recive.setVisibility(View.GONE);
					} else {
						tv_sure_recive.setVisibility(View.VISIBLE);
					}

					break;

				case 1:
					// Server error text is shown in a dialog unless it is exactly "nologin".
					if (!msg.obj.toString().equals("nologin")) {
						Util.alertdialog(mcontext, "提示信息", msg.obj.toString());
					}
					break;
				case 111:
					Util.alertdialog(mcontext, "提示信息", myApp.getAppname());
					break;
				case 8:
					// Posted by order_update after the server accepts an action.
					orderls_fresh();
					break;

				default:
					break;
				}
			}
		};

	}

	/**
	 * @comment 设置头部
	 */
	private void setHeadView() {
		// Placeholder title until the handler sets the shop name.
		setHeaderTitle(top, "订单详情");
		// 返回
		setHeaderLeftImage(top, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		setHeaderRightImage(top, R.drawable.order_phone_call,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the dialer only when the shop phone is non-empty. ACTION_DIAL
						// fills in the number but does not place the call. Before the first fetch
						// this reads the newly constructed bean.
						if (!orderBean.getShopphone().isEmpty()
								&& orderBean.getShopphone() != "") {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:" + orderBean.getShopphone()));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * @comment 设置选项卡点击事件
	 */
	private void onsetOncliclistener() {
		// The tabs and the bottom button share this listener class, which switches on the view id.
		tv_order_state.setOnClickListener(new mOnclistner());
		tv_order_particular.setOnClickListener(new mOnclistner());

	}

	private class mOnclistner implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_order_state:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_order_particular:
				viewPager.setCurrentItem(1);
				break;
			case R.id.tv_sure_recive:
				orderdo();
				break;

			default:
				break;
			}
		}
	}

	// Reads order_ctrol_code once. closeorder, sureorder and delorder show a confirm dialog before
	// calling order_update; reback opens RefundActivity for result 10002; reone opens the shop;
	// gotopay opens payment without asking for a result.
	public void orderdo() {
		final String controlecode = order_ctrol_code;

		if (controlecode.equals("closeorder")) {
			AlertDialog.Builder dd = new AlertDialog.Builder(new ContextThemeWrapper(
					mcontext, R.style.AlertDialogCustom)).setTitle("确认提示")
					.setIcon(R.drawable.ic_launcher);
			dd.setPositiveButton("取消订单",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// order_update runs only when Util.isFastDoubleClick returns false.
							if (!Util.isFastDoubleClick()) {
								Toast.makeText(mcontext, "更新订单数据",
										Toast.LENGTH_SHORT).show();
								// order_update reads order_ctrol_code again when it builds its
								// URL, so a redraw between the dialog opening and this tap would
								// change the action sent.
								order_update();
							}
						}
					});
			dd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dd.show();
		} else if (controlecode.equals("sureorder")) {
			AlertDialog.Builder dd = new AlertDialog.Builder(new ContextThemeWrapper(
					mcontext, R.style.AlertDialogCustom)).setTitle("确认收货提示")
					.setIcon(R.drawable.ic_launcher);
			dd.setPositiveButton("确认收货",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!Util.isFastDoubleClick()) {
								Toast.makeText(mcontext, "更新订单数据",
										Toast.LENGTH_SHORT).show();
								order_update();
							}
						}
					});
			dd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dd.show();
		} else if (controlecode.equals("delorder")) {
			AlertDialog.Builder dd = new AlertDialog.Builder(new ContextThemeWrapper(
					mcontext, R.style.AlertDialogCustom)).setTitle("删除订单提示")
					.setIcon(R.drawable.ic_launcher);
			dd.setPositiveButton("删除订单",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!Util.isFastDoubleClick()) {
								Toast.makeText(mcontext, "更新订单数据",
										Toast.LENGTH_SHORT).show();
								order_update();
							}
						}
					});
			dd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dd.show();
		} else if (controlecode.equals("reback")) {

			Intent intent = new Intent();
			intent.putExtra("orderid", orderid);
			// A result of 1 for request 10002 triggers orderls_fresh in onActivityResult.
			intent.putExtra("allcost", orderBean.getAllcost());
			intent.setClass(this, RefundActivity.class);
			startActivityForResult(intent, 10002);
		} else if (controlecode.equals("ping")) {
			tv_sure_recive.setVisibility(View.GONE);
			// 立即評價
		} else if (controlecode.equals("seeorder")) {
			// 查看详情
		} else if (controlecode.equals("reone")) {
			Intent intent = new Intent();
			// Shop id, name and type all come from the last fetched orderBean.
			intent.putExtra("shopid", orderBean.getshopid());
			intent.putExtra("shopname", orderBean.getShopname());
			intent.putExtra("shoptype", orderBean.getShoptype());
			intent.setClass(this, ShopOrderDishesActivity22.class);
			startActivity(intent);
		} else if (controlecode.equals("gotopay")) {
			Intent intent = new Intent();
			intent.putExtra("orderid", orderid);
			intent.putExtra("paytype", "order");
			intent.putExtra("waitpay_cost", "");
			intent.setClass(this, PayBalanceAcivity.class);
			// Started without a result code, so returning from payment does not refresh this
			// screen by itself.
			startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
	}

	@SuppressWarnings("deprecation")
	private class MyPageListAdpter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener {
		private ArrayList<Fragment> fragments;

		public MyPageListAdpter(FragmentManager fm,
				ArrayList<Fragment> pagerList) {
			super(fm);
			fragments = pagerList;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the preset fragment and sets its id argument to the position as a string, so
			// "1" is the item page.
			Fragment fragment = fragments.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("id", position + "");
			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment instantiateItem(ViewGroup container, int position) {
			// Each created page is explicitly shown, which pairs with destroyItem hiding it.
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			fm.beginTransaction().show(fragment).commit();
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			Fragment fragment = fragments.get(position);
			// Hides the page instead of calling super, so the fragment is not detached while it is
			// off screen.
			fm.beginTransaction().hide(fragment).commit();

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The selected tab gets hearbackground text and underline; the other tab gets black
			// text and a normalbk underline.
			if (position == 0) {
				tv_order_state.setTextColor(mcontext.getResources().getColor(
						R.color.hearbackground));
				tv_order_particular.setTextColor(mcontext.getResources()
						.getColor(R.color.black));
				ll_orderstate_line
						.setBackgroundColor(mcontext.getResources().getColor(
								R.color.hearbackground));
				ll_ordersParticular_line
						.setBackgroundColor(mcontext.getResources().getColor(
								R.color.normalbk));
			} else if (position == 1) {
				tv_order_state.setTextColor(mcontext.getResources().getColor(
						R.color.black));
				tv_order_particular.setTextColor(mcontext.getResources()
						.getColor(R.color.hearbackground));
				ll_orderstate_line.setBackgroundColor(mcontext.getResources()
						.getColor(R.color.normalbk));
				ll_ordersParticular_line
						.setBackgroundColor(mcontext.getResources().getColor(
								R.color.hearbackground));
			}
		}
	}

	/**
	 * @comment 刷新订单列表
	 */
	public void orderls_fresh() {
		// Gets each activity's simple class name from its toString, taking the text between the
		// last dot and the @. For example, "com.lorbetec.order.OrderlistActivity@1a2b" gives
		// "OrderlistActivity".
		ArrayList<Activity> list = myApp.getActivity();
		boolean find = false;
		for (Activity e : list) {
			String ename = e.toString().substring(
					e.toString().lastIndexOf(".") + 1,
					e.toString().indexOf("@"));
			if (ename.equals("OrderlistActivity")) {
				find = true;
			}
		}
		if (find) {
			Mylog.d("传输数据到ACT上", "fdsafdsafd");
			Message msg = new Message();
			// arg1 25 goes to the order list's static handler, and is sent only when that screen
			// is in the registered list.
			msg.arg1 = 25;
			OrderlistActivity.OrderlistAct.h.sendMessage(msg);
		}
		Toast.makeText(mcontext, "刷新订单数据", Toast.LENGTH_SHORT).show();
		// Re-fetches this order, which redraws both pages through arg1 3.
		LinearLayout ShowView = fragmentStatus.Getshowview();
		ShowView.removeAllViews();
		getOrderDet();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Mylog.d("fdsafdsafdsa", "xxxxx");
		Mylog.d("loginback", "onActivityResultrequestCode" + requestCode
				+ "\n resultCode=" + resultCode);
		// Every branch acts only on result code 1: code 100 also swaps the login panel for the
		// pager, and the others run orderls_fresh, which notifies the list screen.
		if (requestCode == 100) {
			if (resultCode == 1) {
				Toast.makeText(mcontext, "刷新订单数据", Toast.LENGTH_SHORT).show();
				viewPager.setVisibility(View.VISIBLE);
				showlogin.setVisibility(View.GONE);
				getOrderDet();
			}
		} else if (requestCode == 10002) {
			Mylog.d("onActivityResult", "刷新订单数据");
			if (resultCode == 1) {
				orderls_fresh();
			}
		} else if (requestCode == 1001) {
			if (resultCode == 1) {
				orderls_fresh();
			}
		} else if (requestCode == 10008) {
			if (resultCode == 1) {
				orderls_fresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @comment 获取订单详情
	 */
	public void getOrderDet() {

		// The order id and account go in the query string; the password goes separately as the pwd
		// parameter.
		String url = myApp.getWebConfig()
				+ "/index.php?ctrl=app&action=neworderdet&orderid=" + orderid
				+ "&uid=" + account + "&datatype=json";

		Mylog.d("OrderdetACtivity", "getShopSource() \u947e\u5cf0\u5f47\u7481\u3220\u5d1f\u7487\ufe3d\u510f"
				+ url);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pwd", password);
		RequestManager.getInstance(this).requestAsyn(url, 0, paramsMap,
				new RequestManager.ReqCallBack() {
					@Override
					public void onReqSuccess(Object result) {

						Log.e("add--result", result.toString());
						Message msg = new Message();
						try {
							JSONObject json = new JSONObject(result.toString());
							// A missing error key makes getString throw, which lands in the
							// JSONException branch with arg1 5.
							if (json.getString("error").equals("true")) {
								msg.obj = json.getString("msg");
								msg.arg1 = 1;
								h.sendMessage(msg);
							} else {
								if (json.isNull("msg")) {
									msg.arg1 = 2;
									h.sendMessage(msg);
								} else {
									JSONObject Ordershow = json
											.getJSONObject("msg");
									// If statuslist or gdlist is missing, the throw happens before
									// the lists are cleared, so the screen keeps its previous
									// data.
									JSONArray statuslist = Ordershow
											.getJSONArray("statuslist");
									JSONArray goodslist = Ordershow
											.getJSONArray("gdlist");
									try {
										// The bean is filled from the same msg object that holds
										// both arrays.
										JsonHelper.toJavaBean(orderBean,
												json.getString("msg"));
									} catch (ParseException e1) {
										e1.printStackTrace();
									}
									// Entries that throw ParseException are skipped, so a list can
									// end up shorter than its array.
									sateParticulars.clear();
									orderParticulars.clear();
									for (int i = 0; i < statuslist.length(); i++) {
										Log.e("单个数据", statuslist.getString(i));
										String c = statuslist.getString(i);
										OrderSateParticular bb = new OrderSateParticular();
										try {
											JsonHelper.toJavaBean(bb, c);
											sateParticulars.add(bb);
										} catch (ParseException e2) {
											e2.printStackTrace();
										}
									}
									for (int i = 0; i < goodslist.length(); i++) {
										String c = goodslist.getString(i);
										OrderParticular kk = new OrderParticular();
										try {
											JsonHelper.toJavaBean(kk, c);
											orderParticulars.add(kk);
										} catch (ParseException e1) {
											e1.printStackTrace();
										}
									}
									// Posted once, after both loops have finished.
									msg.arg1 = 3;
									h.sendMessage(msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.arg1 = 5;
							h.sendMessage(msg);
						}
					}

					@Override
					public void onReqFailed(String errorMsg) {
						// Failures are only logged; the screen keeps whatever it last showed.
						Log.e("result", errorMsg);
					}
				});
	}

	/**
	 * @comment 订单操作接口
	 */
	public void order_update() {
		// Sends order_ctrol_code as doname, which is the action chosen by the last redraw.
		String url = myApp.getWebConfig()
				+ "/index.php?ctrl=app&action=newordercontrol&doname="
				+ order_ctrol_code + "&orderid=" + orderid + "&uid=" + account
				+ "&datatype=json";
		Mylog.d("OrderdetACtivity", "sureorder() \u934f\u62bd\u68f4 \u7039\u6c2c\u5d1f"
				+ url);
		// 请求后台，提交的数据
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pwd", password);
		RequestManager.getInstance(OrderDetFrameActivity.this).requestAsyn(
				url, 0, paramsMap, new RequestManager.ReqCallBack() {
					@Override
					public void onReqSuccess(Object result) {
						Log.e("add--result", result.toString());
						// 处理数据显示视图
						Message msg = new Message();
						try {
							JSONObject json = new JSONObject(result.toString());
							// A server error dismisses the shared dialog and shows the message
							// through handler code 1.
							if (json.getString("error").equals("true")) {
								Util.dismisDialog();
								msg.obj = json.getString("msg");
								msg.arg1 = 1;
								h.sendMessage(msg);
							} else {
								if (json.isNull("msg")) {
									Util.dismisDialog();
									msg.arg1 = 2;
									h.sendMessage(msg);
								} else {
									// Any non-null msg counts as success; code 8 re-fetches the
									// order and notifies the list screen.
									msg.arg1 = 8;
									h.sendMessage(msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Util.dismisDialog();
							msg.arg1 = 2;
							h.sendMessage(msg);
						}
					}

					@Override
					public void onReqFailed(String errorMsg) {
						// Only logged; the user gets no message and the order is not re-fetched.
						Log.e("result", errorMsg);
					}
				});
	}
}
