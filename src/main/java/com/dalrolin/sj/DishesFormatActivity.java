/*
 * Lets the user tick spec items under spec categories fetched from the server, then returns the
 * ticked items and their combinations to the calling screen. On start the previous selection
 * (category ids plus per-category item names and ids) is read from the intent and the category
 * list is requested. The handler then builds one DishesFormatView per category, pre-ticking those
 * whose id was passed in. Save rebuilds the parallel lists from the views, rejects more than two
 * distinct categories, expands the ticked items into combinations and finishes with result code 3.
 */
package com.dalrolin.sj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import bean.DishesFormatBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

import view.DishesFormatView;

public class DishesFormatActivity extends BaseActivity{
    private View top;
    private Context context;
    private LinearLayout formatLlay;
    /**
     * Result code handed to setResult when the selection is saved.
     */
    private static final int resultFormatCode=3;
    public List<DishesFormatView> formatViews = new ArrayList<>();
    private List<DishesFormatBean.MsgBean> formatList = new ArrayList<>();
    /**
     * One inner list per category view that has ticked items, in view order; the input for
     * building combinations.
     */
    private ArrayList<ArrayList<DishesFormatBean.MsgBean.DetBean>> listFormat = new ArrayList<>();
    /**
     * Combinations built from listFormat: each inner list holds one item per category, so one or
     * two entries.
     */
    private ArrayList<ArrayList<DishesFormatBean.MsgBean.DetBean>> data = new ArrayList<>();
    /**
     * msgIdList, detNameList and detIdList are kept index-aligned: position j in the two nested
     * lists holds the names and ids ticked under category msgIdList[j].
     */
    public ArrayList<String> msgIdList = new ArrayList<>();
    private ArrayList<String> msgNameList = new ArrayList<>();
    private ArrayList<ArrayList<String>> detNameList = new ArrayList<>();
    private ArrayList<ArrayList<String>> detIdList = new ArrayList<>();
    private int formatNum=0;
    private static final int ERROR = 0;//接口返回错误信息
    private static final int ISNULL = 1;//规格列表为空
    private static final int FORMAT_LIST = 2;//规格分类列表 http数据获取
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishes_format);
        context=this;
        initView();
        setHeadView();
        // Replaces the empty lists with the caller's previous selection, and must run before
        // getFormatData so the handler can pre-tick those categories.
        getIntentData();
        getFormatData();

    }
    private void setHeadView(){
        setHeaderTitle(top, "添加商品规格");
        setHeaderLeftImage(top, R.drawable.format_cloase, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        setHeaderRightText(top, "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止快速点击
                if (Util.isFastDoubleClick()){
                    return;
                }
                // getFormatResource refills listFormat, and getFormatList depends on that, so the
                // order of these two calls matters.
                if (getFormatResource()){
                    getFormatList(listFormat);
                    // formatNum is the number of combinations, e.g. 2 sizes times 3 colours gives
                    // 6.
                    formatNum=data.size();
                    Intent intent = new Intent();
                    intent.putExtra("formatNum", formatNum);
                    intent.putExtra("msgIdList",msgIdList);
                    intent.putExtra("detNameList",detNameList);
                    intent.putExtra("detIdList",detIdList);
                    intent.putExtra("formatDetBeanList",data);
                    setResult(resultFormatCode, intent);
                    finish();
                }
            }
        });
    }
    private void getIntentData(){
        msgIdList = getIntent().getStringArrayListExtra("msgIdList");
        detNameList = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("detNameList");
        detIdList = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("detIdList");
    }

    /**
     * 收集各规格布局中选中的规格项，超过两种规格类型时提示并返回false
     */
    public boolean getFormatResource() {
        // All lists are cleared and rebuilt from the views on each call, so repeated saves never
        // accumulate stale entries.
        msgIdList.clear();
        msgNameList.clear();
        detNameList.clear();
        detIdList.clear();
        listFormat.clear();
        if (formatViews==null||formatViews.size() == 0)
            return true;
        for (int i = 0; i < formatViews.size(); i++) {
            ArrayList<String> nameList = new ArrayList<>();
            ArrayList<String> idList = new ArrayList<>();
            ArrayList<DishesFormatBean.MsgBean.DetBean> getListFormat = formatViews.get(i).getDetBeans();
            for (int j = 0; j < getListFormat.size(); j++) {
                nameList.add(getListFormat.get(j).getName());
                idList.add(getListFormat.get(j).getId());
            }
            // A category with nothing ticked is dropped entirely; e.g. views A(2 ticked), B(0),
            // C(3) give msgIdList [A, C].
            if (getListFormat.size() == 0)
                continue;
            listFormat.add(getListFormat);

            // A category id already recorded is not added again, and its names and ids are only
            // added alongside it, which keeps the three lists aligned.
            if (!msgIdList.contains(formatViews.get(i).getMsgId())){
                msgIdList.add(formatViews.get(i).getMsgId());
                detNameList.add(nameList);
                detIdList.add(idList);
            }
            if (!msgNameList.contains(formatViews.get(i).getMsgName())){
                msgNameList.add(formatViews.get(i).getMsgName());
            }
        }
        // The limit counts distinct category ids, so three categories with ticked items make the
        // save fail with a toast and leave the screen open.
        if(msgIdList.size()>2){
            ToastUtil.showToastByThread(context,"最多添加两种规格类型");
            return false;
        }
        return true;
    }

    /**
     * 规格列表
     * 1、单个规格：规格1的每一条单独成为一项
     * 2、两种规格组合：规格1的每一条与规格2的每一条组合成一项
     * @param list 各规格类型下选中的规格项
     */
    private void getFormatList(ArrayList<ArrayList<DishesFormatBean.MsgBean.DetBean>> list){
        data.clear();
        if (list.size()==0)
            return;
        // Single category: each ticked item becomes its own one-element entry, e.g. [S, M] gives
        // [[S], [M]].
        if(list.size()==1){
            for (int i = 0; i < list.get(0).size(); i++) {
                ArrayList<DishesFormatBean.MsgBean.DetBean> dataBeans = new ArrayList<>();
                dataBeans.add(list.get(0).get(i));
                data.add(dataBeans);
            }
            return;
        }
        // Two or more inner lists: only the first two are read, giving a cross product in order,
        // e.g. [S, M] by [Red, Blue] gives [S,Red], [S,Blue], [M,Red], [M,Blue].
        for (int i = 0; i < list.get(0).size(); i++) {
            for (int j = 0; j < list.get(1).size(); j++) {
                ArrayList<DishesFormatBean.MsgBean.DetBean> dataBeans = new ArrayList<>();
                dataBeans.add(list.get(0).get(i));
                dataBeans.add(list.get(1).get(j));
                data.add(dataBeans);
            }
        }
    }
    private void initView(){
        top=findViewById(R.id.top);
        formatLlay=(LinearLayout)findViewById(R.id.llay_format);
    }
    //1.获取规格列表数据
    private void getFormatData(){
        String  url =myApp.getWebConfig()+"/index.php?ctrl=app&action=getgoodsattr&uid="+account+"&datatype=json";//规格列表查询接口
        Log.e("format---url",myApp.getWebConfig()+"/index.php?ctrl=app&action=getgoodsattr&uid="+account+"&datatype=json");
        HashMap<String,String> paramsMap=new HashMap<String,String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result",result.toString());
                formatList.clear();
                Message message=new Message();
                try {
                    JSONObject jsonObject=new JSONObject(result.toString());
                    // The server marks success with the string "false" in the error field; any
                    // other value is treated as an error carrying its text in msg.
                    if (jsonObject.getString("error").equals("false")){//请求成功
                        JSONArray msgArray=jsonObject.getJSONArray("msg");
                        Gson gson = new Gson();
                        // TypeToken carries the generic List type so Gson can build MsgBean
                        // elements from the msg array.
                        formatList = gson.fromJson(msgArray.toString(),
                                new TypeToken<List<DishesFormatBean.MsgBean>>(){}.getType());
                        if (formatList.size()==0) {
                            // The request callback only posts a message; all view and toast work
                            // happens in the handler.
                            handler.sendEmptyMessage(ISNULL);
                            return;
                        }
                        handler.sendEmptyMessage(FORMAT_LIST);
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
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity
     * and runs the callbacks there.
     */
    Handler handler=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ERROR:
                    Toast.makeText(context,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case ISNULL:
                    Toast.makeText(context,R.string.http_isNull,Toast.LENGTH_SHORT).show();
                    break;
                case FORMAT_LIST:
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    for (int i = 0; i < formatList.size(); i++) {
                        boolean flagFormatSelect =false;
                        DishesFormatView formatView = new DishesFormatView(DishesFormatActivity.this);
                        // Looks for this category among the passed-in ids; index j is used to take
                        // the matching entry from detIdList, which relies on the lists being
                        // aligned.
                        for (int j = 0; j < msgIdList.size(); j++) {
                            if (formatList.get(i).getId().equals(msgIdList.get(j))){
                                flagFormatSelect =true;
                                formatView.setFormatName(formatList.get(i),detIdList.get(j));
                                break;
                            }
                        }
                        // Categories not chosen before are shown unticked.
                        if (!flagFormatSelect)
                            formatView.setFormatBean(formatList.get(i));
                        formatLlay.addView(formatView, params);
                        // formatViews is what getFormatResource later reads, so every category
                        // shown on screen is also recorded here.
                        formatViews.add(formatView);


                    }
                    break;
            }
            return false;
        }
    });
}
