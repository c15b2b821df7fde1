/*
 * Shows one goods item of a shop with an image carousel, a web description and one or two rows of
 * attribute chips, and keeps a per-shop cart in the local SQLite table cart, whose rows are keyed
 * by product id. onCreate opens the database and binds views, then getShopSource fetches and
 * parses the item into bb, listpro and the attribute lists and posts arg1 18 to the static handler
 * h, whose branch builds the chips, web views and carousel. The selected chip texts in attr1 and
 * attr2 pick an index ind into listpro, and the plus and minus buttons pass that index to addcart
 * and delcart, which update the matching cart row. sumcart and sumcartcost mirror the cart's unit
 * count and total for the badge and total views; the add, remove and clear paths adjust them step
 * by step, while getAll recomputes them from every cart row of shopid on onStart and after each
 * fly-to-cart animation. The cart popup list is filled from getAllGoodsBean2List, and add and del
 * change its rows by their position in that list.
 */
package com.dalrolin.sj;

import adapter.PupCarAdapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.EvaluateBean;
import bean.GoodsBean2;
import bean.ProductBean;
import bean.Shopimg;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myapp.MyApp;

import myclass.DBOpenHelper;
import myclass.Util;

import org.com.cctest.view.BadgeView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DensityUtil;
import util.RequestManager;

/**
 * 商品详情页
 */
public class DishesParticularActivity22 extends BaseActivity {
	/**
	 * Overlay that holds the flying ball; setAnim replaces it with a new LinearLayout on the
	 * window's decor view for each animation.
	 */
	private ViewGroup anim_mask_layout;// 动画层
	/**
	 * Cursor field shared by search, addcart, delcart, getShopSource, add and del; each assigns a
	 * fresh query to it before reading, while getAll and getAllGoodsBean2List use local cursors.
	 */
	private Cursor cursor = null;
	private ImageView iv_add, iv_del, buyImg,iv_car;
	/**
	 * Chips of the first and second attribute rows, created in the arg1 18 branch; a chip whose
	 * tag is "1" is the selected one. getShopPrice, clera and clera2 read these lists, so they
	 * need that branch to have run, since both lists are null before it.
	 */
	List<TextView> lb, lb2;
	private TextView tv_price, tv_sal, tv_name, tv_eva;
	private SQLiteDatabase db;
	private ContentValues cv;
	private DBOpenHelper helper;
	/**
	 * Shows sumcart as text; each path that changes sumcart also writes the new value here.
	 */
	private TextView tv_num; // 购物车商品种类
	/**
	 * Only comments with non-empty content are kept, and only the list's size is shown, as the
	 * evaluation count.
	 */
	List<Map<String, Object>> listcom = new ArrayList<Map<String, Object>>(); // 评论
	/**
	 * One map per attribute group holding its "name"; the first two names label the two chip rows.
	 */
	List<Map<String, Object>> listattr = new ArrayList<Map<String, Object>>(); // 属性类别
	/**
	 * Values of attribute group 0, filled when the goods have one or two groups; with no group or
	 * more than two it keeps its earlier contents.
	 */
	List<Map<String, Object>> listdet = new ArrayList<Map<String, Object>>(); // 主要属性内容
	/**
	 * Values of attribute group 1, filled only when there are exactly two groups; otherwise it
	 * stays the empty list set here, so the second row holds only an empty label and attr2 stays
	 * null.
	 */
	List<Map<String, Object>> listdet2 = new ArrayList<Map<String, Object>>(); // 次要属性内容
	/**
	 * Index into listpro of the product matching the selected chips. Chip clicks and getShopPrice
	 * set it, the clear button resets it to 0, and the plus, minus and search calls read it when
	 * they run, not when their listener was made.
	 */
	int ind = 0; // 选择的第几项属性
	/**
	 * Public and static, so it is reachable without a reference to this activity; each onCreate
	 * replaces it with a handler bound to that instance and to the thread onCreate runs on.
	 */
	public static Handler h = null;
	private View top;
	private LinearLayout ll_guige;
	private List<ImageView> viewList;
	private List<View> dotViewsList;
	private ViewPager viewPager; // android-support-v4中的滑动组件
	/** 当前页 */
	private int currentItem;
	/**
	 * Adapter of the cart popup, rebuilt from the database each time the popup opens or a popup
	 * row is removed.
	 */
	private PupCarAdapter ca;
	private LinearLayout ll_sellout, llay_choose;
	private List<GoodsBean2> tempgd = new ArrayList<GoodsBean2>();
	/**
	 * Running total price and unit count of this shop's cart, rounded to two decimals after each
	 * change; getAll resets both from the database.
	 */
	private float sumcartcost;
	private int sumcart;
	int flag = 0;
	/**
	 * price holds the cost text of the product picked by the chips; shopname is read from the
	 * intent and passed on to CarOrderActivity.
	 */
	private String price,shopname="";
	private ListView list;// 显示货品的列表
	/**
	 * Cart bar: tapping it opens the popup list, add gives it the non-empty background, and del
	 * switches it back when sumcart reaches 0.
	 */
	private RelativeLayout searchRlay;// 查看购物车
	private TextView del, close;// 删除货的，关闭购物车
	/**
	 * Loaded by setData with a server page for goodsid, while the separate WebView with id cont
	 * gets bb's instro HTML.
	 */
	private WebView wb_foodsparticular;
	public static int headheight=0;
	private TextView tv_total,tv_bag;
	/**
	 * mContext and context both point to this activity; context is assigned again in initData.
	 */
	private Context mContext;
	private Context context;
	private ArrayList<EvaluateBean> evaluateBeans;
	/**
	 * attr1 and attr2 are the texts of the selected chips in rows one and two; they form both the
	 * product lookup key "attr1,attr2" and the cart row name. pid is set to a product's attrids on
	 * second-row clicks, while pbid holds the matched product's id.
	 */
	String goodsid, shopid, open,pid,pbid,attr1,attr2;
	/**
	 * Goods parsed by getShopSource; it stays null until then, and the arg1 18 branch, the plus
	 * listeners, add and del all read it.
	 */
	GoodsBean2 bb ;
	/**
	 * Carousel image entries and the sellable products, both replaced by each successful parse;
	 * the order of listpro defines what ind points at.
	 */
	List<Shopimg> listimg;// 轮播图地址
	List<ProductBean> listpro;//产品
	private void setHeadView() {
		//头布局
		setHeaderTitle(top, "详情");
		// setHeaderTitle and setHeaderLeftImage are inherited helpers applied to the header view
		// top, so initView must bind top before this runs; the left image closes the screen.
		setHeaderLeftImage(top, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Milliseconds used for the scale animation and for the whole AnimationSet in setAnim.
	 */
	private static final int AnimationDuration = 800;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		mContext = this;
		myApp.getActivity().add(DishesParticularActivity22.this);
		context = this;
		helper = new DBOpenHelper(DishesParticularActivity22.this);
		// The writable handle is used for inserts, updates and deletes; most lookups go through
		// helper.getReadableDatabase().
		db = helper.getWritableDatabase();
		cv = new ContentValues();
		sumcart = 0;
		sumcartcost = 0;
		// initView must run before the open check below and before setHeadView, since both use the
		// views it binds.
		initData();
		initView();
		setHeadView();
		Intent intent = getIntent();
		goodsid = intent.getStringExtra("goodsid"); // 商品id
		shopid = intent.getStringExtra("shopid"); // 店铺id
		shopname=intent.getStringExtra("shopname"); //店铺名
		open = intent.getStringExtra("open");
		// A missing open extra counts as "1"; only "0" hides the plus, minus and count views for
		// this goods.
		if (open == null) {
			open = "1";
		}
		if (open.equals("0")) {
			iv_add.setVisibility(View.GONE);
			iv_del.setVisibility(View.GONE);
			tv_count.setVisibility(View.GONE);
		}
		// Starts the goods request; its callback posts to h, which is only assigned after this
		// call returns.
		getShopSource(); // 获取商品数据
		// Built on onCreate's thread, so the page building in the arg1 18 branch runs there even
		// when the request callback posts from another thread.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what and msg.arg1 are checked independently, so a single message can trigger
				// a branch in both switches.
				switch (msg.what) {
				case 1:
					tv_num.setVisibility(View.VISIBLE);
					searchRlay.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				// arg1 codes: 1 shows msg.obj as a server message, 2 shows an empty-cart notice,
				// 15 hides the counter and the minus button, 18 builds the page once the goods are
				// parsed, 33 and 100 are the cart popup's "+" (row in arg2) and "−" (row in obj).
				switch (msg.arg1) {
				case 33:
					add(msg.arg2);
					break;
				case 100:
					// The row index arrives as text in obj and is parsed here; a non-numeric obj
					// throws NumberFormatException.
					del(Integer.parseInt(msg.obj.toString()));
					break;
				case 1:
					Util.alertdialog(DishesParticularActivity22.this, "提示信息",
							msg.obj.toString());
					break;
				case 2:
					Util.alertdialog(DishesParticularActivity22.this, "购物车为空", "请选择商品");
					break;
				case 15:
					tv_count.setVisibility(View.GONE);
					iv_del.setVisibility(View.GONE);
					break;
				case 18:
					// Initial plus listener; later chip clicks replace it with listeners that read
					// the same ind field.
					iv_add.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							addcart(ind);
							tv_bag.setText("2.配送费"+bb.getbagcost());
						}
					});
					// setData loads the server page into wb_foodsparticular, while the cont
					// WebView below shows the instro HTML directly.
					setData(); // webview加载界面数据
					WebView tv_instro = (WebView) findViewById(R.id.cont);
					// The description is compared with the text "null", which org.json's getString
					// returns for a JSON null; an empty page is loaded in that case.
					if (bb.getContent().equals("null")) {
						tv_instro
								.loadDataWithBaseURL(null, "", "text/html",
										"utf-8", null);
					} else {
						tv_instro.getSettings().setDefaultTextEncodingName(
								"UTF-8");
						tv_instro.loadDataWithBaseURL(null, bb.getContent(),
								"text/html", "utf-8", null);
						tv_instro.setWebViewClient(new WebViewClient());
					}
					// Sold count and name come from bb; the evaluation count comes from the size
					// of listcom.
					tv_sal.setText("已售" + bb.getsellcount() + "件");
					tv_name.setText(bb.getname());
					tv_eva.setText("评价人数"+listcom.size());
					// Row one: a label with the first group's name, followed by one chip per entry
					// in listdet.
					LinearLayout guige = new LinearLayout(
							DishesParticularActivity22.this);
					ll_guige.addView(guige, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					TextView tv = new TextView(DishesParticularActivity22.this);
					if(listattr.size()>0){ 
						tv.setText(listattr.get(0).get("name")+""); // 口味
					}
					tv.setWidth(100);
					tv.setTextSize(15);
					ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					guige.addView(tv, param);
					// The cast works because addView into a LinearLayout converts the plain params
					// into LinearLayout.LayoutParams.
					LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) tv
							.getLayoutParams();
					layoutParams1.setMargins(
							DensityUtil.dip2px(mContext, 10),
							DensityUtil.dip2px(mContext, 10),
							0,
							DensityUtil.dip2px(mContext, 10));
					lb = new ArrayList<TextView>();
					for (int j = 0; j < listdet.size(); j++) {
						final TextView b1 = new TextView(
								DishesParticularActivity22.this);
						// Tag "0" marks an unselected chip and "1" a selected one; clera, clera2
						// and getShopPrice rely on these exact strings.
						b1.setTag("0");
						b1.setText(listdet.get(j).get("name") + "");
						b1.setTextSize(15);
						b1.setBackgroundResource(R.drawable.graykuang);
						b1.setPadding(
								DensityUtil.dip2px(context, 5),
								DensityUtil.dip2px(context, 5),
								DensityUtil.dip2px(context, 5),
								DensityUtil.dip2px(context, 5));
						// The first chip starts selected, and the product whose attrname equals
						// its text exactly is taken. If no attrname equals it, as with combined
						// names, ind, price and tv_price keep their earlier values.
						if (j == 0) {
							b1.setTag("1");
							b1.setBackgroundResource(R.drawable.line10);
							b1.setTextColor(Color.RED);
							attr1 = b1.getText().toString();
							attr1 = b1.getText().toString();
							// The loop does not stop at a match, so the last equal product wins.
							for (ProductBean e : listpro) {
								if (e.getAttrname().equals(attr1)) {
									ind = listpro.indexOf(e);
									price = e.getCost();
									tv_price.setText(price);
									pbid=e.getId();
								}
							}
							getShopPrice();
							// search shows the cart count of the product at ind, and shows or
							// hides the minus button.
							search(ind);
							// Minus listener bound to the preselected chip; it sets attr1 from
							// this chip again before recomputing ind.
							iv_del.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									attr1 =b1.getText().toString();
									getShopPrice();
									delcart(ind);
								}
							});
						}
						lb.add(b1);
						// Selecting a first-row chip: clera greys all row-one chips and this chip
						// is marked. Products are matched by substring, so the last product whose
						// attrname contains attr1 wins, and getShopPrice then narrows to the full
						// combination. Example: with products "L,Hot" and "L,Mild" and "Hot"
						// selected in row two, the loop ends on "L,Mild", then getShopPrice builds
						// "L,Hot" and moves ind there.
						b1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								flag = 1;
								clera();
								b1.setTag("1");
								b1.setBackgroundResource(R.drawable.line10);
								b1.setTextColor(Color.RED);
								attr1 = b1.getText().toString();
								for (ProductBean e : listpro) {
									if (e.getAttrname().contains(attr1)) {
										ind = listpro.indexOf(e);
										price = e.getCost();
										pbid=e.getId();
									}
								}
								getShopPrice();
								search(ind);
								// Rebinds plus and minus on every click; this plus listener also
								// writes the bag cost into tv_bag.
								iv_add.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										addcart(ind);
										tv_bag.setText("配送费"+bb.getbagcost());
									}
								});
								iv_del.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										getShopPrice();
										delcart(ind);
									}
								});
							}
						});								
						ViewGroup.LayoutParams param1 = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						guige.addView(b1, param1);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) b1
								.getLayoutParams();
						layoutParams.setMargins(
								0,
								DensityUtil.dip2px(mContext, 10),
								DensityUtil.dip2px(mContext, 10),
								DensityUtil.dip2px(mContext, 10));
						b1.setLayoutParams(layoutParams);
					}
					lb2 = new ArrayList<TextView>();
					// listdet2 starts as an empty list and is only replaced by new lists, so this
					// row is always added; with one attribute group it contains just a label with
					// no text.
					if (listdet2 != null) {
						LinearLayout guige2 = new LinearLayout(
								DishesParticularActivity22.this);
						ll_guige.addView(guige2,
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						TextView tv2 = new TextView(
								DishesParticularActivity22.this);
						if(listattr.size()>1){
							tv2.setText(listattr.get(1).get("name") +"");
						}
						tv2.setTextSize(15);
						ViewGroup.LayoutParams param2 = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						guige2.addView(tv2, param2);
						for (int j = 0; j < listdet2.size(); j++) {
							final TextView b1 = new TextView(
									DishesParticularActivity22.this);
							b1.setTag("0");
							b1.setText(listdet2.get(j).get("name") + "");
							b1.setTextSize(15);
							b1.setBackgroundResource(R.drawable.graykuang);
							b1.setPadding(
									DensityUtil.dip2px(mContext, 5),
									DensityUtil.dip2px(mContext, 5),
									DensityUtil.dip2px(mContext, 5),
									DensityUtil.dip2px(mContext, 5));
							// The first second-row chip starts selected and sets attr2.
							// getShopPrice runs before this chip joins lb2, so it matches on the
							// row-one text alone.
							if (j == 0) {
								b1.setTag("1");
								b1.setBackgroundResource(R.drawable.line10);
								b1.setTextColor(Color.RED);
								getShopPrice();
								attr2 = listdet2.get(0).get("name") + "";// 默认口味
								search(ind);
								iv_add.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										addcart(ind);
									}
								});
								iv_del.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										attr2 =b1.getText().toString();
										getShopPrice();
										delcart(ind);
									}
								});
							}
							lb2.add(b1);
							guige2.addView(b1, new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							((LinearLayout.LayoutParams) b1.getLayoutParams()).setMargins(
									DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 10),
									0, DensityUtil.dip2px(mContext, 10));
							// Selecting a second-row chip: products are matched exactly against
							// "attr1,attr2". A match sets pid to the product's attrids, sets ind
							// and refreshes the count through search, and getShopPrice then
							// recomputes from the tags. Example: attr1 "L" and attr2 "Hot" look
							// for the attrname "L,Hot".
							b1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									flag = 1;
									clera2();
									b1.setTag("1");
									b1.setBackgroundResource(R.drawable.line10);
									b1.setTextColor(Color.RED);
									attr2 =b1.getText().toString();
									for (ProductBean e : listpro) {
										if (e.getAttrname().equals(attr1+","+attr2)) {
											pid=e.getAttrids();
											ind = listpro.indexOf(e);
											search(ind);
										}
									}
									getShopPrice();
									iv_add.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											addcart(ind);
										}
									});
									iv_del.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											attr2 =b1.getText().toString();
											getShopPrice();
											delcart(ind);
										}
									});
								}
							});
						}
					}
					// The carousel is built only once the image list is parsed; initAdapter also
					// replaces the MyPageChangeListener set in initView with its own listener.
					initImages(listimg);
					initAdapter();
					viewPager.setCurrentItem(currentItem);
					break;
				default:
					break;
				}
			}
		};	
		// initData must run before this loop, since it creates evaluateBeans; the loop adds twenty
		// empty EvaluateBean objects.
		for(int i=0;i<20;i++){
			EvaluateBean evaluateBean=new EvaluateBean();
			evaluateBeans.add(evaluateBean);
		}	
		// Checkout needs at least one unit in sumcart. An empty account sends the user to
		// LoginActivity first, and onActivityResult continues to CarOrderActivity when the login
		// screen returns result code 1.
		LinearLayout llp = (LinearLayout) findViewById(R.id.ll_pay);
		llp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sumcart>0){
					if (account.equals("")) {
						Intent intent = new Intent(context, LoginActivity.class);
						startActivityForResult(intent, requestcode);
					} else {
						Intent intent = new Intent();
						intent.putExtra("shopid", shopid);
						intent.putExtra("shopname", shopname);
						intent.setClass(DishesParticularActivity22.this,
								CarOrderActivity.class);
						startActivity(intent);
					}
				}else{
					Util.alertdialog(DishesParticularActivity22.this, "购物车为空","请选择商品");
				}			
			}
		});
		// Opens the cart popup with a new adapter over the current cart rows of this shop; it
		// opens only when sumcart is positive, and getAll keeps sumcart in step with the database.
		searchRlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("---------", "--------");
				if(sumcart>0){
					ca = new PupCarAdapter(context,getAllGoodsBean2List(),"DishesParticularActivity22");
					list.setAdapter(ca);
					ca.notifyDataSetChanged();
					list.setVisibility(View.VISIBLE);
					tv_num.setVisibility(View.VISIBLE);
					tv_total.setVisibility(View.VISIBLE);
				}else{
					Util.alertdialog(DishesParticularActivity22.this, "购物车为空", "请选择商品");
				}				
			}
		});
		// Clears every cart row of this shop, zeroes the counters and ind, then hides the popup;
		// the badge, count and total views are set to 0 directly rather than through getAll.
		del.setOnClickListener(new OnClickListener() { // 删除
					public void onClick(View arg0) {
						ind = 0;
						sumcart = 0;
						sumcartcost = 0;
						db.delete("cart", "shopid = ?",
								new String[] { String.valueOf(shopid) }); // 删除购物车所有商品

						tv_num.setText("0");
						tv_count.setText("0");
						tv_total.setText("0");
						list.setVisibility(View.GONE);
					}
				});
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the popup without touching the cart.
				list.setVisibility(View.GONE);
			}
		});
	}

	// 设置小球的动画，并根据参数设置动画的开始位置
		private void setAnim(final View v, int[] startLocation) {
			// 缩放动画，从0.5倍放大到1.5倍
			Animation mScaleAnimation = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			// Flies a red dot from the plus button toward the badge: the scale grows it from half
			// to one and a half times around its centre while X moves linearly and Y accelerates,
			// which gives a curved path.
			mScaleAnimation.setDuration(AnimationDuration);// 设置动画持续时间
			mScaleAnimation.setFillAfter(true);// 动画终止时停留在最后一帧
			// A new overlay is created for every call, and the ball is added to it before
			// addViewToAnimLayout sets its margins.
			anim_mask_layout = null;
			anim_mask_layout = createAnimLayout();
			anim_mask_layout.addView(v);// 把动画小球添加到动画层
			final View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
			int[] endLocation = new int[2];// 存储动画结束位置的X、Y坐标
			tv_num.getLocationInWindow(endLocation);// 购物车的位置
			// 计算位移
			int endX =(0 - startLocation[0])+80;// 动画位移的X坐标
			// Both offsets are relative to the start point. X ends 80 px from the window's left
			// edge: a start at x 600 gives an offset of -520. Y ends at the badge's top: a start
			// at y 1500 with the badge at y 1700 gives 200.
			int endY = endLocation[1] - startLocation[1];// 动画位移的y坐标
			TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
					0, 0);
			translateAnimationX.setInterpolator(new LinearInterpolator());
			translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);
			TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
					0, endY);
			translateAnimationY.setInterpolator(new AccelerateInterpolator());
			translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);
			// AnimationSet(false) lets each child keep its own interpolator, and set.setDuration
			// applies the same 800 ms to all three children.
			AnimationSet set = new AnimationSet(false);
			// The set does not keep its last frame; onAnimationEnd hides the ball instead.
			set.setFillAfter(false);
			set.addAnimation(mScaleAnimation);
			set.addAnimation(translateAnimationY);
			set.addAnimation(translateAnimationX);
			set.setDuration(AnimationDuration);// 动画的执行时间
			view.startAnimation(set);
			// 动画监听事件
			set.setAnimationListener(new Animation.AnimationListener() {
				// 动画的开始，将View显示出来
				@Override
				public void onAnimationStart(Animation animation) {
					v.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// 动画的结束，隐藏小球并刷新购物车
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hiding the ball and then calling getAll replaces the step-by-step sums with
					// values read from the database, which already holds the row that addcart
					// wrote before the animation ended.
					v.setVisibility(View.GONE);
					getAll();
				}
			});
		}

		// 创建动画层
		private ViewGroup createAnimLayout() {
			// Adds a full-size transparent LinearLayout to the window's decor view, so the ball
			// can be drawn above the whole screen using window coordinates.
			ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
					.getDecorView();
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

		// 将要移动的view（小球）添加到动画层
		private View addViewToAnimLayout(final ViewGroup vg, final View view,
				int[] location) {
			// Places the view at the given window coordinates through left and top margins, since
			// the overlay starts at the decor view's origin.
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
	
	@Override
	public void onStart() {
		// Recomputes the badge and total from the database each time the screen becomes visible,
		// such as on return from CarOrderActivity or LoginActivity.
		getAll();
		super.onStart();
	}

	// 清空选择口味
	private void clera() {
		// Resets all row-one chips to the unselected look and tag. Padding is applied again after
		// the background change, because a background with its own padding can replace the view's
		// padding.
		for (int i = 0; i < lb.size(); i++) {
			lb.get(i).setTag("0");
			lb.get(i).setBackgroundResource(R.drawable.graykuang);
			lb.get(i).setTextColor(Color.BLACK);
			lb.get(i).setPadding(DensityUtil.dip2px(context, 5),
					DensityUtil.dip2px(context, 5),
					DensityUtil.dip2px(context, 5),
					DensityUtil.dip2px(context, 5));
			Log.i("lb.size()", lb.size()+"");
		}
	}

	// 清空选择口味2
	private void clera2() {
		// Same reset for the row-two chips in lb2.
		for (int i = 0; i < lb2.size(); i++) {
			lb2.get(i).setTag("0");
			lb2.get(i).setBackgroundResource(R.drawable.graykuang);
			lb2.get(i).setTextColor(Color.BLACK);
			lb2.get(i).setPadding(DensityUtil.dip2px(context, 5),
					DensityUtil.dip2px(context, 5),
					DensityUtil.dip2px(context, 5),
					DensityUtil.dip2px(context, 5));
		}
	}

	private void getShopPrice() {
		// Derives the product from the selected tags. Without second-row chips it matches
		// attrnames containing the row-one text; otherwise it joins the two texts with a comma and
		// matches that, so "L" and "Hot" give "L,Hot". Each match updates ind, price, tv_price and
		// pbid, and the last match wins; with no match they keep their previous values.
		for (int i = 0; i < lb.size(); i++) {			
			if (lb.get(i).getTag().equals("1")) {
				String guigename = lb.get(i).getText().toString();
				if (lb2 == null || lb2.size() == 0) {		
						for (ProductBean e : listpro) {
							if (e.getAttrname().contains(guigename)){
								ind = listpro.indexOf(e);
								price = e.getCost();
								tv_price.setText(price);
								pbid=e.getId();
							}
						}
				} else {
					for (int j = 0; j < lb2.size(); j++) {
						if (lb2.get(j).getTag().equals("1")) {
							guigename = guigename + ","
									+ lb2.get(j).getText().toString();
							for (ProductBean e : listpro) {
								if (e.getAttrname().contains(guigename)) {
									ind = listpro.indexOf(e);
									price = e.getCost();
									tv_price.setText(price);
									pbid=e.getId();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 从web加载界面
	 */
	private void setData() {
		// Loads the server's display page for goodsid into the description WebView with
		// JavaScript, file access and zoom controls enabled; MyApp.Codeversion is sent as the
		// version parameter.
		WebSettings webSettings = wb_foodsparticular.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		String url = myApp.getWebConfig() +"/index.php?ctrl=app&action=foodshow&id="
				+ goodsid+"&version="+MyApp.Codeversion;
			Log.e("商品详情页面超链接",url);
		wb_foodsparticular.loadUrl(url);
		// Setting a WebViewClient keeps followed links inside this WebView.
		wb_foodsparticular.setWebViewClient(new WebViewClient());
	}

	private void initData() {
		context = DishesParticularActivity22.this;
		evaluateBeans=new ArrayList<EvaluateBean>();
	}

	protected int APPWidth() {
		// Width in pixels of the default display.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels; // 屏幕宽度
	}

	private TextView tv_count;
	private void initView() {
		top=findViewById(R.id.top);
		wb_foodsparticular = (WebView) findViewById(R.id.wb_foodsparticular);//商品描述
		// The cast requires order_num to be a BadgeView in activity_details.
		tv_num = (BadgeView) findViewById(R.id.order_num); // 购物车商品数量

		tv_total = (TextView) findViewById(R.id.det_total); // 购物车商品总价
		tv_bag= (TextView) findViewById(R.id.det_bag); // 配送费
		tv_name= (TextView) findViewById(R.id.det_name); // 商品名称
		tv_eva= (TextView) findViewById(R.id.det_eva); // 评论
		tv_count = (TextView) findViewById(R.id.det_count); // 商品数量
		tv_price = (TextView) findViewById(R.id.det_price); // 商品价格
		tv_sal = (TextView) findViewById(R.id.det_sal); // 商品已售
		iv_add = (ImageView) findViewById(R.id.det_add); // +
		iv_del = (ImageView) findViewById(R.id.det_del); // -
		
		// 初始化轮播
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The pager takes focus at start; the listener set here is replaced once initAdapter runs.
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		iv_car=(ImageView)findViewById(R.id.imageView1);
		// 规格
		ll_guige = (LinearLayout) findViewById(R.id.ll_guige);
		// 购物车显示
		list = (ListView) findViewById(R.id.list);
		// The popup's header row, holding the clear and close buttons, is added as the list
		// header. ListView position 0 is therefore this header and cart rows start at position 1,
		// which is why add and del use position + 1.
		View dishes_particular_top = View.inflate(context, R.layout.pup_cartop,
				null);
		list.addHeaderView(dishes_particular_top);
		del = (TextView) dishes_particular_top.findViewById(R.id.del);
		close= (TextView) dishes_particular_top.findViewById(R.id.close);	
		searchRlay = (RelativeLayout) findViewById(R.id.rr_kkk);
		ll_sellout = (LinearLayout) findViewById(R.id.ll_sellout);
		llay_choose = (LinearLayout) findViewById(R.id.llay_choose);

	}

	// 查找购物车商品
	public void search(int position) {
		// Shows the cart count for the product at position: the last cart row with that product id
		// gives pnum, which is shown in tv_count together with the minus button; with no row both
		// are hidden. A position above listpro's size shows a stock alert, and an empty listpro
		// leaves the views as they are.
		if (listpro.size() < position) {
			Util.alertdialog(this, "提示信息", "库存不足");
		} else if( listpro.size() != 0){
			ProductBean mygoods = listpro.get(position);
			String pid = mygoods.getId();
			cursor = helper.getReadableDatabase().rawQuery(
					"select * from cart where pid=?", new String[] { pid });
			int pnum = 0;
			if (cursor.getCount() > 0) { // 商品存在
				while (cursor.moveToNext()) {
					pnum = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex("pnum")));
				}
				cursor.close();
				tv_count.setText(String.valueOf(pnum));
				iv_del.setVisibility(View.VISIBLE);
				tv_count.setVisibility(View.VISIBLE);
			} else {// 商品不存在
				iv_del.setVisibility(View.GONE);
				tv_count.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 加入购物车
	 * @param position 产品位置
	 */

	public void addcart(int position) {	
		// A position greater than listpro's size shows the stock alert; otherwise the fly
		// animation starts before the cart row is written.
		if (listpro.size() <= position-1) {
			Util.alertdialog(this, "提示信息", "库存不足");
		} else {
			buyImg = new ImageView(context);
			buyImg.setImageResource(R.drawable.dotred);//设置buyImg的图片
		      int[] startpos = new int[2];//一个整型数组，用来存储按钮的在屏幕的X、Y坐标
		      iv_add.getLocationInWindow(startpos);
		      setAnim(buyImg, startpos);
			ProductBean mygoods = listpro.get(position);
			String pid = mygoods.getId();
			cursor = helper.getReadableDatabase().rawQuery(
					"select * from cart where pid=?", new String[] { pid });
			int pnum = 0;
			float goodscostone = 0;
			// checkgd stays true only when no cart row has this product id; then a new row is
			// inserted, otherwise the row's pnum is raised by one.
			boolean checkgd = true;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					pnum = Integer.valueOf(cursor.getString(cursor.getColumnIndex("pnum")));
					checkgd = false;
					float dajia = Float.valueOf(cursor.getString(cursor.getColumnIndex("goodscost")));
					// Unit cost rounded to two decimals: 3.456 becomes Math.round(345.6) / 100 =
					// 3.46.
					goodscostone = (float) Math.round(dajia * 100) / 100;
				}
			} else {
				checkgd = true;
			}
			cursor.close();
			int newgoodcount = pnum + 1;
			tv_count.setText(String.valueOf(newgoodcount));
			// attr is attr2 or empty, so the row name is the goods name followed by attr1 and attr
			// with no separator: "Noodles", "L" and "Hot" give "NoodlesLHot". add and del compare
			// against this form.
			String attr;
			if(attr2!=null){
				attr=	attr2;
			}else{
				attr="";
			}
			if (checkgd) { // 购物车中不存在要加入购物车的商品
				// The inserted row gets shopid, name, cost, pid and pnum only, so getAll counts it
				// through its pid and pnum.
				db.execSQL(
						"insert into cart (shopid,goodsname,goodscost,pid,pnum) values(?,?,?,?,?)",
						new Object[] {shopid, bb.getname()+attr1+attr, mygoods.getCost(),pid,newgoodcount});
				float dajia = Float.valueOf(mygoods.getCost());
				goodscostone = (float) Math.round(dajia * 100) / 100;
			} else {
				cv.clear();
				cv.put("pnum", newgoodcount);
			db.update("cart", cv, "pid = ?", new String[] { pid });
			}
			iv_del.setVisibility(View.VISIBLE);
			tv_count.setVisibility(View.VISIBLE);
			// The local sums are raised now for immediate display; getAll overwrites them from the
			// database when the animation ends.
			sumcart++;
			tv_num.setText(String.valueOf(sumcart));
			sumcartcost = sumcartcost + goodscostone;

			sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
			tv_total.setText(""+String.valueOf(sumcartcost));
		}
	}

	/**
	 * @param position  产品位置
	 */
	public void delcart(int position) {
		// Mirrors addcart for one unit. It reads pnum and unit cost from the row with this product
		// id, then deletes the row when the count drops below 1 or stores the lower count
		// otherwise, and lowers sumcart and sumcartcost by one unit. A position above listpro's
		// size shows an alert instead.
		if (listpro.size() < position) {
			Util.alertdialog(this, "信息提示", "库存不足");
		} else {
			ProductBean mygoods = listpro.get(position);
			String pid = mygoods.getId();
			cursor = helper.getReadableDatabase().rawQuery(
					"select * from cart where pid=?", new String[] { pid });
			int pnum = 0;
			float goodscostone = 0;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					pnum = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex("pnum")));
					float dajia = Float.valueOf(cursor.getString(cursor
							.getColumnIndex("goodscost")));
					goodscostone = (float) Math.round(dajia * 100) / 100;
				}
			}
			cursor.close();
			int newgoodcount = pnum - 1;
			tv_count.setText(String.valueOf(newgoodcount));
			if (newgoodcount < 1) { // 购物车删除完改变购物车和删除，数量按钮状态
				db.delete("cart", "pid = ?", new String[] { pid }); // 删除
			} else {
				cv.clear();
				cv.put("pnum", newgoodcount);
				db.update("cart", cv, "pid = ?", new String[] { pid });
			}
			if (newgoodcount < 1) {
				// When the last unit goes, the minus button and count are hidden and tv_bag is
				// reset.
				iv_del.setVisibility(View.GONE);
				tv_count.setVisibility(View.GONE);
				tv_bag.setText("0.0");
			}

			sumcartcost = sumcartcost - goodscostone;
			sumcart--;
			tv_num.setText(String.valueOf(sumcart));
			sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
			tv_total.setText(""+String.valueOf(sumcartcost));
		}
	}

	// 获取单个商品

	public void getShopSource() {
		// Requests the goods data for goodsid with an empty parameter map; the outcome reaches the
		// views only through messages to h.
		String url = myApp.getWebConfig() +"/index.php?ctrl=app&action=goodsone&goodsid="
				+ goodsid + "&ios=marketos&datatype=json";
		Log.e("ShopshowACtivity", "getshopSource详情" + url);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		RequestManager.getInstance(context).requestAsyn(url,
				0, paramsMap, new RequestManager.ReqCallBack() {
					@Override
					public void onReqSuccess(Object result) {
						Log.e("add--result", result.toString());
						Message msg = new Message();
						try {
							JSONObject json = new JSONObject(result.toString());
							// An "error" of "true" sends the server's msg text with arg1 1, a null
							// msg sends arg1 2, and anything else is parsed as goods.
							if (json.getString("error").equals("true")) {
								msg.obj = json.getString("msg");
								msg.arg1 = 1;
								h.sendMessage(msg);
							} else if (json.isNull("msg")) {
								msg.arg1 = 2;
								h.sendMessage(msg);
							} else {
								JSONObject obj = json.getJSONObject("msg");
								JSONObject tarray = obj.getJSONObject("goods");
								
								// A fresh bb and fresh lists are built on every success. bagcost
								// and cost go through Float.parseFloat, whose
								// NumberFormatException is not caught by the JSONException handler
								// below.
								bb =new GoodsBean2();
								listimg = new ArrayList<Shopimg>();
								JSONArray pr = tarray.getJSONArray("img");
								for (int i = 0; i < pr.length(); i++) {
									Shopimg pb = new Shopimg();
									pb.setImg(pr.getJSONObject(i).getString("imgurl"));
									listimg.add(pb);
								}
								
								bb.setname(tarray.getString("name"));
								bb.setpoint(tarray.getString("point"));
								bb.setShopid(tarray.getString("shopid"));
								bb.settypeid(tarray.getString("typeid"));
								bb.setsellcount(tarray.getString("sellcount"));
								bb.setcounts(tarray.getString("count"));
								bb.setContent(tarray.getString("instro")); // 商品详情
								float bagcost =Float.parseFloat(tarray.getString("bagcost"));
								bb.setbagcost(bagcost);
								
								float cost = Float.parseFloat(tarray.getString("cost"));
								bb.setcost(cost);
								
								bb.setHave_det(tarray.getString("have_det"));
								 listpro = new ArrayList<ProductBean>();
								JSONArray pro = tarray.getJSONArray("product");// 产品
								for (int i = 0; i < pro.length(); i++) {
									ProductBean pb = new ProductBean();
									pb.setId(pro.getJSONObject(i).getString("id"));
									pb.setAttrname(pro.getJSONObject(i).getString("attrname"));
									pb.setAttrids(pro.getJSONObject(i).getString("attrids"));
									pb.setStock(pro.getJSONObject(i).getString("stock"));
									pb.setCost(pro.getJSONObject(i).getString("cost"));
									listpro.add(pb);
								}						
								listcom = new ArrayList<Map<String, Object>>();
								JSONArray com1 = obj.getJSONArray("comment");// 评论
								for (int i = 0; i < com1.length(); i++) {
									Map<String, Object> mcom = new HashMap<String, Object>();
									mcom.put("username", com1.getJSONObject(i)
											.getString("username"));
									mcom.put("addtime", com1.getJSONObject(i)
											.getString("addtime"));
									mcom.put("point", com1.getJSONObject(i)
											.getString("point"));
									mcom.put("content", com1.getJSONObject(i)
											.getString("content"));
									// The map is built for every comment but added only when its
									// content is non-empty.
									if (!(com1.getJSONObject(i)
											.getString("content")
											.equals("")))
										listcom.add(mcom);
								}
								JSONArray jarray = tarray
										.getJSONArray("product_attr"); // 属性
								listattr = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < jarray.length(); i++) {
									Map<String, Object> attrname = new HashMap<String, Object>();
									attrname.put("name", jarray
											.getJSONObject(i).getString(
													"name"));
									listattr.add(attrname);
								}
								// With one group, listdet is cleared in place and refilled; with
								// two groups both detail lists are replaced; with zero or more
								// than two groups the detail lists keep what they held before.
								if (jarray.length() == 1) { // 口味一种的情况
									JSONArray det = jarray.getJSONObject(0)
											.getJSONArray("det");
									listdet.clear();
									for (int j = 0; j < det.length(); j++) {
										Map<String, Object> detname = new HashMap<String, Object>();
										detname.put("name", det
												.getJSONObject(j)
												.getString("name"));
										listdet.add(detname);
									}
								}
								if (jarray.length() == 2) { // 口味二种的情况
									JSONArray det = jarray.getJSONObject(0)
											.getJSONArray("det");
									listdet = new ArrayList<Map<String, Object>>();
									for (int j = 0; j < det.length(); j++) {
										Map<String, Object> detname = new HashMap<String, Object>();
										detname.put("name", det
												.getJSONObject(j)
												.getString("name"));
										listdet.add(detname);
									}
									JSONArray det2 = jarray.getJSONObject(1)
											.getJSONArray("det");
									listdet2 = new ArrayList<Map<String, Object>>();
									for (int j = 0; j < det2.length(); j++) {
										Map<String, Object> detname = new HashMap<String, Object>();
										detname.put("name", det2
												.getJSONObject(j)
												.getString("name"));
										listdet2.add(detname);
									}
								}
								// The last cart row with this goodsid gives pnum, and pnum times
								// cost is added to the running sums; pnum is also stored on bb as
								// its cart count.
								cursor = helper.getReadableDatabase().rawQuery(
										"select * from cart where goodsid=?",
										new String[] { String.valueOf(goodsid) });
								int pnum = 0;
								float goodscostone = 0;
								if (cursor != null) {
									while (cursor.moveToNext()) {
										pnum = Integer.valueOf(cursor.getString(cursor
												.getColumnIndex("pnum")));
										goodscostone = pnum * cost;
									}
									}
								cursor.close();
								bb.setCart(String.valueOf(pnum));
								// 计算购物车的商品种类和金额
								sumcart = sumcart + pnum;
								sumcartcost = sumcartcost + (float) Math.round(goodscostone * 100) / 100;
								tempgd.add(bb);
												
								// The raw result goes along, but the arg1 18 branch reads the
								// parsed fields rather than obj.
								msg.obj = result.toString();
								msg.arg1 = 18;
								h.sendMessage(msg);
							}
						} catch (JSONException e2) {
							// A JSON error only prints the stack trace; no message is sent, so the
							// page stays unbuilt.
							e2.printStackTrace();		
						}
					}

					@Override
					public void onReqFailed(String errorMsg) {
						// A failed request is only logged.
						Log.e("result", errorMsg);
					}
				});
	}

	
	
	/**
	 * 统计购物车的商品数量和总价
	 */
	public void getAll() {
		// Recounts this shop's cart. Rows without a pid count by goodscount and goodscount times
		// cost, rows with a pid count by pnum and pnum times cost, and each row adds "0" to the
		// sums of the other kind.
		List<GoodsBean2> cartGoods = new ArrayList<GoodsBean2>();
		Cursor cursor = db.rawQuery("select * from cart where shopid=?",
				new String[] { String.valueOf(shopid) });
		while (cursor.moveToNext()) {
			GoodsBean2 cartItem = new GoodsBean2();
			String goodid = cursor.getString(cursor.getColumnIndex("goodsid"));
			// This local shopid shadows the field only inside the loop; the query above used the
			// field.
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
		
		// Example: a row with no pid, goodscount 2 and cost 3.5, plus a row with a pid, pnum 1 and
		// cost 10, gives i 2, j 7.0, k 1 and m 10.0, so sumcart is 3 and the total is 17.0.
		int i = 0;
		String n="0";
		for (GoodsBean2 e : cartGoods) {
			i += Integer.valueOf(e.getGgid()==null?e.getcounts():n);
		}
		float j = 0;
		for (GoodsBean2 e : cartGoods) {
			j += Float.valueOf(e.getGgid()==null?e.getcounts():n)*e.getcost();
		}	
		int k=0;
		for( GoodsBean2 e: cartGoods){
			k += Integer.valueOf(e.getGgid()!=null? e.getGgnum():n);
		}		
		float m=0;
		for( GoodsBean2 e: cartGoods){
			m += Float.valueOf(e.getGgid()!=null? e.getGgnum():n)*e.getcost();
		}	
		
		sumcart = i+k;	
		sumcartcost =j+ m;
		tv_num.setText(String.valueOf(sumcart));
		// Rounds the total to two decimals before display.
		sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
		tv_total.setText(String.valueOf(sumcartcost));
	}
	
	/**
	 * Request code for the login screen; onActivityResult matches it.
	 */
	private static final int requestcode = 1230;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the login request is handled: result code 1 proceeds to CarOrderActivity with the
		// shop id and name, and any other result stays on this screen.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case requestcode:
			switch (resultCode) {
			case 1:
				Intent intent = new Intent();
				intent.putExtra("shopid", shopid);
				intent.putExtra("shopname", shopname);
				intent.setClass(context, CarOrderActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/********* 轮播图图片处理 ********/
	/**
	 * 初始化图片资源
	 */
	public void initImages(List<Shopimg> listcx2) {
		// Builds one full-size ImageView per entry, loaded by ImageLoader from MyApp.ImgUrl of its
		// address, and one 12 by 12 px white dot with 5 px side margins in v_LinearLayout. Dots
		// get ids from 0 upward, so pages and dots stay index-aligned; an empty list gives no
		// pages and no dots.
		viewList = new ArrayList<ImageView>();
		// 点
		dotViewsList = new ArrayList<View>();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout v_LinearLayout = (LinearLayout) findViewById(R.id.v_LinearLayout);
		int k = 0;
		
		for (int i = 0; i < listcx2.size(); i++) { // 顺序循环加
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(
					MyApp.ImgUrl(listcx2.get(i).getImg()), imageView);
			viewList.add(imageView);
			// 动态生成点
			
			View myview = new View(context);
			myview.setId(k);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					12,12);
			lp.setMargins(5, 0, 5, 0);
			myview.setLayoutParams(lp);
			myview.setBackgroundResource(R.drawable.dotwhite);
			v_LinearLayout.addView(myview);
			dotViewsList.add(myview);
			k++;
		}
	}

	/** 初始化Adapter */
	private void initAdapter() {
		// The new listener replaces MyPageChangeListener, so from here on the dots follow
		// onPageScrolled: every dot turns white and the one at position, the page at the left edge
		// during a scroll, turns red. There is one dot per page, so position is a valid index.
		viewPager.setAdapter(new MyAdapter(listimg, viewList));
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			// 改变点的背景，使选中不同点
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (dotViewsList.size() != 0) {
					for (int i = 0; i < dotViewsList.size(); i++)
						dotViewsList.get(i).setBackgroundResource(
								R.drawable.dotwhite);
					dotViewsList.get(position).setBackgroundResource(
							R.drawable.dotred);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 获取购物车中当前店铺的商品
	private List<GoodsBean2> getAllGoodsBean2List() {
		// Reads every cart row of this shop into beans in query order; add and del re-run this
		// query and index the result by the popup row position they receive.
		List<GoodsBean2> cartGoods = new ArrayList<GoodsBean2>();
		Cursor cursor = db.rawQuery("select * from cart where shopid=?",
				new String[] { String.valueOf(shopid) });
		while (cursor.moveToNext()) {
			GoodsBean2 cartItem = new GoodsBean2();
			String goodid = cursor.getString(cursor.getColumnIndex("goodsid"));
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

	// 购物车列表中增加商品数量
	public void add(int position) {
		// Adds one unit to the cart row at position. Rows without a pid change goodscount through
		// goodsid, and rows with a pid change pnum through pid. The visible list row is found at
		// position + 1 because of the header, and its count view is updated along with the badge
		// and total.
		GoodsBean2 mygoods = getAllGoodsBean2List().get(position);
		String gid = mygoods.getId();
		mygoods.getname();
		if (mygoods.getGgid() == null) { // 无规格商品
			Message msg = new Message();
			msg.obj = gid;
			msg.arg1 = 35;
			cursor = helper.getReadableDatabase().rawQuery(
					"select * from cart where goodsid=?",
					new String[] { String.valueOf(gid) });
			int goodscount = 0;
			float goodscostone = 0;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					goodscount = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex("goodscount")));
					float dajia = Float.valueOf(cursor.getString(cursor
							.getColumnIndex("goodscost")));
					goodscostone = (float) Math.round(dajia * 100) / 100;
				}
			}
			cursor.close();
			int newgoodcount = goodscount + 1;
			cv.clear();
			cv.put("goodscount", newgoodcount);
			db.update("cart", cv, "goodsid = ?", new String[] { String.valueOf(gid) });
			View tempview = getViewByPosition(position + 1, list);
			TextView goodscoust = (TextView) tempview.findViewById(R.id.goodscoust);
			goodscoust.setText(String.valueOf(newgoodcount));
			ImageView delbtn = (ImageView) tempview.findViewById(R.id.delgdbtn);
			delbtn.setVisibility(View.VISIBLE);
			goodscoust.setVisibility(View.VISIBLE);
			sumcart++;
			tv_num.setText(String.valueOf(sumcart));
			// The cart bar takes the non-empty background after any add.
			searchRlay.setBackgroundResource(R.drawable.line9);
			sumcartcost = sumcartcost + goodscostone;
			sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
			tv_total.setText(""+String.valueOf(sumcartcost));
		} else { // 有规格商品
			String ggid = mygoods.getGgid();
			cursor = helper.getReadableDatabase().rawQuery(
					"select * from cart where pid=?", new String[] { ggid });
			int pnum = 0;
			float goodscostone = 0;
			String goodname = null;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					pnum = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex("pnum")));
					float dajia = Float.valueOf(cursor.getString(cursor
							.getColumnIndex("goodscost")));
					goodscostone = (float) Math.round(dajia * 100) / 100;
					goodname = cursor.getString(cursor.getColumnIndex("goodsname"));
				}
			}
			cursor.close();
			int newgoodcount = pnum + 1;
			cv.clear();
			cv.put("pnum", newgoodcount);
			db.update("cart", cv, "pid = ?", new String[] { ggid });
			TextView goodscoust = (TextView) getViewByPosition(position + 1, list)
					.findViewById(R.id.goodscoust);
			goodscoust.setText(String.valueOf(newgoodcount));
			sumcart++;
			tv_num.setText(String.valueOf(sumcart));
			sumcartcost = sumcartcost + goodscostone;
			sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
			tv_total.setText(""+String.valueOf(sumcartcost));
			// 与当前页面选中的规格相同时同步数量
			if (goodname.equals(bb.getname()+attr1)||goodname.equals(bb.getname()+attr1+attr2)) {
				// Syncs tv_count when the row belongs to the product on screen. addcart names rows
				// as goods name + attr1 + attr2, or + attr1 alone when attr2 is null, so
				// "NoodlesL" passes the first test and "NoodlesLHot" the second.
				tv_count.setText(String.valueOf(newgoodcount));
			}
		}
	}

	// 购物车列表中减少商品数量
	public void del(int position) {
		// Removes one unit from the row at position: without a pid it goes by goodsid and
		// goodscount, with a pid by pid and pnum. When a count falls below 1, the row is deleted
		// and the popup is rebuilt from the remaining rows, or hidden when none remain.
		GoodsBean2 mygoods = getAllGoodsBean2List().get(position);
		String gid = mygoods.getId();
		if (mygoods.getGgid() == null) { // 无规格商品
			Message msg = new Message();
			msg.obj = gid;
			msg.arg1 = 36;
			cursor = helper.getReadableDatabase().rawQuery(
					"select * from cart where goodsid=?",
					new String[] { String.valueOf(gid) });
			int goodscount = 0;
			boolean checkgd = true;
			float goodscostone = 0;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					goodscount = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex("goodscount")));
					checkgd = false;
					float dajia = Float.valueOf(cursor.getString(cursor
							.getColumnIndex("goodscost")));
					goodscostone = (float) Math.round(dajia * 100) / 100;
				}
			} else {
				checkgd = true;
			}
			cursor.close();
			// checkgd stays true when no row has this goodsid; then only an alert with empty text
			// appears and nothing else changes.
			if (checkgd) {
				Util.alertdialog(context, "提示信息", "");
			} else {
				int newgoodcount = goodscount - 1;
				if (newgoodcount < 1) {
					db.delete("cart", "goodsid = ?", new String[] { String.valueOf(gid) });
					if (getAllGoodsBean2List().size() > 0) {
						ca = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesParticularActivity22");
						list.setAdapter(ca);
						ca.notifyDataSetChanged();
					} else {
						list.setVisibility(View.GONE);
					}
				} else {
					cv.clear();
					cv.put("goodscount", newgoodcount);
					db.update("cart", cv, "goodsid = ?", new String[] { String.valueOf(gid) });
				}
				// The row view is updated only when the row survives, since after a delete that
				// position belongs to another row or to none.
				if (newgoodcount > 0) {
					TextView goodscoust = (TextView) getViewByPosition(position + 1, list)
							.findViewById(R.id.goodscoust);
					goodscoust.setText(String.valueOf(newgoodcount));
				}
				sumcartcost = sumcartcost - goodscostone;
				sumcart--;
				tv_num.setText(String.valueOf(sumcart));
				// An empty cart switches the bar back to its empty background.
				if (sumcart == 0) {
					searchRlay.setBackgroundResource(R.drawable.line13);
				}
				sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
				tv_total.setText(""+String.valueOf(sumcartcost));
			}
		} else { // 有规格商品
			String ggid = mygoods.getGgid();
			cursor = helper.getReadableDatabase().rawQuery(
					"select * from cart where pid=?", new String[] { ggid });
			int pnum = 0;
			float goodscostone = 0;
			String goodname = null;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					pnum = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex("pnum")));
					float dajia = Float.valueOf(cursor.getString(cursor
							.getColumnIndex("goodscost")));
					goodscostone = (float) Math.round(dajia * 100) / 100;
					goodname = cursor.getString(cursor.getColumnIndex("goodsname"));
				}
			}
			cursor.close();
			int newgoodcount = pnum - 1;
			// Here the row view is fetched before the delete, so its count and minus button are
			// updated or hidden first.
			View tempview = getViewByPosition(position + 1, list);
			TextView goodscoust = (TextView) tempview.findViewById(R.id.goodscoust);
			goodscoust.setText(String.valueOf(newgoodcount));
			if (newgoodcount < 1) {
				ImageView delbtn = (ImageView) tempview.findViewById(R.id.delgdbtn);
				delbtn.setVisibility(View.GONE);
				goodscoust.setVisibility(View.GONE);
			}
			if (newgoodcount < 1) {
				db.delete("cart", "pid = ?", new String[] { ggid });
				if (getAllGoodsBean2List().size() > 0) {
					ca = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesParticularActivity22");
					list.setAdapter(ca);
					ca.notifyDataSetChanged();
				} else {
					list.setVisibility(View.GONE);
				}
			} else {
				cv.clear();
				cv.put("pnum", newgoodcount);
				db.update("cart", cv, "pid = ?", new String[] { ggid });
			}
			sumcartcost = sumcartcost - goodscostone;
			sumcart--;
			tv_num.setText(String.valueOf(sumcart));
			sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
			tv_total.setText(""+String.valueOf(sumcartcost));
			// 与当前页面选中的规格相同时同步数量
			if (goodname.equals(bb.getname()+attr1)||goodname.equals(bb.getname()+attr1+attr2)) {
				tv_count.setText(String.valueOf(newgoodcount));
			}
		}
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用 1 正在拖动, 2 自动滑动中, 0 停止
	 */
	private class MyPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {
		/**
		 * isAutoPlay records whether a settle followed the last drag. An idle with no settle on
		 * the last page jumps to page 0, and one on page 0 jumps to the last page, so a drag past
		 * either end wraps round: with 3 pages on page 2, a drag past the end that does not settle
		 * selects page 0.
		 */
		boolean isAutoPlay = false;
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case 0:
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1 && !isAutoPlay) {
					viewPager.setCurrentItem(0);
				} else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			case 1:
				isAutoPlay = false;
				break;
			case 2:
				isAutoPlay = true;
				break;
			}
		}
		@Override
		public void onPageScrolled(int pos, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int pos) {
			// currentItem is read by the arg1 18 branch when it sets the pager's page.
			currentItem = pos;
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == pos) {
					dotViewsList.get(pos)
							.setBackgroundResource(R.drawable.dotred);
				} else {
					dotViewsList.get(i)
							.setBackgroundResource(R.drawable.dotwhite);
				}
			}
		}
	}
	public class MyAdapter extends PagerAdapter {
		/**
		 * Serves the prebuilt ImageViews in list as pages; getCount comes from list, not from
		 * array.
		 */
		private ArrayList<Shopimg> array = new ArrayList<Shopimg>();
		private List<ImageView> list = new ArrayList<ImageView>();
		public MyAdapter(List<Shopimg> listcx, List<ImageView> list) {
			// The cast holds for listimg, which is an ArrayList; any other List type would throw
			// ClassCastException.
			this.array = (ArrayList<Shopimg>) listcx;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(list.get(position));
			list.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The ImageView itself is returned as the page key, which isViewFromObject compares by
			// identity.
			return list.get(position);
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			// No state is saved, so the pager has nothing from this adapter to restore.
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
		@Override
		public void finishUpdate(View container) {
		}
	}
	  public View getViewByPosition(int pos, ListView listView) {        
			// Returns the on-screen row for a ListView position, header included. For a position
			// outside the visible range it asks the adapter for a new detached view, so changes
			// made to that view do not appear. Example: first visible 0 with 4 children covers
			// positions 0 to 3, so position 5 goes to getView(5, null, listView).
			int firstListItemPosition = listView.getFirstVisiblePosition();     
			int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;        

			if (pos < firstListItemPosition || pos > lastListItemPosition) {        
				return listView.getAdapter().getView(pos, null, listView);      
			} else {        
				final int childIndex = pos - firstListItemPosition;     
				return listView.getChildAt(childIndex);     
			}       
			}   
}
