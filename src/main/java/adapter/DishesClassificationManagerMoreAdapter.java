/*
 * Backs a list of second-level goods categories under one parent, where each row can be renamed,
 * reordered, moved under another parent or deleted through a dialog. getView binds each row and
 * attaches delete and edit click handlers. These open a dialog stored in the shared alertDialog
 * field, and its confirm button calls deleteClassification or editClassification. Both send an
 * asynchronous request with the stored uid and password, parse the JSON reply and post the outcome
 * to handler, which on success closes the dialog and calls the activity's getClassificationData.
 * The pId field carries the parent chosen in the edit dialog's spinner through to the save
 * request.
 */
package adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bean.DishesNavigationBean;

import com.dalrolin.sj.DishesClassificationManagerActivity;
import com.dalrolin.sj.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.JudgeNum;
import util.RequestManager;
import util.StringLength;

/**
 * 商品管理更多adapter
 */
public class DishesClassificationManagerMoreAdapter extends BaseAdapter {

    private Context context;
    /**
     * Spinner options for the edit dialog: a synthetic first entry followed by the caller's parent
     * categories, so spinner position i is index i here.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> msgList = new ArrayList<>();
    /**
     * The rows shown; getCount treats null as an empty list.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean.SontypeBean> list = new ArrayList<>();
    private MyApp myApp;
    /**
     * account and password are read once in the constructor from the "userInfo" preferences and
     * default to "" when absent.
     */
    private String account = "";
    private String password = "";
    /**
     * Holds only the most recently opened dialog, so a SUCCESS message dismisses whichever delete
     * or edit dialog is currently referenced here.
     */
    private AlertDialog alertDialog;
    private TextView noticeTv;
    private TextView okTv;
    private TextView cancelTv;
    /**
     * Parent id for the edit in progress; reset to parentId each time an edit dialog opens and
     * then overwritten by spinner selections.
     */
    private String pId;
    private String parentId;//本组二级分类原来的父级分类id
    private DishesClassificationManagerActivity activity;
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;
    private static final int NETWORK_ERROR = 2;
    /**
     * A Handler built without a Looper argument binds to the looper of the thread constructing the
     * adapter, so toasts, dismissal and the activity call run there rather than on the request
     * callback's thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    // msg.obj is the server's "msg" value set in the request callbacks.
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    alertDialog.dismiss();
                    activity.getClassificationData();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络延迟,请联系平台", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false leaves the message unhandled, so Handler.handleMessage is still
            // invoked after this callback.
            return false;
        }
    });

    public DishesClassificationManagerMoreAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean.SontypeBean> list,
                                                  DishesClassificationManagerActivity activity, List<DishesNavigationBean.MsgBean.TypeinfoBean> msgList,
                                                  String pId) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        // Prepends an entry with id "0": given parents A (id "5") and B (id "7"), msgList becomes
        // [一级分类 "0", A "5", B "7"], and spinner position 2 yields pid "7".
        DishesNavigationBean.MsgBean.TypeinfoBean typeinfoBean = new DishesNavigationBean.MsgBean.TypeinfoBean();
        typeinfoBean.setName("一级分类");
        typeinfoBean.setId("0");
        this.msgList.add(typeinfoBean);
        this.msgList.addAll(msgList);
        this.pId = pId;
        // parentId keeps the original parent so every edit dialog starts from it, even after an
        // earlier dialog changed pId.
        this.parentId = pId;
        myApp = (MyApp) context.getApplicationContext();
        SharedPreferences spf = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        account = spf.getString("uid", "");
        password = spf.getString("pass", "");


    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are only stable while list is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and recycled; the holder saves repeated findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dishes_classification_manager_more, null);
            holder.nameTv = convertView.findViewById(R.id.tv_classification_name);
            holder.numTv = convertView.findViewById(R.id.tv_classification_num);
            holder.editTv = convertView.findViewById(R.id.tv_classification_edit);
            holder.deleteTv = convertView.findViewById(R.id.tv_classification_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTv.setText(list.get(position).getName());
        holder.numTv.setText(list.get(position).getGoodscount() + "件商品");
        // Listeners are re-attached on every bind because a recycled view may have belonged to
        // another position; each one captures the current final position.
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                // Clearing these flags after show lets views in the custom content take focus and
                // raise the soft keyboard.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                // Replaces the dialog's standard layout with the custom one; it must come after
                // show so the window exists.
                window.setContentView(R.layout.alert_operation);
                TextView okTv = window.findViewById(R.id.tv_ok);
                cancelTv = window.findViewById(R.id.tv_cancel);
                noticeTv = window.findViewById(R.id.tv_notice);
                noticeTv.setText("确认删除此商品?");
                okTv.setText("删除");
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                // The dialog stays open until the server reports success; a server error only
                // toasts, so the user can retry or cancel.
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!Util.isFastDoubleClick()) {
                            deleteClassification(list.get(position).getId());
                        }
                    }
                });

            }
        });
        holder.editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_add_classification_level);
                final EditText nameEt = window.findViewById(R.id.et_classification_name);
                final EditText numEt = window.findViewById(R.id.et_classification_num);
                final Spinner classificationSp = window.findViewById(R.id.sp_classification);
                ClassificationSpinnerAdapter adapter = new ClassificationSpinnerAdapter(context, msgList);
                classificationSp.setAdapter(adapter);
                //先选中原来的父级分类,下拉框首次选中时不会把父级改成一级分类
                pId = parentId;
                // If several ids match, the last one wins; if none match, the spinner keeps its
                // default position 0.
                for (int i = 0; i < msgList.size(); i++) {
                    if (msgList.get(i).getId().equals(parentId)) {
                        classificationSp.setSelection(i);
                    }
                }
                TextView titleTv = window.findViewById(R.id.tv_classification);
                titleTv.setText("编辑分类");
                nameEt.setText(list.get(position).getName());
                // The order number is shown as the string the bean holds; it is validated only
                // when saving.
                numEt.setText(list.get(position).getOrderid());
                // Moves both cursors to the end of the prefilled text.
                nameEt.setSelection(nameEt.getText().toString().length());
                numEt.setSelection(numEt.getText().toString().length());
                TextView okTv = window.findViewById(R.id.tv_ok);
                TextView cancelTv = window.findViewById(R.id.tv_cancel);
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                classificationSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // This position is the spinner index, which shadows the row position of
                        // getView.
                        pId = msgList.get(position).getId();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                nameEt.addTextChangedListener(new TextWatcher() {
                    private int editStart;
                    private int editEnd;

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Forcing the cursor to the end makes the trimming loop below delete from
                        // the end of the text.
                        nameEt.setSelection(nameEt.length());
                        editStart = nameEt.getSelectionStart();
                        editEnd = nameEt.getSelectionEnd();
                        // The watcher detaches itself while editing the Editable, since deleting
                        // from it would otherwise re-enter afterTextChanged.
                        nameEt.removeTextChangedListener(this);
                        long len = StringLength.CalculateStringLength(editable.toString());
                        if (len > 20) {
                            Toast.makeText(context, "最多输入10个字符", Toast.LENGTH_SHORT).show();
                        }
                        // Deletes one character before the cursor and re-measures with
                        // StringLength each time; if pasted text measures 23, characters are
                        // removed from the end until the measure is 20 or less.
                        while (len > 20) {
                            editable.delete(editStart - 1, editEnd);
                            editStart--;
                            editEnd--;
                            len = StringLength.CalculateStringLength(editable.toString());
                        }
                        nameEt.setSelection(editStart);

                        // Re-attached only after trimming, so later typing is checked again.
                        nameEt.addTextChangedListener(this);
                    }
                });
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!Util.isFastDoubleClick()) {
                            String name = nameEt.getText().toString();
                            String number = numEt.getText().toString();
                            // Only a value that JudgeNum.isInteger accepts is sent; anything else
                            // toasts and the dialog stays open.
                            boolean isInteger = JudgeNum.isInteger(number);
                            if (isInteger) {
                                try {
                                    // The name is URL-encoded because it is concatenated into the
                                    // query string; the row id comes from list and the parent from
                                    // pId, which is "0" when the synthetic first spinner entry is
                                    // chosen.
                                    editClassification(URLEncoder.encode(name, "UTF-8"), number, list.get(position).getId(), pId);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Toast.makeText(context, "顺序号必须是整数，请重新输入", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
            }
        });
        return convertView;
    }


    /**
     * View lookups cached per row view through setTag/getTag.
     */
    class ViewHolder {
        private TextView nameTv;
        private TextView numTv;
        private TextView editTv;
        private TextView deleteTv;
    }

    //删除分类
    private void deleteClassification(String typeId) {
        // typeId is appended without encoding; the password goes in paramsMap rather than in the
        // URL.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=delgoodstype" +
                "&uid=" + account +
                "&datatype=json" +
                "&typeid=" + typeId;
        Log.e("delClassification--url", "typeid=" + typeId);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {

            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // Success means the "error" field is the string "false"; any other value shows
                    // the server's "msg". A missing field throws JSONException, which is only
                    // logged, leaving the dialog open with no toast.
                    if (object.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = object.get("msg");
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

    //编辑分类
    private void editClassification(String name, String orderId, String typeId, String pId) {
        // name arrives already URL-encoded from the edit dialog; orderId has passed
        // JudgeNum.isInteger.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savegoodstype" +
                "&uid=" + account +
                "&datatype=json" +
                "&name=" + name +
                "&orderid=" + orderId +
                "&id=" + typeId +
                "&pid=" + pId;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {

            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // Same reply handling as deleteClassification: on success handler dismisses
                    // the edit dialog and calls the activity's getClassificationData.
                    if (object.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = object.get("msg");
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
