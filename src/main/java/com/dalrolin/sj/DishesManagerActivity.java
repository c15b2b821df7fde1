/*
 * Shows the product management screen: a category list on the left, fetched from the server, and a
 * DishesManagerFragment on the right listing products of the selected category. A category with
 * sub-categories stands for its first sub-category. The request callback posts results to a
 * handler, which fills the adapter, keeps the previous selection when its id is still present, and
 * swaps the fragment through showFragment. Two header rows open the category manager or the
 * add-product screen, and the list is fetched again on onRestart so changes made there show on
 * return.
 */
package com.dalrolin.sj;

import adapter.DishesNavigationAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.DishesNavigationBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fragment.DishesManagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class DishesManagerActivity extends BaseActivity implements View.OnClickListener {
    private View top;
    private Context context;
    private DishesManagerFragment dishesManagerFragment;
    private FragmentManager manager;
    /**
     * Starts as a blank Fragment that is never added, so the first showFragment call always
     * differs from it and adds the real fragment.
     */
    private Fragment mContent=new Fragment();
    private RelativeLayout shopAddRlay,shopListRlay;
    public TextView nameTv;
    private ListView navigationLv;
    public static DishesNavigationAdapter navigationAdapter;
    public static int toposition=0;
    private static final int IS_NULL = 2;//当前网络请求返回的数据为空
    private static final int ERROR = 0;//接口返回错误信息
    private static final int NETWORK_ANOMALY = 1;
    private static final int NAVIGATION_LIST = 3;//分类导航列表 http数据获取
    /**
     * Id of the category whose products are shown; it survives reloads so a refresh can keep the
     * same selection. It starts empty, which forces the first-category fallback on first load.
     */
    private String typeId="";
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> navigationList = new ArrayList<>();
    /**
     * Taken from the launching intent and forwarded unchanged to the adapter, each fragment
     * instance and the screens started from here.
     */
    private String type="0";//传递参数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishes_manager);
        context=this;
        manager=getSupportFragmentManager();
        type=getIntent().getStringExtra("type");
        initView();
        setHeadView();
        initLiner();
        getNavigationData();
    }
    private void setHeadView(){
        setHeaderTitle(top, "商品管理");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initLiner(){

        shopListRlay.setOnClickListener(this);
        shopAddRlay.setOnClickListener(this);
        navigationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                navigationAdapter.setCurrentItem(position);
                // When the tapped category has sub-categories, the first one's name and id are
                // used instead of the parent's, e.g. parent Drinks with [Tea, Coffee] shows Tea.
                if (navigationList.get(position).getSontype()!=null&&navigationList.get(position).getSontype().size()!=0){
                    nameTv.setText(navigationList.get(position).getSontype().get(0).getName());
                    typeId=navigationList.get(position).getSontype().get(0).getId();
                    dishesManagerFragment = DishesManagerFragment.getInstance(typeId,type);
                    showFragment(dishesManagerFragment);
                }else{
                    nameTv.setText(navigationList.get(position).getName());
                    typeId=navigationList.get(position).getId();
                    dishesManagerFragment = DishesManagerFragment.getInstance(typeId,type);
                    showFragment(dishesManagerFragment);
                }
            }
        });

    }
    private void initView(){
        top=findViewById(R.id.top);
        navigationLv=(ListView)findViewById(R.id.lv_shop_navigation);
        nameTv=(TextView)findViewById(R.id.tv_shop_classification_name);
        shopAddRlay=(RelativeLayout)findViewById(R.id.rlay_shop_add);
        shopListRlay=(RelativeLayout)findViewById(R.id.rlay_shop_list);
        navigationAdapter=new DishesNavigationAdapter(context,navigationList,this,type);
        navigationLv.setAdapter(navigationAdapter);
    }
    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.rlay_shop_list:
                // Drops any queued handler messages before leaving, so a reply already queued is
                // not applied while another screen is in front.
                handler.removeCallbacksAndMessages(null);
                intent.setClass(context,DishesClassificationManagerActivity.class);
                intent.putExtra("type",type);
                startActivity(intent);
                break;
            case R.id.rlay_shop_add:
                Log.e("newmy",type+"xxx");
                intent.setClass(context,DishesAddActivity.class);
                intent.putExtra("action","add");
                intent.putExtra("type",type);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetches on return so categories changed in the screens started from here show up.
        getNavigationData();
    }

    private void getNavigationData(){
        String  url =myApp.getWebConfig()+"/index.php?ctrl=app&action=newgoodstype&uid="+account+"&datatype=json";//分类导航列表接口
        Log.e("navigation--url",myApp.getWebConfig()+"/index.php?ctrl=app&action=newgoodstype&uid="+account+"&datatype=json");
        HashMap<String ,String> paramsMap=new HashMap<>();
        paramsMap.put("pwd",password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result",result.toString());
                navigationList.clear();
                Message message=new Message();
                try {
                    JSONObject jsonObject=new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")){//请求成功
                        JSONObject msgObject=jsonObject.getJSONObject("msg");
                        JSONArray typeinfoArray = msgObject.getJSONArray("typeinfo");
                        Gson gson = new Gson();
                        // The categories sit under msg.typeinfo, unlike a flat msg array; Gson
                        // builds the typed list through the TypeToken.
                        navigationList = gson.fromJson(typeinfoArray.toString(),
                                new TypeToken<List<DishesNavigationBean.MsgBean.TypeinfoBean>>(){}.getType());
                        if (navigationList.size()==0){//分类列表为空的情况下
                            handler.sendEmptyMessage(IS_NULL);
                            return;
                        }
                        handler.sendEmptyMessage(NAVIGATION_LIST);
                    }else{//有错误信息
                        message.what=ERROR;
                        message.obj=jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
            }
        });
    }
    Handler handler=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ERROR:
                    Toast.makeText(context,""+msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ANOMALY:
                    Toast.makeText(context,"网络错误，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
                // An empty reply clears the list and label and shows a fragment for the empty type
                // id.
                case IS_NULL:
                    navigationList.clear();
                    navigationAdapter.setData(navigationList);
                    nameTv.setText("");
                    dishesManagerFragment = DishesManagerFragment.getInstance("",type);
                    showFragment(dishesManagerFragment);
                    break;
                case NAVIGATION_LIST:
                    boolean typeFalg=false;
                    int cur=0;
                    // Only top-level ids are compared with typeId; there is no break, so the last
                    // match wins, and cur stays 0 when nothing matches.
                    for (int i = 0; i < navigationList.size(); i++) {
                        if(navigationList.get(i).getId().equals(typeId)){
                            typeFalg=true;
                            cur=i;
                        }
                    }
                    navigationAdapter.setData(navigationList);
                    navigationAdapter.setCurrentItem(cur);
                    // If the previous selection was not found, for example on first load when
                    // typeId is empty, the first category, or its first sub-category, becomes the
                    // selection.
                    if (!typeFalg) {
                        if (navigationList.get(0).getSontype() != null && navigationList.get(0).getSontype().size() != 0) {
                            nameTv.setText(navigationList.get(0).getSontype().get(0).getName());//默认选中第一个分类
                            typeId = navigationList.get(0).getSontype().get(0).getId();
                        } else {
                            nameTv.setText(navigationList.get(0).getName());//默认选中第一个分类
                            typeId = navigationList.get(0).getId();
                        }
                    }
                    // A fragment for typeId is shown in both cases, so a refresh also reloads the
                    // products of the kept category.
                    dishesManagerFragment = DishesManagerFragment.getInstance(typeId,type);
                    showFragment(dishesManagerFragment);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued messages so a reply arriving late is not handled after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press clears pending messages and closes the screen before the default key
        // handling runs.
        handler.removeCallbacksAndMessages(null);
        finish();
        return super.onKeyDown(keyCode, event);
    }

    //Fragment切换；
    public void showFragment(Fragment f) {
        // Compares by reference: the same instance is left alone, otherwise the current one is
        // hidden and the new one is added once and then only shown.
        if(mContent!=f){
            FragmentTransaction ft=manager.beginTransaction();

            ft.hide(mContent);
            mContent=f;
            if(!f.isAdded()){
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // is saved, for example when a reply arrives late, at the cost of the change being
                // lost if the state is restored.
                ft.add(R.id.content, f).show(f).commitAllowingStateLoss();
            }else{
                ft.show(f).commitAllowingStateLoss();
            }
        }

    }

}
