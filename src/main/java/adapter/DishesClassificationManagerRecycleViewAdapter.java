/*
 * Shows a list of dish categories: each row has the category name, its goods count, delete and
 * edit buttons, and a nested ListView of sub-categories that can be expanded. Delete and edit each
 * open an AlertDialog. Confirming sends an async request with the stored uid in the URL and the
 * password as the "pwd" parameter. The request callback reports back through handler, which on
 * success closes the open dialog and asks the activity to reload the categories. Which row is
 * expanded is set from outside through setData and setCurrent, which update current and flag and
 * then rebind every row.
 */
package adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.DishesNavigationBean;

import com.dalrolin.sj.DishesClassificationManagerActivity;
import com.dalrolin.sj.R;

import interfaceclick.OnItemClickListener;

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

import view.ScrollViewAndListView;

/**
 * 菜品分类管理界面adapter
 */

public class DishesClassificationManagerRecycleViewAdapter extends RecyclerView.Adapter<DishesClassificationManagerRecycleViewAdapter.HolderView> implements View.OnClickListener {


    /**
     * Category rows shown by the adapter; replaced wholesale by setData, and read by position
     * inside click handlers when they fire.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> list = new ArrayList<>();
    private Context context;
    /**
     * Position of the row whose sub-category list should be open; -1 matches no row, so every list
     * starts collapsed.
     */
    private int current = -1;
    private AlertDialog alertDialog;
    /**
     * Read once in the constructor from the "userInfo" preferences; account goes into each request
     * URL as uid, password is sent as the "pwd" parameter.
     */
    private String account = "";
    private String password = "";
    /**
     * When this is "0" or "3", rows hide the expand arrow and the sub-category list entirely.
     */
    private String type = "";
    /**
     * Chooses how onBindViewHolder treats current: true (after setCurrent) toggles that row, false
     * (after setData) forces it open.
     */
    private boolean flag = false;
    private MyApp myApp;
    private DishesClassificationManagerActivity activity;
    private TextView cancelTv;
    private TextView noticeTv;
    private TextView okTv;
    /**
     * Message codes that the request callbacks post to handler.
     */
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;


    public DishesClassificationManagerRecycleViewAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean> list, DishesClassificationManagerActivity activity, String type) {
        this.context = context;
        myApp = (MyApp) context.getApplicationContext();
        this.list = list;
        this.activity = activity;
        this.type = type;
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        account = sp.getString("uid", "");
        password = sp.getString("pass", "");
    }

    private OnItemClickListener mOnItemClickListener = null;   //声明自定义的接口
    //定义方法并传给外面的使用者
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * The tag is the position stored at the end of onBindViewHolder, so the listener receives the
     * row index of the clicked item.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position and keeps that row's expand state.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes on the item layout's root are not
        // applied; the row itself forwards clicks to onClick.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_dishes_classification_manager, null);
        itemView.setOnClickListener(this);
        return new HolderView(itemView);
    }

    @Override
    public void onBindViewHolder(final HolderView holder, final int position) {
        // With an empty list no text or expand state is bound, but the buttons and tag below are
        // still set.
        if (list.size() != 0) {
            holder.nameTv.setText(list.get(position).getName());
            // For example, a goods count of 5 displays as "5件商品".
            holder.numTv.setText(list.get(position).getGoodscount() + "件商品");
            if (type.equals("0") || type.equals("3")) {
                holder.selectImv.setVisibility(View.GONE);
                holder.classificationManagerLv.setVisibility(View.GONE);
            } else {
                // A new sub-category adapter is built on every bind from this row's sub types, the
                // full category list and this row's id.
                DishesClassificationManagerMoreAdapter dishesClassificationManagerMoreAdapter = new DishesClassificationManagerMoreAdapter(context, list.get(position).getSontype(), activity, list, list.get(position).getId());
                holder.classificationManagerLv.setAdapter(dishesClassificationManagerMoreAdapter);
                // Sizes the nested ListView to the height of all its children, so the whole sub
                // list fits inside the row.
                ScrollViewAndListView.setListViewHeightBasedOnChildren(holder.classificationManagerLv);
                // Example after setCurrent(2): row 2 flips between open and closed depending on
                // its current visibility, and every other row collapses; a second setCurrent(2)
                // therefore closes it again.
                if (flag) {
                    if (position == current) {
                        // Relies on the holder keeping its previous visibility, which holds
                        // because each position has its own view type.
                        if (holder.classificationManagerLv.getVisibility() == View.GONE) {
                            holder.selectImv.setImageResource(R.drawable.pack_up);
                            holder.classificationManagerLv.setVisibility(View.VISIBLE);
                        } else if (holder.classificationManagerLv.getVisibility() == View.VISIBLE) {
                            holder.selectImv.setImageResource(R.drawable.pack_down);
                            holder.classificationManagerLv.setVisibility(View.GONE);
                        }
                    } else {
                        holder.selectImv.setImageResource(R.drawable.pack_down);
                        holder.classificationManagerLv.setVisibility(View.GONE);
                    }
                } else {
                    // After setData, the current row is always shown open regardless of its
                    // previous state.
                    if (position == current) {
                        holder.selectImv.setImageResource(R.drawable.pack_up);
                        holder.classificationManagerLv.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectImv.setImageResource(R.drawable.pack_down);
                        holder.classificationManagerLv.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Delete opens a confirmation dialog stored in alertDialog so that handler can dismiss it
        // after a successful request.
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                // Clearing these flags lets the dialog window take focus and the soft keyboard;
                // the state mode asks for the keyboard to show.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                // The content is replaced after show(), so the dialog's own layout is swapped for
                // alert_operation.
                window.setContentView(R.layout.alert_operation);
                TextView okTv = (TextView) window.findViewById(R.id.tv_ok);
                cancelTv = (TextView) window.findViewById(R.id.tv_cancel);
                noticeTv = (TextView) window.findViewById(R.id.tv_notice);
                noticeTv.setText("确认删除此分类?");
                okTv.setText("删除");
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Util.isFastDoubleClick filters repeated taps, so one confirmation does
                        // not send several deletes.
                        if (!Util.isFastDoubleClick()) {
                            // Uses the position captured when the row was bound, so the id is read
                            // from whatever list holds at that index when tapped.
                            deleteClassification(list.get(position).getId());
                        }
                    }
                });
            }
        });
        // Edit opens a dialog prefilled with the category name and sort number.
        holder.editorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_add_classification);
                final EditText nameEt = (EditText) window.findViewById(R.id.et_classification_name);
                final EditText numEt = (EditText) window.findViewById(R.id.et_classification_num);
                TextView textView = (TextView) window.findViewById(R.id.tv_classification);
                textView.setText("编辑分类");
                nameEt.setText(list.get(position).getName());
                numEt.setText(list.get(position).getOrderid());
                // Puts both cursors at the end of the prefilled text.
                nameEt.setSelection(nameEt.getText().toString().length());
                numEt.setSelection(numEt.getText().toString().length());
                TextView okTv = (TextView) window.findViewById(R.id.tv_ok);
                TextView cancelTv = (TextView) window.findViewById(R.id.tv_cancel);
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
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
                        // Moving the cursor to the end makes the trimming below remove characters
                        // from the end of the text.
                        nameEt.setSelection(nameEt.length());
                        editStart = nameEt.getSelectionStart();
                        editEnd = nameEt.getSelectionEnd();
                        // The watcher is removed while it edits s, so its own deletions don't call
                        // it again; it is added back at the end.
                        nameEt.removeTextChangedListener(this);
                        // Length is measured by StringLength.CalculateStringLength, not by
                        // String.length, and the limit is 20 in that measure.
                        long len = StringLength.CalculateStringLength(s.toString());
                        if (len > 20) {
                            Toast.makeText(context, "最多输入10个字符", Toast.LENGTH_SHORT).show();
                        }
                        // Each pass deletes the character before the cursor and measures again;
                        // for example, a measured length of 22 loses trailing characters one by
                        // one until it is 20 or less.
                        while (len > 20) {
                            s.delete(editStart - 1, editEnd);
                            editStart--;
                            editEnd--;
                            len = StringLength.CalculateStringLength(s.toString());
                        }
                        nameEt.setSelection(editStart);
                        nameEt.addTextChangedListener(this);
                    }
                });
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Util.isFastDoubleClick()) {
                            String name = nameEt.getText().toString();
                            String num = numEt.getText().toString();
                            // The sort number must pass JudgeNum.isInteger; otherwise a toast is
                            // shown and no request is sent.
                            if (JudgeNum.isInteger(num)) {
                                try {
                                    // Only the name is URL-encoded as UTF-8 because it is
                                    // concatenated into the query string; num and the id are
                                    // appended as they are.
                                    editClassification(URLEncoder.encode(name, "UTF-8"), num, list.get(position).getId());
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
        // Stored on every bind so onClick always reads this row's position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    class HolderView extends RecyclerView.ViewHolder {
        private TextView nameTv;//分类名称
        private TextView numTv;//商品数量
        private TextView deleteTv;//删除
        private TextView editorTv;//编辑
        private ImageView selectImv;
        private ListView classificationManagerLv;

        public HolderView(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.tv_classification_name);
            numTv = (TextView) itemView.findViewById(R.id.tv_classification_num);
            deleteTv = (TextView) itemView.findViewById(R.id.tv_delete);
            editorTv = (TextView) itemView.findViewById(R.id.tv_editor);
            selectImv = (ImageView) itemView.findViewById(R.id.imv_select);
            classificationManagerLv = (ListView) itemView.findViewById(R.id.lv_classification_manager);
        }
    }

    /**
     * handler更新ui
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // alertDialog is the delete or edit dialog opened last; it stays open until a
                    // request succeeds.
                    alertDialog.dismiss();
                    activity.getClassificationData();
                    break;
                case ERROR:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 删除分组
     * @param id
     */
    private void deleteClassification(String id) {

        // Only uid and typeid travel in the URL; the password goes separately in paramsMap.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=delgoodstype&uid=" + account + "&datatype=json&typeid=" + id;
        // 日志中不输出密码
        Log.e("url-classification-del", "action=delgoodstype&typeid=" + id);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        // The callback does not touch views directly; it only posts messages to handler.
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The server reports success as an "error" field whose string is "false"; any
                    // other value sends the "msg" field as an ERROR. If the response is not JSON
                    // or has no "error" field, nothing is sent and the dialog stays open.
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        msg.what = ERROR;
                        msg.obj = jsonObject.get("msg");
                        handler.sendMessage(msg);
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
     * 编辑分组
     * @param name
     * @param orderid
     * @param id
     */
    private void editClassification(String name, String orderid, String id) {

        // The name arrives already URL-encoded; uid, orderid and id are appended as is, and pwd is
        // sent in paramsMap.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savegoodstype&uid=" + account + "&datatype=json&name=" + name + "&orderid=" + orderid + "&id=" + id;
        // 日志中不输出密码
        Log.e("edit--url", "action=savegoodstype&name=" + name + "&orderid=" + orderid + "&id=" + id);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pwd", password);
        // Uses the same response handling as deleteClassification, so a success closes the dialog
        // and reloads the list.
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // An "error" value of "false" means the edit was saved; otherwise the server's
                    // msg is shown.
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        msg.what = ERROR;
                        msg.obj = jsonObject.get("msg");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Failures are only logged, so the edit dialog stays open for another try.
                Log.e("result", errorMsg);
            }
        });
    }

    /**
     * 刷新list
     * @param list
     * @param i
     */
    public void setData(List<DishesNavigationBean.MsgBean.TypeinfoBean> list, int i) {
        // Replaces the list and sets the row to force open. Clearing flag means the rebind opens
        // row i rather than toggling it.
        this.list = list;
        this.current = i;
        flag = false;
        notifyDataSetChanged();
    }

    /**
     * 展开listview
     * @param i
     */
    public void setCurrent(int i) {
        // Setting flag makes the rebind toggle row i and collapse the rest, so calling this twice
        // with the same i opens and then closes it.
        this.current = i;
        flag = true;
        notifyDataSetChanged();
    }
}
