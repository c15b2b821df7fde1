/*
 * Shows the payment options the server offers for one order and starts the payment the user picks.
 * onCreate reads the order id, pay type and pending cost from the launching intent, hides all
 * three option rows and calls getpaydata. The reply comes back through the static Handler h to the
 * main thread, where initdata reveals the rows the server supports. A row click stores the method
 * in choice_pay_name, and the confirm button's gotopay starts the Alipay SDK on a worker thread,
 * the WeChat SDK, or a balance-payment request. Results reach h as Messages keyed by arg1, which
 * open PaySuccessActivity or report failure.
 */
package com.dalrolin.sj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorbetec.aplipay.AplipayConfig;
import com.lorbetec.aplipay.PayResult;

import java.util.ArrayList;
import java.util.HashMap;

import myapp.Mylog;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * 支付提交后 页面
 */
@SuppressLint("HandlerLeak")
public class PayBalanceAcivity extends BaseActivity {
	
	/**
	 * Sections of the server reply, filled by initdata; gotopay reads its payment fields from
	 * them, and the rows that lead there stay hidden until the reply has been parsed.
	 */
	private JSONObject alipaydata, weixindata, acountdata;
	private TextView tv_order_money, tv_also_pay_money, tv_acount_cost;
	private TextView tv_sure_pay;
	private ImageView alipay_choose_icon, acount_choose_icon, weixin_choose_icon;
	private LinearLayout alipaylay, weixinpaylay, acoutpaylay;
	private Context context;
	private View top;
	/**
	 * Shared list taken from myApp, to which this screen adds itself in onCreate.
	 */
	private ArrayList<Activity> activities; // 存着所有的acti
	/**
	 * Empty until a row is clicked, then one of alipay, weixinpay or acountpay; gotopay branches
	 * on this value.
	 */
	private String choice_pay_name;
	/**
	 * Static so worker threads and request callbacks can post to it; each onCreate replaces it, so
	 * the newest instance of this screen receives the messages.
	 */
	public static Handler h;
	/**
	 * arg1 codes for Alipay and balance-payment results; the handler also uses 1 to 3 for the
	 * pay-data request and 88 and 89 for WeChat outcomes.
	 */
	public static final int aplipay_flag = 99, acoutpay_flag = 100;
	/**
	 * Taken from the intent extras and sent unchanged as query parameters by both getpaydata and
	 * aouctpay.
	 */
	private String order_id, paytype, waitpay_cost;
	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_add);
		activities = myApp.getActivity();
		activities.add(this);
		context = this;
		Intent intent = getIntent();
		order_id = intent.getStringExtra("orderid");
		paytype = intent.getStringExtra("paytype");
		waitpay_cost = intent.getStringExtra("waitpay_cost");

		initView();
		setHeadView();
		choice_pay_name = "";
		// The same id is used to create and to register the API object, and gotopay later sends
		// its pay request through it.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		// Created on the main thread before getpaydata runs, so the request callback finds h set
		// and the cases below can touch views.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each case expects its own shape of msg.obj, chosen by arg1 rather than what.
				switch (msg.arg1) {
				case 88:
					// 微信成功跳到支付成功页面
					Intent dintent = new Intent(PayBalanceAcivity.this, PaySuccessActivity.class);
					// The amount comes from the label initdata filled, such as ￥12.50, so the
					// success screen receives it with the currency sign.
					dintent.putExtra("payPrice", tv_also_pay_money.getText().toString());
					dintent.putExtra("payMethod", "微信支付");
					startActivity(dintent);
					finish();
					break;
				case 89:
					// 微信失败
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("提示");
					builder.setMessage("微信支付失败");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					});
					builder.show();
					break;
				case aplipay_flag:
					// msg.obj is the raw string returned by PayTask.pay; PayResult extracts its
					// status.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultInfo = payResult.getResultStatus();
					// Status 9000 opens the success screen; 8000 shows a toast and re-enables the
					// confirm button so the page stays usable; any other status sets result code 1
					// and closes.
					if (TextUtils.equals(resultInfo, "9000")) {
						Intent dintent2 = new Intent(PayBalanceAcivity.this, PaySuccessActivity.class);
						dintent2.putExtra("payPrice", tv_also_pay_money.getText().toString());
						dintent2.putExtra("payMethod", "支付宝支付");
						startActivity(dintent2);
						finish();
					} else if (TextUtils.equals(resultInfo, "8000")) {
						Toast.makeText(PayBalanceAcivity.this, "支付结果确认", Toast.LENGTH_SHORT).show();
						tv_sure_pay.setClickable(true);
					} else {
						Toast.makeText(PayBalanceAcivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						Intent intent2 = new Intent();
						setResult(1, intent2);
						finish();
					}
					break;
				case acoutpay_flag:
					acoutpayback(msg.obj.toString());
					break;
				// Codes 1 to 3 come from getpaydata: 1 carries the server's error text, with
				// nologin shown as not logged in; 2 means no usable payload; 3 carries the msg
				// payload for initdata.
				case 1:
					if (msg.obj.toString().equals("nologin")) {
						Util.alertdialog(context, "提示信息", "未登录");
					} else {
						Util.alertdialog(context, "提示信息", msg.obj.toString());
					}
					break;
				case 2:
					Util.alertdialog(context, "信息获取结果", "返回结果为空");
					break;
				case 3:
					initdata(msg.obj.toString());
					break;
				}
			}
		};
		getpaydata();
	}

	@SuppressWarnings("deprecation")
	private void setHeadView() {
		setHeaderTitle(top, "在线支付");
		// The back arrow closes the screen without setting a result, unlike the back key.
		setHeaderLeftImage(top, new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View view) {
				PayBalanceAcivity.this.finish();
			}
		});
	}

	private void initView() {
		top = findViewById(R.id.top);
		alipay_choose_icon = (ImageView) findViewById(R.id.alipay_choose_icon);
		acount_choose_icon = (ImageView) findViewById(R.id.acount_choose_icon);
		weixin_choose_icon = (ImageView) findViewById(R.id.weixin_choose_icon);
		alipaylay = (LinearLayout) findViewById(R.id.alipaylay);
		weixinpaylay = (LinearLayout) findViewById(R.id.weixinpaylay);
		acoutpaylay = (LinearLayout) findViewById(R.id.acoutpaylay);
		// A separate listener per row; it tells rows apart by view id, so one shared instance
		// would behave the same.
		alipaylay.setOnClickListener(new selectOnclistener());
		weixinpaylay.setOnClickListener(new selectOnclistener());
		acoutpaylay.setOnClickListener(new selectOnclistener());
		tv_order_money = (TextView) findViewById(R.id.tv_order_money);
		tv_also_pay_money = (TextView) findViewById(R.id.tv_also_pay_money);
		tv_sure_pay = (TextView) findViewById(R.id.tv_sure_pay);
		tv_acount_cost = (TextView) findViewById(R.id.aouct_cost);
		tv_sure_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotopay();
			}
		});
		// All rows start hidden; initdata shows only those the server marks as supported, so a
		// hidden row can never become the selection.
		alipaylay.setVisibility(View.GONE);
		weixinpaylay.setVisibility(View.GONE);
		acoutpaylay.setVisibility(View.GONE);
	}

	/* 根据返回的支付数据显示可用的支付方式和金额 */
	public void initdata(String results) {
		try {
			// results is the msg payload of the pay-data reply, holding alipay, weixin and plate
			// sections plus allcost and titlename; a missing key throws, is logged, and leaves the
			// later labels unfilled.
			JSONObject json = new JSONObject(results);
			alipaydata = json.getJSONObject("alipay");
			weixindata = json.getJSONObject("weixin");
			acountdata = json.getJSONObject("plate");
			/* 如果支付宝支付可以使用 */
			if (alipaydata.getString("support").equals("1")) {
				alipaylay.setVisibility(View.VISIBLE);
			}
			/* 进入账户支付选项前判断金额是否充足 */
			if (acountdata.getString("support").equals("1")) {
				// The comparison is strict: with allcost 50 and an account balance of exactly 50,
				// the balance row stays hidden.
				float allCost = Float.valueOf(json.getString("allcost"));
				float accountCost = Float.valueOf(acountdata.getString("acountcost"));
				if (accountCost > allCost) { // 本身账户金额大于支付金额
					acoutpaylay.setVisibility(View.VISIBLE);
					tv_acount_cost.setText("账号余额:￥" + acountdata.getString("acountcost"));
				}
			}
			if (weixindata.getString("support").equals("1")) {
				weixinpaylay.setVisibility(View.VISIBLE);
			}

			// Both labels show the same total; the second is what every success path forwards as
			// payPrice.
			tv_order_money.setText("￥" + json.getString("allcost"));
			tv_also_pay_money.setText("￥" + json.getString("allcost"));
			TextView dordertitle = (TextView)findViewById(R.id.dordertitle);
			dordertitle.setText(json.getString("titlename"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 点击去支付的方法 */
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	private void gotopay() {
		// Disabled first to block double taps; the empty-selection branch, the Alipay 8000 status
		// and acoutpayback switch it back on.
		tv_sure_pay.setClickable(false);
		if (choice_pay_name.equals("")) {
			Util.alertdialog(context, "信息获取结果", "请选择支付方式");
			// 尚未选择支付方式，允许再次点击
			tv_sure_pay.setClickable(true);
		} else if (choice_pay_name.equals("alipay")) {
			String tempstr = "";
			try {
				AplipayConfig alipayConfig = new AplipayConfig();

				String PARTNER = alipaydata.getString("PARTNER").toString();
				String SELLER = alipaydata.getString("SELLER").toString();
				String RSA_PRIVATE = alipaydata.getString("RSA_PRIVATE").toString();
				String RSA_PUBLIC = alipaydata.getString("RSA_PUBLIC").toString();
				String Notify_Url = alipaydata.getString("Notify_Url").toString();

				// The config takes the credentials and notify address from the server's alipay
				// section; OrderStr then combines the order id, pay type and amount from the same
				// section into the string PayTask receives.
				alipayConfig.setPARTNER(PARTNER, SELLER, RSA_PRIVATE, RSA_PUBLIC, Notify_Url);
				Mylog.d("支付数据",
						alipaydata.getString("wmrid").toString() + "-----" + alipaydata.getString("paytype").toString()
								+ "-------" + alipaydata.getString("allcost").toString());
				tempstr = alipayConfig.OrderStr(alipaydata.getString("wmrid").toString(), alipaydata.getString("paytype").toString(),
						alipaydata.getString("allcost").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			final String payInfo = tempstr;

			// PayTask.pay blocks until the SDK flow ends, so it runs on its own thread and hands
			// its result to h instead of touching views.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(PayBalanceAcivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo, true);
					Message msg = new Message();
					msg.arg1 = aplipay_flag;
					msg.obj = result;
					h.sendMessage(msg);
				}
			};
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else if (choice_pay_name.equals("weixinpay")) {
			// Every request field is copied ready-made from the server's weixin section; the
			// outcome is not handled here but arrives as handler codes 88 or 89.
			PayReq req = new PayReq();
			try {
				req.appId = weixindata.getString("appid");
				req.partnerId = weixindata.getString("partnerid");
				req.prepayId = weixindata.getString("prepayid");
				req.nonceStr = weixindata.getString("noncestr");
				req.timeStamp = weixindata.getString("timestamp");
				req.packageValue = weixindata.getString("package");
				req.sign = weixindata.getString("sign");
				Toast.makeText(this, "正在调起支付...", Toast.LENGTH_SHORT).show();
				api.sendReq(req);
			} catch (JSONException e) {
			}
		} else if (choice_pay_name.equals("acountpay")) {
			// The balance request answers asynchronously through acoutpay_flag.
			aouctpay();
		} else {
			Util.alertdialog(context, "信息获取结果", "未定义的支付方式");
		}
	}

	/**
	 * 获得支付信息
	 */
	public void getpaydata() {
		// account and password are inherited members; this call differs from the balance-payment
		// request only in its action name and the added paybyshop=1.
		String url = myApp.getWebConfig()+ "/index.php?ctrl=app&action=apppaydata&orderid="+order_id+"&type="+paytype+"&cost="+waitpay_cost+"&uid=" + account
				+ "&datatype=json&paybyshop=1";
		Mylog.d("PingACtivity", "getShopSource 获取评价列表");
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("pwd", password);
		RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap,
				new RequestManager.ReqCallBack() {
					@Override
					public void onReqSuccess(Object result) {
						Log.e("add--result", result.toString());
						Message msg = new Message();
						try {
							JSONObject json = new JSONObject(result.toString());
							// Sorts the reply: error equal to true posts code 1 with the server
							// message, a null msg posts code 2, any other reply posts code 3 with
							// msg as a string, and a parse failure also posts code 2.
							if (json.getString("error").equals("true")) {
								msg.obj = json.getString("msg");
								msg.arg1 = 1;
								h.sendMessage(msg);
							} else if (json.isNull("msg")) {
								msg.arg1 = 2;
								h.sendMessage(msg);
							} else {
								msg.obj = json.getString("msg");
								msg.arg1 = 3;
								h.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.obj = "数据获取失败";
							msg.arg1 = 2;
							h.sendMessage(msg);
						}
					}

					@Override
					public void onReqFailed(String errorMsg) {
						// A network failure is only logged, so the option rows stay hidden and no
						// message appears.
						Log.e("result", errorMsg);
					}
				});
	}
	/**
	 * Marks the clicked row's icon as chosen, resets the other two, and records the method key
	 * that gotopay reads.
	 */
	private class selectOnclistener implements View.OnClickListener{
		@Override
		@SuppressLint({ "NewApi", "UseValueOf" })
		public void onClick(View v) {
			Resources res=context.getResources();
			Drawable choiceDrawable=res.getDrawable(R.drawable.new_default_choice);
			Drawable defaultDrawable=res.getDrawable(R.drawable.new_default);
			switch (v.getId()){
				case R.id.alipaylay:
					alipay_choose_icon.setImageDrawable(choiceDrawable);
					acount_choose_icon.setImageDrawable(defaultDrawable);
					weixin_choose_icon.setImageDrawable(defaultDrawable);
					choice_pay_name="alipay";
					break;
				case R.id.weixinpaylay:
					weixin_choose_icon.setImageDrawable(choiceDrawable);
					acount_choose_icon.setImageDrawable(defaultDrawable);
					alipay_choose_icon.setImageDrawable(defaultDrawable);
					choice_pay_name="weixinpay";
					break;
				case R.id.acoutpaylay:
					acount_choose_icon.setImageDrawable(choiceDrawable);
					alipay_choose_icon.setImageDrawable(defaultDrawable);
					weixin_choose_icon.setImageDrawable(defaultDrawable);
					choice_pay_name="acountpay";
					break;
				default:
					break;
			}
		}
	}

	/* 进入 余额支付 初始验证并支付 */
	public boolean aouctpay() {
		// The thread only starts the asynchronous request, so the value returned below says
		// nothing about the payment; its result arrives later as acoutpay_flag.
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				SharedPreferences settings = getSharedPreferences("userInfo", 0);
				String uid = settings.getString("uid", "");
				String pass = settings.getString("pass", "");
				String url = myApp.getWebConfig()+ "/index.php?ctrl=app&action=appacoutpay&orderid="+order_id+"&type="+paytype+"&cost="+waitpay_cost+"&uid=" + account
						+ "&datatype=json";
				Mylog.d("PayBalanceActivity", "acoutpay");
				HashMap<String, String> paramsMap = new HashMap<>();
				paramsMap.put("pwd", password);
				RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap,
						new RequestManager.ReqCallBack() {
							@Override
							public void onReqSuccess(Object result) {
								Log.e("add--result", result.toString());
								Message msg = new Message();
								// The raw reply is passed on unparsed; acoutpayback decides
								// whether it counts as success.
								msg.obj = result.toString();
								msg.arg1 = acoutpay_flag;
								h.sendMessage(msg);
							}

							@Override
							public void onReqFailed(String errorMsg) {
								Log.e("result", errorMsg);
							}
						});
			}
			@Override
			public synchronized void start() {
				super.start();
			}
		}.start();
		return false;
	}

	/* 余额支付结果处理 */
	@SuppressLint("DefaultLocale")
	public void acoutpayback(String result) {
		Mylog.d("PayBalanceACtivity", result);
		// 结果已返回,允许再次点击(支付成功时本页关闭)
		tv_sure_pay.setClickable(true);
		try {
			// Success needs error not equal to true and a non-null msg; anything else, unparsable
			// text included, shows a failure toast and keeps the page open for another try.
			JSONObject json = new JSONObject(result);
			if (json.getString("error").equals("true")) {
				Toast.makeText(PayBalanceAcivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			} else if (json.isNull("msg")) {
				Toast.makeText(PayBalanceAcivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent2 = new Intent(PayBalanceAcivity.this, PaySuccessActivity.class);
				intent2.putExtra("payPrice", tv_also_pay_money.getText().toString());
				intent2.putExtra("payMethod", "账户余额支付");
				startActivity(intent2);
				finish();
			}
		} catch (JSONException e) {
			Toast.makeText(PayBalanceAcivity.this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
	/* 返回直接关闭活动 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event closes, with result code 0, while the Alipay failure path uses
		// 1; returning false for every key reports them all as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(0, intent);
			finish();
		}
		return false;
	}
}
