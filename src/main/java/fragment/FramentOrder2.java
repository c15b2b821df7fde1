/*
 * Shows one shop's goods, grouped by first-level and second-level category, and keeps that shop's
 * cart in the local SQLite table "cart". onCreateView reads shopid from the host intent, binds the
 * views and requests the shop's categories and goods. The response comes back to the static
 * handler as arg1 2. The handler parses it and then posts what 1, which selects the first category
 * and builds the grid. Grid buttons and the cart popup change cart rows, then post arg1 3, 25, 33
 * or 34 so the handler refreshes the badge count, the total price and the lists. A plain cart row
 * is keyed by goodsid and counted in goodscount; a spec row is keyed by pid and counted in pnum.
 */
package fragment;

import adapter.PupCarAdapter;
import adapter.ShoptTypeAdapter2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.GoodsBean2;
import bean.ShoptypeBean;

import com.dalrolin.sj.CarOrderActivity;
import com.dalrolin.sj.DishesActivity22;
import com.dalrolin.sj.DishesParticularActivity22;
import com.dalrolin.sj.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import myclass.DBOpenHelper;
import myclass.Util;

import org.com.cctest.view.BadgeView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * Every field is set up in onCreateView, so all other methods assume it has run; the host
 * activity's intent must carry shopid and shopname.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class FramentOrder2 extends Fragment {
	/**
	 * Replaced in getData by the intent extra, then used in the request URL and as the filter of
	 * every shop-wide cart query.
	 */
	private String shopid = "";
	private String shopname = "";
	
	private DBOpenHelper helper;
	private SQLiteDatabase db;
	/**
	 * One ContentValues shared by addcar, delcart and delcart2; each only puts "goodscount", so
	 * reusing it never carries another column into an update.
	 */
	private ContentValues cv;
	/**
	 * Shared by several query methods; each closes it before returning, so none may call another
	 * while its own query is open.
	 */
	private Cursor cursor;
	/**
	 * A fresh red-dot image is made on every add click and flown to the badge by setAnim.
	 */
	private ImageView buyImg;
	/**
	 * Badge that shows the item count written by searchCar; its window position is also the end
	 * point of the add animation.
	 */
	private BadgeView order_num;
	private TextView order_total;
	private ListView list;
	private ViewGroup anim_mask_layout;
	private PupCarAdapter cartAdapter;
	/**
	 * Every second-level tab view built by selectedGoodsType is appended here; a tab click walks
	 * this list to reset the tab styles.
	 */
	private ArrayList<View> shoptype2Views;
	private TextView del;
	private TextView close;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * 商品种类
	 */
	private ArrayList<ShoptypeBean> goodsstyles;
	/**
	 * 商品二级分类
	 */
	private ArrayList<ShoptypeBean> goodsstyles2;
	
	
	/**
	 * Every goods item parsed from the shop response, tagged with its first-level id in parent_id
	 * and its second-level id in parent_id2.
	 */
	private ArrayList<GoodsBean2> GoodsBean2s;
	/**
	 * Goods currently in the grid; it is cleared and refilled in place so GoodsAdapter, which
	 * reads this field, sees the change after notifyDataSetChanged.
	 */
	private ArrayList<GoodsBean2> beans2 ;
	private ListView lv_goodsstyle;
	private LinearLayout root_shoptype2;
	private GoodsAdapter adapter;
	private ShoptTypeAdapter2 shoptTypeAdapter2;
	View view;
	/**
	 * Second-level categories under the selected first-level one, in tab order; a tab's tag is its
	 * index here.
	 */
	private ArrayList<ShoptypeBean> shoptype2;
	private GridView gv_goodds;
	private MyApp myApp;
	private View contentView;
	private TextView shopnotice;
	/**
	 * getData sets this to "1"; GoodsAdapter hides the add and remove controls only for "0", and
	 * the value is passed on to the detail activities.
	 */
	private String open = "";//1营业,0未营业
	HorizontalScrollView horizontalstyle;
	private LinearLayout ll_pay;

	/**
	 * Static, so it can be reached without a reference to this fragment; arg1 33 and 34 are
	 * handled here but never posted from this class.
	 */
	public static Handler handler;

	private int AnimationDuration = 800;// 动画执行时间
	
	/**
	 * getData must run before initView and the listeners, because they read the lists and shopid
	 * it creates. getShopResource starts before the handler is assigned; its async callback reads
	 * the static field only when the response arrives.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView( final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.frament_orderdishes2, null);
		contentView = inflater.inflate(R.layout.chain_shopgoods, null);
		
		context = getActivity();
		getData();
		initView();
		ll_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// searchCar returns the summed item count and also refreshes the badge; checkout
				// opens only when that count is above zero.
				if(searchCar(shopid)>0){
					Intent intent = new Intent(context,CarOrderActivity.class);
					intent.putExtra("shopid", shopid);
					intent.putExtra("shopname", shopname);
					startActivity(intent);
				}else{
					Util.alertdialog(context, "购物车为空", "请添加商品");
				}
				
			}
		});
		getShopResource();
		
		// Created on the main thread, so its messages run there. Messages dispatch on two keys in
		// turn: what, then arg1. A new Message has what 0, so the arg1 posts skip the first
		// switch, and sendEmptyMessage(1) has arg1 0, so it skips the second.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// what 1 follows parsing. When GoodsBean2s is non-empty the filter calls
				// goodsstyles.get(0) and shoptype2.get(0), so the response needs a first-level
				// category whose first entry has a sub-category, or an IndexOutOfBoundsException
				// is thrown.
				case 1:
					for (int i = 0; i < goodsstyles.size(); i++) {
						if (i == 0) {
							goodsstyles.get(i).setIsselected(true);
						} else {
							goodsstyles.get(i).setIsselected(false);
						}
					}
					beans2.clear();
					// Must come before the filter, because it refills shoptype2, which the filter
					// reads.
					selectedGoodsType(0);
					for (int i = 0; i < GoodsBean2s.size(); i++) {
						if (goodsstyles.get(0).getId().equals(GoodsBean2s.get(i).getParent_id())&&shoptype2.get(0).getId().equals(GoodsBean2s.get(i).getParent_id2())) {
							beans2.add(GoodsBean2s.get(i));
						}
					}
					// The grid adapter exists only from this point on, which is why onStart tests
					// it for null.
					adapter = new GoodsAdapter(beans2);
					gv_goodds.setAdapter(adapter);
					searchCar(shopid);
					getCarTotalPrice(shopid);
					break;
				default:
					break;
				}
				switch (msg.arg1) {
				// An add by goods id happens only while this shop already has something in the
				// cart. A spec row has no goods id; it is added by its row index in arg2.
				case 33:
					if (msg.obj == null) {
						addcart2(msg.arg2);
						searchCar(shopid);
						getCarTotalPrice(shopid);
						break;
					}
					// The id is looked up in GoodsBean2s, not beans2, so goods in another category
					// can be added; the catalog entry holds the stock in counts, and addcar checks
					// against it.
					String id = msg.obj.toString();
					int count  = searchCar(shopid);
					Log.e("count", count + "  count"); 
					Log.e("count", id + "  id");
					Log.e("count", shopid + "  shopid");
					if(count>0){
						for (int i = 0; i < GoodsBean2s.size(); i++) {
							if(GoodsBean2s.get(i).getId().equals(id)){
								addcar(GoodsBean2s.get(i));
							}		
						}
					}
					adapter.notifyDataSetChanged();
					searchCar(shopid);
					getCarTotalPrice(shopid);
					break;
				case 34:
					Log.e("34","34");
					// obj carries a cart-list position as text; parseInt throws when it is null or
					// not numeric.
					int cartIndex = Integer.parseInt(msg.obj.toString());
					
					delcart2(cartIndex);
					// Rebuilt from the database so that positions in the popup match
					// getAllGoodsBean2List for the next 33 or 34 message.
					cartAdapter = new PupCarAdapter(getActivity(),
							getAllGoodsBean2List(), "FramentOrder2");
					list.setAdapter(cartAdapter);
					cartAdapter.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
					searchCar(shopid);
					getCarTotalPrice(shopid);
					break;
				// Posted after all of this shop's rows are deleted; only the grid is refreshed
				// here, because the delete listener itself resets the badge and total texts.
				case 25:
					adapter.notifyDataSetChanged();
					break;
				// arg1 1 only sets the shop notice and is unrelated to what 1.
				case 1:
					if(msg.obj!=null){
						shopnotice.setText(msg.obj.toString());
					}
					break;
				// The response must be an object with a string "error" and an array "msg". Entries
				// whose parent_id is "0" become first-level categories. Every other entry becomes
				// a second-level category, and its "det" array supplies goods.
				case 2: 
					//店铺详情
					if(msg.obj!=null){
						try {
							JSONObject json = new JSONObject(msg.obj.toString());
							// error is compared as text, so any value but "true" continues; a
							// missing "error" key throws JSONException, which is caught and
							// logged.
							if(!json.getString("error").equals("true")&&!json.isNull("msg")){
								JSONArray typeArray = json.getJSONArray("msg");
								for (int i = 0; i < typeArray.length(); i++) {
									JSONObject jsonObject = typeArray
											.getJSONObject(i);
									if (jsonObject.getString("parent_id").equals("0")) {
										ShoptypeBean shoptypeBean1 = new ShoptypeBean();
										shoptypeBean1.setId(jsonObject.getString("id"));
										shoptypeBean1.setname(jsonObject.getString("name"));
										// i indexes the whole array, so this marks a category only
										// when the very first entry is first-level; message 1 sets
										// the selection again anyway.
										if(i==0){
											shoptypeBean1.setIsselected(true);
										}
										goodsstyles.add(shoptypeBean1);
										Log.e("级分类的名成", jsonObject.getString("name")+"|"+jsonObject.getString("id"));												
									}else {
										ShoptypeBean shoptypeBean2 = new ShoptypeBean();
										
										shoptypeBean2.setId(jsonObject.getString("id"));
										shoptypeBean2.setname(jsonObject.getString("name"));
										shoptypeBean2.setParent_id(jsonObject
												.getString("parent_id"));
										goodsstyles2.add(shoptypeBean2);
										Log.e("级分类的名成", jsonObject.getString("name")+"|id"+jsonObject.getString("id")+"parent_id="+jsonObject.getString("parent_id"));	
										JSONArray detArray = jsonObject.getJSONArray("det");
										for (int j = 0; j < detArray.length(); j++) {
											JSONObject object = detArray
													.getJSONObject(j);
											GoodsBean2 goodsBean = new GoodsBean2();
											goodsBean.setId(object.getString("id"));
											goodsBean.setname(object.getString("name"));
											goodsBean.setimg(object.getString("img"));
											// Float.valueOf throws NumberFormatException on a
											// non-numeric cost, and the catch below does not cover
											// that exception.
											goodsBean.setcost(Float.valueOf(object.getString("cost")));
											goodsBean.setbagcost(Float.valueOf(object.getString("bagcost")));
											goodsBean.setcounts(object.getString("count"));
											goodsBean.setsellcount(object.getString("sellcount"));
											goodsBean.settypeid(object.getString("typeid"));
											goodsBean.setHave_det(object.getString("have_det"));
											// These two ids are what the category and tab filters
											// match: parent_id is the first-level id and
											// parent_id2 is the second-level id.
											goodsBean.setParent_id(jsonObject.getString("parent_id"));
											goodsBean.setParent_id2(jsonObject.getString("id"));
											goodsBean.setAttr(object.getString("goodattr"));
											GoodsBean2s.add(goodsBean);
										}
									}
								}
								// Queued behind the current message, so the lists are fully filled
								// before message 1 selects the first category.
								handler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				// Posted by the grid's add and minus buttons; arg2 and obj are set by the sender
				// but not read here.
				case 3:
					Log.e("-----------", "---------");
					adapter.notifyDataSetChanged();
					searchCar(shopid);
					getCarTotalPrice(shopid);
					break;
				}
			};
		};
		
		shoptTypeAdapter2 = new ShoptTypeAdapter2(getActivity(), goodsstyles);
		lv_goodsstyle.setAdapter(shoptTypeAdapter2);

		// Uses the same filter as message 1, but for the clicked position; shoptype2.get(0) again
		// needs the chosen category to have at least one sub-category.
		lv_goodsstyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				for (int i = 0; i < goodsstyles.size(); i++) {
					if (position == i) {
						goodsstyles.get(i).setIsselected(true);
					} else {
						goodsstyles.get(i).setIsselected(false);
					}
				}
				beans2.clear();
				selectedGoodsType(position);
				for (int i = 0; i < GoodsBean2s.size(); i++) {
					if (goodsstyles.get(position).getId()
							.equals(GoodsBean2s.get(i).getParent_id())&&shoptype2.get(0).getId().equals(GoodsBean2s.get(i).getParent_id2())) {
						beans2.add(GoodsBean2s.get(i));
					}
				}
				adapter.notifyDataSetChanged();
				shoptTypeAdapter2.notifyDataSetChanged();
			}
		});
		
		// The popup opens only when the cart is non-empty; del and close get new listeners on each
		// opening, replacing the earlier ones.
		RelativeLayout search = (RelativeLayout) view.findViewById(R.id.rl_shopbox);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(searchCar(shopid)>0){
					cartAdapter = new PupCarAdapter(getActivity(), getAllGoodsBean2List(),"FramentOrder2");
					list.setAdapter(cartAdapter);
					cartAdapter.notifyDataSetChanged();
					
					list.setVisibility(View.VISIBLE);
					order_num.setVisibility(View.VISIBLE);
					order_total.setVisibility(View.VISIBLE);
					del.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Removes plain and spec rows alike for this shop.
							db.delete("cart", "shopid = ?", new String[] { String.valueOf(shopid) });
							//发送消息刷新
							Message msg = new Message();
							msg.arg1 = 25;
							handler.sendMessage(msg);
							order_num.setText("0");
							order_total.setText("0");
							list.setVisibility(View.GONE);
						}
					});
					close.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							list.setVisibility(View.GONE);
						}
					});
				}
			}
		});
		 
		
		return view;
	}
	/**
	 * 选择分类
	 * */
	private void selectedGoodsType(int position){
		shoptype2.clear();
		root_shoptype2.removeAllViews();
		for (int i = 0; i < goodsstyles2.size(); i++) {
			if(goodsstyles.size()>position&&goodsstyles2.get(i).getParent_id().equals(goodsstyles.get(position).getId())){
				shoptype2.add(goodsstyles2.get(i));
			}
		}
		for (int j = 0; j < shoptype2.size(); j++) {
			View rootView = inflater.inflate(R.layout.item_horizontalstyle, null);
			TextView textView = (TextView)rootView.findViewById(R.id.ordertype2);
			// The first tab starts with line161 and the highlight colour; a clicked tab gets
			// line16, while the tabs in shoptype2Views go back to line161 and gray.
			if(j==0){
				textView.setBackground(context.getResources().getDrawable(R.drawable.line161));
				textView.setText(shoptype2.get(j).getname());
				textView.setTextColor(context.getResources().getColor(R.color.hearbackground));
			}else{
				textView.setText(shoptype2.get(j).getname());
			}
			
			// The listener reads this tag back as the index into shoptype2.
			rootView.setTag(j);
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Goods are picked by parent_id2 alone, because a second-level id already
					// belongs to one first-level category.
					beans2.clear();
					int index = (Integer) arg0.getTag();
					for (int i = 0; i < shoptype2Views.size(); i++) {
						TextView textView  = (TextView)shoptype2Views.get(i).findViewById(R.id.ordertype2);
						textView.setBackground(context.getResources().getDrawable(R.drawable.line161));
						textView.setTextColor(context.getResources().getColor(R.color.gray));
					}
					// rootView is the view captured for this iteration, so each listener styles
					// its own tab.
					TextView textView  = (TextView)rootView.findViewById(R.id.ordertype2);
					textView.setBackground(context.getResources().getDrawable(R.drawable.line16));
					textView.setTextColor(context.getResources().getColor(R.color.hearbackground));
					
					for (int k = 0; k < GoodsBean2s.size(); k++) {
						if(GoodsBean2s.get(k).getParent_id2().equals(shoptype2.get(index).getId())){
							Log.e(">>>>>>id<<<<<<<", GoodsBean2s.get(k).getParent_id2()+"|"+shoptype2.get(index).getId());
							beans2.add(GoodsBean2s.get(k));
						}
						
					}
					Log.e("Shumu", index+"fsdfdsf"+beans2.size()+"dget");
					adapter.notifyDataSetChanged();	
					
					
				}
			});
			shoptype2Views.add(rootView);
			root_shoptype2.addView(rootView);
		}
	}
	
	/**
	 * 获取店铺的商品分类与商品
	 */
	private void getShopResource() {
		
		// shopid is put into the URL as is; a failed request is only logged, so the lists stay
		// empty and message 1 never comes.
		String url= myApp.getWebConfig() + "/index.php?ctrl=app&action=getshopnew&shopid=" + shopid + "&datatype=json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		
		RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap,new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result",result.toString());
				Message msg = new Message();
				// Set in arg1, not what, so the handler's what switch skips it and its arg1 switch
				// parses the result.
				msg.arg1 = 2;
				msg.obj = result;
				handler.sendMessage(msg);
			}
			@Override
			public void onReqFailed(String errorMsg) {
				Log.e("result",errorMsg);
			}
		});
	}


	/**
	 * Opens the cart database and creates the empty lists. A missing shopid extra leaves shopid
	 * null, and String.valueOf then passes the text "null" to the queries.
	 */
	private void getData() {
		myApp = (MyApp) getActivity().getApplicationContext();
		helper = new DBOpenHelper(getActivity());
		db = helper.getReadableDatabase();
		cv = new ContentValues();
		goodsstyles = new ArrayList<ShoptypeBean>();
		goodsstyles2 = new ArrayList<ShoptypeBean>();
		shoptype2  = new ArrayList<ShoptypeBean>();
		shoptype2Views = new ArrayList<View>();
		
		GoodsBean2s = new ArrayList<GoodsBean2>();
		Intent intent = getActivity().getIntent();
		shopid = intent.getStringExtra("shopid");
		shopname = intent.getStringExtra("shopname");
		open = "1";
		beans2 = new ArrayList<GoodsBean2>();
		
	}

	private void initView() {
		horizontalstyle = (HorizontalScrollView) view.findViewById(R.id.horizontalstyle);
		root_shoptype2 = (LinearLayout) horizontalstyle.findViewById(R.id.root_shoptype2);
		lv_goodsstyle = (ListView) view.findViewById(R.id.lv_goodsstyle);
		gv_goodds = (GridView) view.findViewById(R.id.gv_goodds);
		// A transparent selector, so grid rows show no press highlight.
		gv_goodds.setSelector(new ColorDrawable(0));
		shopnotice = (TextView) view.findViewById(R.id.shopnotice);
		order_num = (BadgeView) view.findViewById(R.id.order_num);
		order_total = (TextView) view.findViewById(R.id.order_total);
		list = (ListView) view.findViewById(R.id.list);
		// The del and close controls live in this header row of the cart popup list.
		View dishes_particular_top = View.inflate(context,R.layout.pup_cartop, null);
		list.addHeaderView(dishes_particular_top);
		del = (TextView)dishes_particular_top.findViewById(R.id.del);
		close =(TextView)dishes_particular_top.findViewById(R.id.close);
		ll_pay = (LinearLayout)view.findViewById(R.id.ll_pay);
	}

	/**
	 * Reads this shop's cart rows in query order; there is no ORDER BY, so addcart2 and delcart2
	 * rely on two reads returning the same order. counts here is the cart quantity, not the stock.
	 */
	private List<GoodsBean2> getAllGoodsBean2List() {

		List<GoodsBean2> GoodsBean2s = new ArrayList<GoodsBean2>();
		Cursor cursor = db.rawQuery("select * from cart where shopid=?", new String[] { String.valueOf(shopid) });
		// 循环读取游标数据，创建商品对象存入集合
		while (cursor.moveToNext()) {
			GoodsBean2 goodsBean = new GoodsBean2();
			String goodid = cursor.getString(cursor.getColumnIndex("goodsid"));
			String shopid = cursor.getString(cursor.getColumnIndex("shopid"));
			String goodsname = cursor.getString(cursor.getColumnIndex("goodsname"));
			String count = cursor.getString(cursor.getColumnIndex("goodscount"));
			String goodscost = cursor.getString(cursor.getColumnIndex("goodscost"));
			// Rows inserted by addcar never set pid; the Ggid null test in addcart2 and delcart2
			// is what tells such rows from spec rows.
			String pid = cursor.getString(cursor.getColumnIndex("pid"));
			String ggnum = cursor.getString(cursor.getColumnIndex("pnum"));
			goodsBean.setId(goodid);
			goodsBean.setShopid(shopid);
			goodsBean.setname(goodsname);
			goodsBean.setcounts(count);
			// A NULL or non-numeric goodscost makes Float.valueOf throw.
			goodsBean.setcost(Float.valueOf(goodscost));
			goodsBean.setGgid(pid);
			goodsBean.setGgnum(ggnum);
			GoodsBean2s.add(goodsBean);
		}
		cursor.close();
		return GoodsBean2s;
	}

	/**
	 * Returns the goodscount of the last row with this goods id, across all shops, or 0 when there
	 * is none.
	 */
	public int search(String goodsid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		int count = 0;
		cursor = db.rawQuery("select * from cart where goodsid=?", new String[] { String.valueOf(goodsid) });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				count = Integer.valueOf(cursor.getString(cursor.getColumnIndex("goodscount")));
				Log.e("商品个数", count + "");
			}
		} else {
			Log.e("没有数据Sam", "");
		}
		cursor.close();
		return count;
	}

	/**
	 * Each row adds goodscount plus pnum, and getInt reads a NULL column as 0. For example, a
	 * plain row with goodscount 2 and a spec row with pnum 3 give 5, which is written to the badge
	 * and returned.
	 */
	public int searchCar(String shopid) {
		cursor = db.rawQuery("select * from cart where shopid =?", new String[] { String.valueOf(shopid) });
		int total = 0;
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				total += cursor.getInt(cursor.getColumnIndex("goodscount"))+cursor.getInt(cursor.getColumnIndex("pnum"));
			}
        }
		cursor.close();
		order_num.setText(total + "");
		return total;
	}

	/**
	 * index is a position in the cart list. A spec row gets one more unit with no stock check, and
	 * the popup is rebuilt. A plain row goes through addcar.
	 */
	public void addcart2(int index) {
		GoodsBean2 goods = getAllGoodsBean2List().get(index);
		if (goods.getGgid() != null) {
			changeSpecRow(goods.getGgid(), 1);
			cartAdapter = new PupCarAdapter(getActivity(), getAllGoodsBean2List(),"FramentOrder2");
			list.setAdapter(cartAdapter);
			return;
		}
		for (int i = 0; i < GoodsBean2s.size(); i++) {
			// the cart entry's counts is its cart quantity; the goods' own entry holds the stock
			if (GoodsBean2s.get(i).getId().equals(goods.getId())) {
				goods = GoodsBean2s.get(i);
			}
		}
		addcar(goods);
	}

	/**
	 * 规格商品的购物车行(按 pid)数量加减 change,减到 0 时删除该行
	 */
	private void changeSpecRow(String pid, int change) {
		Cursor c = db.rawQuery("select pnum from cart where pid=?", new String[] { pid });
		int pnum = 0;
		while (c.moveToNext()) {
			pnum = c.getInt(0);
		}
		c.close();
		pnum = pnum + change;
		if (pnum < 1) {
			db.delete("cart", "pid = ?", new String[] { pid });
		} else {
			ContentValues values = new ContentValues();
			values.put("pnum", pnum);
			db.update("cart", values, "pid = ?", new String[] { pid });
		}
	}
	
	/**
	 * Adds one unit of a plain goods item, after checking its stock text in counts. For example,
	 * stock "3" with 3 already in the cart gives count 4; since 3 < 4 it shows the out-of-stock
	 * toast and returns false. Integer.valueOf throws on non-numeric stock.
	 */
	public boolean addcar(GoodsBean2 goods){
		int count = 0;
		cursor = db.rawQuery("select * from cart where goodsid=?", new String[] { String.valueOf(goods.getId()) });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("goodscount"));
			}
			cursor.close();
			count = count + 1;
			Log.e("count", goods.getcounts() + "  count111");
			Log.e("count", (count - 1) + " ind111");
			if (Integer.valueOf(goods.getcounts()) < count) {
				Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
				return false;
			}
			cv.put("goodscount", count);
			db.update("cart", cv, "goodsid = ?", new String[] { String.valueOf(goods.getId()) });
		} else {
			cursor.close();
			count = 1;
			if (Integer.valueOf(goods.getcounts()) < count) {
				Toast.makeText(context, "库存不足",   Toast.LENGTH_SHORT).show();
				return false;
			}
			// pid and pnum are left unset, which is what marks a plain row.
			db.execSQL("insert into cart (shopid,goodsid,goodsname,goodscount,goodscost) values(?,?,?,?,?)",
					new Object[] { shopid, goods.getId(), goods.getname(),String.valueOf(count), String.valueOf(goods.getcost()) });
		}
		// The popup adapter is rebuilt even when the popup is hidden, so it shows the new quantity
		// the next time it opens.
		cartAdapter = new PupCarAdapter(getActivity(), getAllGoodsBean2List(),"FramentOrder2");
		list.setAdapter(cartAdapter);
		cartAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * index is a grid position in beans2, not a cart position.
	 */
	public boolean addcart(int index) {
		GoodsBean2 goods = beans2.get(index);
		return addcar(goods);
	}

	/**
	 * Removes one unit of the grid item at index; at zero the row is deleted, and if no row exists
	 * nothing changes.
	 */
	public void delcart(int index) {
		GoodsBean2 bean1 = beans2.get(index);
		int count = 0;
		cursor = db.rawQuery("select * from cart where goodsid= ?", new String[] { String.valueOf(bean1.getId()) });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("goodscount"));
			}
			count = count - 1;
			if (count == 0) {
				db.delete("cart", "goodsid = ?", new String[] { String.valueOf(bean1.getId()) });
				Log.e("是否删除数据\ufffd???",
						db.delete("cart", "goodsid = ?",
								new String[] { String.valueOf(bean1.getId()) })
								+ "");
			} else {
				cv.put("goodscount", count);
				db.update("cart", cv, "goodsid = ?", new String[] { String.valueOf(bean1.getId()) });
			}
		}
		cursor.close();
		cartAdapter = new PupCarAdapter(getActivity(), getAllGoodsBean2List(),"FramentOrder2");
		list.setAdapter(cartAdapter);
		cartAdapter.notifyDataSetChanged();

	}

	/**
	 * Same as delcart, but index is a position in the cart list returned by getAllGoodsBean2List,
	 * not in beans2; a spec row is changed by its pid. The popup is not rebuilt here; message 34
	 * does that.
	 */
	public void delcart2(int index) {
		GoodsBean2 bean1 = getAllGoodsBean2List().get(index);
		if (bean1.getGgid() != null) {
			changeSpecRow(bean1.getGgid(), -1);
			return;
		}
		int count = 0;
		cursor = db.rawQuery("select * from cart where goodsid= ?", new String[] { String.valueOf(bean1.getId()) });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("goodscount"));
			}
			count = count - 1;
			if (count == 0) {
				db.delete("cart", "goodsid = ?", new String[] { String.valueOf(bean1.getId()) });
				Log.e("是否删除数据\ufffd???",
						db.delete("cart", "goodsid = ?",
								new String[] { String.valueOf(bean1.getId()) })
								+ "");
			} else {
				cv.put("goodscount", count);
				db.update("cart", cv, "goodsid = ?", new String[] { String.valueOf(bean1.getId()) });
			}
		}
		cursor.close();
	}

	/**
	 * Each row adds goodscount times goodscost plus goodscost times pnum, NULL reading as 0. For
	 * example, 2 × 3.5 plus 1 × 4.25 gives 11.25. Math.round(total*100)/100f rounds to cents, so
	 * 11.249999 becomes 11.25, and 7 shows as "7.0".
	 */
	public void getCarTotalPrice(String shopid) {
		cursor = db.rawQuery("select * from cart where shopid =?", new String[] { String.valueOf(shopid) });
		float total = 0;
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				total += cursor.getFloat(cursor.getColumnIndex("goodscount"))
						* cursor.getFloat(cursor.getColumnIndex("goodscost")) + cursor.getFloat(cursor.getColumnIndex("goodscost"))*cursor.getFloat(cursor.getColumnIndex("pnum"));
			}
		}
		cursor.close();
		Log.e("购物车数\ufffd???", total + "");
		order_total.setText((Math.round(total * 100)) / (float) 100 + "");
	}

	/**
	 * getCount, getItem and getView read the fragment's beans2 rather than goodsList, so refilling
	 * beans2 and notifying is how the grid changes.
	 */
	@TargetApi(11)
	private class GoodsAdapter extends BaseAdapter {
		ArrayList<GoodsBean2> goodsList;

		public void setData(ArrayList<GoodsBean2> list) {
			goodsList = list;
			notifyDataSetChanged();
		}

		public GoodsAdapter(ArrayList<GoodsBean2> goodsList) {
			this.goodsList = goodsList;
		}

		@Override
		public int getCount() {
			return beans2.size();
		}

		@Override
		public Object getItem(int position) {
			return beans2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			final MyHolder holder;
			if (convertView == null) { 
				holder = new MyHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_frament_orderdishes2, null);
				holder.im_goods = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.tv_goodname = (TextView) convertView.findViewById(R.id.goodsname);
				holder.tv_goodssellcount = (TextView) convertView.findViewById(R.id.xiaoliang);
				holder.tv_goodprice = (TextView) convertView.findViewById(R.id.goodscost);
				holder.chain_delgdbtn = (ImageView) convertView.findViewById(R.id.delgdbtn);
				holder.tv_goodscountss = (TextView) convertView.findViewById(R.id.goodscoust);
				holder.chain_addgdbtn = (ImageView) convertView.findViewById(R.id.addgdbtn);
				holder.ll_choose_option  = (LinearLayout) convertView.findViewById(R.id.ll_choose_option);
				holder.bt_guige = (Button) convertView.findViewById(R.id.spec);
				holder.goodsout = (TextView) convertView.findViewById(R.id.goodsout);
				holder.goodattr = (TextView) convertView.findViewById(R.id.goodattr);
				holder.ll_sellout = (LinearLayout) convertView.findViewById(R.id.ll_sellout);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}

			GoodsBean2 bean1 = beans2.get(position);
			String checkurl = bean1.getimg(); 
			// Only rows that share the first item's two category ids stay visible; after a tab
			// click every item in beans2 shares them, so nothing is hidden.
			if(beans2.size()>0){
				
				if (bean1.getParent_id().equals(beans2.get(0).getParent_id())&&bean1.getParent_id2().equals(beans2.get(0).getParent_id2())) {
					convertView.setVisibility(View.VISIBLE);
				}else {
					convertView.setVisibility(View.GONE);
				}
			}else {
				convertView.setVisibility(View.GONE);
			}
			
			if (checkurl != null && !checkurl.equals("1")) {
				// The image view's tag remembers the loaded URL, so a recycled row showing the
				// same goods does not reload it; the value "1" skips loading.
				if (!checkurl.equals(holder.im_goods.getTag())) {
					ImageLoader.getInstance().displayImage(MyApp.ImgUrl(checkurl),holder.im_goods);
					holder.im_goods.setTag(checkurl);
				}
			}
			holder.tv_goodname.setText(bean1.getname());
			holder.tv_goodprice.setText(bean1.getcost() + "");
			holder.tv_goodssellcount.setText("月售 "+ bean1.getsellcount());
			// Queries the database for every bound row to show the cart quantity; zero hides the
			// count and the minus button.
			int count = search(bean1.getId());
			if (count == 0) {
				holder.tv_goodscountss.setVisibility(View.GONE);
				holder.chain_delgdbtn.setVisibility(View.GONE);
			} else {
				holder.tv_goodscountss.setVisibility(View.VISIBLE);
				holder.chain_delgdbtn.setVisibility(View.VISIBLE);
				holder.tv_goodscountss.setText(count + "");
			}
			
			holder.goodattr.setText(!bean1.getAttr().equals("")?"/"+bean1.getAttr():"/斤");
			
			if(bean1.getHave_det().equals("1")) {
				holder.bt_guige.setVisibility(View.VISIBLE);
			}else {
				holder.bt_guige.setVisibility(View.GONE);
			}
			
			if("0".equals(open)) {
				holder.ll_choose_option.setVisibility(View.GONE);
				holder.goodsout.setText("休息中");
			}else {
				//商品单独加减
				if(bean1.getcounts().equals("0")) {
					holder.ll_sellout.setVisibility(View.VISIBLE);
					holder.ll_choose_option.setVisibility(View.GONE);
				}else{
					holder.ll_sellout.setVisibility(View.GONE);
					holder.ll_choose_option.setVisibility(View.VISIBLE);
				}
				//有规格时显示规格按钮
				if(bean1.getHave_det().equals("1")){
					holder.bt_guige.setVisibility(View.VISIBLE);
					holder.goodsout.setVisibility(View.GONE);
					holder.ll_choose_option.setVisibility(View.GONE);
				}else {
					holder.bt_guige.setVisibility(View.GONE);
					holder.goodsout.setVisibility(View.GONE);	
				}
			}
			
			// The row position is stored as the view id, and each click handler reads it back to
			// index beans2.
			holder.chain_addgdbtn.setId(position);
			holder.chain_addgdbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int index = arg0.getId();
					int[] startpos = new int[2];
					arg0.getLocationInWindow(startpos); // 购物车动画效果
					buyImg = new ImageView(context);
					buyImg.setImageResource(R.drawable.dotred);
					// addcart returns false when stock runs out, so the dot flies only after a
					// real add; message 3 is sent either way to refresh the counts.
					if (addcart(index)) {
						setAnim(buyImg, startpos);

					}
					Message message = new Message();
					message.arg1 = 3;
					message.arg2 = index;
					message.obj = "add";
					handler.sendMessage(message);
				}
			});
			
			holder.chain_delgdbtn.setId(position);
			holder.chain_delgdbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int index = arg0.getId();
					// After the decrement the quantity is read again; at zero the count and minus
					// button are hidden, as in getView.
					delcart(index);
					int countLeft = search(beans2.get(index).getId());
					holder.tv_goodscountss.setText(countLeft + "");
					if (countLeft == 0) {
						holder.tv_goodprice.setVisibility(View.VISIBLE);
						holder.tv_goodscountss.setVisibility(View.GONE);
						holder.chain_delgdbtn.setVisibility(View.GONE);
					}
					Message message = new Message();
					message.arg1 = 3;
					message.arg2 = index;
					message.obj = "del";
					handler.sendMessage(message);
				}
			});
			
			holder.bt_guige.setId(position);
			holder.bt_guige.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Goods with specs are chosen on this detail screen, not with the grid's plus
					// button.
					Intent intent = new Intent(context,DishesParticularActivity22.class);
					intent.putExtra("shopid", shopid);
					intent.putExtra("goodsid", beans2.get(arg0.getId()).getId());
					intent.putExtra("shopname", shopname);
					intent.putExtra("open", open);
					context.startActivity(intent);
				}
			});
			
			holder.im_goods.setId(position);
			holder.im_goods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					GoodsBean2 bean1 = beans2.get(arg0.getId());
					// Tapping the image opens the detail screen only for goods without specs.
					if(!bean1.getHave_det().equals("1")){
						Intent intent = new Intent(context, DishesActivity22.class);
						intent.putExtra("goodsid", bean1.getId());
						intent.putExtra("shopid", shopid);
						intent.putExtra("open", open);
						intent.putExtra("shopname", shopname);
						startActivity(intent);
					}
				}
			});
            
			return convertView;
		}
	}
	
	/**
	 * Caches one grid row's child views so getView does not look them up again on reuse.
	 */
	public static class MyHolder {
		ImageView im_goods;
		TextView tv_goodname;
		TextView tv_goodssellcount;
		TextView tv_goodprice;
		ImageView chain_delgdbtn;
		TextView tv_goodscountss;
		ImageView chain_addgdbtn;
		LinearLayout ll_choose_option;
		Button bt_guige;
		TextView goodsout;
		TextView goodattr;
		LinearLayout ll_sellout;
	}

	/**
	 * Flies v from the tap point to the badge while it grows from half to one and a half times its
	 * size. X moves linearly and Y accelerates, so the path curves downward. For example, a start
	 * at (100, 800) and a badge at (40, 1200) give offsets (-60, 400).
	 */
	private void setAnim(final View v, int[] start_location) {
		Animation mScaleAnimation = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		mScaleAnimation.setDuration(AnimationDuration);
		mScaleAnimation.setFillAfter(true);

		anim_mask_layout = null;
		// Each call adds a new full-screen transparent layer to the window's decor view to host
		// the dot.
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);
		// The margins are set after addView; they take effect at the layer's next layout pass,
		// before the animation draws.
		final View view = addViewToAnimLayout(anim_mask_layout, v,start_location);
		int[] end_location = new int[2];
		order_num.getLocationInWindow(end_location);

		int endX = end_location[0] - start_location[0];
		int endY = end_location[1] - start_location[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);

		set.setFillAfter(false);
		set.addAnimation(mScaleAnimation);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(AnimationDuration);
		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * The full-screen layer is a LinearLayout, so the dot's left and top margins place it at its
	 * window coordinates.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Positions the view through margins only and returns the same view; the caller must already
	 * have added it to vg.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
	
	/**
	 * Runs again when returning from checkout or a detail screen, so the badge, total, grid counts
	 * and popup reload from the database; adapter can still be null if message 1 has not arrived.
	 */
	@Override
	public void onStart() {
        super.onStart();
        searchCar(shopid);
        getCarTotalPrice(shopid);
        if(adapter!=null){
        	adapter.notifyDataSetChanged();
        }
        cartAdapter = new PupCarAdapter(getActivity(), getAllGoodsBean2List(),"FramentOrder2");
		list.setAdapter(cartAdapter);
		cartAdapter.notifyDataSetChanged();
	}
}
