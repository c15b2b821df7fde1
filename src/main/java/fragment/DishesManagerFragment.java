/*
 * Shows a paged, pull-to-refresh list of dishes for one type id, fetched from the server with the
 * stored account and password, and opens an edit screen when a row is tapped. onCreateView reads
 * the credentials and arguments, builds the list and adapter, then calls getHttpData; refresh and
 * load-more change page and call it again. The request callback parses the JSON reply into
 * dataTemporary and posts a message code to handler, and only handler touches the views and
 * contentList. The page field is shared by the request, the callback and the handler, so its value
 * when the reply arrives decides whether rows replace or extend the list.
 */
package fragment;

import adapter.DishesManagerContentAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import bean.DishesContentBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolin.sj.DishesAddActivity;
import com.dalrolin.sj.DishesManagerActivity;
import com.dalrolin.sj.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

/**
 * 外卖管理    菜品管理    对应的fragment
 */
public class DishesManagerFragment extends Fragment implements XListView.IXListViewListener {

    private XListView dishesLv;
    private DishesManagerContentAdapter managerContentAdapter;
    /**
     * Filled from the "userInfo" preferences in onCreateView; account goes into the URL as uid and
     * password is posted as "pwd".
     */
    private String account = "";
    private String password = "";
    private String typeId;
    /**
     * Defaults to "0" but is replaced by the "type" argument whenever arguments exist, and is
     * passed on to the adapter and the edit screen.
     */
    private String type = "0";
    private List<DishesContentBean.MsgBean> contentList = new ArrayList<DishesContentBean.MsgBean>();
    /**
     * Holds only the rows of the latest reply; the callback clears or replaces it and the
     * CONTENT_LIST case copies it into contentList.
     */
    private List<DishesContentBean.MsgBean> dataTemporary = new ArrayList<>();
    private View view;//这个fragment对应的view
    private MyApp myApp;
    /**
     * One-based page number: onRefresh resets it to 1, onLoadMore raises it, and a failed request
     * lowers it again when above 1.
     */
    public  int page = 1;  //默认加载第一页数据
    /**
     * Message codes sent by the request callback to handler; each code has one case in the switch
     * below.
     */
    private static final int ERROR = 0;    //error 不为 false
    private static final int IS_NULL = 1;   // 第一页无数据（msg : null 或列表为空）
    private static final int NOT_MORE_DATA = 4;   // 暂时无更多内容---
    private static final int NETWORK_ERROR = 6;   // 网络延迟，请稍后重试---
    private static final int CONTENT_LIST = 3;  //有数据

    private LinearLayout notDishesLlay;  //无数据时展示的布局
    /**
     * Only the NOT_MORE_DATA case reads this flag; refresh and load-more set it back to true
     * before each request.
     */
    public boolean isFlag = true;

   /**
    * The Callback runs on the looper of the thread that builds the fragment, so the view and list
    * updates below happen there rather than on the request thread.
    */
   Handler handler = new Handler( new Handler.Callback() {
       @Override
       public boolean handleMessage(Message msg) {
           if (getContext() == null) {   // the reply came after the fragment was destroyed
               return false;
           }
           switch (msg.what){
               case IS_NULL:
                   notDishesLlay.setVisibility(View.VISIBLE);
                   dishesLv.setVisibility(View.GONE);
                   contentList.clear();
                   managerContentAdapter.setData(contentList);
                   break;
               case ERROR:
                   Toast.makeText(getContext(),msg.obj.toString(), Toast.LENGTH_SHORT).show();
                   break;
               case CONTENT_LIST:
                   // Page 1 replaces the list and later pages append: page 1 with 10 rows, then
                   // page 2 with 10 rows, gives 20 rows.
                   if (page == 1) {
                       contentList.clear();
                   }
                   contentList.addAll(dataTemporary);
                   notDishesLlay.setVisibility(View.GONE);
                   dishesLv.setVisibility(View.VISIBLE);
                   managerContentAdapter.setData(contentList);
                   // Returns to the row stored in the static toposition when a row was last
                   // tapped, so the list reopens near the dish just edited.
                   dishesLv.smoothScrollToPosition(DishesManagerActivity.toposition);
                   dishesLv.setSelection(DishesManagerActivity.toposition);
                   break;
               case NOT_MORE_DATA:
                   if (isFlag){
                       ToastUtil.showToastByThread(getContext(),"没有更多商品",Toast.LENGTH_SHORT);
                   }
                   break;
               case NETWORK_ERROR:
                   ToastUtil.showToastByThread(getContext(),"网络延迟，请稍后重试",Toast.LENGTH_SHORT);
                   break;
           }
           return false;
       }
   });

    /**
     * Each call overwrites the static dishesManagerFragment with the new instance and passes
     * typeId and type through the arguments bundle.
     */
    public static DishesManagerFragment getInstance(String typeId,String type) {
        dishesManagerFragment = new DishesManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId",typeId);
        bundle.putString("type",type);
        dishesManagerFragment.setArguments(bundle);

        return dishesManagerFragment;
    }

    private static DishesManagerFragment dishesManagerFragment = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cast needs the application object to be a MyApp, which supplies the server base
        // address.
        myApp = (MyApp) getContext().getApplicationContext();
        SharedPreferences sp = getContext().getSharedPreferences("userInfo", 0);
        account = sp.getString("uid", "");
        password = sp.getString("pass", "");
        view = inflater.inflate(R.layout.fragment_dishes_manager, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeId = bundle.getString("typeId");
            type = bundle.getString("type");
        }
        // Views and adapter must exist before the request, since the handler cases use
        // notDishesLlay, dishesLv and managerContentAdapter.
        initViewAndAdapter();
        getHttpData();

        return view;
    }

    private void initViewAndAdapter() {
        notDishesLlay = (LinearLayout) view.findViewById(R.id.llay_not_dishes);
        dishesLv = (XListView) view.findViewById(R.id.lv_dishes);
        // The adapter is given the same contentList object that handler later fills, along with
        // this fragment and type.
        managerContentAdapter = new DishesManagerContentAdapter(getContext(), contentList, this,type);
        dishesLv.setAdapter(managerContentAdapter);
        dishesLv.setPullLoadEnable(true);
        dishesLv.setXListViewListener(this);
        dishesLv.smoothScrollToPosition(DishesManagerActivity.toposition);
        dishesLv.setSelection(DishesManagerActivity.toposition);
        dishesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DishesManagerActivity.toposition = position;
                // Subtracts one for the row the list puts before the data, so position 1 maps to
                // contentList index 0; the bounds check ignores taps outside the data.
                int pos = position -1;
                if (pos >= 0 && pos < contentList.size()) {
                    Intent intent = new Intent(getContext(), DishesAddActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("action", "edit");//增加动作标识
                    intent.putExtra("editShopId", contentList.get(pos).getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取网络数据--请求菜品列表
     */
    public void getHttpData() {
        // The page and type id go into the query string; the password is sent separately in the
        // parameter map.
        String url =  myApp.getWebConfig() + "/index.php?ctrl=app&action=newgoodslist&uid=" + account + "&typeid=" + typeId + "&datatype=json&page=" + page;
        Log.e("dishes--url",url);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(getContext()).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result",result.toString());
                dataTemporary.clear();
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The error field is compared as text, so any value other than "false" takes
                    // the else branch.
                    if (jsonObject.getString("error").equals("false")) {
                        // A JSON null msg reads back as the text "null": on page 1 this shows the
                        // empty layout, on later pages it only reports no more data.
                        if ((jsonObject.getString("msg").equals("null"))) {
                            if (page == 1) {
                                handler.sendEmptyMessage(IS_NULL);
                            } else {
                                handler.sendEmptyMessage(NOT_MORE_DATA);
                            }
                        } else {
                            JSONArray msgArray = jsonObject.getJSONArray("msg");
                            // Replaces the list reference, so the list cleared above is dropped
                            // rather than filled.
                            dataTemporary = new Gson().fromJson(msgArray.toString(), new TypeToken<List<DishesContentBean.MsgBean>>() {
                            }.getType());
                            if (dataTemporary.size() == 0) {
                                // An empty array is handled like a null msg: empty layout on page
                                // 1, "no more" toast afterwards.
                                handler.sendEmptyMessage(page == 1 ? IS_NULL : NOT_MORE_DATA);
                            } else {
                                handler.sendEmptyMessage(CONTENT_LIST);
                            }
                        }
                    } else {
                        // On page 1 the server's msg text is shown as a toast; on later pages an
                        // error is treated as the end of the data and page keeps its raised value.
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
                    // A reply that is not the expected JSON shows the network toast, and page is
                    // not lowered here.
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                if (page > 1) {
                    // Example: load-more raises page from 1 to 2, the request fails, page returns
                    // to 1, and the next load-more asks for page 2 again.
                    page--;   // the next load more asks for this page again
                }
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
    }

    /**
     * Stops both spinners and stamps the refresh time; the callers run it right after starting the
     * request, not when the reply arrives.
     */
    private void onLoad() {
        dishesLv.stopRefresh();
        dishesLv.stopLoadMore();
        dishesLv.setRefreshTime(GetTime());
    }
    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // hh is the 12-hour clock, so the time shown carries no AM or PM marker.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        return sDateFormat.format(new Date());
    }

    /**
     * 下拉刷新，加载最新内容
     */
    @Override
    public void onRefresh() {
        isFlag = true;
        page = 1;
        getHttpData();
        onLoad();  //停止刷新
    }

    /*
     *加载更多
     */
    @Override
    public void onLoadMore() {
        isFlag = true;
        page++;
        getHttpData();
        onLoad();
    }

    /**
     * 移除handle回调处理
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no case runs on a destroyed view; replies that arrive later are
        // caught by the getContext check in handleMessage.
        handler.removeCallbacksAndMessages(null);
    }
}
