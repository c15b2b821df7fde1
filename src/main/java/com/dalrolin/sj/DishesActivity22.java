/*
 * Shows one product's details and lets the user change its quantity in a local SQLite "cart"
 * table, scoped by shopid, that is shared with the rest of the app. onCreate reads the intent
 * extras, opens the database and starts getShopSource; its network callback parses the JSON and
 * posts arg1 18 to the static handler h, which fills the text, the HTML description and the image
 * pager. The screen's own +/− buttons change goodsCount and then call addcart or delcart to write
 * it to the table. Cart-list rows post arg1 100, 33 or 34, which del, add and delcart2 handle by
 * row index; getAll recomputes the badge count and total price from the table. Row indices follow
 * getAllGoodsBean2List's order, and list positions are one higher because of the list header.
 */
package com.dalrolin.sj;

import adapter.PupCarAdapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.GoodsBean2;
import bean.ProductBean;
import bean.Shopimg;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myapp.MyApp;
import myapp.Mylog;

import myclass.DBOpenHelper;
import myclass.Util;

import org.com.cctest.view.BadgeView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * 商品详情
 *
 */
public class DishesActivity22 extends BaseActivity {

    /**
     * Opened in onCreate; every cart query goes through helper or through the handle kept in
     * database.
     */
    private DBOpenHelper helper;
    private SQLiteDatabase database;
    /**
     * Shared by every update here; each writer clears it before put so that a column from an
     * earlier update is not written again.
     */
    private ContentValues contentValues;
    /**
     * Reused by several methods; each query reassigns it, so no method can rely on a cursor left
     * by another.
     */
    private Cursor cursor = null;

    private RelativeLayout search;

    /**
     * Quantity of this screen's goods (goodsid) as shown in tv_count. search loads it from the
     * cart row, the +/− handlers change it before addcart or delcart write it, and add/del copy a
     * cart row's new count into it when that row is the same goods.
     */
    int goodsCount = 0;

    private ImageView iv_del;// 减号按钮

    private ImageView iv_add;// 加号按钮

    private TextView tv_count;// 商品数量

    /**
     * Stays null until the network callback builds it; case 18 and addcart read it, so they depend
     * on a successful fetch.
     */
    private GoodsBean2 goodsBean = null;// 接口返回来的Data

    private TextView tv_num; // 徽章
    private TextView tv_total; // 总价
    private TextView tv_price; // 单价
    private TextView tv_name; // 名字
    private TextView tv_sal; // 销量
    private TextView tv_eva; // 看评论
    private WebView tv_cont;// 内容

    private ViewPager viewPager; // Viewpage

    private LinearLayout ll_pay;// 支付

    private ListView list; // 购物车

    private Context context;

    private ImageView iv_car;

    private RelativeLayout rr_kkk;

    /**
     * Image URLs from the goods JSON "img" array; initImages builds one page and one dot per
     * entry, and MyAdapter keeps it.
     */
    private List<Shopimg> listimg;

    /**
     * Filled from the goods JSON "product" array (attribute name, ids, stock, cost) by the network
     * callback.
     */
    private List<ProductBean> listpro;

    /**
     * Comments whose content is non-empty; case 18 shows only their count in tv_eva.
     */
    private List<Map<String, Object>> listcom;

    private ImageLoader imageLoader;

    private View top;

    // 添加购物车动画所需变量
    private ImageView buyImg;
    /**
     * Full-window layer that setAnim creates for each add animation so the flying dot can be drawn
     * above the whole layout.
     */
    private ViewGroup anim_mask_layout;// 动画层

    private TextView close;// 关闭

    private TextView del;// 删除

    /**
     * Rebuilt from a fresh table query after each cart change so that row positions match the
     * current rows.
     */
    private PupCarAdapter cartAdapter;

    /**
     * Request code for the login screen; onActivityResult opens the order screen only for this
     * code and result 1.
     */
    private final int requestcode = 123;
    private String shopid;
    /**
     * "0" hides the quantity controls in onCreate; a missing extra is treated as "1".
     */
    private String open; // 0展示 不能买
    private String shopname = "";


    private String goodsid;

    private int AnimationDuration = 800;// 动画时间

    /**
     * Receives the goods bean from the network callback; each case 18 appends its contents to
     * goodsls.
     */
    private List<GoodsBean2> tempgd;
    /**
     * Static so that code holding no reference to this activity can post to it; onCreate assigns a
     * new handler each time the activity is created.
     */
    public static Handler h = null;

    private List<GoodsBean2> goodsls;

    /**
     * Last page chosen in the pager; case 18 restores it after it installs a new adapter.
     */
    private int currentItem = 0; // 当前页面
    private List<ImageView> viewList; // 图片资源
    /**
     * One dot per image, in the same order as viewList; the dot for the current page gets the red
     * drawable.
     */
    private List<View> dotViewsList;
    /**
     * While 0, case 18 calls initImages; del sets it to 1, so a case 18 handled after a cart-row
     * removal does not add a second set of pages and dots.
     */
    private int imagesInited = 0;
    private LinearLayout llay_choose, ll_sellout;

    /**
     * Total number of items shown on the badge. getAll recomputes it from the table, add and del
     * move it by one, and the cart button and pay button act only when it is above 0.
     */
    private int sumcart;
    /**
     * Total price of the cart, rounded to two decimals each time it changes.
     */
    private float sumcartcost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // 数据库
        helper = new DBOpenHelper(this);
        // The cart table is filtered by shopid, by goodsid, or, for rows that carry a spec, by
        // pid.
        database = helper.getWritableDatabase();
        database = helper.getReadableDatabase();
        // Registers this activity in the app-wide list; addcart and delcart search that list by
        // class name.
        ArrayList<Activity> activityList = myApp.getActivity();
        activityList.add(this);
        contentValues = new ContentValues();

        tempgd = new ArrayList<GoodsBean2>();
        goodsls = new ArrayList<GoodsBean2>();
        LinearLayout llg = (LinearLayout) findViewById(R.id.llgou);
        llg.setVisibility(LinearLayout.VISIBLE);

        sumcart = 0;
        sumcartcost = 0;

        // initData must run first: it sets context, which initView passes to View.inflate for the
        // list header.
        initData();

        initView();

        // setHeadView uses top, so it must come after initView has found it.
        setHeadView();

        // Badge and total start empty; onStart's getAll fills them from the table once the
        // activity is visible.
        tv_num.setText("");
        tv_total.setText("");
        Intent intent = getIntent();
        goodsid = intent.getStringExtra("goodsid");
        shopid = intent.getStringExtra("shopid");
        shopname = intent.getStringExtra("shopname");
        open = intent.getStringExtra("open");
        if (open == null) {
            // A missing "open" extra counts as buyable.
            open = "1";
        }
        if (open.equals("0")) {
            iv_add.setVisibility(View.GONE);
            iv_del.setVisibility(View.GONE);
            tv_count.setVisibility(View.GONE);
        }
        // The fetch returns asynchronously; search runs at once and shows the quantity stored in
        // the cart before any reply arrives.
        getShopSource();
        search();
        setoncliclistner();

        // The handler dispatches on what and arg1 separately, so a single message can match a case
        // in each switch; messages built in this class leave what at 0.
        h = new Handler() {
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {

                    case 1:
                        // what 1 makes the cart bar, badge and cart icon visible.
                        tv_num.setVisibility(View.VISIBLE);
                        search.setVisibility(View.VISIBLE);
                        iv_car.setVisibility(View.VISIBLE);
                        LinearLayout ll_kk2 = (LinearLayout) findViewById(R.id.ll_kk2);
                        ll_kk2.setVisibility(View.VISIBLE);
                        break;
                }
                // arg1 1 carries a server error text in obj, 18 means the details were loaded, and
                // 100, 33 and 34 come from cart rows; arg1 2, sent on an empty reply or bad JSON,
                // matches no case and is ignored.
                switch (msg.arg1) {
                    case 100:
                        // "−" on a cart row: obj is the row's cart index.
                        del(Integer.parseInt(msg.obj.toString()));
                        break;

                    case 1:
                        Util.alertdialog(DishesActivity22.this, "购物车数据为空", msg.obj.toString());
                        break;
                    case 33:
                        // "+" on a cart row: arg2 is the row's cart index.
                        add(msg.arg2);
                        break;
                    case 34:
                        // obj holds the row's cart index as text; delcart2 removes one unit, and
                        // the list is then rebuilt so its rows match the changed table.
                        int nowshowid3 = Integer.parseInt(msg.obj.toString());
                        delcart2(nowshowid3);
                        cartAdapter = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesActivity22");
                        list.setAdapter(cartAdapter);
                        cartAdapter.notifyDataSetChanged();
                        // falls through to case 18 to refresh the details
                    case 18:
                        // 取商品明细

                        if (goodsBean.getcounts().equals("0")) {
                            // A stock string of "0" swaps the quantity picker for the sold-out
                            // bar; any other value shows the picker.
                            ll_sellout.setVisibility(View.VISIBLE);
                            llay_choose.setVisibility(View.GONE);
                        } else {
                            ll_sellout.setVisibility(View.GONE);
                            llay_choose.setVisibility(View.VISIBLE);
                        }

                        // The screen's +/− listeners are attached only here, so those buttons do
                        // nothing until the details have arrived.
                        iv_add.setOnClickListener(new mOncliclistener());
                        iv_del.setOnClickListener(new mOncliclistener());
                        // Appends every fetched bean; each later pass through case 18 appends the
                        // beans again.
                        for (int i = 0; i < tempgd.size(); i++) {
                            goodsls.add(tempgd.get(i));
                        }

                        tv_sal.setText("已售" + goodsBean.getsellcount() + "件");
                        tv_name.setText(goodsBean.getname());
                        tv_eva.setText("评论人数" + listcom.size());
                        // The literal text "null" from the server is shown as an empty page
                        // instead of being rendered as HTML.
                        if (goodsBean.getContent().equals("null")) {
                            tv_cont.loadDataWithBaseURL(null, "", ("text/html"), "utf-8", null);
                        } else {

                            Log.e("content", goodsBean.getContent() + " content");
                            // The encoding is set before the load so that the UTF-8 description is
                            // decoded as UTF-8.
                            tv_cont.getSettings().setDefaultTextEncodingName("UTF-8");
                            tv_cont.loadDataWithBaseURL(null, goodsBean.getContent(), ("text/html"), "utf-8", null);
                            tv_cont.setWebViewClient(new WebViewClient());
                        }
                        Log.e("商品详情", goodsBean.getContent());
                        tv_price.setText(goodsBean.getcost() + "");

                        imageLoader = ImageLoader.getInstance();
                        // Builds pages and dots only on the first pass, so the dot row is not
                        // filled twice.
                        if (imagesInited == 0) {
                            initImages(listimg);
                        }

                        // A new adapter drops the pager's position, so currentItem is set again
                        // right after it.
                        initAdapter();
                        viewPager.setCurrentItem(currentItem);

                        break;
                }
            }

        };

        search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.e("-----------", "----------");

                // The cart list is built from a fresh query each time it opens, so its row indices
                // match the table at that moment.
                if (sumcart > 0) {
                    PupCarAdapter ca = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesActivity22");
                    list.setAdapter(ca);
                    ca.notifyDataSetChanged();
                    list.setVisibility(View.VISIBLE);
                    tv_num.setVisibility(View.VISIBLE);
                    tv_total.setVisibility(View.VISIBLE);
                } else {
                    Util.alertdialog(DishesActivity22.this, "购物车为空", "请选择商品");
                }

            }
        });
        del.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Empties this shop's cart in one step: all rows with this shopid are deleted and
                // the in-memory counts and shown values are zeroed.
                goodsCount = 0;
                sumcart = 0;
                sumcartcost = 0;
                database.delete("cart", "shopid = ?", new String[]{String.valueOf(shopid)});
                tv_num.setText("0");
                tv_count.setText("0");
                tv_total.setText("0");
                list.setVisibility(View.GONE);
            }
        });
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the popup list only; the cart table is left unchanged.
                list.setVisibility(View.GONE);

            }
        });
    }

    /**
     * index points into getAllGoodsBean2List's current order, the same order the cart list shows.
     */
    public void addcart2(int index) {
        GoodsBean2 bb = getAllGoodsBean2List().get(index);
        addcar(bb);
    }


    /**
     * Adds one unit of bb to the cart table. Returns false and leaves the table unchanged when the
     * new count would pass the stock of the goods this screen shows (goodsBean); for other goods
     * the stock is not known here.
     */
    public boolean addcar(GoodsBean2 bb) {

        boolean flag = true;
        int indd = 0;
        // When several rows match, the last row's count wins.
        cursor = database.rawQuery("select * from cart where goodsid = ?", new String[]{String.valueOf(bb.getId())});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                indd = cursor.getInt(cursor.getColumnIndex("goodscount"));// 数量
            }
            indd++;
            // bb's counts is its cart quantity when bb comes from getAllGoodsBean2List, so the
            // stock is goodsBean's. Example: stock "3" with 3 already in the cart gives 4 > 3, so
            // it is rejected. Integer.valueOf throws if counts is not a number.
            if (goodsBean != null && bb.getId().equals(goodsid) && indd > Integer.valueOf(goodsBean.getcounts())) {

                Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Cleared so that only goodscount is written to the matching rows.
            contentValues.clear();
            contentValues.put("goodscount", indd);
            database.update("cart", contentValues, "goodsid = ?", new String[]{String.valueOf(bb.getId())});
        } else {
            // A goods not yet in the cart starts at 1; count and cost are stored as strings, which
            // getAll parses again.
            indd = 1;
            database.execSQL("insert into cart (shopid,goodsid,goodsname,goodscount,goodscost) values(?,?,?,?,?)",
                    new Object[]{shopid, bb.getId(), bb.getname(), String.valueOf(indd), String.valueOf(bb.getcost())});
        }

        // The popup list is rebuilt from the table so that it shows the new count; reaching this
        // point returns true.
        cartAdapter = new PupCarAdapter(context, getAllGoodsBean2List(), "FramentOrder2");
        list.setAdapter(cartAdapter);
        cartAdapter.notifyDataSetChanged();
        return flag;
    }

    /**
     * Flies a red dot from the + button towards the badge: it scales from 0.5 to 1.5 about its
     * centre while moving in X at a linear rate and in Y with acceleration, so the path curves.
     * When the animation ends the dot is hidden and getAll recomputes the totals, so the badge
     * changes only after the flight has finished.
     */
    private void setAnim(final View v, int[] start_location) {

        ScaleAnimation mScaleAnimation = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(AnimationDuration);
        mScaleAnimation.setFillAfter(true);
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);
        final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
        int[] end_location = new int[2];
        tv_num.getLocationInWindow(end_location);
        // Moving by minus the start X plus 80 ends the dot 80 px from the window's left edge; for
        // a start X of 600, endX is −520. endY is the badge's Y minus the start Y, so a start at
        // 900 and a badge at 1700 move the dot 800 px down.
        int endX = 0 - start_location[0] + 80;
        int endY = end_location[1] - start_location[1];
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);

        translateAnimationX.setInterpolator(new LinearInterpolator());

        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);

        translateAnimationX.setFillAfter(true);
        // false lets each child keep its own interpolator; setDuration on the set applies the 800
        // ms to every child.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(mScaleAnimation);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(AnimationDuration);
        view.startAnimation(set);
        set.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                getAll();

            }
        });

    }

    private ViewGroup createAnimLayout() {
        // The layer is attached to the window's decor view, so it covers the whole window and not
        // only the content area.
        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        // Gives the layer a fixed id of Integer.MAX_VALUE.
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Places the view at the given window coordinates by using them as left and top margins inside
     * the full-window layer; setAnim has already added the view, so the same view is returned.
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {

        int x = location[0];
        int y = location[1];

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);

        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Recomputes the badge and total each time the screen becomes visible, including on return
        // from another screen that may have changed the cart.
        getAll();

    }

    public void search() {
        // Reads the cart row for this goods; when several rows match, the last row's count is
        // used.
        cursor = helper.getReadableDatabase().rawQuery("select * from cart where goodsid = ?", new String[]{String.valueOf(goodsid)});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                goodsCount = Integer.valueOf(cursor
                        .getString(cursor.getColumnIndex("goodscount")));// 数量
            }
            cursor.close();
            tv_count.setText(String.valueOf(goodsCount));
            // With the goods in the cart the − button and the count are shown, otherwise both are
            // hidden so only + remains.
            iv_del.setVisibility(View.VISIBLE);
            tv_count.setVisibility(View.VISIBLE);
        } else {
            iv_del.setVisibility(View.GONE);
            tv_count.setVisibility(View.GONE);
        }
    }


    /**
     * Removes one unit of the row at index in getAllGoodsBean2List order; a count of 1 becomes 0
     * and the row is deleted. The badge and totals are not touched here.
     */
    public void delcart2(int index) {

        GoodsBean2 bean1 = getAllGoodsBean2List().get(index);
        int ind = 0;
        cursor = database.rawQuery("select * from cart where goodsid = ?", new String[]{String.valueOf(bean1.getId())});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ind = cursor.getInt(cursor.getColumnIndex("goodscount"));// 数量
            }
            ind--;
            if (ind == 0) {

                database.delete("cart", "goodsid = ?", new String[]{String.valueOf(bean1.getId())});
            } else {
                contentValues.clear();
                contentValues.put("goodscount", ind);
                database.update("cart", contentValues, "goodsid = ?", new String[]{String.valueOf(bean1.getId())});
            }
        }

    }

    /**
     * Writes goodsCount, which the − handler has already lowered, to this goods' row; a value
     * below 1 deletes the row. With no row for goodsid an alert appears and the table is left
     * unchanged.
     */
    public void delcart() {

        cursor = helper.getReadableDatabase().rawQuery("select * from cart where goodsid = ?", new String[]{String.valueOf(goodsid)});
        Boolean checkgd = true;
        if (cursor != null) {
            // checkgd turns false as soon as any row for goodsid exists.
            while (cursor.moveToNext()) {
                checkgd = false;
            }
        } else {
            checkgd = true;
        }
        cursor.close();

        if (checkgd == true) {
            Util.alertdialog(context, "goodsfind", "goodsfind");
        } else {

            if (goodsCount < 1) {

                database.delete("cart", "goodsid = ?", new String[]{String.valueOf(goodsid)});

            } else {
                contentValues.clear();
                contentValues.put("goodscount", goodsCount);
                database.update("cart", contentValues, "goodsid = ?", new String[]{String.valueOf(goodsid)});
            }

            // Each activity's class name is cut from its toString between the last '.' and the
            // '@'; when a ShopOrderDishesActivity is open, ShopOrderDishesActivity22.h is told
            // that this goods id was reduced. Integer.valueOf throws if goodsid is not a number.
            ArrayList<Activity> activityList = myApp.getActivity();
            boolean find = false;
            for (Activity e : activityList) {
                String checkname = e.toString().substring(e.toString().lastIndexOf(".") + 1, e.toString().indexOf("@"));
                Log.e("", "checkname");

                if (checkname.equals("ShopOrderDishesActivity")) {
                    find = true;
                }

            }
            if (find) {
                Message msg = new Message();
                msg.arg1 = 99;
                msg.arg2 = Integer.valueOf(goodsid);
                msg.obj = "del";
                ShopOrderDishesActivity22.h.sendMessage(msg);

            }

        }
    }

    public void addcart() {

        // Rejects when the new count passes the stock. Example: stock "5" and goodsCount 6 gives 5
        // <= 5, so it is rejected and goodsCount goes back to the shown count.
        if (Integer.valueOf(goodsBean.getcounts()) <= (goodsCount - 1)) {
            goodsCount--;
            Util.alertdialog(context, "提示信息", "库存不足");
        } else {
            // Starts the fly animation from the + button's window position; the totals are
            // refreshed when it ends, not here.
            buyImg = new ImageView(context);
            buyImg.setImageResource(R.drawable.dotred);// 设置buyImg图片
            int[] startpos = new int[2];
            iv_add.getLocationInWindow(startpos);
            setAnim(buyImg, startpos);
            tv_count.setText(goodsCount + "");
            // Looks for an existing row for this goods to decide between insert and update.
            cursor = helper.getReadableDatabase().rawQuery("select * from cart where goodsid = ?", new String[]{String.valueOf(goodsid)});
            Boolean checkgd = true;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    checkgd = false;
                }
            } else {
                checkgd = true;
            }
            cursor.close();

            if (checkgd == true) {
                // A new row stores the whole goodsCount, which is 1 after a single tap from zero.
                database.execSQL("insert into cart (shopid,goodsid,goodsname,goodscount,goodscost) values(?,?,?,?,?)",
                        new Object[]{shopid, goodsid, goodsBean.getname(), String.valueOf(goodsCount),
                                String.valueOf(goodsBean.getcost())});
            } else {
                contentValues.clear();
                contentValues.put("goodscount", goodsCount);
                database.update("cart", contentValues, "goodsid = ?", new String[]{String.valueOf(goodsid)});
            }

            // Same lookup as in delcart, but the message sent carries "add".
            ArrayList<Activity> activityList = myApp.getActivity();
            boolean find = false;
            for (Activity e : activityList) {
                String checkname = e.toString().substring(e.toString().lastIndexOf(".") + 1, e.toString().indexOf("@"));
                if (checkname.equals("ShopOrderDishesActivity")) {
                    find = true;
                }

            }

            if (find) {
                Message msg = new Message();
                msg.arg1 = 99;
                msg.arg2 = Integer.valueOf(goodsid);
                msg.obj = "add";
                ShopOrderDishesActivity22.h.sendMessage(msg);
            }
        }
    }


    private void initData() {
        // Must be set before initView and the click handlers, which all use context.
        context = DishesActivity22.this;
    }

    private void setoncliclistner() {

        ll_pay.setOnClickListener(new mOncliclistener());
    }

    private void setHeadView() {
        // Sets the header title, and the header's left image closes this screen.
        setHeaderTitle(top, "详情");
        setHeaderLeftImage(top, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        top = findViewById(R.id.top);
        tv_cont = (WebView) findViewById(R.id.cont);
        // The badge is looked up as a BadgeView but kept as a TextView, since only setText and
        // visibility are used here.
        tv_num = (BadgeView) findViewById(R.id.order_num);
        tv_total = (TextView) findViewById(R.id.det_total);
        tv_name = (TextView) findViewById(R.id.det_name);
        tv_eva = (TextView) findViewById(R.id.det_eva);
        tv_count = (TextView) findViewById(R.id.det_count);
        tv_price = (TextView) findViewById(R.id.det_price);

        tv_sal = (TextView) findViewById(R.id.det_sal);
        iv_add = (ImageView) findViewById(R.id.det_add);
        iv_del = (ImageView) findViewById(R.id.det_del);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();

        // This listener keeps the dots and the wrap-around working until initAdapter installs its
        // own listener, which replaces it.
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        iv_car = (ImageView) findViewById(R.id.imageView1);
        rr_kkk = (RelativeLayout) findViewById(R.id.rr_kkk);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        list = (ListView) findViewById(R.id.list);

        View dishes_particular_top = View.inflate(context, R.layout.pup_cartop, null);
        // The header holds the "delete all" and "close" controls; because of it, cart index i sits
        // at list position i + 1.
        list.addHeaderView(dishes_particular_top);
        del = (TextView) dishes_particular_top.findViewById(R.id.del);
        close = (TextView) dishes_particular_top.findViewById(R.id.close);
        // search and rr_kkk refer to the same view.
        search = (RelativeLayout) findViewById(R.id.rr_kkk);
        ll_sellout = (LinearLayout) findViewById(R.id.ll_sellout);
        llay_choose = (LinearLayout) findViewById(R.id.llay_choose);

    }

    /**
     * Rebuilds the badge count and total price from this shop's rows. A row without pid counts its
     * goodscount; a row with pid counts its pnum; the other field contributes "0". Example: row A
     * (no pid, count "2", cost 3.5) and row B (pid set, pnum "1", cost 10) give a count of 3 and a
     * price of 17.0. A null or non-numeric count throws.
     */
    public void getAll() {

        List<GoodsBean2> cartGoods = new ArrayList<GoodsBean2>();

        Cursor cursor = database.rawQuery("select * from cart where shopid = ?", new String[]{String.valueOf(this.shopid)});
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

        int i = 0;

        String n = "0";

        for (GoodsBean2 e : cartGoods) {

            i =
                    i + Integer.valueOf(e.getGgid() == null ? e.getcounts() : n);
        }

        float j = 0;

        for (GoodsBean2 e : cartGoods) {
            j = j + e.getcost() * Float.valueOf(e.getGgid() == null ? e.getcounts() : n);
        }

        int k = 0;

        for (GoodsBean2 e : cartGoods) {

            k =
                    k + Integer.valueOf(e.getGgid() != null ? e.getGgnum() : n);
        }

        float m = 0;

        for (GoodsBean2 e : cartGoods) {
            m = m + e.getcost() * Float.valueOf(e.getGgid() != null ? e.getGgnum() : n);
        }

        sumcart = i + k;
        sumcartcost = j + m;

        tv_num.setText(String.valueOf(sumcart));
        // Rounds to two decimals: 12.345 becomes 1234.5, which rounds to 1235 and is shown as
        // 12.35.
        sumcartcost = Math.round((sumcartcost) * 100) / 100f;
        tv_total.setText(String.valueOf(sumcartcost));

    }

    public void getShopSource() {
        // The URL is the configured base plus the goods id.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=goodsone&goodsid=" + goodsid
                + "&ios=marketos&datatype=json";
        Log.e("ShopshowACtivity", "getshopSource" + url);
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap,
                new RequestManager.ReqCallBack() {
                    // 请求成功时回调
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // The server's "error" field is compared as the text "true"; on that,
                            // msg holds the message shown by case 1.
                            if (json.getString("error").equals("true")) {
                                msg.obj = json.getString("msg");
                                msg.arg1 = 1;
                                h.sendMessage(msg);
                            } else {
                                // A null "msg" yields arg1 2, which the handler ignores.
                                if (json.isNull("msg")) {
                                    msg.arg1 = 2;
                                    h.sendMessage(msg);
                                } else {

                                    JSONObject obj = json.getJSONObject("msg");
                                    JSONObject tarray = obj.getJSONObject("goods");
                                    goodsBean = new GoodsBean2();

                                    // A new list per reply, so a later reply replaces the images
                                    // instead of adding to them.
                                    listimg = new ArrayList<Shopimg>();

                                    JSONArray pr = tarray.getJSONArray("img");
                                    for (int i = 0; i < pr.length(); i++) {
                                        Shopimg pb = new Shopimg();
                                        pb.setImg(pr.getJSONObject(i).getString("imgurl"));
                                        listimg.add(pb);
                                    }
                                    goodsBean.setname(tarray.getString("name"));
                                    goodsBean.setpoint(tarray.getString("point"));
                                    goodsBean.setShopid(tarray.getString("shopid"));
                                    goodsBean.settypeid(tarray.getString("typeid"));
                                    goodsBean.setsellcount(tarray.getString("sellcount"));
                                    goodsBean.setcounts(tarray.getString("count"));
                                    goodsBean.setContent(tarray.getString("instro"));

                                    // parseFloat throws NumberFormatException, not JSONException,
                                    // when bagcost or cost is not a number.
                                    float bagcost = Float.parseFloat(tarray.getString("bagcost"));
                                    goodsBean.setbagcost(bagcost);
                                    float cost = Float.parseFloat(tarray.getString("cost"));
                                    goodsBean.setcost(cost);
                                    goodsBean.setHave_det(tarray.getString("have_det"));
                                    listpro = new ArrayList<ProductBean>();
                                    JSONArray pro = tarray.getJSONArray("product");
                                    for (int i = 0; i < pro.length(); i++) {
                                        ProductBean pb = new ProductBean();
                                        pb.setAttrname(pro.getJSONObject(i).getString("attrname"));
                                        pb.setAttrids(pro.getJSONObject(i).getString("attrids"));
                                        pb.setStock(pro.getJSONObject(i).getString("stock"));
                                        pb.setCost(pro.getJSONObject(i).getString("cost"));
                                        listpro.add(pb);
                                    }
                                    listcom = new ArrayList<Map<String, Object>>();
                                    JSONArray com1 = obj.getJSONArray("comment");
                                    for (int i = 0; i < com1.length(); i++) {
                                        Map<String, Object> mcom = new HashMap<String, Object>();
                                        mcom.put("username", com1.getJSONObject(i).getString("username"));
                                        mcom.put("addtime", com1.getJSONObject(i).getString("addtime"));
                                        mcom.put("point", com1.getJSONObject(i).getString("point"));
                                        mcom.put("content", com1.getJSONObject(i).getString("content"));

                                        // Every field is read first, but only comments with
                                        // non-empty content are kept.
                                        if (!com1.getJSONObject(i).getString("content").equals("")) {
                                            listcom.add(mcom);
                                        }
                                    }

                                    // Reads the cart quantity for this goods and stores it on the
                                    // bean with setCart; 0 when no row exists.
                                    cursor = helper.getReadableDatabase()
                                            .rawQuery("select * from cart where goodsid = ?", new String[]{String.valueOf(goodsid)});

                                    int goodscount = 0;
                                    if (cursor != null) {
                                        while (cursor.moveToNext()) {
                                            goodscount = Integer
                                                    .valueOf(cursor.getString(cursor.getColumnIndex("goodscount")));
                                        }
                                    }
                                    cursor.close();

                                    goodsBean.setCart(String.valueOf(goodscount));
                                    tempgd.add(goodsBean);
                                    // arg1 18 makes the handler fill the screen from goodsBean,
                                    // listimg and listcom, which are set above.
                                    msg.obj = result.toString();
                                    msg.arg1 = 18;
                                    h.sendMessage(msg);
                                }

                            }
                        } catch (JSONException e) {
                            // Parse errors lead to arg1 2, which leaves the screen unfilled.
                            e.printStackTrace();

                            msg.arg1 = 2;
                            h.sendMessage(msg);
                        }

                    }

                    // 请求失败时回调
                    @Override
                    public void onReqFailed(String errorMsg) {
                        // A failed request is only logged; the screen stays without details.
                        Log.e("result", errorMsg);
                    }
                });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the login screen with result 1 leads on to the order screen, with
        // this shop's id and name.
        if ((requestCode == requestcode) && (resultCode == 1)) {
            Intent intent = new Intent();
            intent.putExtra("shopid", shopid);
            intent.putExtra("shopname", shopname);
            intent.setClass(context, CarOrderActivity.class);
            startActivity(intent);
        }
    }

    /**
     * For each image, one full-size ImageView filled asynchronously by ImageLoader and one 12×12
     * dot with id k, equal to the loop index. Dots are appended to v_LinearLayout, so a second
     * call adds a second set.
     */
    public void initImages(List<Shopimg> listcx2) {

        viewList = new ArrayList<ImageView>();
        dotViewsList = new ArrayList<View>();
        ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout v_LinearLayout = (LinearLayout) findViewById(R.id.v_LinearLayout);
        int k = 0;
        for (int i = 0; i < listcx2.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(MyApp.ImgUrl(listcx2.get(i).getImg()), imageView);
            viewList.add(imageView);
            View v = new View(context);
            v.setId(k);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(12, 12);
            lp.setMargins(5, 0, 5, 0);
            v.setLayoutParams(lp);
            v.setBackgroundResource(R.drawable.dotwhite);
            v_LinearLayout.addView(v);
            dotViewsList.add(v);
            k++;
        }
    }

    private void initAdapter() {

        // Replaces the initView listener: from here on the dots follow onPageScrolled, and the
        // wrap-around in MyPageChangeListener is no longer attached.
        viewPager.setAdapter(new MyAdapter(listimg, viewList));
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            // 发生滑动的时候调用
            public void onPageScrolled(int arg0, float arg1, int arg2) {

                // onPageScrolled's first argument is the leftmost visible page, so while page 2 is
                // dragged towards 3 dot 2 stays red until page 3 is fully shown. The size check
                // skips the work when there are no images.
                if(dotViewsList.size()!=0){
                    for (int i = 0; i < dotViewsList.size(); i++) {
                        dotViewsList.get(i).setBackgroundResource(R.drawable.dotwhite);
                    }

                    dotViewsList.get(arg0).setBackgroundResource(R.drawable.dotred);
                }



            }

            @Override
            // 状态改变的时候调用
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    public void eventClick(String url) {
        // Logs the URL only.
        Log.d("TAG", "-----:" + url);
    }

    /**
     * Serves prebuilt ImageViews as pages: instantiateItem adds the view for the position and
     * returns it as the key, destroyItem removes it, and isViewFromObject compares by identity.
     * saveState returns null, so no paging state is saved.
     */
    public class MyAdapter extends PagerAdapter {
        private ArrayList<Shopimg> array = new ArrayList<Shopimg>();
        private List<ImageView> list = new ArrayList<ImageView>();

        public MyAdapter(List<Shopimg> listcx, List<ImageView> list) {
            super();
            // The cast needs an ArrayList; listimg is created as one by the network callback.
            array = (ArrayList<Shopimg>) listcx;
            this.list = list;
        }

        @Override
        public int getCount() {
            // The page count comes from the view list, not from the image data.
            return list.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(list.get(arg1));
            list.get(arg1).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
            return list.get(arg1);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {

            ((ViewPager) arg0).removeView((View) arg2);

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {

            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }

    }

    /**
     * Routes the screen's own controls. − lowers goodsCount before delcart writes it and
     * recomputes totals at once; + raises it before addcart, which lowers it back when stock is
     * short; pay requires a non-empty cart.
     */
    private class mOncliclistener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.det_del:
                    goodsCount--;
                    delcart();
                    if (goodsCount <= 0) {
                        // Clamps at 0 and hides the count and − button, leaving only +.
                        goodsCount = 0;
                        tv_count.setVisibility(View.INVISIBLE);
                        iv_del.setVisibility(View.INVISIBLE);
                    }
                    tv_count.setText(goodsCount + "");
                    // The − path refreshes the totals at once, while + refreshes them when its
                    // animation ends.
                    getAll();

                    break;
                case R.id.det_add:
                    tv_count.setVisibility(View.VISIBLE);
                    iv_del.setVisibility(View.VISIBLE);
                    goodsCount++;
                    addcart();

                    break;
                case R.id.ll_pay:

                    if (sumcart > 0) {

                        // An empty account means not logged in: login is started for a result, and
                        // onActivityResult goes on to the order screen.
                        if (account.equals("")) {
                            // 未登录
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivityForResult(intent, requestcode);
                        } else {
                            // 已登录
                            Intent intent = new Intent();
                            intent.putExtra("shopid", shopid);
                            intent.putExtra("shopname", shopname);
                            intent.setClass(DishesActivity22.this, CarOrderActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Util.alertdialog(DishesActivity22.this, "购物车为空", "请选择商品");
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Wraps the pager at its ends. Drag sets isAutoPlay false and settling sets it true; a drag
     * that ends in idle without a settle (a pull past the first or last page) jumps to the other
     * end. Example: with 3 images on page 2, a leftward pull with no settle goes to page 0.
     */
    private class MyPageChangeListener implements OnPageChangeListener {
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case 1:// 手势滑动
                    isAutoPlay = false;
                    break;
                case 2:// 界面切换
                    isAutoPlay = true;
                    break;
                case 0:// 滑动结束
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                    }
                    // 当前为第一张，此时从左向右滑，则切换到最后一张
                    else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Remembers the page for case 18 and marks only its dot red.
            currentItem = pos;
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == pos) {
                    dotViewsList.get(pos).setBackgroundResource(R.drawable.dotred);
                } else {
                    dotViewsList.get(i).setBackgroundResource(R.drawable.dotwhite);
                }
            }
        }

    }

    /**
     * Reads this shop's cart rows in query order. The index of a row in this list is the index the
     * cart-row messages carry, so it stays valid only while the table is unchanged. pid and pnum
     * may be null for rows without a spec.
     */
    private List<GoodsBean2> getAllGoodsBean2List() {
        List<GoodsBean2> cartGoods = new ArrayList<GoodsBean2>();
        Cursor cursor = database.rawQuery("select * from cart where shopid = ?", new String[]{String.valueOf(this.shopid)});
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

    /**
     * Adds one unit to the cart row at position and updates the shown row, badge and total
     * directly instead of calling getAll. Rows without pid are keyed by goodsid and raise
     * goodscount; rows with pid are keyed by pid and raise pnum. No stock check is made on this
     * path.
     */
    public void add(int position) {// 加号操作

        GoodsBean2 mygoods = getAllGoodsBean2List().get(position);
        String gid = mygoods.getId();
        mygoods.getname();
        if (mygoods.getGgid() == null) {// 非规格商品

            Message msg = new Message();
            msg.obj = gid;
            msg.arg1 = 35;
            cursor = helper.getReadableDatabase().rawQuery("select * from cart where goodsid = ?", new String[]{String.valueOf(gid)});
            int goodscount = 0;
            float goodscostone = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    goodscount = Integer.valueOf(cursor.getString(cursor.getColumnIndex("goodscount")));

                    float dajia = Float.valueOf(cursor.getString(cursor.getColumnIndex("goodscost")));
                    // Unit cost rounded to two decimals; it is added to the running total below.
                    goodscostone = Math.round((dajia) * 100) / 100f;
                }
            }

            cursor.close();

            int newgoodcount = goodscount + 1;
            contentValues.clear();
            contentValues.put("goodscount", newgoodcount);
            database.update("cart", contentValues, "goodsid = ?", new String[]{String.valueOf(gid)});

            // position + 1 skips the list header.
            View tempview = getViewByPosition(position + 1, list);

            TextView goodscoust = (TextView) tempview.findViewById(R.id.goodscoust);
            goodscoust.setText(String.valueOf(newgoodcount));
            ImageView delbtn = (ImageView) tempview.findViewById(R.id.delgdbtn);
            delbtn.setVisibility(View.VISIBLE);
            goodscoust.setVisibility(View.VISIBLE);

            sumcart = sumcart + 1;

            tv_num.setText(String.valueOf(sumcart));
            if (gid.equals(goodsid)) {
                // Keeps the screen's own quantity in step when the row is the goods shown here.
                goodsCount = newgoodcount;
                tv_count.setText(String.valueOf(newgoodcount));
            }
            search.setBackgroundResource(R.drawable.line9);

            // Example: a total of 25.0 plus a unit cost of 12.5 gives 37.5.
            sumcartcost = sumcartcost + goodscostone;
            sumcartcost = Math.round((sumcartcost) * 100) / 100f;
            tv_total.setText(String.valueOf(sumcartcost) + "");

        } else {// 规格商品

            if (goodsid.equals(gid)) {
            }
            String ggid = mygoods.getGgid();
            // A spec row is found by pid, so several specs of one goods stay in separate rows.
            cursor = helper.getReadableDatabase().rawQuery("select * from cart where pid = ?", new String[]{String.valueOf(ggid)});
            int pnum = 0;

            float goodscostone = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    pnum = Integer.valueOf(cursor.getString(cursor.getColumnIndex("pnum")));
                    float dajia = Float.valueOf(cursor.getString(cursor.getColumnIndex("goodscost")));
                    goodscostone = Math.round((dajia) * 100) / 100f;
                }
            }
            cursor.close();

            int newgoodcount = pnum + 1;
            contentValues.clear();
            contentValues.put("pnum", newgoodcount);
            database.update("cart", contentValues, "pid = ?", new String[]{String.valueOf(ggid)});
            Mylog.d("ShopshowACtivity", "addcart+添加购物" + newgoodcount);

            View tempview = getViewByPosition(position + 1, list);
            TextView goodscoust = (TextView) tempview.findViewById(R.id.goodscoust);
            goodscoust.setText(String.valueOf(newgoodcount));

            sumcart = sumcart + 1;

            tv_num.setText(String.valueOf(sumcart));

            sumcartcost = sumcartcost + goodscostone;
            sumcartcost = Math.round((sumcartcost) * 100) / 100f;
            tv_total.setText(String.valueOf(sumcartcost) + "");

        }

    }

    public void del(int position) {

        // Stops later case 18 passes from building the pages and dots again.
        imagesInited = 1;
        GoodsBean2 mygoods = getAllGoodsBean2List().get(position);
        String gid = mygoods.getId();
        if (mygoods.getGgid() == null) {
            Message msg = new Message();
            msg.obj = gid;
            msg.arg1 = 36;

            cursor = helper.getReadableDatabase().rawQuery("select * from cart where goodsid = ?", new String[]{String.valueOf(gid)});
            int goodscount = 0;
            Boolean checkgd = true;
            float goodscostone = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    goodscount = Integer.valueOf(cursor.getString(cursor.getColumnIndex("goodscount")));
                    checkgd = false;
                    float dajia = Float.valueOf(cursor.getString(cursor.getColumnIndex("goodscost")));
                    goodscostone = Math.round((dajia) * 100) / 100f;
                }
            } else {
                checkgd = true;
            }
            cursor.close();

            // With no row for this goods an alert with empty text is shown and nothing changes.
            if (checkgd == true) {

                Util.alertdialog(context, "提示信息", "");
            } else {

                int newgoodcount = goodscount - 1;

                if (newgoodcount < 1) {

                    // At 0 the row is removed; the list is rebuilt from what remains, or hidden
                    // when the cart is empty.
                    database.delete("cart", "goodsid = ?", new String[]{String.valueOf(gid)});
                    if(getAllGoodsBean2List().size()>0){
                        cartAdapter = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesActivity22");
                        list.setAdapter(cartAdapter);
                        cartAdapter.notifyDataSetChanged();
                    }else{
                        list.setVisibility(View.GONE);
                    }

                } else {
                    contentValues.clear();
                    contentValues.put("goodscount", newgoodcount);
                    database.update("cart", contentValues, "goodsid = ?", new String[]{String.valueOf(gid)});
                }

                // The row view is updated only while the row still exists; after a delete the
                // rebuilt list shows the change.
                if (newgoodcount > 0) {
                    View tempview = getViewByPosition(position + 1, list);
                    TextView goodscoust = (TextView) tempview.findViewById(R.id.goodscoust);
                    goodscoust.setText(String.valueOf(newgoodcount));
                }

                // Example: count 1 at cost 8.0 with a badge of 3 and a total of 20.0 deletes the
                // row and leaves 2 and 12.0.
                sumcartcost -=goodscostone;
                sumcart = sumcart - 1;

                tv_num.setText(String.valueOf(sumcart));
                if (gid.equals(goodsid)) {
                    goodsCount = newgoodcount;
                    tv_count.setText(String.valueOf(newgoodcount));
                }

                // An empty cart gets the line13 background; add sets line9 once items are present.
                if (sumcart == 0) {
                    search.setBackgroundResource(R.drawable.line13);
                }

                sumcartcost = Math.round((sumcartcost) * 100) / 100f;
                tv_total.setText(String.valueOf(sumcartcost) + "");

            }
        } else {

            String ggid = mygoods.getGgid();
            cursor = helper.getReadableDatabase().rawQuery("select * from cart where pid = ?", new String[]{String.valueOf(ggid)});
            int pnum = 0;
            float goodscostone = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    pnum = Integer.valueOf(cursor.getString(cursor.getColumnIndex("pnum")));
                    float dajia = Float.valueOf(cursor.getString(cursor.getColumnIndex("goodscost")));
                    goodscostone = Math.round((dajia) * 100) / 100f;
                }
            }
            cursor.close();

            int newgoodcount = pnum - 1;

            // On the spec path the row view shows the new count before the table is written; at 0
            // its count and − button are hidden.
            View tempview = getViewByPosition(position + 1, list);
            TextView goodscoust = (TextView) tempview.findViewById(R.id.goodscoust);
            goodscoust.setText(String.valueOf(newgoodcount));

            if (newgoodcount < 1) {
                ImageView delbtn = (ImageView) tempview.findViewById(R.id.delgdbtn);
                delbtn.setVisibility(View.GONE);
                goodscoust.setVisibility(View.GONE);
            }


                if (newgoodcount < 1) {

                    // The spec row is removed at 0; otherwise only its pnum is lowered.
                    database.delete("cart", "pid = ?", new String[]{String.valueOf(ggid)});
                    if(getAllGoodsBean2List().size()>0){
                        cartAdapter = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesActivity22");
                        list.setAdapter(cartAdapter);
                        cartAdapter.notifyDataSetChanged();
                    }else{
                        list.setVisibility(View.GONE);
                    }

                } else {
                    contentValues.clear();
                    contentValues.put("pnum", newgoodcount);
                    database.update("cart", contentValues, "pid = ?", new String[]{String.valueOf(ggid)});
                }


                sumcartcost -=goodscostone;
                sumcart = sumcart - 1;

                tv_num.setText(String.valueOf(sumcart));
                sumcartcost = Math.round((sumcartcost) * 100) / 100f;

                tv_total.setText(String.valueOf(sumcartcost) + "");

        }

    }

    /**
     * Returns the on-screen child when pos is visible; otherwise the adapter builds a new view
     * that is not attached to the list, so changes to it are not seen. Example: with the first
     * visible position 2 and 5 children, positions 2 to 6 are on screen and pos 4 is child 2.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
}
