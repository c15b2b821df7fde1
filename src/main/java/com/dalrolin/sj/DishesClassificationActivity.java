/*
 * Shows the goods categories fetched from the server, lets the user pick one to hand back to the
 * caller, and lets them add new categories through a dialog. onCreate reads the typeId, title and
 * type extras, binds the views and listeners, builds the list and spinner adapters, then starts a
 * load. The request callbacks parse the JSON and post message codes to handler, which refreshes
 * the adapters or reloads after a successful add. classificationList is shared by the list
 * adapter, the tap handlers and the duplicate-name checks, and a fresh list object replaces it on
 * each load. The type extra sets the behaviour: "0" and "3" make a tap return the category, and
 * "1" adds a parent-category spinner to the add dialog.
 */
package com.dalrolin.sj;

import adapter.ClassificationSpinnerAdapter;
import adapter.DishesClassificationAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

public class DishesClassificationActivity extends BaseActivity {


    /**
     * Message "what" codes posted to handler. The switch in handleMessage tells them apart by
     * value, so they must stay distinct.
     */
    private static final int NETWORK_ANOMALY = 1;
    private static final int CLASSIFICATION_LIST = 3;
    private static final int ERROR = 0;
    private static final int ADD_SUCCESS = 4;
    private static final int IS_NULL = 2;
    /**
     * Result code passed to setResult by both the back button and the row-pick path, so the caller
     * gets the same code either way.
     */
    private static final int resultClassificationCode = 1;
    private Context context;
    private TextView addClassificationTv;
    private ListView classificationLv;
    private DishesClassificationAdapter adapter;
    private ClassificationSpinnerAdapter spinnerAdapter;
    private View top;
    /**
     * Index in classificationList of the highlighted row, with -1 meaning none. A load sets it to
     * the row whose id equals typeId, and a tap on a row that has subcategories also sets it.
     */
    public int currentCount = -1;

    /**
     * Kept in a field so the ADD_SUCCESS branch of handler can dismiss the most recently opened
     * add dialog after the request returns.
     */
    private Dialog alertDialog = null;
    private String typeId = "";
    private String title = "";

    /**
     * Top-level categories from the last successful load. Each load assigns a new list, so the
     * adapter only sees it through setData in the CLASSIFICATION_LIST branch.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> classificationList = new ArrayList<>();
    /**
     * Spinner data: a placeholder entry at index 0 followed by every entry of classificationList.
     * Spinner position i therefore maps to classificationList index i - 1.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> classificationMoreList = new ArrayList<>();
    private String type = "";
    /**
     * Parent picked in the add dialog's spinner. An empty pId means the new category is top-level.
     * pCount is the parent's index in classificationList and is read only when pId is non-empty.
     */
    private String pId = "";
    private int pCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_dishes_classification);
        context = this;
        typeId = getIntent().getStringExtra("typeId");
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        Log.e("DishesClassi", "type:" + type);
        // initView has to run first because the next three methods use the views it finds.
        // initAdapter has to run before getClassificationData because handler writes into both
        // adapters when the data arrives.
        initView();
        setHeadView();
        initLiner();
        initAdapter();
        getClassificationData();
    }

    /**
     * The back image returns the title and typeId this activity currently holds. Because no row
     * was picked on this path, they are the values it received.
     */
    private void setHeadView() {
        setHeaderTitle(top, "商品分类");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("title", title);
                intent.putExtra("typeId", typeId);
                setResult(resultClassificationCode, intent);
                finish();
            }
        });
    }

    /**
     * At this point classificationList is still empty, so the spinner holds only the placeholder
     * until the CLASSIFICATION_LIST branch rebuilds classificationMoreList.
     */
    private void initAdapter() {
        adapter = new DishesClassificationAdapter(context, classificationList,this,type);
        classificationLv.setAdapter(adapter);
        DishesNavigationBean.MsgBean.TypeinfoBean Infobean = new DishesNavigationBean.MsgBean.TypeinfoBean();
        Infobean.setName("一级分类");
        classificationMoreList.add(Infobean);
        classificationMoreList.addAll(classificationList);
        spinnerAdapter = new ClassificationSpinnerAdapter(context, classificationMoreList);
    }

    private void initLiner() {
        classificationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // For types other than "0" and "3", a tap only moves the highlight, and only onto
                // a row whose sontype list is non-empty. For "0" or "3", the tap returns that
                // row's name and id and closes the screen.
                if (!type.equals("0") && !type.equals("3")) {
                    if (classificationList.get(i).getSontype().size() != 0) {
                        currentCount = i;
                        adapter.setCurrent(currentCount);
                    }
                } else {
                    Intent intent = new Intent();
                    String title = classificationList.get(i).getName();
                    typeId = classificationList.get(i).getId();
                    intent.putExtra("title", title);
                    intent.putExtra("typeId", typeId);
                    setResult(resultClassificationCode, intent);
                    finish();
                }
            }
        });

        addClassificationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before its window gets a content view. Clearing
                // FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the EditTexts in a bare
                // AlertDialog take keyboard input, and SOFT_INPUT_STATE_VISIBLE asks for the
                // keyboard to open.
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                alertDialog.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                final Window window = alertDialog.getWindow();
                // Only type "1" gets the layout with the parent spinner. For other types the
                // spinner is never shown, so pId keeps whatever value it already had.
                if (type.equals("1")) {
                    window.setContentView(R.layout.alert_add_classification_level);
                    Spinner classificationSp = (Spinner) window.findViewById(R.id.sp_classification);
                    classificationSp.setAdapter(spinnerAdapter);
                    classificationSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Position 0 is the placeholder, which means no parent. For example,
                            // choosing position 3 sets pId to that entry's id and pCount to 2, the
                            // same category's index in classificationList.
                            if (i != 0) {
                                pId = classificationMoreList.get(i).getId();
                                // the spinner list has an extra first entry, so shift back by one
                                pCount = i - 1;
                            }else{
                                pId = "";
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                } else {
                    window.setContentView(R.layout.alert_add_classification);
                }
                // Both dialog layouts must contain these ids, since the lookups run for either
                // layout.
                final EditText nameEt = (EditText) window.findViewById(R.id.et_classification_name);
                final EditText numEt = (EditText) window.findViewById(R.id.et_classification_num);
                TextView okTv = (TextView) window.findViewById(R.id.tv_ok);
                TextView cancelTv = (TextView) window.findViewById(R.id.tv_cancel);
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                // Keeps the name's measured length, as computed by
                // StringLength.CalculateStringLength, at 20 or less by trimming characters off the
                // end.
                nameEt.addTextChangedListener(new TextWatcher() {
                    private int editStart;
                    private int editEnd;

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        // The cursor is forced to the end so the trimming loop below deletes the
                        // last characters typed.
                        nameEt.setSelection(nameEt.length());
                        editStart = nameEt.getSelectionStart();
                        editEnd = nameEt.getSelectionEnd();
                        // The watcher detaches itself while it edits s, so each delete does not
                        // call afterTextChanged again. It is re-attached at the end.
                        nameEt.removeTextChangedListener(this);
                            /*注意这里只能每次都对整个EditText的内容求长度，不能只对删除的单个字符求长度*/
                        long calculateLength = StringLength.CalculateStringLength(s.toString());
                        if (calculateLength > 20) {
                            ToastUtil.showToastByThread(context, "最多输入10个字符");
                        }
                        // Each pass deletes the single character just before the cursor and
                        // measures the whole text again. The loop stops once the measure is 20 or
                        // less.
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
                    public void onClick(View view) {
                        if(!Util.isFastDoubleClick()){
                        String name = nameEt.getText().toString();
                        String num = numEt.getText().toString();
                        // The order number must pass JudgeNum.isInteger, or only a toast is shown
                        // and nothing is sent. The name itself is not checked here.
                        if (JudgeNum.isInteger(num)) {
                            try {
                                // For types "0" and "3", the name is compared with every top-level
                                // name using exact, case-sensitive equals. A match stops with a
                                // toast before any request is made.
                                if (type.equals("0") || type.equals("3")) {
                                    for (int i = 0; i < classificationList.size(); i++) {
                                        if (classificationList.get(i).getName().equals(name)) {
                                            ToastUtil.showToastByThread(context, "此商品分类已经增加,不能再次添加");
                                            return;
                                        }
                                    }
                                    // The name is URL-encoded as UTF-8 because it is concatenated
                                    // straight into the query string. The order number is sent
                                    // exactly as typed.
                                    addClassification(URLEncoder.encode(name,"UTF-8"), num);


                                } else {
                                    // With no parent chosen, duplicates are checked among
                                    // top-level names. Otherwise they are checked among the
                                    // sontype children of classificationList[pCount], and the
                                    // request carries pId.
                                    if (pId.equals("")) {
                                        for (int i = 0; i < classificationList.size(); i++) {
                                            if (classificationList.get(i).getName().equals(name)) {
                                                ToastUtil.showToastByThread(context, "此商品分类已经增加,不能再次添加");
                                                return;
                                            }
                                        }
                                        addClassification(URLEncoder.encode(name,"UTF-8"), num);
                                    } else {
                                        if (classificationList.get(pCount).getSontype() != null) {
                                            for (int i = 0; i < classificationList.get(pCount).getSontype().size(); i++) {
                                                if (classificationList.get(pCount).getSontype().get(i).getName().equals(name)) {
                                                    ToastUtil.showToastByThread(context, "此商品分类已经增加,不能再次添加");
                                                    return;
                                                }
                                            }
                                        }
                                        addClassification(URLEncoder.encode(name,"UTF-8"), num, pId);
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
     * Saves a top-level category. account goes in the query and the password goes in paramsMap as
     * "pwd". When "error" is the string "false", ADD_SUCCESS is posted; otherwise the server's msg
     * is posted as ERROR. A JSON parse failure or a request failure is only logged, and the dialog
     * stays open.
     */
    private void addClassification(String name, String orderId) {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savegoodstype&uid=" + account + "&datatype=json&name=" + name + "&orderid=" + orderId;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                // The callbacks touch no views and only post to handler, which does all the UI
                // work.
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
     * Same flow as the two-argument overload, but it appends pid so the server stores the new
     * category under that parent.
     */
    private void addClassification(String name, String orderId, String pId) {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savegoodstype&uid=" + account + "&datatype=json&name=" + name + "&orderid=" + orderId + "&pid=" + pId;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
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
     * Expects {"error":"false","msg":{"typeinfo":[...]}}, and Gson maps the typeinfo array to
     * TypeinfoBean objects. An empty array posts IS_NULL, which handler takes no action on. An
     * error response posts the msg as ERROR.
     */
    private void getClassificationData() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=newgoodstype&uid=" + account + "&datatype=json";
        Log.e("url--classification", myApp.getWebConfig() + "/index.php?ctrl=app&action=newgoodstype");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                classificationList.clear();
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")) {
                        JSONObject msgDate = jsonObject.getJSONObject("msg");
                        JSONArray typeInfoArray = msgDate.getJSONArray("typeinfo");
                        Gson gson = new Gson();
                        classificationList = gson.fromJson(typeInfoArray.toString(), new TypeToken<List<DishesNavigationBean.MsgBean.TypeinfoBean>>() {
                        }.getType());
                        for (int i = 0; i < classificationList.size(); i++) {
                            // The first entry whose id equals typeId becomes the highlight. For
                            // example, if the third entry matches, currentCount becomes 2. With no
                            // match, currentCount keeps its previous value.
                            if (classificationList.get(i).getId().equals(typeId)) {
                                currentCount = i;
                                break;
                            }
                        }
                        if (classificationList.size() == 0) {
                            handler.sendEmptyMessage(IS_NULL);

                        } else {
                            handler.sendEmptyMessage(CLASSIFICATION_LIST);
                        }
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
     * Reloads every time the activity comes back from the stopped state, so the list reflects the
     * server's current data.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getClassificationData();
    }

    private void initView() {
        top = findViewById(R.id.top);
        addClassificationTv = (TextView) findViewById(R.id.tv_add_classification);
        classificationLv = (ListView) findViewById(R.id.lv_classification);
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity. Returning false also passes each message on to Handler's own handleMessage.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message message) {
            switch (message.what) {
                case ERROR:
                    ToastUtil.showToastByThread(context, message.obj + "");
                    break;
                case NETWORK_ANOMALY:
                    ToastUtil.showToastByThread(context, "网络错误，请稍后重试");
                    break;
                case IS_NULL:

                    break;
                case ADD_SUCCESS:
                    // Dismisses the dialog and reloads, so the new category shows up and later
                    // duplicate checks see it.
                    alertDialog.dismiss();
                    getClassificationData();
                    break;
                case CLASSIFICATION_LIST:
                    // Hands the new list object to the adapter and reapplies the highlight. It
                    // then rebuilds the spinner list with the placeholder first, which keeps the i
                    // - 1 mapping used by the spinner listener.
                    adapter.setData(classificationList);
                    adapter.setCurrent(currentCount);
                    classificationMoreList.clear();
                    DishesNavigationBean.MsgBean.TypeinfoBean Infobean = new DishesNavigationBean.MsgBean.TypeinfoBean();
                    Infobean.setName("一级分类");
                    classificationMoreList.add(Infobean);
                    classificationMoreList.addAll(classificationList);
                    spinnerAdapter.setData(classificationMoreList);

                    break;


            }
            return false;
        }
    });

}
