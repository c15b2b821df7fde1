/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list, fetched page by page
 * from the web server, and lets the user pick, set as default, edit or delete an address. flush
 * and getaddressData each start a thread that sends a request through RequestManager, using the
 * uid and pass values from the "userInfo" preferences. Their callbacks store the response text in
 * gethttpsString and post message 5 (replace the list) or 0 (append to it) to handler. The handler
 * parses the "msg" array into AddressBean entries in addressBeans and then sends 3, which builds a
 * new MyAdapter over that list. When the screen is opened with the extra flag "1", tapping a row
 * returns that contact as the activity result and saves it in the "addrInfo" preferences.
 */
package com.dalrolin.sj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.AddressBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import myapp.MyApp;

import myclass.DBOpenHelper;
import myclass.Util;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * Acts as the XListView listener, so the list's pull-down and pull-up gestures call onRefresh and
 * onLoadMore here.
 */
public class AddressListActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Set to the current instance in initData.
     */
    public static AddressListActivity addresslist;
    private MyAdapter adapter;
    private Context mcontext;
    private XListView Xlt_address;
    private MyApp app = null;
    public Handler h = null;
    private DBOpenHelper helper;
    private SQLiteDatabase db;
    /**
     * Created when the activity object is built, and used only to delay the refresh and load-more
     * runnables by 500 ms.
     */
    private Handler mHandler = new Handler();
    private Cursor cursor = null;
    private LinearLayout ll_add;
    /**
     * Back-key switch: when it is 1, a back press only resets it to 0; otherwise a back press
     * finishes the activity.
     */
    private int goint = 0;
    /**
     * Holds the last raw response text, or the error message, from whichever request finished most
     * recently; all requests write to this one field and the handler reads it.
     */
    private String gethttpsString;
    /**
     * Backs the adapter; the adapter reads this list directly, so changes show up only after
     * notifyDataSetChanged or after a new adapter is set.
     */
    private ArrayList<AddressBean> addressBeans = new ArrayList<AddressBean>();
    private Handler handler;
    private Intent intent;
    /**
     * The "flag" extra from the launching intent; only "1" turns on pick-and-return mode in the
     * item click listener.
     */
    private String flag = null;
    /**
     * Stops a refresh and a load-more from starting while another is pending; onLoad clears it.
     */
    private boolean is_loading = false;
    /**
     * One-based page number sent as the page query parameter; onStart and onRefresh reset it to 1
     * and onLoadMore increments it.
     */
    private int page = 1;
    private View top;

    /**
     * The order matters: initData creates app before any request reads it, and initView finds
     * ll_add before setonclicListener attaches a listener to it. The handler is created at the
     * end, which is still before onStart calls flush, so it exists before any callback posts to
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        top = findViewById(R.id.top);
        setHeadView();

        initData();
        initView();
        setonclicListener();

        intent = getIntent();
        flag = intent.getStringExtra("flag");
        Xlt_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                Log.e("", "XXXXXXXXXXXXXX");
                // Without a flag, a tap only logs and nothing is returned.
                if (flag == null) {
                    Log.e("0", "IIIIIIIIIIIIIIII");
                } else {
                    Log.e("", "LLLLLLLLLLLLLLLLLL");
                    if (flag.equals("1")) {
                        // Tap positions are offset by one from addressBeans indices, so row
                        // position 1 reads addressBeans.get(0).
                        intent.putExtra("name", addressBeans.get(position - 1).getContactname());
                        intent.putExtra("sex", addressBeans.get(position - 1).getSex());
                        intent.putExtra("tel", addressBeans.get(position - 1).getPhone());
                        intent.putExtra("addr", addressBeans.get(position - 1).getAddress());
                        // intent holds the object returned by getIntent(), so the extras added
                        // above go back with the result.
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                        // Also saves the choice under "addrInfo"; the delete handler clears these
                        // keys if this same address id is later deleted.
                        SharedPreferences userInfo = getSharedPreferences("addrInfo", 0);
                        userInfo.edit().putString("username", addressBeans.get(position - 1).getContactname()).commit();
                        userInfo.edit().putString("addressid", addressBeans.get(position - 1).getId()).commit();
                        userInfo.edit().putString("sex", addressBeans.get(position - 1).getSex()).commit();
                        userInfo.edit().putString("tel", addressBeans.get(position - 1).getPhone()).commit();
                        userInfo.edit().putString("addr",
                                addressBeans.get(position - 1).getAddress()).commit();
                        finish();
                    }
                }

            }
        });
        // Built with the no-argument constructor in onCreate, so it runs on the main thread's
        // looper and the adapter and list view are changed only there.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message codes: 0 appends a parsed page, 1 and 2 fetch again through
                // getaddressData, 3 rebuilds the adapter, and 5 replaces the whole list with a
                // parsed page.
                switch (msg.what) {
                    case 0:
                        if (gethttpsString != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(gethttpsString);

                                // If "error" is "true" or "msg" is null, case 0 ends without
                                // sending 3, so the rows on screen stay as they were; a missing
                                // "error" key throws JSONException, which is caught below.
                                if (jsonObject.getString("error").equals("true") || jsonObject.isNull("msg")) {
                                    break;
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("msg");

                                // Each array element becomes one AddressBean. Any of the eight
                                // keys missing makes getString throw and ends the loop, and the
                                // beans added before that point are kept.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    String id = jsonObject2.getString("id");
                                    String contactname = jsonObject2.getString("contactname");
                                    String address = jsonObject2.getString("address");
                                    String phonenet = jsonObject2.getString("phone");
                                    String isdefault = jsonObject2.getString("default");
                                    String sexnet = jsonObject2.getString("sex");
                                    String detailadr = jsonObject2.getString("detailadr");
                                    String bigadr = jsonObject2.getString("bigadr");
                                    Log.e("sex", sexnet);
                                    AddressBean bean1 = new AddressBean();
                                    bean1.setContactname(contactname);
                                    bean1.setPhone(phonenet);
                                    bean1.setSex(sexnet);
                                    bean1.setId(id);
                                    bean1.setAddress(address);
                                    bean1.setDetailadr(detailadr);
                                    bean1.setBigadr(bigadr);
                                    bean1.setIs_default(isdefault);
                                    addressBeans.add(bean1);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Sent after both a full parse and a parse failure, so the adapter is
                            // rebuilt with whatever entries were added.
                            handler.sendEmptyMessage(3);
                        }

                        break;
                    case 1:
                        getaddressData();

                        break;
                    case 2:
                        getaddressData();
                        break;
                    case 3:
                        if (addressBeans != null) {
                            // Creates a fresh adapter over the same list instead of notifying the
                            // old one.
                            adapter = new MyAdapter();
                            Xlt_address.setAdapter(adapter);

                        }

                        break;
                    // 刷新
                    case 5:
                        if (gethttpsString != null) {
                            // The list is cleared before parsing, so an error reply or text that
                            // is not JSON leaves the list empty instead of showing old rows.
                            addressBeans.clear();
                            try {
                                JSONObject jsonObject = new JSONObject(gethttpsString);

                                if (jsonObject.getString("error").equals("true") || jsonObject.isNull("msg")) {
                                    // Rebuilds the adapter so the cleared list is shown; for
                                    // example, a reply of {"error":"true"} ends with zero rows on
                                    // screen.
                                    handler.sendEmptyMessage(3);
                                    break;
                                }

                                JSONArray jsonArray = jsonObject.getJSONArray("msg");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    String id = jsonObject2.getString("id");
                                    String contactname = jsonObject2.getString("contactname");
                                    String address = jsonObject2.getString("address");
                                    String phonenet = jsonObject2.getString("phone");
                                    String isdefault = jsonObject2.getString("default");
                                    String sexnet = jsonObject2.getString("sex");
                                    String detailadr = jsonObject2.getString("detailadr");
                                    String bigadr = jsonObject2.getString("bigadr");
                                    AddressBean bean1 = new AddressBean();
                                    bean1.setContactname(contactname);
                                    bean1.setPhone(phonenet);
                                    bean1.setSex(sexnet);
                                    bean1.setId(id);
                                    bean1.setAddress(address);
                                    bean1.setDetailadr(detailadr);
                                    bean1.setBigadr(bigadr);
                                    bean1.setIs_default(isdefault);
                                    addressBeans.add(bean1);
                                }
                                Log.e("yyyyyyyyyyyyyyyy", jsonObject.toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(3);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /**
     * Uses BaseActivity helpers on the included top view to set the title and make the left header
     * image close the screen.
     */
    private void setHeadView() {
        setHeaderTitle(top, "管理收货人地址");
        setHeaderLeftImage(top, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 下拉刷新 加载更多 的操作回调
     */
    private void onLoad() {
        // Stops both the refresh and load-more indicators, stamps the refresh time, and reopens
        // the is_loading guard.
        Xlt_address.stopRefresh();
        Xlt_address.stopLoadMore();
        Xlt_address.setRefreshTime(GetTime());
        is_loading = false;
    }

    @Override
    public void onRefresh() {
        if (!is_loading) {
            is_loading = true;

            page = 1;
            // flush only starts a thread, so onLoad below runs before the response arrives; the
            // handler updates the rows later, through message 5.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clears the list at once so old rows are not appended to; case 5 clears it
                    // again when the reply is handled.
                    addressBeans.clear();
                    flush();
                    onLoad();
                }
            }, 500);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // hh is the 12-hour field and the pattern has no AM/PM marker; the four spaces are kept as
        // written in the displayed time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        return sDateFormat.format(new Date());
    }

    @Override
    public void onLoadMore() {
        if (!is_loading) {
            is_loading = true;
            // Incremented before the fetch, and getaddressData reads page when its thread runs.
            // Example: after the first load page is 1, so the first pull-up requests page 2 and
            // message 0 appends its entries after the existing ones.
            page++;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getaddressData();
                    onLoad();
                }
            }, 500);
        }
    }

    /**
     * Replacing load: both callbacks post 5, so the handler clears addressBeans before adding the
     * page that was fetched.
     */
    private void flush() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                // Both values default to the empty string when the user is not stored; uid goes
                // into the query string and the password goes into the parameter map.
                String uid = sharedPreferences.getString("uid", "");
                String pwd = sharedPreferences.getString("pass", "");
                String url =
                        app.getWebConfig() + "/index.php?ctrl=app&action=addresslist&uid=" + uid
                                + "&datatype=json&page=" + page;

                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("pwd", pwd);
                RequestManager.getInstance(AddressListActivity.this).requestAsyn(url, 0, paramsMap,
                        new RequestManager.ReqCallBack() {
                            @Override
                            public void onReqSuccess(Object result) {

                                Log.e("add--result", result.toString());
                                gethttpsString = result.toString();
                                // The callbacks only store text and post a message; all parsing
                                // and list changes happen in the handler.
                                handler.sendEmptyMessage(5);
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {

                                // A failure stores the error text in place of a reply; if that
                                // text is not JSON, case 5 catches the exception after clearing
                                // the list.
                                gethttpsString = errorMsg;
                                handler.sendEmptyMessage(5);
                            }
                        });
            }
        }).start();
    }

    /**
     * 获取我的收货地址--参数--uid pwd
     */
    private void getaddressData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                String uid = sharedPreferences.getString("uid", "");
                String pwd = sharedPreferences.getString("pass", "");
                String url =
                        app.getWebConfig() + "/index.php?ctrl=app&action=addresslist&uid=" + uid
                                + "&datatype=json&page=" + page;

                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("pwd", pwd);
                RequestManager.getInstance(AddressListActivity.this).requestAsyn(url, 0, paramsMap,
                        new RequestManager.ReqCallBack() {
                            @Override
                            public void onReqSuccess(Object result) {

                                Log.e("add--result", result.toString());
                                gethttpsString = result.toString();
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {

                                gethttpsString = errorMsg;
                                handler.sendEmptyMessage(0);
                            }
                        });
            }
        }).start();
    }

    private void setonclicListener() {
        ll_add.setOnClickListener(new mOncliclistener());
    }

    private void initView() {
        Xlt_address = (XListView) findViewById(R.id.Xlt_address);
        // Turns on pull-up loading so XListView can call onLoadMore; the next line routes both
        // gestures to this activity.
        Xlt_address.setPullLoadEnable(true);
        Xlt_address.setXListViewListener(this);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
    }

    /**
     * Registers this activity in the application's activity list, records the static reference,
     * and opens a writable database that onDestroy closes. addressBeans is replaced here before
     * any adapter exists.
     */
    private void initData() {
        app = (MyApp) getApplicationContext();
        ArrayList<Activity> activityList = app.getActivity();
        activityList.add(this);
        mcontext = this;
        addresslist = this;
        addressBeans = new ArrayList<AddressBean>();
        helper = new DBOpenHelper(mcontext);
        db = helper.getWritableDatabase();
    }

    /**
     * Runs each time the screen becomes visible, including on return from AddLianXiRenActivity
     * after an add or edit, so the list is reloaded from page 1 each time.
     */
    @Override
    public void onStart() {
        page = 1;
        flush();
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is acted on; held-key repeats have a nonzero repeat count and
        // are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (goint == 1) {
                goint = 0;
            } else {
                finish();
            }
        }
        // Returns false for every key, including back after finish has been called.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database opened in initData.
        if (db != null) {
            db.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Caches the row's child views; it is stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    private static class MyHolder {
        TextView addressname, name, phone, sex;
        LinearLayout im_delete, im_edite, imageView, ll;
        ImageView imageView1;
    }

    /**
     * A single holder field is shared by all getView calls, and each call reassigns it before use.
     */
    private class MyAdapter extends BaseAdapter {
        MyHolder holder;

        @Override
        public int getCount() {
            return addressBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return addressBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates and looks up children only when there is no recycled row; otherwise the
            // cached holder is reused.
            if (convertView == null) {
                holder = new MyHolder();
                convertView = View.inflate(mcontext, R.layout.item_address, null);
                holder.addressname = (TextView) convertView.findViewById(R.id.reciver_address);
                holder.im_delete = (LinearLayout) convertView.findViewById(R.id.im_delete);
                holder.im_edite = (LinearLayout) convertView.findViewById(R.id.im_edite);
                holder.imageView = (LinearLayout) convertView.findViewById(R.id.ll_default);
                holder.imageView1 = (ImageView) convertView.findViewById(R.id.im_default);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.myll);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.phone = (TextView) convertView.findViewById(R.id.reciver_phone);
                holder.sex = (TextView) convertView.findViewById(R.id.sex);
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }
            holder.addressname.setText(addressBeans.get(position).getAddress());
            holder.name.setText(addressBeans.get(position).getContactname());
            holder.phone.setText(addressBeans.get(position).getPhone());
            // "0" shows the first label; any other value shows the second.
            if (addressBeans.get(position).getSex().equals("0")) {
                holder.sex.setText("男士");
            } else {
                holder.sex.setText("女士");
            }
            // Each bind of the default row writes its address, name, sex and phone to
            // "addressdefalut"; the addressid key is written only by the tap handler below.
            if (addressBeans.get(position).getIs_default().equals("1")) {
                holder.imageView1.setImageResource(R.drawable.new_default_choice);
                SharedPreferences sharedPreferences = getSharedPreferences("addressdefalut", MODE_PRIVATE);
                sharedPreferences.edit().putString("address", addressBeans.get(position).getAddress()).commit();
                sharedPreferences.edit().putString("name", addressBeans.get(position).getContactname()).commit();
                sharedPreferences.edit().putString("sex", addressBeans.get(position).getSex()).commit();
                sharedPreferences.edit().putString("phone", addressBeans.get(position).getPhone()).commit();
            } else {
                holder.imageView1.setImageResource(R.drawable.new_default);
            }

            // Stores the row index as the view id, so each click handler gets the addressBeans
            // index back through v.getId(). This replaces the layout id, and every bind sets it
            // again.
            holder.imageView.setId(position);
            //设置默认地址
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Util.isFastDoubleClick()) {
                        // The id is read before the background thread starts, so the request uses
                        // the address shown on the tapped row.
                        final String addressid = addressBeans.get(v.getId()).getId();
                        // Marks exactly one entry as default and all others as not default; for
                        // example, with three entries and a tap on index 1 the flags become "0",
                        // "1", "0".
                        for (int i = 0; i < (addressBeans.size()); i++) {

                            if (v.getId() == i) {
                                addressBeans.get(i).setIs_default("1");
                            } else {
                                addressBeans.get(i).setIs_default("0");
                            }
                        }
                        // Refreshes the rows right away from the local flags, before the server
                        // has answered.
                        MyAdapter.this.notifyDataSetChanged();
                        SharedPreferences sharedPreferences = getSharedPreferences("addressdefalut", MODE_PRIVATE);
                        sharedPreferences.edit().putString("addressid", addressBeans.get(v.getId()).getId()).commit();
                        sharedPreferences.edit().putString("address", addressBeans.get(v.getId()).getAddress())
                                .commit();
                        sharedPreferences.edit().putString("name", addressBeans.get(v.getId()).getContactname())
                                .commit();
                        sharedPreferences.edit().putString("sex", addressBeans.get(v.getId()).getSex()).commit();
                        sharedPreferences.edit().putString("phone", addressBeans.get(v.getId()).getPhone()).commit();

                        // Sends the set-default request; its callbacks only store the reply text
                        // and post nothing to the handler, so the list is not fetched again here.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                                String uid = sharedPreferences.getString("uid", "");
                                String pwd = sharedPreferences.getString("pass", "");
                                String url = app.getWebConfig() + "/index.php?ctrl=app&action=setdefaddress&uid=" + uid
                                        + "&datatype=json&addresid=" + addressid;
                                HashMap<String, String> paramsMap = new HashMap<String, String>();
                                paramsMap.put("pwd", pwd);
                                RequestManager.getInstance(AddressListActivity.this).requestAsyn(url, 0, paramsMap,
                                        new RequestManager.ReqCallBack() {
                                            @Override
                                            public void onReqSuccess(Object result) {

                                                Log.e("add--result", result.toString());
                                                gethttpsString = result.toString();
                                            }

                                            @Override
                                            public void onReqFailed(String errorMsg) {

                                                gethttpsString = errorMsg;
                                            }
                                        });
                                Log.e("xxxxxxxxxxxxxxxxxxx", gethttpsString); // 返回的json字符串
                            }
                        }).start();

                    }
                }
            });
            //编辑地址信息
            holder.im_edite.setId(position);
            holder.im_edite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Util.isFastDoubleClick()) {

                        String.valueOf(v.getId());
                        // Passes every field of the tapped entry to AddLianXiRenActivity; when
                        // that screen closes, onStart reloads the list from the server.
                        Intent intent = new Intent(AddressListActivity.this, AddLianXiRenActivity.class);
                        intent.putExtra("id", addressBeans.get(v.getId()).getId());
                        intent.putExtra("bigadr", addressBeans.get(v.getId()).getBigadr());
                        intent.putExtra("phone", addressBeans.get(v.getId()).getPhone());
                        intent.putExtra("contactname", addressBeans.get(v.getId()).getContactname());
                        intent.putExtra("is_default", addressBeans.get(v.getId()).getIs_default());
                        intent.putExtra("detailadr", addressBeans.get(v.getId()).getDetailadr());
                        intent.putExtra("sex", addressBeans.get(v.getId()).getSex());
                        startActivity(intent);
                    }
                }
            });
            //删除地址信息
            holder.im_delete.setId(position);
            holder.im_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Util.isFastDoubleClick()) {
                        // The toast is shown before the delete request is sent and does not depend
                        // on its reply.
                        Toast.makeText(mcontext, "已删除", Toast.LENGTH_SHORT).show();
                        final String addressid = addressBeans.get(v.getId()).getId();

                        // If the deleted id matches the address saved as the last pick in
                        // "addrInfo", all five of those keys are set to empty strings.
                        SharedPreferences sharedPreferences1 = getSharedPreferences("addrInfo", 0);
                        String addressids = sharedPreferences1.getString("addressid", "");
                        Log.e("我的地址ID 不dddd为空", "__________-------------" + addressids);
                        // An empty saved id means no pick has been stored, so there is nothing to
                        // clear.
                        if (!addressids.equals("")) {
                            Log.e("我的地址ID 不为空", "__________-------------");
                            if (addressids.equals(addressid)) {
                                Log.e("我的地址ID 相同", "__________-------------");
                                SharedPreferences sharedPreferences = getSharedPreferences("addrInfo", 0);
                                sharedPreferences.edit().putString("username", "").commit();
                                sharedPreferences.edit().putString("addressid", "").commit();
                                sharedPreferences.edit().putString("sex", "").commit();
                                sharedPreferences.edit().putString("tel", "").commit();
                                sharedPreferences.edit().putString("addr", "").commit();
                            }
                        }

                        // Removes the entry by index before the request runs, which shifts later
                        // entries down by one; notifyDataSetChanged rebinds the rows so each view
                        // id matches its new index.
                        addressBeans.remove(v.getId());
                        MyAdapter.this.notifyDataSetChanged();
                        // Sends the delete request with the id read before the removal; the reply
                        // is stored in gethttpsString and not passed to the handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                                String uid = sharedPreferences.getString("uid", "");
                                String pwd = sharedPreferences.getString("pass", "");
                                String url = app.getWebConfig() + "/index.php?ctrl=app&action=deladdress&uid=" + uid
                                        + "&datatype=json&addresid=" + addressid;
                                HashMap<String, String> paramsMap = new HashMap<String, String>();
                                paramsMap.put("pwd", pwd);
                                RequestManager.getInstance(AddressListActivity.this).requestAsyn(url, 0, paramsMap,
                                        new RequestManager.ReqCallBack() {
                                            @Override
                                            public void onReqSuccess(Object result) {

                                                Log.e("add--result", result.toString());
                                                gethttpsString = result.toString();
                                            }

                                            @Override
                                            public void onReqFailed(String errorMsg) {

                                                gethttpsString = errorMsg;
                                            }
                                        });
                                Log.e("xxxxxxxxxxxxxxxxxxx", gethttpsString); // 返回的json字符串
                            }
                        }).start();
                    }
                }
            });
            return convertView;
        }

    }

    //跳转到新增联系人界面
    private class mOncliclistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Branches on the clicked view's id; only ll_add is handled, and it opens the
            // add-contact screen with no extras.
            switch (v.getId()) {

                case R.id.ll_add:
                    Intent intent = new Intent(AddressListActivity.this, AddLianXiRenActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }

    }
}
