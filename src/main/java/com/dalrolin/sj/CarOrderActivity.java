/*
 * Builds the checkout screen for one shop's cart. onCreate reads that shop's rows from the local
 * SQLite cart table, lists them, and calls getcxSource, which sends the cart to the server's getcx
 * action and stores the fees, discounts, delivery slots and coupons it returns. Network callbacks
 * never touch views directly: they post a Message whose arg1 picks a branch in the Handler h, and
 * that branch updates the screen. The user picks an address, a delivery time and a pay method,
 * then submitSource posts the order. On success h clears the shop's cart and opens either the
 * pay-success screen or the balance payment screen.
 */
package com.dalrolin.sj;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.GoodsBean2;
import bean.ShopBean;

import com.lorbetec.order.OrderDetFrameActivity;

import fragment.FramentOrder2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myclass.DBOpenHelper;
import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class CarOrderActivity extends BaseActivity implements OnClickListener{
	private static final int REQUESTCODE_01 = 1;
	private LinearLayout ll_addr, ll_addr2,ll_you;
	private TextView tv_you,tv_time,tv_bag,tv_ps;
	private LinearLayout ll_order;
	/**
	 * Coupon id sent as yhjid when ordering; it stays empty until a coupon result arrives in
	 * onActivityResult.
	 */
	private String yhjid = "";
	private TextView tv_name, tv_sex, tv_phone, tv_addr,tv_shopname;
	private TextView tv_psfs,tv_xiaoji,tv_jian,tv_toljian,tv_total;
	private Button iv_huo, iv_net;
	private View top;
	public Handler h = null;
	private List<GoodsBean2> goodsls;
	private Intent intent;
	private Context context;
	private String shopid = "0";
	private Cursor cursor = null;
	private ContentValues cv;
	private DBOpenHelper helper;
	private SQLiteDatabase db;
	private TextView tv_order;
	/**
	 * flag stays 0 until one of the two pay buttons is pressed, and tv_order refuses to submit
	 * while it is 0.
	 */
	int you = 0;
	int flag = 0;
	private EditText et;
	private ListView lv;
	/**
	 * Pay method code: "0" for the iv_huo button and "1" for iv_net. Case 18 opens the pay-success
	 * screen for "0" and the balance payment screen otherwise.
	 */
	private String payline = "0";
	/**
	 * Value field of the chosen delivery slot; case 14 presets it to the first slot and a tapped
	 * popup row replaces it.
	 */
	private String pstime = "";
	private String sendtype;
	/**
	 * down holds the server's downcost added up in getcxSource, and down2 is the selected coupon's
	 * reduction from onActivityResult. The subtotal shows surecost + down and the total shows
	 * surecost - down2.
	 */
	int down;
	int down2 = 0;
	private String name = "";
	private String shopname = "";
	private String canps = "";
	private String orderid;
	String pscost;
	int bagcost;
	String surecost;
	/**
	 * Delivery slots from timelist, each a map with value, s, e and d; it stays null until getcx
	 * succeeds, which the tv_time listeners check.
	 */
	List<Map<String, Object>> time;
	List<Map<String, Object>> cxlist;
	ShopBean sb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_order);
		context = this;
		// Registers this screen in the app-wide activity list, the same list that orderls_fresh
		// and orderls_fresh2 scan.
		ArrayList<Activity> activityList = myApp.getActivity();
		activityList.add(this);
		goodsls = new ArrayList<GoodsBean2>();
		intent = getIntent();
		shopid = intent.getStringExtra("shopid");
		shopname = intent.getStringExtra("shopname");
		// init must run before setHeadView, because it looks up the top view that setHeadView
		// labels.
		init();
		setHeadView();
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		helper = new DBOpenHelper(this);
		// The database must be open before getAllGoodsBean2List below, and before case 18 of h
		// deletes cart rows.
		db = helper.getWritableDatabase();
		cv = new ContentValues();
		goodsls = getAllGoodsBean2List();
		tv_shopname.setText(shopname);
		for (int j = 0; j < goodsls.size(); j++) {
			View view = View.inflate(this, R.layout.item_listorder, null);
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			TextView tv2 = (TextView) view.findViewById(R.id.tv2);
			TextView tv3 = (TextView) view.findViewById(R.id.tv3);
			tv1.setText(goodsls.get(j).getname());
			// Rows with a pid show pnum as their quantity; rows without one show goodscount.
			if (goodsls.get(j).getGgid() == null) {
				tv2.setText("x" + goodsls.get(j).getcounts());
			}
			if (goodsls.get(j).getGgid() != null) {
				tv2.setText("x" + goodsls.get(j).getGgnum());
			}
			tv3.setText("" + goodsls.get(j).getcost());
			ll_order.addView(view);
		}
		// Every network result and coupon change is routed here by arg1, so view updates run on
		// the thread that created h. Codes 1, 2 and 4 make tv_order clickable again after
		// submitSource disabled it.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.e("url", msg.arg1+"  arg1");
				super.handleMessage(msg);
				String mm = "";
				switch (msg.arg1) {
				case 1:
					// A server message of "nologin" opens the login screen instead of showing an
					// alert.
					if(msg.obj.toString().equals("nologin")){
						waitlogin();
					}else{
						Util.alertdialog(CarOrderActivity.this, "提示信息", msg.obj.toString());
						tv_order.setClickable(true);
					}
					break;
				case 2:
					Util.alertdialog(CarOrderActivity.this, "提示信息", "不在配送范围");
					tv_order.setClickable(true);
					break;
				case 4:
					Util.alertdialog(CarOrderActivity.this, "提示信息", "网络错误,请稍后重试");
					tv_order.setClickable(true);
					break;
				case 7:
					Util.alertdialog(CarOrderActivity.this, "提示信息", "购物车数据错误");
					break;
				case 8:
					Util.alertdialog(CarOrderActivity.this, "提示信息", "购物车数据为空");
					break;
				// getcx succeeded: a sendtype of "0" or "1" picks the delivery-mode label, and the
				// first time slot becomes the default choice.
				case 14:
					tv_time.setText("点击选择时间");
					if(sendtype.equals("0")) {
						tv_psfs.setText("平台配送");
					}
					if(sendtype.equals("1")){
						tv_psfs.setText("店铺配送");
					}
					// With an empty slot list, the label stays at the prompt and none of the fees,
					// the totals or the order button are updated.
					if(time.size()!=0){
					
						if(time.get(0).get("s")!=null){
							mm = time.get(0).get("s")+"";
						}else{
							mm="不在配送范围";
						}
						tv_time.setText(mm);
						pstime = "";
						if(time.get(0).get("value")!=null) {
							pstime += time.get(0).get("value");
						}
						// The order button is shown only when the server's canps is "1".
						if(canps.equals("1")){
							tv_order.setVisibility(View.VISIBLE);
						}else{
							tv_order.setVisibility(View.GONE);
						}
						tv_you.setText(cxlist.size()+"张优惠券可用");
						tv_jian.setText(""+ down);
						tv_toljian.setText(""+ (down+down2));
						tv_bag.setText(""+bagcost);
						tv_ps.setText(""+pscost);
						float i=0;
						float j = 0;
						String n = "0";
						List<GoodsBean2> gb2ls = getAllGoodsBean2List();
						for(GoodsBean2 e:gb2ls){
							i+=e.getcost()* Float.valueOf(e.getGgid()==null ? e.getcounts() : n);
						}
						List<GoodsBean2> gb2ls2 = getAllGoodsBean2List();
						for(GoodsBean2 e:gb2ls2){
							j+=e.getcost()* Float.valueOf(e.getGgid()!=null ? e.getGgnum() : n);
						}
						// Example: surecost "40", down 5 and down2 0 give a subtotal of 45.0 and a
						// total of 40.0, since a float prints with a decimal part.
						tv_xiaoji.setText(""+ (Float.valueOf(surecost) + down));
						tv_total.setText(""+(Float.valueOf(surecost) -down2));
				       // Replaces the listener set in onCreate, which only warned about missing
				       // slots, with one that opens the slot picker.
				       tv_time.setOnClickListener(new OnClickListener() {
					    @Override
					    public void onClick(View arg0) { 
					       initshoptypeWindow();
					    }});
						}
					break;
				// Coupon chosen in onActivityResult: down2 has changed, so the discount and total
				// are redrawn from the fields getcx stored. For example, surecost 40 with down2 3
				// now shows a total of 37.0.
				case 15:
					tv_jian.setText(""+ down);
					tv_toljian.setText(""+ (down+down2));
					tv_bag.setText(""+bagcost);
					tv_ps.setText(""+pscost);
					float i=0;
					float j = 0;
					String n = "0";
					List<GoodsBean2> gb2ls = getAllGoodsBean2List();
					for(GoodsBean2 e:gb2ls){
						i+=e.getcost()* Float.valueOf(e.getcounts()!=null ? e.getcounts() : n);
					}
					List<GoodsBean2> gb2ls2 = getAllGoodsBean2List();
					for(GoodsBean2 e:gb2ls2){
						j+=e.getcost()* Float.valueOf(e.getGgnum()!=null ? e.getGgnum() : n);
					}
					tv_xiaoji.setText(""+ (Float.valueOf(surecost) + down));
					tv_total.setText(""+ (Float.valueOf(surecost) -down2));
					       tv_time.setOnClickListener(new OnClickListener() {
						    @Override
						    public void onClick(View arg0) { 
						       initshoptypeWindow();
						    }});
					       tv_you.setOnClickListener(new OnClickListener() {
							    @Override
							    public void onClick(View arg0) { 
						    	}});
					         // Shows the chosen coupon's name in place of the coupon count.
					         tv_you.setText(name);
					break;
				// Order accepted: msg.obj carries the server's msg, which is kept as orderid.
				case 18:
					Log.e("url", "success");
					// Removes this shop's cart rows, then notifies the other open screens and
					// clears the buyInfo keys.
					db.delete("cart", "shopid = ?", new String[]{String.valueOf(shopid)});
					orderls_fresh();
					orderls_fresh2();
					SharedPreferences settings = getSharedPreferences(
							"buyInfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.remove("goodsid");
					editor.remove("total");
					editor.remove("sumcartcost");
					editor.remove("bag");
					editor.commit();
					orderid = msg.obj.toString();
					// For "0", the next screen shows the amount currently in tv_total and this
					// screen closes. Otherwise the balance payment screen gets the order id and
					// this screen stays open below it.
					if(payline.equals("0")){
						Intent intent = new Intent(CarOrderActivity.this,PaySuccessActivity.class);
						intent.putExtra("payPrice",tv_total.getText().toString());
						intent.putExtra("payMethod","货到付款");
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent();
						intent.putExtra("orderid", msg.obj.toString());
						intent.putExtra("paytype", "order");
						intent.putExtra("waitpay_cost","");
						intent.setClass(CarOrderActivity.this, PayBalanceAcivity.class);
						startActivity(intent);
					}
					break;
				}
			}
		};
		// Must come after h is assigned, because the request callbacks post to h.
		getcxSource();
		// Listener used until getcx delivers slots; cases 14 and 15 replace it.
		tv_time.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View arg0) { 
		    	if(time==null){
		    	Toast.makeText(CarOrderActivity.this,"当前店铺未设置配送时间",Toast.LENGTH_SHORT).show();}

		    }});
		
	}
	 /**
	  * Builds a focusable 600x1500-pixel popup below tv_time with one row per slot. Tapping a row
	  * stores that slot's value in pstime, copies its s label to tv_time and dismisses the popup.
	  * Util.isFastDoubleClick filters out rapid repeat taps.
	  */
	 private void initshoptypeWindow() {
		 if(time==null){
				Toast.makeText(this,"当前店铺未设置配送时间",Toast.LENGTH_SHORT).show();
				
			}else{
		  View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
		  popupWindow.setBackgroundColor(Color.WHITE); 
		  final LinearLayout selectview = (LinearLayout) popupWindow.findViewById(R.id.selectview);
		  final PopupWindow mPopupWindow = new PopupWindow(popupWindow, 600, 1500, true);
		  mPopupWindow.setFocusable(true);
		  mPopupWindow.showAsDropDown(tv_time, 0,0); 
		  for(int i=0;i<time.size();i++){
			  View tempview = View.inflate(this, R.layout.popup_item, null);
			  final TextView textView1 = (TextView)tempview.findViewById(R.id.textView1); 
			  // Declared final so that each row's listener keeps its own slot map.
			  final Map<String, Object> c = time.get(i);
			  textView1.setText(""+c.get("s")); 
			  selectview.addView(tempview,i);
			  tempview.setOnClickListener(new OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   if (!Util.isFastDoubleClick()) {
					   mPopupWindow.dismiss();
					   pstime = (String) c.get("value");
					   String ss = textView1.getText().toString();
					   tv_time.setText(ss);
					   }
				   }
			  });
		   }
			}
		 }
	 /**
	  * Sets a ListView's height to the sum of its items' measured heights plus the dividers
	  * between them. Example: three items of 100 px with a 2 px divider give 300 + 2*2 = 304.
	  * Nothing changes when the view or its adapter is null.
	  */
	 public static void setListViewHeight(ListView listView){ 
			if(listView == null) {
             return;        
          } 
			ListAdapter listAdapter = listView.getAdapter();
			if(listAdapter == null){
            return;         }         
			int totalHeight = 0;         
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
             // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
             listItem.measure(0, 0);
             totalHeight+= listItem.getMeasuredHeight();         }        
			ViewGroup.LayoutParams params = listView.getLayoutParams();        
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
         listView.setLayoutParams(params);   }
	public void waitlogin() { 
		Intent intent = new Intent();
		intent.setClass(CarOrderActivity.this, LoginActivity.class);
		startActivity(intent);
	}
	private void setHeadView(){
		setHeaderTitle(top, "购物车下单");
		setHeaderLeftImage(top, new  OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	private void init() {
		top = findViewById(R.id.top);
		ll_addr =  (LinearLayout) findViewById(R.id.car_addr);
		ll_you = (LinearLayout) findViewById(R.id.car_you);
		tv_time = (TextView) findViewById(R.id.car_time);
		tv_bag = (TextView) findViewById(R.id.tv_food_box_dollar);
		tv_ps = (TextView) findViewById(R.id.tv_sendmoney);
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		tv_you = (TextView) findViewById(R.id.tv_you);
		ll_addr2 = (LinearLayout) findViewById(R.id.car_addr2);
		tv_name = (TextView) findViewById(R.id.car_addrname);
		tv_sex = (TextView) findViewById(R.id.car_addrsex);
		tv_phone = (TextView) findViewById(R.id.car_addrphone);
		tv_addr = (TextView) findViewById(R.id.car_address);
		et = (EditText) findViewById(R.id.car_note);
		tv_psfs = (TextView) findViewById(R.id.car_psfs);
		tv_xiaoji = (TextView) findViewById(R.id.tv_all_ordermoney);
		tv_jian = (TextView) findViewById(R.id.TextView01);
		tv_toljian = (TextView) findViewById(R.id.tv_privilege);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_order = (TextView) findViewById(R.id.tv_order);
		iv_huo = (Button) findViewById(R.id.car_huo);
		iv_net = (Button) findViewById(R.id.car_net);
		lv = (ListView) findViewById(R.id.lv_order);
		ll_addr.setOnClickListener(this);
		ll_addr2.setOnClickListener(this);
		iv_huo.setOnClickListener(this);
		iv_net.setOnClickListener(this);
		tv_order.setOnClickListener(this);
	}
 
	/**
	 * Resets both pay buttons to the unselected background before onClick highlights the pressed
	 * one.
	 */
	public void initbt() {
		iv_huo.setBackgroundResource(R.drawable.downpay);
		iv_net.setBackgroundResource(R.drawable.downpay);
	}

	/**
	 * Runs each time this screen comes back to the front, so an address saved under addrInfo by
	 * the address list shows up here. An empty username shows the add-address row instead of the
	 * filled one.
	 */
	@Override
	protected void onStart() {
		SharedPreferences preferences = getSharedPreferences("addrInfo", MODE_PRIVATE);
		String name = preferences.getString("username", "");
		String sex = preferences.getString("sex", "");
		String tel = preferences.getString("tel", "");
		String addr = preferences.getString("addr", "");
		if(!name.equals("")){
			tv_name.setText(name);
			Log.e("sex", sex+" sex");
			// A sex value of "0" picks the first title; any other value, including an empty one,
			// picks the second.
			if(sex.equals("0")){
				tv_sex.setText("先生");
			}else{
				tv_sex.setText("女士");
			}
			tv_phone.setText(tel);
			tv_addr.setText(addr);
			ll_addr.setVisibility(View.GONE);
			ll_addr2.setVisibility(View.VISIBLE);
		}else{
			ll_addr.setVisibility(View.VISIBLE);
			ll_addr2.setVisibility(View.GONE);
		}
		super.onStart();
	}

	/**
	 * The checks are separate ifs rather than else-ifs, but a view matches at most one of them.
	 */
	@Override
	public void onClick(View v) {
		if(v == ll_addr||v == ll_addr2){
			Intent intent = new Intent(this, AddressListActivity.class);
			intent.putExtra("flag", "1");
			startActivity(intent);
		}
		if(v == iv_huo){
			initbt();
			iv_huo.setBackgroundResource(R.drawable.onpay);
			payline = "0";
			flag = 1;
		}
		if(v == iv_net){
			initbt();
			iv_net.setBackgroundResource(R.drawable.onpay);
			payline = "1";
			flag = 1;
		}
		// Submitting needs a pay method; otherwise a toast asks for one and nothing is sent.
		if(v == tv_order){
			if(flag == 0){
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			}else{
				// The progress dialog opened here is closed by Util.dismisDialog on every path
				// through submitSource and its callbacks.
				Util.showDialog(this, "正在提交", "请稍后,提交中");
				submitSource();
			}
		}
	}
	/**
	 * Request code 1 handles two results: resultCode 2 carries a coupon (juanid, down2, name) and
	 * RESULT_OK carries an address. Request code 10008 opens the order detail screen for orderid
	 * and closes this one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		if(requestCode==REQUESTCODE_01)     
		{  if (2==resultCode)         
		{         
			yhjid = data.getStringExtra("juanid");
	        // Integer.valueOf throws NumberFormatException if down2 is missing or is not a whole
	        // number.
	        down2 = Integer.valueOf(data.getStringExtra("down2"));
	        name = data.getStringExtra("name");
			tv_you.setText(name);
		    Message msg = new Message();    
		    // Code 15 redraws the totals with the new down2.
		    msg.arg1 = 15;
		    h.sendMessage(msg);
		    }
		// Checked after the coupon branch; resultCode 2 is not RESULT_OK (-1), so the two branches
		// never both run for one result.
		switch (resultCode) {
		case RESULT_OK:
			String name = data.getStringExtra("name");
			String sex = data.getStringExtra("sex");
			String tel = data.getStringExtra("tel");
			String addr = data.getStringExtra("addr");
			tv_name.setText(name);
			if(sex.equals("0")){
				tv_sex.setText("先生");
			}else{
				tv_sex.setText("女士");
			}
			tv_phone.setText(tel);
			tv_addr.setText(addr);
			ll_addr.setVisibility(View.GONE);
			ll_addr2.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		} else if(requestCode==10008){
			Intent intent = new Intent();
			intent.putExtra("orderid", orderid);
			intent.setClass(this, OrderDetFrameActivity.class);
			startActivity(intent);
			finish();
		}
		}
	/**
	 * Reads every cart row for shopid into one GoodsBean2 per row, with pid and pnum as the spec
	 * id and spec count. goodscost goes through Float.valueOf, so a null or non-numeric cost
	 * throws.
	 */
	public List<GoodsBean2> getAllGoodsBean2List() {

		List<GoodsBean2> cartGoods = new ArrayList<GoodsBean2>();

		Cursor cursor = db.rawQuery("select * from cart where shopid=?", new String[]{String.valueOf(shopid)});

		while (cursor.moveToNext()) {

			GoodsBean2 cartItem = new GoodsBean2();

			String goodid = cursor.getString(cursor.getColumnIndex("goodsid"));

			// This local shopid shadows the field; it holds the row's own value, which the query
			// makes equal to the field.
			String shopid = cursor.getString(cursor.getColumnIndex("shopid"));
			
			String goodsname = cursor.getString(cursor.getColumnIndex("goodsname"));

			String count = cursor.getString(cursor.getColumnIndex("goodscount"));
			
			String goodscost = cursor.getString(cursor.getColumnIndex("goodscost"));
			
			String pid = cursor.getString(cursor.getColumnIndex("pid"));
			
			String ggnum = cursor.getString(cursor.getColumnIndex("pnum"));
			
			cartItem.setId(goodid);

			cartItem.setShopid(shopid);
			
			cartItem.setname(goodsname);

			cartItem.setcounts(count);
			
			cartItem.setcost(Float.valueOf(goodscost));
			
			cartItem.setGgid(pid);
			
			cartItem.setGgnum(ggnum);

			cartGoods.add(cartItem);

		}
		return cartGoods;
	}
	/**
	 * Sends the order in the URL query, with the password in paramsMap, and turns the JSON reply
	 * into code 1, 2, 4 or 18 for h. tv_order is disabled first, and h re-enables it on codes 1, 2
	 * and 4.
	 */
	public void submitSource() {
		tv_order.setClickable(false);
		String ids = "";
		String idscount = "";
		String pids = "";
		String pnum = "";
		Message msg = new Message();
		int checki = 0;
		cursor = helper.getReadableDatabase().rawQuery("select * from cart where shopid=?", new String[]{String.valueOf(shopid)});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Each column value is added with a leading comma: cart rows for goods 5 and 9
				// give ids ",5,9", and a null column adds the text null.
				ids = ids + "," + cursor.getString(cursor.getColumnIndex("goodsid"));
				idscount = idscount + "," + cursor.getString(cursor.getColumnIndex("goodscount"));
				pids = pids + "," + cursor.getString(cursor.getColumnIndex("pid"));
				pnum = pnum + "," + cursor.getString(cursor.getColumnIndex("pnum"));
				checki = checki + 1;
			}
			if (checki == 0) {
				Util.dismisDialog();
				msg.arg1 = 8;
				h.sendMessage(msg);
			} else {
				// Percent signs and spaces are stripped before encodeParam runs, so a note like
				// "no 50% ice" is sent as "no50ice".
				String tbeizhu = et.getText().toString().trim().replaceAll("%", "").replace(" ","");
				String tphone = tv_phone.getText().toString().trim().replaceAll("%", "").replace(" ","");
				String taddress = tv_addr.getText().toString().trim().replaceAll("%", "").replace(" ","");
				String tcontactname = tv_name.getText().toString().trim().replaceAll("%", "").replace(" ","");
				SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
				String uid = preferences.getString("uid", "");
				String pwd = preferences.getString("pass","");
				
				// The cart lists and payline go in raw, while the contact fields, uid, pstime and
				// yhjid go through encodeParam. The final replace turns any spaces left outside
				// the encoded parts into %20.
				String url = (myApp.getWebConfig()+ "/index.php?ctrl=app&action=newmakeorder&shopid=" + shopid + "&ids="+ ids + "&idscount=" + idscount+"&pids="+pids+"&pnum="+pnum+"&payline="+payline + "&uid=" + encodeParam(uid)+"&mobile="+encodeParam(tphone)+"&address="+encodeParam(taddress)+"&contactname="+encodeParam(tcontactname)+ "&ordertype=4&beizhu="+encodeParam(tbeizhu)+"&pstime="+encodeParam(pstime)+"&yhjid="+encodeParam(yhjid)+"&datatype=json&lat=34.741494&lng=113.62073")
						.replaceAll(" ", "%20");
				HashMap<String, String> paramsMap =new HashMap<String, String>();
				paramsMap.put("pwd", pwd);
				RequestManager.getInstance(context).requestAsyn(url, 0,paramsMap, new RequestManager.ReqCallBack<Object>() {
					@SuppressWarnings("static-access")
					@Override
					public void onReqSuccess(Object result) {
						Log.e("add--result", result.toString());
						Message msg = new Message();
						JSONObject json;
						try {
							json = new JSONObject(result.toString());
							// An error of "true" carries a reason in msg (code 1). Otherwise a
							// null msg gives the out-of-range alert (code 2), and a non-null msg
							// is the new order id (code 18).
							if(json.getString("error").equals("true")){
								Log.e("url", "error");
								Util.dismisDialog();
								msg.obj = json.getString("msg");
								msg.arg1 = 1;
								h.sendMessage(msg);
							}else{
								if(json.isNull("msg")) {
									Log.e("url", "msg");
									Util.dismisDialog();
									msg.arg1 = 2;
									h.sendMessage(msg);
								}else{
									Log.e("url", "true");
									Util.dismisDialog();
									msg.obj = json.getString("msg");
									msg.arg1 = 18;
									h.sendMessage(msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Util.dismisDialog();
							msg.arg1 = 4;
							h.sendMessage(msg);
						}
					}
					@Override
					public void onReqFailed(String errorMsg) {
						Log.e("result", errorMsg);
						Util.dismisDialog();
						Message msg = new Message();
						msg.arg1 = 4;
						h.sendMessage(msg);
					}
				});
			}
		} else {
			Util.dismisDialog();
			msg.arg1 = 7;
			h.sendMessage(msg);
		}
	}
	
	/**
	 * Sends the same comma-joined cart lists to the getcx action with account and password. On
	 * success it stores downcost, pscost, surecost, canps, bagcost, sendtype, the slots and the
	 * coupons in fields before posting code 14, so h reads them only after they are set.
	 */
	public void getcxSource() {
		String ids = "";
		String idscount = "";
		String pids = "";
		String pnum = "";
		Message msg = new Message();
		int checki = 0;
		cursor = helper.getReadableDatabase().rawQuery("select * from cart where shopid=?", new String[]{String.valueOf(shopid)});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ids = ids + "," + cursor.getString(cursor.getColumnIndex("goodsid"));
				idscount = idscount + "," + cursor.getString(cursor.getColumnIndex("goodscount"));
				pids = pids + "," + cursor.getString(cursor.getColumnIndex("pid"));
				pnum = pnum + "," + cursor.getString(cursor.getColumnIndex("pnum"));
				checki = checki + 1;
			}
			Log.i("idscount--------------", idscount);
			if (checki == 0) {
				msg.arg1 = 8;
				h.sendMessage(msg);
			} else {
				String url = myApp.getWebConfig()+ "/index.php?ctrl=app&action=getcx&shopid=" + shopid + "&ids="+ ids +"&pids="+pids+"&pnum="+pnum+"&idscount="+idscount+"&uid=" + encodeParam(String.valueOf(account))+"&datatype=json&lat=34.741494&lng=113.62073";
				HashMap<String, String> paramsMap =new HashMap<String, String>();
				paramsMap.put("pwd", String.valueOf(password));
				RequestManager.getInstance(context).requestAsyn(url, 0,paramsMap, new RequestManager.ReqCallBack<Object>() {
					@SuppressWarnings("static-access")
					@Override
					public void onReqSuccess(Object result) {
						Log.e("add--result", result.toString());
						Message msg = new Message();
						JSONObject json;
						try {
							json = new JSONObject(result.toString());
						if(json.getString("error").equals("true")){
							msg.obj = json.getString("msg");
							msg.arg1 = 1;
							h.sendMessage(msg);
						}else{
							if(json.isNull("msg")) {
								msg.arg1 = 2;
								h.sendMessage(msg);
							}else{
								JSONObject msgobj = json.getJSONObject("msg");
								// Adds to down rather than assigning to it; onCreate is the only
								// caller here, so down then equals downcost.
								down += msgobj.getInt("downcost");
								pscost = msgobj.getString("pscost");
								surecost = msgobj.getString("surecost");
								canps = msgobj.getString("canps");
								bagcost = msgobj.getInt("bagcost");
								sendtype = msgobj.getString("sendtype");
								JSONArray arr = msgobj.getJSONArray("timelist");
								time = new ArrayList<Map<String,Object>>();
								  for(int i = 0 ; i < arr.length() ; i++) {
										Map<String, Object> mtime = new HashMap<String, Object>();
										mtime.put("value",arr.getJSONObject(i).getString("value"));
										mtime.put("s", arr.getJSONObject(i).getString("s"));
										mtime.put("e", arr.getJSONObject(i).getString("e"));
										mtime.put("d", arr.getJSONObject(i).getString("d"));
										time.add(mtime);
									}
								  JSONArray arr1 = msgobj.getJSONArray("yhjlist");
									cxlist = new ArrayList<Map<String,Object>>();
									  // Each coupon keeps its name, cost and id; case 14 shows
									  // only how many there are.
									  for(int i = 0 ; i < arr1.length() ; i++) {
											Map<String, Object> mcx = new HashMap<String, Object>();
											mcx.put("name",arr1.getJSONObject(i).getString("name"));
											mcx.put("cost", arr1.getJSONObject(i).getString("cost"));
											mcx.put("id", arr1.getJSONObject(i).getString("id"));
											cxlist.add(mcx);
										}
								  msg.arg1 = 14;
								  h.sendMessage(msg);
								  Log.i("time------------", time+"");
							}
						}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.arg1 = 2;
							h.sendMessage(msg);
						}
					}
					@Override
					public void onReqFailed(String errorMsg) {
						Log.e("result", errorMsg);
						Message msg = new Message();
						msg.arg1 = 4;
						h.sendMessage(msg);
					}
				});
			}
		} else {
			msg.arg1 = 7;
			h.sendMessage(msg);
		}
	}
	/**
	 * Null becomes an empty string, and other values are form-encoded as UTF-8, so "a b&c" becomes
	 * "a+b%26c". The Java platform always supports UTF-8, so the raw-value fallback is not
	 * reached.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	// Tells the shop order screen to refresh if it is still open.
	public void orderls_fresh() {
		ArrayList<Activity> activityList = myApp.getActivity();
		boolean find = false;
		for(Activity e:activityList){
			String sss = e.toString();
			// Takes the simple class name from the ClassName@hash form of Object.toString, so
			// "com.x.ShopOrderDishesActivity22@1a2b" gives "ShopOrderDishesActivity22".
			String ss = sss.substring(sss.lastIndexOf(".") + 1, sss.indexOf("@"));
			if(ss.equals("ShopOrderDishesActivity22")){
				find = true;
			}	
		}
		// When a match is found, code 25 goes to the static handler of FramentOrder2, not to the
		// matched activity itself.
		if(find){
			Message msg = new Message();
			msg.arg1 = 25;
			FramentOrder2.handler.sendMessage(msg);
		}
	}
	// Tells the dish detail screen to refresh if it is still open.
	public void orderls_fresh2() {
		ArrayList<Activity> activityList = myApp.getActivity();
		boolean find = false;
		for(Activity e:activityList){
			String sss = e.toString();
			// Uses the same name extraction as orderls_fresh; a match posts code 15 to the static
			// handler h of DishesParticularActivity22.
			String ss = sss.substring(sss.lastIndexOf(".") + 1, sss.indexOf("@"));
			if(ss.equals("DishesParticularActivity22")){
				find = true;
			}	
		}
		if(find){
			Message msg = new Message();
			msg.arg1 = 15;
			DishesParticularActivity22.h.sendMessage(msg);
		}
	}
}
