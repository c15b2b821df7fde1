/*
 * Runs the screen that adds a new goods item or edits an existing one, depending on the "action"
 * extra. Each server call (edit data, classifications, units, save) goes through RequestManager.
 * Its callback posts a Message code to handler, and handler fills the views and fields. Spec rows
 * are kept three ways: as AddDishesFormatView rows in addLlay, as DishesAddBean records stored
 * through DBUtil, and as the msgIdList/detIdList id lists. getAddFormatList and onActivityResult
 * keep these three in step, and the spec save reads its prices and counts from DBUtil. An image is
 * picked or taken, cropped, downscaled, saved and uploaded, and either save is allowed only after
 * imageFlag has been set by a successful upload or by edit data.
 */
package com.dalrolin.sj;

import adapter.QuanGAdapter;
import adapter.UnitSpinnerAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.DishesAddBean;
import bean.DishesEditBean;
import bean.DishesFormatBean;
import bean.DishesNavigationBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dbutil.DBUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import myclass.Util;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DensityUtil;
import util.JudgeNum;
import util.ListAndStringManager;
import util.RequestManager;
import util.ToastUtil;

import view.AddDishesFormatView;

/**
 * 添加新商品
 */

public class DishesAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate. It is the Context used for toasts, dialogs, adapters and
     * every DBUtil call.
     */
    private Context context;
    /**
     * Paired request and result codes for the classification and spec screens. onActivityResult
     * acts on a pair only when both the request code and the result code match, so a cancelled
     * return changes nothing.
     */
    private static final int requestClassificationCode = 0;
    private static final int resultClassificationCode = 1;
    private static final int requestFormatCode = 2;
    private static final int resultFormatCode = 3;

    /**
     * Message codes that the network callbacks post to handler. The literal 553 is used
     * separately, by getMclassData, to open the second classification picker once its list has
     * loaded.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 0;
    private static final int EDIT_SUCCESS = 2;
    private static final int IS_NULL = 3;
    private static final int CLASSIFICATION_LIST = 4;
    private static final int UNIT_LIST = 5;

    private View top;
    private EditText nameTv, descTv, bagcostEt;
    public EditText priceTv, numTv;
    EditText tv_shop_meshi, tv_shop_title;
    private ImageView deleteImv, addImv;
    private TextView addStandardTv;
    public TextView priceFlag;
    TextView menshiflag, tv_shop_starttime, tv_shop_endtime;
    private TextView addOkTv, classificationTv,unitDefaultTv,tv_classification2;
    public TextView batchSettingTv;
    private LinearLayout classificationLlay,llay_classification2;
    CheckBox is_bookbox;

    public LinearLayout notAddLlay, addLlay;
    public View splitView;

    private Dialog alertDialog = null;
    /**
     * Filled by getUnitData, which only appends to it. The same list object is shared with
     * unitAdapter, and the popup's item listener indexes it by position.
     */
    private List<String> unitItems = new ArrayList<>();
    private UnitSpinnerAdapter unitAdapter;
    private ListPopupWindow popupWindow,quangpopupWindow;
    private QuanGAdapter guangAdapter;
    private File file;
    private String path;
    /**
     * Image value returned by the upload, or taken from edit data, and sent as "img". imageFlag
     * must be true for either save method to send anything.
     */
    private String imageUrl = "";
    private boolean imageFlag = false;

    /**
     * type comes from the intent; "3" switches the form to the extra title, market price, date and
     * booking fields. typeId is the chosen classification, and mtypeid is the second
     * classification, which is required when shoptype is "1".
     */
    private String type = "";
    private String typeId = "";
    private String mtypeid="";
    /**
     * Snapshot of the form text, taken when the confirm button is tapped and read by the two save
     * methods.
     */
    private String bagCostStr ,nameStr = "", descStr = "", numStr, priceStr, unitStr = "";
    /**
     * Number of spec combinations. Zero makes the confirm button send one plain price and count;
     * any other value sends the per-row lists.
     */
    public int formatNum = 0;
    public List<AddDishesFormatView> mMyViews = new ArrayList<>();
    /**
     * Lists returned by DishesFormatActivity. msgIdList becomes "fgg" and detIdList (one inner id
     * list per group) becomes "cgg". In edit mode both are parsed back from the same fields.
     */
    private ArrayList<ArrayList<DishesFormatBean.MsgBean.DetBean>> dataDetBeanList = new ArrayList<>();
    private ArrayList<String> msgIdList = new ArrayList<>();
    private ArrayList<ArrayList<String>> detNameList = new ArrayList<>();
    private ArrayList<ArrayList<String>> detIdList = new ArrayList<>();

    /**
     * Either "add" or "edit", taken from the intent. In edit mode both save methods add an "id"
     * parameter carrying editShopId.
     */
    private String action = "add";
    private String editShopId = "";
    /**
     * Starts as an empty bean and is replaced by getEditData. editShop and the classification
     * handler cases read it.
     */
    private DishesEditBean.MsgBean editFormatBean = new DishesEditBean.MsgBean();
    /**
     * classificationList holds top-level types with optional sontype children. classificationList2
     * is the second list, used only when shoptype is "1", and MyTimeAdapter reads this field
     * directly each time.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> classificationList = new ArrayList<>();
    private List<DishesNavigationBean.MsgBean.MlisttypeBean> classificationList2 = new ArrayList<>();
    /**
     * Read from the "userInfo" preferences in onCreate. getClassificationData overwrites it with
     * the server's "shoptype" value.
     */
    private String shoptype="0";
    /**
     * is_bookstr is "1" when the box is checked and "2" when unchecked, and stays empty until the
     * box or editShop sets it. The two date strings are "year-month-day", with the month taken
     * from the zero-based picker value plus one and nothing zero-padded.
     */
    private  String is_bookstr="",starttimestr="",endtimestr="";
    /**
     * photoUri is the MediaStore row handed to the camera as its output. uriTempFile is the crop
     * output file that upLoadImage reads.
     */
    private Uri photoUri;
    private Uri uriTempFile;
    ListView listviewfortime;
    PopupWindow mPopupWindow;
    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, so
     * the views below are updated on the UI thread. Network callbacks reach the UI only by sending
     * codes here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    // msg.obj holds whatever the server put under "msg" in a failed response.
                    Toast.makeText(context, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // A successful save clears the stored spec rows, so that the next screen opened
                // starts empty, and then closes this screen.
                case SUCCESS:
                    DBUtil.deleteData(context);
                    finish();
                    break;
                case EDIT_SUCCESS:
                    editShop();
                    break;
                // The server returned no top-level classifications. A toast is shown, and the
                // second classification row is still resolved and shown or hidden.
                case IS_NULL:
                    Toast.makeText(context,"\u6ca1\u6709\u5546\u54c1\u5206\u7c7b",Toast.LENGTH_SHORT).show();
                    // In add mode editFormatBean is still the empty bean made when the field was
                    // created, so mtypeid takes whatever that bean returns.
                    mtypeid=editFormatBean.getMtypeid();
                    if(shoptype.equals("1")){
                        if (classificationList2.size() > 0) {
                            for (int i = 0;i<classificationList2.size();i++){
                                if(classificationList2.get(i).getId().equals(editFormatBean.getMtypeid())){
                                    tv_classification2.setText(classificationList2.get(i).getName());
                                    break;
                                }
                            }

                        }
                        llay_classification2.setVisibility(View.VISIBLE);
                        // The picker adapter is refreshed because classificationList2 may have
                        // just been replaced by the network response.
                        guangAdapter.notifyDataSetChanged();
                    }else{
                        llay_classification2.setVisibility(View.GONE);
                    }
                    break;
                // Looks up typeId among the top-level types first and then among each type's
                // sontype children. A top-level match ends the search. A child match only leaves
                // the inner loop, so the outer loop keeps going and a later match would replace
                // the label.
                case CLASSIFICATION_LIST:
                    mtypeid=editFormatBean.getMtypeid();
                    for (int i = 0; i < classificationList.size(); i++) {
                        if(classificationList.get(i).getId().equals(typeId)){
                            classificationTv.setText(classificationList.get(i).getName());
                            break;
                        }
                        if(classificationList.get(i).getSontype()!=null){
                            for (int m = 0; m < classificationList.get(i).getSontype().size();m++){
                                if(classificationList.get(i).getSontype().get(m).getId().equals(typeId)){
                                    classificationTv.setText(classificationList.get(i).getSontype().get(m).getName());
                                    break;
                                }
                            }
                        }
                    }
                    // The second classification row is shown only for shoptype "1". Its label
                    // comes from the mtypeid in the edit data, matched by id.
                    if(shoptype.equals("1")){
                        if (classificationList2.size() > 0) {
                            for (int i = 0;i<classificationList2.size();i++){
                                if(classificationList2.get(i).getId().equals(editFormatBean.getMtypeid())){
                                    tv_classification2.setText(classificationList2.get(i).getName());
                                    break;
                                }
                            }

                        }
                        llay_classification2.setVisibility(View.VISIBLE);
                        guangAdapter.notifyDataSetChanged();
                    }else{
                        llay_classification2.setVisibility(View.GONE);
                    }
                    break;
                // Posted by getMclassData after the second list loads on demand, so the picker
                // opens as soon as the data is available.
                case 553:
                    guangAdapter.notifyDataSetChanged();
                    initpstimeWindow();
                    break;
                // The first unit becomes the default only while the label is still empty. A unit
                // that editShop placed before this message arrived is kept.
                case UNIT_LIST:
                    unitAdapter.setData(unitItems);
                    if (unitDefaultTv.getText().equals("")) {
                        if (unitItems.size() == 0) {
                            // The server returned no units, so a hint is shown instead of a
                            // default value.
                            unitDefaultTv.setHint("\u8bf7\u524d\u5f80pc\u7aef\u8bbe\u7f6e\u5355\u4f4d");
                        } else {
                            unitDefaultTv.setText(unitItems.get(0));
                            unitStr = unitItems.get(0);
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well. Every case is
            // handled fully here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishes_add);
        context = this;
        // Runs before any view exists, so spec rows left in DBUtil by an earlier visit cannot show
        // up in this one.
        DBUtil.deleteData(context); //删除上次编辑遗留的没有添加到主商品的规格
        // Both extras must be present. action.equals below and type.equals in initView would throw
        // if either one were null.
        type = getIntent().getStringExtra("type");
        action = getIntent().getStringExtra("action");
         preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Must be read before initView, because initView chooses which rows are visible from
        // shoptype.
        shoptype=preferences.getString("shoptype","0");

        // initView creates popupWindow and the adapters, and initLiner attaches listeners to them,
        // so this order is required.
        initView();
        setHeadView();
        initLiner();

        // Edit mode changes the title and button text, then loads the goods item. The form is
        // filled later, when EDIT_SUCCESS reaches handler.
        if (action.equals("edit")) {
            setHeaderTitle(top, "\u7f16\u8f91\u5546\u54c1");
            addOkTv.setText("\u4fdd\u5b58");
            editShopId = getIntent().getStringExtra("editShopId");
            getEditData();
        }
        // Units are needed in both modes, and the request runs alongside the edit-data request.
        getUnitData();
        initTextChangedListener();
    }

    private void setHeadView() {
        // Default title. onCreate replaces it afterwards in edit mode.
        setHeaderTitle(top, "\u6dfb\u52a0\u65b0\u5546\u54c1");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             finish();
            }
        });
    }

    private void editShop() {
        // With an image on record, imageFlag is set so that the item can be saved without
        // uploading a new one. getImg is used to display the image, while imageUrl, the value sent
        // back as "img", comes from getImg1.
        if (editFormatBean.getImg() != null && !editFormatBean.getImg().equals("")) {
            imageUrl = editFormatBean.getImg1();
            imageFlag = true;
            ImageLoader.getInstance().displayImage(MyApp.ImgUrl(editFormatBean.getImg()), addImv);
            deleteImv.setVisibility(View.VISIBLE);
        } else {
            imageFlag = false;
            deleteImv.setVisibility(View.GONE);
        }
        tv_shop_meshi.setText(editFormatBean.getMsjcost());
        tv_shop_title.setText(editFormatBean.getTitle());
        tv_shop_endtime.setText(editFormatBean.getValidend());
        tv_shop_starttime.setText(editFormatBean.getValidstart());
            starttimestr=editFormatBean.getValidstart();
            endtimestr=editFormatBean.getValidend();
        // setChecked also fires the checkbox listener, which writes the same "1" or "2" value.
        if(editFormatBean.getIs_book().equals("1")){
            is_bookbox.setChecked(true);
            is_bookstr="1";
        }else{
            is_bookbox.setChecked(false);
            is_bookstr="2";
        }
        // typeId must be set before the classification request so that the CLASSIFICATION_LIST
        // case can find and show its name.
        typeId = editFormatBean.getTypeid();
        getClassificationData();
        nameTv.setText(editFormatBean.getName());
        // The intro is rendered as HTML, and the cursor is placed at the end of that rendered
        // text, not at the end of the raw string.
        descTv.setText(Html.fromHtml(editFormatBean.getInstro()));
        bagcostEt.setText(editFormatBean.getBagcost());
        //最多20个汉字
        String name = editFormatBean.getName();
        // Keeps the same 20-character limit that the name field's watcher enforces.
        if (name.length() > 20) {
            nameTv.setText(name.substring(0, 20));
            nameTv.setSelection(20);
        } else {
            nameTv.setText(name);
            nameTv.setSelection(editFormatBean.getName().length());
        }
        descTv.setSelection(Html.fromHtml(editFormatBean.getInstro()).length());
        bagcostEt.setSelection(editFormatBean.getBagcost().length());
        unitStr = editFormatBean.getGoodattr();
        unitDefaultTv.setText(unitStr);

        String haveDet = editFormatBean.getHave_det();
        // have_det "0" means a single price and count. Any other value is parsed into one spec row
        // per price entry.
        if (haveDet.equals("0")) {
            priceTv.setText(editFormatBean.getPrice());
            numTv.setText(editFormatBean.getCount());
            priceTv.setSelection(editFormatBean.getPrice().length());
            numTv.setSelection(editFormatBean.getCount().length());
        } else {
            notAddLlay.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            String price = editFormatBean.getPrice();
            String count = editFormatBean.getCount();
            String sgg = editFormatBean.getSgg();
            String sggname = editFormatBean.getSggname();
            String cgg = editFormatBean.getCgg();
            String fgg = editFormatBean.getFgg();

            // price and count are comma lists with one entry per spec row, matched by index with
            // the "@" lists sgg and sggname. For example, price "10,12" and count "5,6" give two
            // rows, and row 0 gets price 10 and count 5. sgg, sggname and count must each have at
            // least as many entries as price.
            String[] priceArr = price.split(",");
            String[] countArr = count.split(",");
            String[] sggArr = sgg.split("@");
            String[] sggnameArr = sggname.split("@");
            String[] cggArr = cgg.split("@");
            String[] fggArr = fgg.split(",");
            for(int l=0;l<fggArr.length;l++){
                msgIdList.add(fggArr[l]);
            }
            // Each "@" segment of cgg is split on commas into its own inner list, in the same
            // shape as detIdList from the spec screen.
            for(int i=0;i<cggArr.length;i++){
                String[] cggSplit = cggArr[i].split(",");
                ArrayList<String> cggList = new ArrayList<>();
                for(int j=0;j<cggSplit.length;j++){
                    cggList.add(cggSplit[j]);
                }
                detIdList.add(cggList);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clears any placeholder rows before the spec rows built from the edit data are added.
            addLlay.removeAllViews();
            for (int i = 0; i < priceArr.length; i++) {
                AddDishesFormatView myViews = new AddDishesFormatView(this);
                DishesAddBean addBean = new DishesAddBean();
                addBean.setStandard(sggnameArr[i]);
                addBean.setId(sggArr[i]);
                addBean.setNum(countArr[i]);
                addBean.setPrice(priceArr[i]);
                myViews.setFormat(addBean);
                addLlay.addView(myViews, params);
                mMyViews.add(myViews);
            }
            // A nonzero formatNum routes the confirm button to addShopFormatResource. Batch
            // setting is shown only when there are rows to apply it to.
            formatNum = mMyViews.size();
            if (mMyViews.size() == 0) {
                batchSettingTv.setVisibility(View.GONE);
            } else {
                batchSettingTv.setVisibility(View.VISIBLE);
            }
        }
    }

    public void getClassificationData() {

        // account and password identify the user. The uid goes in the URL and the password is sent
        // as the "pwd" parameter.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=newgoodstype&uid=" + account + "&datatype=json";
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
                        JSONObject msgObject = jsonObject.getJSONObject("msg");
                        // shoptype is taken from this response, so the row visibility in the
                        // handler follows the server rather than the stored preference.
                        shoptype=msgObject.getString("shoptype");
                        JSONArray typeinfoArray = msgObject.getJSONArray("typeinfo");
                        classificationList = new Gson().fromJson(typeinfoArray.toString(), new TypeToken<List<DishesNavigationBean.MsgBean.TypeinfoBean>>() {
                        }.getType());
                        // The second list is parsed only for shoptype "1". Otherwise
                        // classificationList2 keeps its earlier contents.
                        if(shoptype.equals("1")){
                            JSONArray mlisttypeArray = msgObject.getJSONArray("mlisttype");
                            classificationList2 = new Gson().fromJson(mlisttypeArray.toString(), new TypeToken<List<DishesNavigationBean.MsgBean.MlisttypeBean>>() {
                            }.getType());
                        }

                        // An empty top-level list posts IS_NULL, and anything else posts
                        // CLASSIFICATION_LIST. Both cases then set up the second classification
                        // row.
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
     * Calls the same endpoint as getClassificationData but keeps only "mlisttype". It then posts
     * 553 so that the handler opens the picker. It is called from the second classification label
     * when that list is still empty.
     */
    public void getMclassData() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=newgoodstype&uid=" + account + "&datatype=json";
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
                        JSONObject msgObject = jsonObject.getJSONObject("msg");
                        JSONArray mlisttypeArray = msgObject.getJSONArray("mlisttype");
                        classificationList2 = new Gson().fromJson(mlisttypeArray.toString(), new TypeToken<List<DishesNavigationBean.MsgBean.MlisttypeBean>>() {
                        }.getType());
                        Log.e("add--result", mlisttypeArray.length()+"____");
                        Log.e("add--result", classificationList2.size()+"____");
                        handler.sendEmptyMessage(553);
                    }else {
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

    private void getUnitData() {

        // The server's "msg" is a JSON array, and each element's string form becomes one unit
        // choice.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=goodsattr&uid=" + account + "&datatype=json";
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
                        JSONArray msgArray = jsonObject.getJSONArray("msg");
                        for (int i = 0; i < msgArray.length(); i++) {

                            unitItems.add(msgArray.get(i).toString());
                        }

                        handler.sendEmptyMessage(UNIT_LIST);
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

    private void getEditData() {
        // The goods id travels in the URL, and Gson maps the whole "msg" object onto
        // DishesEditBean.MsgBean.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=editgoods&uid=" + account + "&goodsid=" + editShopId +"&datatype=json";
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
                        JSONObject msgObject = jsonObject.getJSONObject("msg");
                        editFormatBean = new Gson().fromJson(msgObject.toString(), DishesEditBean.MsgBean.class);
                        handler.sendEmptyMessage(EDIT_SUCCESS);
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

    // 只能输入2位小数
    private void initTextChangedListener() {
        bagcostEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                int posDot = temp.indexOf(".");
                // posDot:为小数点的位置;length-posDot-1为数字的右边位数
                if (posDot > 0 && temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                    Toast.makeText(context, "\u6700\u591a\u8f93\u5165\u4e24\u4f4d\u5c0f\u6570,\u8d85\u51fa\u7684\u90e8\u5206\u4f1a\u622a\u53d6\u6389", Toast.LENGTH_SHORT).show();
                }
            }
        });
        priceTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                int posDot = temp.indexOf(".");
                // posDot:为小数点的位置;length-posDot-1为数字的右边位数
                if (posDot > 0 && temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                    Toast.makeText(context, "\u6700\u591a\u8f93\u5165\u4e24\u4f4d\u5c0f\u6570,\u8d85\u51fa\u7684\u90e8\u5206\u4f1a\u622a\u53d6\u6389", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Wires the click listeners declared on this activity, then the listeners that need their own
     * logic.
     */
    private void initLiner() {
        addImv.setOnClickListener(this);
        deleteImv.setOnClickListener(this);
        addStandardTv.setOnClickListener(this);
        classificationLlay.setOnClickListener(this);
        addOkTv.setOnClickListener(this);
        batchSettingTv.setOnClickListener(this);

        // The position indexes unitItems, the same list object that unitAdapter displays.
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                unitDefaultTv.setText(unitItems.get(position));
                unitStr = unitItems.get(position);
                popupWindow.dismiss();
            }
        });

        unitDefaultTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show();
            }
        });
        // If the second list is loaded, the picker opens at once. Otherwise it is fetched, and the
        // 553 message opens the picker when the fetch completes.
        tv_classification2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classificationList2.size()>0){
                    initpstimeWindow();
                }else{
                    Toast.makeText(context,"\u52a0\u8f7d\u5168\u7403\u8d2d\u5206\u7c7b",Toast.LENGTH_SHORT).show();
                    getMclassData();
                }
            }
        });
        // Maps the checkbox to the "1"/"2" values sent as "is_book".
        is_bookbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b){
                is_bookstr="1";
            }else{
                is_bookstr="2";
            }
            }
        });
        tv_shop_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts on today's date. onDateSet stores the text shown on screen as
                // the value that is sent.
                Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dlg = new DatePickerDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                tv_shop_starttime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                              starttimestr=year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            }
                        }, yy, mm, dd) {
                    // Reorders the picker columns to day, month, year by finding the platform's
                    // internal picker ids by name. getIdentifier returns 0 for an unknown name,
                    // findViewById(0) then gives null, and a null column is left out after
                    // removeAllViews.
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        int flag = 0;
                        /**
                         * 获取日期控件的日对象，月对象，年对象
                         * 找不到就为null
                         */
                        flag = getContext().getResources().getIdentifier("android:id/pickers", null, null);
                        LinearLayout mSpinners = (LinearLayout) findViewById(flag);
                        if (mSpinners != null) {
                            flag = getContext().getResources().getIdentifier("android:id/month", null, null);
                            NumberPicker mMonthSpinner = (NumberPicker) findViewById(flag);
                            flag = getContext().getResources().getIdentifier("android:id/year", null, null);
                            NumberPicker mYearSpinner = (NumberPicker) findViewById(flag);
                            flag = getContext().getResources().getIdentifier("android:id/day", null, null);
                            NumberPicker mDaySpinner = (NumberPicker) findViewById(flag);

                            mSpinners.removeAllViews();
                            if (mDaySpinner != null) {
                                mSpinners.addView(mDaySpinner);
                            }
                            if (mMonthSpinner != null) {
                                mSpinners.addView(mMonthSpinner);
                            }
                            if (mYearSpinner != null) {
                                mSpinners.addView(mYearSpinner);
                            }
                        }
                    }

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int month, int day) {
                        super.onDateChanged(view, year, month, day);
                    }

                };

                dlg.setTitle("\u9009\u62e9\u5f00\u59cb\u65f6\u95f4");
                dlg.show();
            }
        });
        // Same picker as for the start date, but it writes endtimestr and the end-date label.
        tv_shop_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dlg = new DatePickerDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                tv_shop_endtime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                endtimestr=year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            }
                        }, yy, mm, dd) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        int flag = 0;
                        /**
                         * 获取日期控件的日对象，月对象，年对象
                         * 找不到就为null
                         */
                        flag = getContext().getResources().getIdentifier("android:id/pickers", null, null);
                        LinearLayout mSpinners = (LinearLayout) findViewById(flag);
                        if (mSpinners != null) {
                            flag = getContext().getResources().getIdentifier("android:id/month", null, null);
                            NumberPicker mMonthSpinner = (NumberPicker) findViewById(flag);
                            flag = getContext().getResources().getIdentifier("android:id/year", null, null);
                            NumberPicker mYearSpinner = (NumberPicker) findViewById(flag);
                            flag = getContext().getResources().getIdentifier("android:id/day", null, null);
                            NumberPicker mDaySpinner = (NumberPicker) findViewById(flag);

                            mSpinners.removeAllViews();
                            if (mDaySpinner != null) {
                                mSpinners.addView(mDaySpinner);
                            }
                            if (mMonthSpinner != null) {
                                mSpinners.addView(mMonthSpinner);
                            }
                            if (mYearSpinner != null) {
                                mSpinners.addView(mYearSpinner);
                            }
                        }
                    }

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int month, int day) {
                        super.onDateChanged(view, year, month, day);
                    }

                };

                dlg.setTitle("\u9009\u62e9\u7ed3\u675f\u65f6\u95f4");
                dlg.show();
            }
        });
    }

    private void initView() {
        top = findViewById(R.id.top);
        addImv = (ImageView) findViewById(R.id.imv_add); //添加商品图片
        deleteImv = (ImageView) findViewById(R.id.imv_delete); //删除图片
        nameTv = (EditText) findViewById(R.id.tv_shop_name); //商品的名字
        descTv = (EditText) findViewById(R.id.tv_shop_desc); //商品的简介
        priceTv = (EditText) findViewById(R.id.tv_shop_price); //商品的价格
        numTv = (EditText) findViewById(R.id.tv_shop_num); //商品的库存
        addStandardTv = (TextView) findViewById(R.id.tv_add_standard); //添加规格
        classificationLlay = (LinearLayout) findViewById(R.id.llay_classification); //商品分类布局
        addOkTv = (TextView) findViewById(R.id.tv_add_ok); //添加新商品的确定按钮
        notAddLlay = (LinearLayout) findViewById(R.id.llay_not_add);
        addLlay = (LinearLayout) findViewById(R.id.llay_add);
        splitView = findViewById(R.id.view_split);
        classificationTv = (TextView) findViewById(R.id.tv_classification); //显示商品分类
        bagcostEt = (EditText) findViewById(R.id.et_bagcost); //餐盒费
        unitDefaultTv = (TextView) findViewById(R.id.tv_unit_default); //显示商品单位
        batchSettingTv = (TextView) findViewById(R.id.tv_batch_setting); //批量设置
        // The adapter shares the unitItems list object, so items that getUnitData appends appear
        // after setData.
        unitAdapter = new UnitSpinnerAdapter(context, unitItems); //商品单位的适配器
        priceFlag=(TextView)findViewById(R.id.priceflag);
        menshiflag=(TextView)findViewById(R.id.menshiflag);
        // Both price labels show the currency sign configured in myApp.
        priceFlag.setText(myApp.getMoneysign());
        menshiflag.setText(myApp.getMoneysign());
        llay_classification2=(LinearLayout)findViewById(R.id.llay_classification2);
        tv_classification2=(TextView)findViewById(R.id.tv_classification2);
        LinearLayout bagcostlay=(LinearLayout)findViewById(R.id.bagcostlay);
        tv_shop_meshi=(EditText) findViewById(R.id.tv_shop_meshi); //门市价
        tv_shop_title=(EditText) findViewById(R.id.tv_shop_title); //副标题
        LinearLayout startlay=(LinearLayout) findViewById(R.id.startlay);
        LinearLayout endlay=(LinearLayout) findViewById(R.id.endlay);
        LinearLayout menshilay=(LinearLayout) findViewById(R.id.menshilay);
        LinearLayout radiolay=(LinearLayout) findViewById(R.id.radiolay);
        is_bookbox=(CheckBox) findViewById(R.id.is_bookbox);
        tv_shop_starttime=(TextView)findViewById(R.id.tv_shop_starttime);
        tv_shop_endtime=(TextView)findViewById(R.id.tv_shop_endtime);
        // shoptype "1" hides the bag-cost row and shows the second classification row.
        if(shoptype.equals("1")){
            llay_classification2.equals("0");
            bagcostlay.setVisibility(View.GONE);
            llay_classification2.setVisibility(View.VISIBLE);
        }else{
            bagcostlay.setVisibility(View.VISIBLE);
            llay_classification2.setVisibility(View.GONE);
        }
        // Runs after the shoptype branch, so type "3" hides the bag-cost and second classification
        // rows whatever shoptype is, and shows the title, date, market price and booking rows
        // instead.
        if(type.equals("3")){
            addStandardTv.setVisibility(View.GONE);
            bagcostlay.setVisibility(View.GONE);
            llay_classification2.setVisibility(View.GONE);
            tv_shop_title.setVisibility(View.VISIBLE);
            startlay.setVisibility(View.VISIBLE);
            endlay.setVisibility(View.VISIBLE);
            menshilay.setVisibility(View.VISIBLE);
            radiolay.setVisibility(View.VISIBLE);
        }else{
            startlay.setVisibility(View.GONE);
            addStandardTv.setVisibility(View.VISIBLE);
            tv_shop_title.setVisibility(View.GONE);
            radiolay.setVisibility(View.GONE);
            endlay.setVisibility(View.GONE);
            menshilay.setVisibility(View.GONE);
        }
        // The adapter receives the classificationList2 object as it is now.
        guangAdapter=new QuanGAdapter(context,classificationList2);

        // The unit list drops down under the unit label. Being modal, it takes touches until an
        // item is chosen or it is dismissed.
        popupWindow = new ListPopupWindow(this); //商品单位的PopupWindow
        popupWindow.setAdapter(unitAdapter);
        popupWindow.setAnchorView(unitDefaultTv);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setModal(true);

        // Truncates the name to 20 characters. setText starts this watcher again, but the length
        // is then 20, so the second pass does nothing.
        nameTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //最多20个汉字
                if (nameTv.getText().toString().length() > 20) {
                    nameTv.setText(nameTv.getText().toString().substring(0, 20));
                    nameTv.setSelection(20);
                    ToastUtil.showToastByThread(context, "\u6700\u591a\u8f93\u516520\u4e2a\u6c49\u5b57");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    public void startPhotoZoom(Uri uri) {
        // 调用系统的裁剪功能
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 指定缩放比例，XY比例为1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The output size is 480 by 320, even though the aspect extras ask for 1:1.
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 320);
        // 裁剪结果写入临时文件
        uriTempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra("output", uriTempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 300);
    }

    public void doUpFile() {
        // Item 0 opens the gallery, item 1 the camera, and any other item only dismisses the
        // dialog.
        final CharSequence[] items = {"\u76f8\u518c", "\u62cd\u7167", "\u53d6\u6d88"};
        android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(context)
                .setTitle("\u9009\u62e9\u56fe\u7247")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 1) {
                            Intent intent;
                            // 调用android自带的照相机
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // A MediaStore row named with the current time is inserted first, and
                            // its Uri is given to the camera as EXTRA_OUTPUT. The photo is then
                            // written there, and onActivityResult can fall back to photoUri when
                            // the camera returns no data.
                            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                            String filename = timeStampFormat.format(new Date());
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, filename);
                            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            // 下面这句指定调用相机拍照后的照片存储的路径
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(intent, 200);
                        } else if (item == 0) {
                            Intent intent;
                            // Below API 19 a generic image content chooser is used, and from 19 a
                            // MediaStore pick. Both return with request code 100.
                            if (Build.VERSION.SDK_INT < 19) {
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                            } else {
                                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            }
                            startActivityForResult(intent, 100);
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).create();

        dlg.show();
    }

    /**
     * True when addImv's background still has the same ConstantState as the add_pic drawable,
     * meaning the placeholder background is still in place.
     */
    private boolean equalImv() {

        Drawable.ConstantState b1 = addImv.getBackground().getConstantState();
        Drawable.ConstantState b2 = getResources().getDrawable(R.drawable.add_pic).getConstantState();
        return b1.equals(b2);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.imv_add:
                // From API 23, storage write permission is requested first with code 10.
                // onRequestPermissionsResult then opens the picker dialog or explains the refusal.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                    } else {
                        doUpFile();
                    }
                } else {
                    doUpFile();
                }
                break;
            // Removing the image clears imageUrl and imageFlag, so neither save method sends
            // anything until a new upload succeeds.
            case R.id.imv_delete:
                addImv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.add_pic));
                deleteImv.setVisibility(View.GONE);
                imageUrl = "";
                imageFlag = false;
                break;
            case R.id.tv_batch_setting:
                // The flags are cleared after show so that the EditTexts placed into the
                // AlertDialog window can bring up the soft keyboard. setContentView replaces the
                // dialog's own content with the batch layout.
                alertDialog = new android.app.AlertDialog.Builder(context).create();
                alertDialog.show();
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_batch_setting);
                final EditText priceEt = (EditText) window.findViewById(R.id.et_shop_price);
                final EditText numEt = (EditText) window.findViewById(R.id.et_shop_num);
                TextView okTv = (TextView) window.findViewById(R.id.tv_ok);
                TextView cancelTv = (TextView) window.findViewById(R.id.tv_cancel);
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same checks as the single-price save. A valid price and count are copied
                        // into every spec row's fields, including hidden rows. The rows' beans are
                        // read later, by getAddFormatList.
                        if (!Util.isFastDoubleClick()) {
                            String price = priceEt.getText().toString();
                            String num = numEt.getText().toString();
                            if (price == null || price.equals("")) {
                                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u4ef7\u683c\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6dfb\u52a0");
                            } else if (num == null || num.equals("")) {
                                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u5e93\u5b58\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6dfb\u52a0");
                            } else if (!JudgeNum.isDouble(price) && !JudgeNum.isInteger(price)) {
                                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u4ef7\u683c\u5fc5\u987b\u4e3a\u6574\u6570\u6216\u5c0f\u6570,\u8bf7\u4fee\u6539");
                            } else if (!JudgeNum.isInteger(num)) {
                                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u5e93\u5b58\u5fc5\u987b\u4e3a\u6574\u6570,\u8bf7\u4fee\u6539");
                            } else {
                                for (int i = 0; i < mMyViews.size(); i++) {
                                    AddDishesFormatView formatView = mMyViews.get(i);
                                    formatView.priceTv.setText(price);
                                    formatView.numTv.setText(num);
                                }
                                alertDialog.dismiss();
                            }
                        }
                    }
                });

                break;
            case R.id.tv_add_standard:
                // Syncs DBUtil with the current rows and prunes detIdList before the lists are
                // handed to the spec screen.
                getAddFormatList();
                intent.setClass(context, DishesFormatActivity.class);
                intent.putExtra("msgIdList", msgIdList);
                intent.putExtra("detNameList", detNameList);
                intent.putExtra("detIdList", detIdList);
                startActivityForResult(intent, requestFormatCode);
                break;
            case R.id.llay_classification:
                // The classification screen receives the current title and typeId, so it can show
                // what is already selected.
                intent.setClass(context, DishesClassificationActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("title", classificationTv.getText().toString());
                intent.putExtra("typeId", typeId);
                startActivityForResult(intent, requestClassificationCode);
                break;
            case R.id.tv_add_ok:
                // isFastDoubleClick stops a fast second tap from sending the same save twice.
                if (!Util.isFastDoubleClick()) {
                    nameStr = nameTv.getText().toString();
                    descStr = descTv.getText().toString();
                    numStr = numTv.getText().toString();
                    priceStr = priceTv.getText().toString();
                    bagCostStr = bagcostEt.getText().toString();
                    // The spec save reads prices and counts from DBUtil, so the rows are written
                    // there first by getAddFormatList.
                    if (formatNum == 0) {
                        addShopResource();
                    } else {
                        getAddFormatList();
                        addShopFormatResource();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                // An empty result array, as when the request is cancelled, is treated as a
                // refusal.
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        showPermissionDialog();
                    } else {
                        doUpFile();
                    }
                } else {
                    showPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cannot be cancelled. The negative button closes this screen and the positive button opens
     * this app's system settings page.
     */
    private void showPermissionDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("\u5e2e\u52a9");
        builder.setMessage("\u5f53\u524d\u5e94\u7528\u9700\u8981\u8bfb\u53d6\u4f4d\u7f6e\u6743\u9650\u3002\u8bf7\u70b9\u51fb\"\u8bbe\u7f6e\"-\u6253\u5f00\u6743\u9650\u3002");
        builder.setNegativeButton("\u9000\u51fa", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Checks run in this order: image, name, price, count, numeric price, integer count, bag cost,
     * classification, second classification, unit, then the four type "3" fields. The first
     * failing check shows a toast and nothing is sent. Add and edit both use the "addgoods"
     * action, and only the "id" parameter tells them apart.
     */
    public void addShopResource() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=addgoods&uid=" + account + "&datatype=json";
        if (imageFlag) {
            if (nameStr == null || nameStr.equals("")) {
                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6dfb\u52a0");
            } else if (priceStr == null || priceStr.equals("")) {
                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u4ef7\u683c\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6dfb\u52a0");
            } else if (numStr == null || numStr.equals("")) {
                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u5e93\u5b58\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6dfb\u52a0");
            } else if (!JudgeNum.isDouble(priceStr) && !JudgeNum.isInteger(priceStr)) {
                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u4ef7\u683c\u5fc5\u987b\u4e3a\u6574\u6570\u6216\u5c0f\u6570,\u8bf7\u4fee\u6539");
            } else if (!JudgeNum.isInteger(numStr)) {
                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u5e93\u5b58\u5fc5\u987b\u4e3a\u6574\u6570,\u8bf7\u4fee\u6539");
            } else {
                // For shoptype "1" the bag cost is blanked and not checked. Otherwise an empty bag
                // cost is allowed and a non-empty one must be numeric.
                if(shoptype.equals("1")){
                    bagCostStr="";
                } else if (!bagCostStr.equals("") && bagCostStr != null && !JudgeNum.isDouble(bagCostStr) && !JudgeNum.isInteger(bagCostStr)) {
                    ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u9910\u76d2\u8d39\u5fc5\u987b\u4e3a\u6574\u6570\u6216\u5c0f\u6570,\u8bf7\u4fee\u6539");
                    return;
                }
                if (typeId == null || typeId.equals("")) {
                    ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u5206\u7c7b\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6dfb\u52a0");
                } else if(shoptype.equals("1")&& mtypeid.equals("")){
                    ToastUtil.showToastByThread(context, "\u8bf7\u8bbe\u7f6e\u5168\u56fd\u8d2d\u5546\u54c1\u5206\u7c7b,\u8bf7\u4fee\u6539");
                } else if (unitStr == null || unitStr.equals("")) {
                    ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u5355\u4f4d\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6dfb\u52a0");
                } else {
                    String checkmenshi=tv_shop_meshi.getText().toString();
                    String checktitle=tv_shop_title.getText().toString();
                   // Market price, subtitle and both dates are required only for type "3". They
                   // are sent for every type, empty when not filled in.
                   if(type.equals("3")){
                       if (checkmenshi == null || checkmenshi.equals("")) {
                           ToastUtil.showToastByThread(context, "\u95e8\u5e02\u4ef7,\u8bf7\u586b\u5199");
                           return;
                       }
                       if (checktitle == null || checktitle.equals("")) {
                           ToastUtil.showToastByThread(context, "\u526f\u6807\u9898,\u8bf7\u586b\u5199");
                           return;
                       }
                       if (starttimestr == null || starttimestr.equals("")) {
                           ToastUtil.showToastByThread(context, "\u5f00\u59cb\u65f6\u95f4,\u8bf7\u9009\u62e9");
                           return;
                       }
                       if (endtimestr == null || endtimestr.equals("")) {
                           ToastUtil.showToastByThread(context, "\u7ed3\u675f\u65f6\u95f4,\u8bf7\u9009\u62e9");
                           return;
                       }
                   }
                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("pwd", password);
                    if(action.equals("edit")){
                        paramsMap.put("id", editShopId);
                    }
                    // "havedet" "0" tells the server to use the single price and count below
                    // rather than spec lists.
                    paramsMap.put("havedet", "0");
                    paramsMap.put("typeid", typeId);
                    paramsMap.put("name", nameStr);
                    paramsMap.put("price", priceStr);
                    paramsMap.put("count", numStr);
                    paramsMap.put("bagcost", bagCostStr);
                    paramsMap.put("goodattr", unitStr);
                    paramsMap.put("img", imageUrl);
                    paramsMap.put("instro", descStr);
                    // The same mtypeid goes out under two parameter names.
                    paramsMap.put("mgoodstype", mtypeid);
                    paramsMap.put("mtypeid", mtypeid);
                    paramsMap.put("msjcost", checkmenshi);
                    paramsMap.put("title", checktitle);
                    paramsMap.put("validstart", starttimestr);
                    paramsMap.put("validend", endtimestr);
                    paramsMap.put("is_book", is_bookstr);
                    Log.e("mtypeid",mtypeid+"_____");
                    RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {

                        @Override
                        public void onReqSuccess(Object result) {
                            Log.e("add--result", result.toString());
                            Message message = new Message();
                            try {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                if (jsonObject.getString("error").equals("false")) {
                                    // On success the SUCCESS case clears the stored spec rows and
                                    // closes the screen.
                                    handler.sendEmptyMessage(SUCCESS);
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
            }
        } else {
            Toast.makeText(context, "\u5546\u54c1\u7684\u56fe\u7247\u6ca1\u6709\u4e0a\u4f20\u6210\u529f,\u8bf7\u91cd\u65b0\u4e0a\u4f20", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Spec save. The parameters are built first and the checks run afterwards, so a rejected save
     * sends nothing. The checks are the same as for the single save except for the type "3"
     * fields, and any row with an empty or invalid price or count rejects the whole save.
     */
    private void addShopFormatResource() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=addgoods&uid=" + account + "&datatype=json";
        if (imageFlag) {
            // Name and intro are read again, so the values match the fields even when this is
            // called apart from the confirm snapshot.
            nameStr = nameTv.getText().toString();
            descStr = descTv.getText().toString();

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("pwd", password);
            if(action.equals("edit")){
                paramsMap.put("id", editShopId);
            }
            paramsMap.put("havedet", "1");
            paramsMap.put("typeid", typeId);
            paramsMap.put("name", nameStr);
            paramsMap.put("bagcost",bagCostStr);
            paramsMap.put("goodattr", unitStr);
            paramsMap.put("img", imageUrl);
            paramsMap.put("instro", descStr);
            paramsMap.put("mgoodstype", mtypeid);
            paramsMap.put("fgg", ListAndStringManager.ListToString(msgIdList, ","));
            // Each non-empty inner id list is joined with commas, and the groups are joined with
            // "@". For example, [[a,b],[],[c]] becomes "a,b@c", which editShop splits back in the
            // same way. Groups emptied by getAddFormatList are dropped.
            ArrayList<String>detIdArray=new ArrayList<>();
            for (int i = 0; i < detIdList.size(); i++) {
                if(detIdList.get(i).size()!=0){
                    String detIdStr=ListAndStringManager.ListToString(detIdList.get(i), ",");
                    detIdArray.add(detIdStr);
                }
            }

            paramsMap.put("cgg", ListAndStringManager.ListToString(detIdArray, "@"));

            // The prices and counts come from the DBUtil rows, in stored order. The i-th entry of
            // "sgg", "price" and "count" all describe the same row.
            List<DishesAddBean> dishesList = DBUtil.queryData(context);
            ArrayList<String> formatNameArray = new ArrayList<>();
            ArrayList<String> formatIdArray = new ArrayList<>();
            ArrayList<String> formatPriceArray = new ArrayList<>();
            ArrayList<String> formatCountArray = new ArrayList<>();
            for (int i = 0; i < dishesList.size(); i++) {
                formatNameArray.add(dishesList.get(i).getStandard());
                formatIdArray.add(dishesList.get(i).getId());
                formatPriceArray.add(dishesList.get(i).getPrice());
                formatCountArray.add(dishesList.get(i).getNum());
            }
            paramsMap.put("sgg", ListAndStringManager.ListToString(formatIdArray, "@"));
            paramsMap.put("price", ListAndStringManager.ListToString(formatPriceArray, ","));
            paramsMap.put("count", ListAndStringManager.ListToString(formatCountArray, ","));

            boolean priceNull = false;
            boolean countNull = false;
            for (int i = 0; i < formatPriceArray.size(); i++) {
                if (formatPriceArray.get(i).equals("") || formatPriceArray.get(i) == null) {
                    priceNull = true;
                    break;
                }
            }
            for (int i = 0; i < formatCountArray.size(); i++) {
                if (formatCountArray.get(i).equals("") || formatCountArray.get(i) == null) {
                    countNull = true;
                    break;
                }
            }

            // A price may be an integer or a decimal, while a count must be an integer. One bad
            // row stops its loop.
            boolean priceType = true;
            for (int i = 0; i < formatPriceArray.size(); i++) {
                if (!JudgeNum.isDouble(formatPriceArray.get(i)) && !JudgeNum.isInteger(formatPriceArray.get(i))) {
                    priceType = false;
                    break;
                }
            }
            boolean numType = true;
            for (int i = 0; i < formatCountArray.size(); i++) {
                if (!JudgeNum.isInteger(formatCountArray.get(i))) {
                    numType = false;
                    break;
                }
            }

            if (nameStr == null || nameStr.equals("")) {
                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6dfb\u52a0");
            } else if (priceNull) {
                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u4ef7\u683c\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6dfb\u52a0");
            } else if (countNull) {
                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u5e93\u5b58\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6dfb\u52a0");
            } else if (!priceType) {
                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u4ef7\u683c\u5fc5\u987b\u4e3a\u6574\u6570\u6216\u5c0f\u6570,\u8bf7\u4fee\u6539");
            } else if (!numType) {
                ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u5e93\u5b58\u5fc5\u987b\u4e3a\u6574\u6570,\u8bf7\u4fee\u6539");
            } else {
                if(shoptype.equals("1")){
                 bagCostStr="";
                } else if (!bagCostStr.equals("") && bagCostStr != null && !JudgeNum.isDouble(bagCostStr) && !JudgeNum.isInteger(bagCostStr)) {
                    ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u9910\u76d2\u8d39\u5fc5\u987b\u4e3a\u6574\u6570\u6216\u5c0f\u6570,\u8bf7\u4fee\u6539");
                    return;
                }
                if (typeId == null || typeId.equals("")) {
                    ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u5206\u7c7b\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6dfb\u52a0");
                } else if(shoptype.equals("1")&& mtypeid.equals("")){
                    ToastUtil.showToastByThread(context, "\u8bf7\u8bbe\u7f6e\u5168\u56fd\u8d2d\u5546\u54c1\u5206\u7c7b,\u8bf7\u4fee\u6539");
                } else {
                    if (unitStr == null || unitStr.equals("")) {
                        ToastUtil.showToastByThread(context, "\u5546\u54c1\u7684\u5355\u4f4d\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u6dfb\u52a0");
                    } else {

                        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {

                            @Override
                            public void onReqSuccess(Object result) {
                                Log.e("add--format--result", result.toString());
                                Message message = new Message();
                                try {
                                    JSONObject jsonObject = new JSONObject(result.toString());
                                    if (jsonObject.getString("error").equals("false")) {
                                        handler.sendEmptyMessage(SUCCESS);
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
                }
            }
        } else {
            Toast.makeText(context, "\u56fe\u7247\u6ca1\u6709\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rebuilds DBUtil from the visible rows, so that it holds the prices and counts currently
     * typed in. It then keeps in detIdList only the ids that still appear in some row's
     * comma-separated id. For example, [[a,b],[c,d]] with rows "a,c" and "a,d" becomes
     * [[a],[c,d]]. The outer list keeps its length even when an inner list becomes empty.
     */
    public void getAddFormatList() {
        DBUtil.deleteData(context);
        if (mMyViews != null && mMyViews.size() != 0) {
            for (int i = 0; i < mMyViews.size(); i++) {
                AddDishesFormatView formatView = mMyViews.get(i);
                // Hidden rows and rows whose getBean returns null are left out of the database.
                if (formatView.getVisibility() == View.VISIBLE) {
                    DishesAddBean addBean = formatView.getBean();
                    if (addBean != null) {
                        DBUtil.insertData(context, addBean);
                    }
                }
            }
        }

// 根据目前存在的规格id，修改detIdList
        List<DishesAddBean> dishesList = DBUtil.queryData(context);
        ArrayList<ArrayList<String>>detIdExitList=new ArrayList();
        for(int i=0;i< detIdList.size();i++){
            ArrayList<String >detIdExitArray=new ArrayList();
            for (int j = 0; j <  detIdList.get(i).size(); j++) {
                boolean flagExist = false;
                for (int m = 0; m < dishesList.size(); m++) {
                    String[]strArr= dishesList.get(m).getId().split(",");
                    for(int n=0;n<strArr.length;n++){
                        if( detIdList.get(i).get(j).equals(strArr[n])){
                            flagExist = true;
                            break;
                        }
                    }
                    if(flagExist){
                        flagExist=true;
                    }
                }
                if (flagExist) {
                    detIdExitArray.add( detIdList.get(i).get(j));
                }
            }
            detIdExitList.add(detIdExitArray);
        }
        detIdList=detIdExitList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen classification replaces both the label and typeId.
        if (requestCode == requestClassificationCode && resultCode == resultClassificationCode) {
            String title = data.getStringExtra("title");
            classificationTv.setText(title);
            typeId = data.getStringExtra("typeId");
        }
        if (requestCode == requestFormatCode && resultCode == resultFormatCode) {
            // All four spec lists are replaced by what the spec screen returns. dataDetBeanList
            // must have at least formatNum entries, since each one is read by index below.
            dataDetBeanList = (ArrayList<ArrayList<DishesFormatBean.MsgBean.DetBean>>) data.getSerializableExtra("formatDetBeanList");
            formatNum = data.getIntExtra("formatNum", 0);
            msgIdList = data.getStringArrayListExtra("msgIdList");
            detNameList = (ArrayList<ArrayList<String>>) data.getSerializableExtra("detNameList");
            detIdList = (ArrayList<ArrayList<String>>) data.getSerializableExtra("detIdList");

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Rows are cleared before formatNum is checked, so a return with zero specs leaves no
            // rows and shows the plain price block again.
            addLlay.removeAllViews();
            if (formatNum != 0) {
                notAddLlay.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
                mMyViews.clear();
                addLlay.removeAllViews();

                ArrayList<String> formatNameList = new ArrayList<>();
                // Each combination's det names are joined with commas to make its label, and its
                // det ids the same way to make its key. For example, ids x and y give the key
                // "x,y".
                for (int i = 0; i < formatNum; i++) {
                    String formatStr = "";
                    for (int j = 0; j < dataDetBeanList.get(i).size(); j++) {
                        if (j == 0) {
                            formatStr = formatStr + dataDetBeanList.get(i).get(j).getName();
                        } else {
                            formatStr = formatStr + ',';
                            formatStr = formatStr + dataDetBeanList.get(i).get(j).getName();
                        }
                    }
                    formatNameList.add(formatStr);
                }
                ArrayList<String> formatIdList = new ArrayList<>();
                for (int i = 0; i < formatNum; i++) {
                    String formatStr = "";
                    for (int j = 0; j < dataDetBeanList.get(i).size(); j++) {
                        if (j == 0) {
                            formatStr = formatStr + dataDetBeanList.get(i).get(j).getId();
                        } else {
                            formatStr = formatStr + ',';
                            formatStr = formatStr + dataDetBeanList.get(i).get(j).getId();
                        }
                    }
                    formatIdList.add(formatStr);
                }

                // Stored rows whose key is not among the new combinations are deleted. Rows whose
                // key is still present keep the price and count already entered.
                List<DishesAddBean> dishesAddBeanDeleteList = DBUtil.queryData(context);
                for (int i = 0; i < dishesAddBeanDeleteList.size(); i++) {
                    boolean flagFormat = false;
                    for (int j = 0; j < formatIdList.size(); j++) {
                        if (dishesAddBeanDeleteList.get(i).getId().equals(formatIdList.get(j))) {
                            flagFormat = true;
                        }
                    }
                    if (!flagFormat) {
                        DBUtil.deleteDataFormFormat(context, dishesAddBeanDeleteList.get(i).getId());
                    }
                }

                // Only combinations that are not yet stored are inserted, with their label and
                // key. The row views are then rebuilt from the database in stored order.
                List<DishesAddBean> dishesAddInsertList = DBUtil.queryData(context);
                for (int i = 0; i < formatIdList.size(); i++) {
                    boolean flagFormat = false;
                    for (int j = 0; j < dishesAddInsertList.size(); j++) {
                        if (formatIdList.get(i).equals(dishesAddInsertList.get(j).getId())) {
                            flagFormat = true;
                        }
                    }
                    if (!flagFormat) {
                        DBUtil.insertDataFormFormat(context, formatNameList.get(i), formatIdList.get(i));
                    }
                }

                List<DishesAddBean> dishesAddNewList = DBUtil.queryData(context);
                for (int i = 0; i < dishesAddNewList.size(); i++) {
                    AddDishesFormatView myViews = new AddDishesFormatView(this);
                    myViews.setFormat(dishesAddNewList.get(i));
                    addLlay.addView(myViews, params);
                    mMyViews.add(myViews);
                }
                if (mMyViews.size() == 0) {
                    batchSettingTv.setVisibility(View.GONE);
                } else {
                    batchSettingTv.setVisibility(View.VISIBLE);
                }
            } else {
                notAddLlay.setVisibility(View.VISIBLE);
                splitView.setVisibility(View.VISIBLE);
            }
        }
        // A gallery pick goes straight to cropping whenever data came back, whatever the result
        // code.
        if (requestCode == 100 && data != null) {
            startPhotoZoom(data.getData());
        }
        // The camera often returns no data because EXTRA_OUTPUT was given, so the MediaStore row
        // made in doUpFile is cropped instead.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                startPhotoZoom(data.getData());
            } else {
                if (photoUri != null) {
                    startPhotoZoom(photoUri);
                }
            }
        }
        // The crop writes to uriTempFile, so that file is uploaded rather than anything in data.
        if (requestCode == 300 && data != null) {
            upLoadImage(uriTempFile);

        }
    }

    /**
     * The cropped image is downscaled to at most about 360 by 480 dp, converted to pixels, and
     * saved as a quality-100 JPEG with a time-based "MT" name in a "phone" directory on external
     * storage. It is then posted as multipart "imgFile" with id 1, and ClassBack handles the
     * reply.
     */
    public void upLoadImage(Uri uri) {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=uplodeimg&uid=" + account + "&datatype=json&version=" + MyApp.Codeversion;
        Bitmap myBitmap = null;
        try {
            myBitmap = getThumbnail(uri, DensityUtil.dp(context, 360), DensityUtil.dp(context, 480));
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;
        try {
            String dirPath = Environment.getExternalStorageDirectory() + "/phone";
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddssSSS");
            String fileName = "MT" + format.format(new Date()) + ".jpg";
            File file = new File(dirPath, fileName);
            fos = new FileOutputStream(file);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // path is assigned only after compress returns. Any failure while decoding or writing
            // is caught and only logged.
            path = file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if (path != null) {
            file = new File(path);
            if (file.exists()) {

                // Only the bounds are decoded, to read the MIME type for the multipart part. The
                // local type shadows the type field inside this block.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                String type = options.outMimeType;
                OkHttpUtils.post()
                        .id(1)
                        .tag(this)
                        .addHeader("Content-Type", "multipart/form-data")
                        .addHeader("User-Agent", MyApp.RequestVersion)
                        .addFile("imgFile", type, file)
                        .addParams("pwd", password)
                        .url(url)
                        .build()
                        .execute(new ClassBack());
            }
        }

    }

    /**
     * Two passes: the first reads only the size, and the second decodes using the sample size
     * worked out from it. The stream is opened again because the first decode has consumed it.
     * Returns null when the size cannot be read.
     */
    public Bitmap getThumbnail(Uri uri, int width, int height) throws IOException {
        Bitmap bitmap = null;

        InputStream in = getContentResolver().openInputStream(uri);

        //Decode image size only
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        if (options.outWidth == -1 || options.outHeight == -1)
            return null;

        options.inSampleSize = calculateInSampleSize(options, width, height);

        options.inJustDecodeBounds = false;
        in.close();

        in = getContentResolver().openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /**
     * Divides the image's shorter side by the matching requested side and rounds the result. For a
     * 4000 by 3000 image with 1080 by 1440 requested, round(3000/1440) gives 2. A result of 0, as
     * for a wide, short image, is treated by BitmapFactory like 1, meaning no downsampling.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }
    /**
     * Handles the upload reply for request id 1. On success it stores the returned "img" value,
     * shows it, and sets imageFlag. A server error clears imageFlag. onError does nothing, so a
     * failed transfer leaves imageFlag and imageUrl as they were.
     */
    class ClassBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String response, int id) {
            Log.e("upload--result", response);
            try {
                if (id == 1) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("error").equals("false")) {
                        imageUrl = jsonObject.getJSONObject("msg").getString("img");
                        ImageLoader.getInstance().displayImage(MyApp.ImgUrl(imageUrl), addImv);
                        // The delete button is shown only while the placeholder background is
                        // still in place. Otherwise it is hidden and the placeholder background is
                        // restored.
                        if (equalImv()) {
                            deleteImv.setVisibility(View.VISIBLE);
                        } else {
                            deleteImv.setVisibility(View.GONE);
                            addImv.setBackgroundResource(R.drawable.add_pic);
                        }
                        imageFlag = true;
                    } else {
                        imageFlag = false;
                        Toast.makeText(context, "\u56fe\u7247\u6ca1\u6709\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * View holder that MyTimeAdapter stores in each row's tag so that the child views are found
     * only once per row.
     */
    public final class Holder{
        TextView tvname,tvvalue;
        ImageView img;
    }
    /**
     * Lists the names in classificationList2. The count and rows read the field each time, so a
     * list replaced by a later response is picked up when the adapter is next used.
     */
    public class MyTimeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return classificationList2.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder=null;
            if(view==null){
                holder=new Holder();
                view= View.inflate(context, R.layout.item_cart_all,null);
                holder.tvname=(TextView)view.findViewById(R.id.tv_name);
                holder.tvvalue=(TextView)view.findViewById(R.id.tv_value);
                holder.img=(ImageView)view.findViewById(R.id.img_check);
                view.setTag(holder);
            }else {
                holder=(Holder) view.getTag();
            }

            // Only the name is written. The value and check views of the shared item layout are
            // left as inflated.
            holder.tvname.setText(classificationList2.get(i).getName()+"");
            return view;
        }
    }
    /**
     * Builds a new bottom popup on each call. The list is 250 dp tall for more than five entries
     * and otherwise 35 dp per entry, so three entries give 105 dp. Picking an entry sets the
     * second classification label and mtypeid. Tapping the mask or the cancel text only closes the
     * popup.
     */
    private void initpstimeWindow() {
        View popupWindow= LayoutInflater.from(this).inflate(R.layout.popup_window_cart, null);
        listviewfortime=(ListView)popupWindow.findViewById(R.id.listview_time);
        View view_zhezhao=popupWindow.findViewById( R.id.view_zhezhao);
        LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) listviewfortime.getLayoutParams();
        if (classificationList2.size() > 5) {
            lay.height = DensityUtil.dip2px(context, 250);
            listviewfortime.setLayoutParams(lay);
        } else {
            lay.height = DensityUtil.dip2px(context,classificationList2.size()*35);
            listviewfortime.setLayoutParams(lay);
        }
        TextView tv_pop_canale=(TextView)popupWindow.findViewById(R.id.tv_pop_canale);
        TextView view1=(TextView)popupWindow.findViewById(R.id.tv_pop_title);

        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        // 在屏幕底部弹出
        mPopupWindow.showAtLocation(tv_classification2, Gravity.BOTTOM, 0, 0);
        view_zhezhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        MyTimeAdapter adaptertime = new MyTimeAdapter();
        listviewfortime.setAdapter(adaptertime);
        listviewfortime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // isFastDoubleClick filters out a repeated tap before the popup has closed.
                if (!Util.isFastDoubleClick()) {
                    tv_classification2.setText(classificationList2.get(i).getName());
                    mtypeid=classificationList2.get(i).getId();
                    mPopupWindow.dismiss();
                }
            }
        });
        tv_pop_canale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

    }

}
