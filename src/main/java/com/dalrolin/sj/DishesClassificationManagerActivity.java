/*
 * Shows the store's goods categories in a RecyclerView and lets the user add new ones through a
 * dialog. onCreate reads the "type" extra, wires the views and adapters, then fetches the category
 * tree from the server. The network callbacks parse the JSON and post message codes to the
 * Handler, which runs on the thread that built the activity and there refreshes the RecyclerView,
 * the parent-picker spinner and DishesManagerActivity's navigation adapter. A successful add
 * dismisses the dialog and fetches the tree again, so the lists are always rebuilt from server
 * data and never patched in place.
 */
package com.dalrolin.sj;

import adapter.ClassificationSpinnerAdapter;
import adapter.DishesClassificationManagerRecycleViewAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import interfaceclick.OnItemClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JudgeNum;
import util.RequestManager;
import util.StringLength;
import util.ToastUtil;

/**
 * 分类管理
 */
public class DishesClassificationManagerActivity extends BaseActivity {

    /**
     * Held in a field and not as a local so the ADD_SUCCESS handler case can dismiss it; a new
     * dialog replaces it on every tap of the add button.
     */
    private Dialog alertDialog = null;
    private TextView addClassificationTv;
    private RecyclerView classificationRecv;
    private Context context;
    private View top;
    private DishesClassificationManagerRecycleViewAdapter recycleViewAdapter;
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> list = new ArrayList<>();//下面recyclerview的数据
    /**
     * Spinner data: a placeholder entry with only a name sits at index 0, and the entries of list
     * follow, so spinner position p maps to list index p - 1.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> classificationMoreList = new ArrayList<>();
    private ClassificationSpinnerAdapter spinnerAdapter;
    /**
     * Read from the launching intent; "1" shows the dialog with a parent-category spinner, while
     * "0" and "3" check names against top-level categories only.
     */
    private String type = "";
    /**
     * Empty string means the new category is top-level; the spinner listener sets it and the OK
     * handler reads it.
     */
    private String pId = "";//指定父级分类的id
    /**
     * Set to -1 when the placeholder is picked; in that case pId is empty, so the OK handler never
     * indexes list with it.
     */
    private int pCount = 0;//pid在集合中的位置
    /**
     * Remembered across reloads and passed back to the adapter when CLASSIFICATION_LIST arrives.
     */
    private int current = 0;//当前索引
    /**
     * Values for Message.what, posted from the network callbacks and read by handler.
     */
    private static final int ERROR = 0;//错误
    private static final int NETWORK_ANOMALY = 1;//网络异常
    private static final int IS_NULL = 2;//为空
    private static final int CLASSIFICATION_LIST = 3;//分类列表
    private static final int ADD_SUCCESS = 4;//添加分类成功


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and the adapters must exist
        // before initLiner attaches listeners to them, so the order of these calls matters.
        setContentView(R.layout.activity_dishes_classification_manager);
        context = this;
        type = getIntent().getStringExtra("type");
        initView();
        setHeadView();
        initAdapter();
        initLiner();
        getClassificationData();

    }

    private void setHeadView() {
        setHeaderTitle(top, "商品分类");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initAdapter() {
        // list is empty at this point; the real data arrives later through
        // recycleViewAdapter.setData.
        recycleViewAdapter = new DishesClassificationManagerRecycleViewAdapter(context, list,this, type);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(this);
        classificationRecv.setLayoutManager(mLayoutManager);
        classificationRecv.setAdapter(recycleViewAdapter);

        // Placeholder first entry with no id, meaning "no parent". Since list is still empty,
        // addAll adds nothing until the handler rebuilds this list.
        DishesNavigationBean.MsgBean.TypeinfoBean typeinfoBean = new DishesNavigationBean.MsgBean.TypeinfoBean();
        typeinfoBean.setName("一级分类");
        classificationMoreList.add(typeinfoBean);
        classificationMoreList.addAll(list);
        spinnerAdapter = new ClassificationSpinnerAdapter(context, classificationMoreList);

    }

    private void initLiner() {
        recycleViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only categories whose sontype is not null can become the current selection; taps
                // on other rows are ignored.
                if (list.get(position).getSontype() != null) {
                    current = position;
                    recycleViewAdapter.setCurrent(position);
                }
            }
        });
        addClassificationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                // Dialogs built with AlertDialog.Builder carry these flags, which keep an EditText
                // from taking focus or bringing up the keyboard. Clearing them and asking for a
                // visible soft input lets the name field be typed into.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                if (type.equals("1")) {
                    window.setContentView(R.layout.alert_add_classification_level);
                    Spinner classificationSp = (Spinner) window.findViewById(R.id.sp_classification);
                    classificationSp.setAdapter(spinnerAdapter);
                    classificationSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 is the placeholder. Other positions shift down by one
                            // into list, e.g. position 3 gives pCount 2 and the id of list.get(2).
                            if (position != 0) {
                                pId = classificationMoreList.get(position).getId();
                                pCount = position - 1;
                            } else {
                                pId = "";
                                pCount = -1;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    window.setContentView(R.layout.alert_add_classification);
                }
                final EditText nameEt = (EditText) window.findViewById(R.id.et_classification_name);
                final EditText numEt = (EditText) window.findViewById(R.id.et_classification_num);
                TextView okTv = (TextView) window.findViewById(R.id.tv_ok);
                TextView cancelTv = (TextView) window.findViewById(R.id.tv_cancel);
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                // Caps the name so StringLength.CalculateStringLength reports at most 20.
                nameEt.addTextChangedListener(new TextWatcher() {

                    private int editStart;
                    private int editEnd;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The caret is moved to the end first, so the deletions below always trim
                        // the tail of the text.
                        nameEt.setSelection(nameEt.length());
                        editStart = nameEt.getSelectionStart();
                        editEnd = nameEt.getSelectionEnd();
                        // Editing s inside afterTextChanged would call this watcher again, so it
                        // is detached while trimming and re-attached at the end.
                        nameEt.removeTextChangedListener(this);
                        long calculateLength = StringLength.CalculateStringLength(s.toString());
                        if (calculateLength > 20) {
                            ToastUtil.showToastByThread(context, "最多输入10个字符");
                        }
                        // Deletes one character before the caret per pass and recomputes the
                        // length, e.g. a name measuring 22 loses trailing characters until the
                        // measure is 20 or less.
                        while (calculateLength > 20) {
                            s.delete(editStart - 1, editEnd);
                            editStart--;
                            editEnd--;
                            calculateLength = StringLength.CalculateStringLength(s.toString());
                        }
                        nameEt.setSelection(editStart);
                        nameEt.addTextChangedListener(this);
                    }
                });
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens when Util.isFastDoubleClick returns true; otherwise the
                        // order number must pass JudgeNum.isInteger before any name check.
                        if (!Util.isFastDoubleClick()) {
                            final String name = nameEt.getText().toString();
                            final String num = numEt.getText().toString();
                            if (JudgeNum.isInteger(num)) {
                                try {
                                    // Duplicate names are checked only at the level where the new
                                    // category will go: among top-level entries for types "0" and
                                    // "3" or an empty pId, otherwise among the children of the
                                    // chosen parent.
                                    if (type.equals("0") || type.equals("3")) {
                                        for (int i = 0; i < list.size(); i++) {
                                            if (list.get(i).getName().equals(name)) {
                                                ToastUtil.showToastByThread(context, "此商品分类已经增加,不能再次添加");
                                                return;
                                            }
                                        }
                                        // The name is URL-encoded as UTF-8 because it is appended
                                        // straight into the query string; the order number goes in
                                        // raw, having already passed the integer check.
                                        addClassification(URLEncoder.encode(name, "UTF-8"), num);
                                    } else {
                                        if (pId.equals("")) {
                                            for (int i = 0; i < list.size(); i++) {
                                                if (list.get(i).getName().equals(name)) {
                                                    ToastUtil.showToastByThread(context, "此商品分类已经增加,不能再次添加");
                                                    return;
                                                }
                                            }
                                            addClassification(URLEncoder.encode(name, "UTF-8"), num);
                                        } else {
                                            // A parent with a null sontype has no children to
                                            // clash with, so the add goes ahead without a check.
                                            if (list.get(pCount).getSontype() != null) {
                                                for (int j = 0; j < list.get(pCount).getSontype().size(); j++) {
                                                    if (list.get(pCount).getSontype().get(j).getName().equals(name)) {
                                                        ToastUtil.showToastByThread(context, "此商品分类已经增加,不能再次添加");
                                                        return;
                                                    }
                                                }
                                            }
                                            addClassification(URLEncoder.encode(name, "UTF-8"), num, pId);
                                            Log.e("pid", pId);
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtil.showToastByThread(context, "顺序号需是整数，请重新输入");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces list with the server's category tree. An empty result posts IS_NULL, a filled one
     * posts CLASSIFICATION_LIST, and an error flag posts ERROR with the server's msg.
     */
    public void getClassificationData() {

        // uid travels in the query string while the password goes in the params map.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=newgoodstype&uid=" + account + "&datatype=json";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                // Cleared before parsing, but the Gson result on success then assigns a new list
                // object to the field, so adapters only see the fresh data through the setData
                // calls in the handler.
                list.clear();
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The server's "error" field is compared as the string "false"; any other
                    // value is treated as a failure, and its "msg" is shown as a toast.
                    if (jsonObject.getString("error").equals("false")) {
                        JSONArray typeinfoArray = jsonObject.getJSONObject("msg").getJSONArray("typeinfo");
                        list = new Gson().fromJson(typeinfoArray.toString(), new TypeToken<List<DishesNavigationBean.MsgBean.TypeinfoBean>>() {}.getType());
                        if(list.size()==0){
                            handler.sendEmptyMessage(IS_NULL);
                        }else{
                            handler.sendEmptyMessage(CLASSIFICATION_LIST);
                        }

                    } else {
                        message.what = ERROR;
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and no message is posted, so the screen
                    // keeps its previous data.
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Request failures are only logged; no toast or handler message follows.
                Log.e("result", errorMsg);
            }
        });
    }

    private void initView() {
        top = findViewById(R.id.top);
        addClassificationTv = (TextView) findViewById(R.id.tv_add_classification);
        classificationRecv = (RecyclerView) findViewById(R.id.relv);
    }

    /**
     * Adds a top-level category. name must already be URL-encoded; success posts ADD_SUCCESS so
     * the handler can close the dialog and reload.
     */
    private void addClassification(String name, String orderId) {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savegoodstype&uid=" + account + "&datatype=json" + "&name=" + name + "&orderid=" + orderId;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(ADD_SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = jsonObject.get("msg");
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
     * Same as the two-argument overload, but it also sends pid, so the new category is created
     * under that parent.
     */
    private void addClassification(String name, String orderId, String pId) {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savegoodstype&uid=" + account + "&datatype=json" + "&name=" + name + "&orderid=" + orderId + "&pid=" + pId;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(ADD_SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = jsonObject.get("msg");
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
     * Built without an explicit Looper, so it uses the looper of the thread that creates the
     * activity; the network callbacks post here, and the views are updated on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    ToastUtil.showToastByThread(context, msg.obj + "");
                    break;
                case NETWORK_ANOMALY:
                    ToastUtil.showToastByThread(context, "网络错误，请稍后重试");
                    break;
                case CLASSIFICATION_LIST:
                    // Assumes DishesManagerActivity has already set its static navigationAdapter,
                    // which gets the same list so both screens show matching categories.
                    DishesManagerActivity.navigationAdapter.setData(list);
                    // The saved index is passed back only when it is not greater than the new list
                    // size; otherwise the selection falls back to 0.
                    if (current <= list.size()) {
                        recycleViewAdapter.setData(list, current);
                    } else {
                        recycleViewAdapter.setData(list, 0);
                    }
                    // The spinner data is rebuilt with the placeholder first, so the
                    // position-to-index offset used by the spinner listener still holds.
                    classificationMoreList.clear();
                    DishesNavigationBean.MsgBean.TypeinfoBean typeinfoBean = new DishesNavigationBean.MsgBean.TypeinfoBean();
                    typeinfoBean.setName("一级分类");
                    classificationMoreList.add(typeinfoBean);
                    classificationMoreList.addAll(list);
                    spinnerAdapter.setData(classificationMoreList);
                    break;
                case IS_NULL:
                    // The server returned no categories, so both the RecyclerView data and the
                    // spinner backing list shrink to empty and placeholder-only.
                    list.clear();
                    recycleViewAdapter.setData(list,0);
                    classificationMoreList.clear();
                    DishesNavigationBean.MsgBean.TypeinfoBean typeinfoBean1 = new DishesNavigationBean.MsgBean.TypeinfoBean();
                    typeinfoBean1.setName("一级分类");
                    classificationMoreList.add(typeinfoBean1);
                    break;
                case ADD_SUCCESS:
                    alertDialog.dismiss();
                    // Refetching after a successful add, rather than inserting locally, keeps ids
                    // and order numbers as the server assigned them.
                    getClassificationData();
                    break;
            }
            return false;
        }
    });
}
