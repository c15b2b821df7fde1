/*
 * Backs a list of promotion rules. Each row shows the rule's kind, name, schedule, status and
 * creation time, plus edit and delete buttons. The edit button opens NewPromotionActivity for that
 * rule. The delete button opens a confirm dialog whose OK button calls deleteActivity.
 * deleteActivity sends the request from a new thread and posts a result code to handler, which
 * shows a toast; on success it also dismisses the dialog and asks the fragment to reload through
 * getHttpData. The type field (the tab code "1", "2" or "3") and the alertDialog field are shared
 * between getView, the click handlers and handler.
 */
package adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ActivityListBean;

import com.dalrolin.sj.NewPromotionActivity;
import com.dalrolin.sj.R;

import fragment.ActivityListFragment;

import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class ActivityListFragmentAdapter extends BaseAdapter {
    private Activity context;
    private List<ActivityListBean.MsgBean.CxrulelistBean> list;
    private ActivityListFragment fragment;
    /**
     * Tab code that drives the status label and button visibility in getView. It is also sent to
     * the edit screen as the "state" extra, so it must be set before any rows are clicked.
     */
    private String type = "1";
    /**
     * Weekday labels indexed by weekday number minus one, so a schedule value of "1" maps to index
     * 0 and "7" to index 6.
     */
    private String[] weekArr={"一","二","三","四","五","六","日"};
    private MyApp myApp;
    /**
     * Views of the delete dialog. They are reassigned on each delete click, so they always refer
     * to the most recently opened dialog.
     */
    private TextView okTv, cancelTv,noticeTv;
    /**
     * Written by each delete click and read by handler on SUCCESS, so a successful delete
     * dismisses the last dialog that was opened.
     */
    private AlertDialog alertDialog;

    /**
     * Message codes that deleteActivity's callback posts to handler.
     */
    private static final int ERROR = 1;
    private static final int SUCCESS = 2;
    private static final int NETWORK_ERROR = 4;

    /**
     * The context must be an Activity whose application object is MyApp, because the constructor
     * casts getApplicationContext() to it.
     */
    public ActivityListFragmentAdapter(List<ActivityListBean.MsgBean.CxrulelistBean> list, Activity context, ActivityListFragment fragment, String type) {
        this.list = list;
        this.context = context;
        this.fragment = fragment;
        this.type = type;
        myApp = (MyApp) context.getApplicationContext();
    }

    /**
     * Changes only the tab code and redraws, keeping the current list.
     */
    public void setType(String type) {
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView shows no rows and does not call
        // getView.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows inflate the layout once and cache their views in a ViewHolder tag. Recycled
        // rows reuse the cached views, so every field below must be set again for the current
        // item.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_list, null);
            holder.activityTypeTv = (TextView) convertView.findViewById(R.id.tv_activity_type);
            holder.activityRuleTv = (TextView) convertView.findViewById(R.id.tv_activity_rule);
            holder.activityDateTv = (TextView) convertView.findViewById(R.id.tv_activity_date);
            holder.activityStatusTv = (TextView) convertView.findViewById(R.id.tv_activity_status);
            holder.createDateTv = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.activityEditImv = (ImageView) convertView.findViewById(R.id.imv_activity_edit);
            holder.activityDeleteImv = (ImageView) convertView.findViewById(R.id.imv_activity_delete);
            holder.platformTv=(TextView) convertView.findViewById(R.id.tv_platform);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ActivityListBean.MsgBean.CxrulelistBean item = list.get(position);

        //活动类型
        if(item.getControltype().equals("1")){
            holder.activityTypeTv.setText("满赠活动");
        }else  if(item.getControltype().equals("2")){
            holder.activityTypeTv.setText("满减活动");
        }else  if(item.getControltype().equals("3")){
            holder.activityTypeTv.setText("折扣活动");
        }else  if(item.getControltype().equals("4")){
            holder.activityTypeTv.setText("免费配送");
        }

        //活动规则
        holder.activityRuleTv.setText(item.getName());

        // 活动状态
        if (type.equals("1")) {
            holder.activityStatusTv.setText("待生效");
            holder.activityEditImv.setVisibility(View.VISIBLE);
            holder.activityDeleteImv.setVisibility(View.VISIBLE);
            holder.platformTv.setVisibility(View.GONE);
        } else if (type.equals("2")) {
            holder.activityStatusTv.setText("进行中");
            holder.activityEditImv.setVisibility(View.VISIBLE);
            holder.activityDeleteImv.setVisibility(View.VISIBLE);
            holder.platformTv.setVisibility(View.GONE);
        } else if (type.equals("3")) {
            holder.activityEditImv.setVisibility(View.GONE);
            holder.activityDeleteImv.setVisibility(View.VISIBLE);
            holder.platformTv.setVisibility(View.GONE);

            // On the finished tab, a status of "0" marks a rule that was stopped early. Every
            // other status is shown as ended.
            if(item.getStatus().equals("0")){
                holder.activityStatusTv.setText("活动终止");
            }else {
                holder.activityStatusTv.setText("已结束");
            }
        }

        // 活动日期
        if(item.getLimittype().equals("1")){
            holder.activityDateTv.setText("无限制");
        }else if(item.getLimittype().equals("2")){
            String weekString="每周";
            List<String> week=item.getLimittime();
            // The outer loop runs over weekdays 1 to 7 and the inner break stops at the first
            // match. The output is therefore in weekday order, with each day listed once however
            // often it appears. For example, limittime ["3","1","3"] builds "每周一,三," before
            // trimming.
            for (int i=1;i<weekArr.length+1;i++){
                for (int j=0;j<week.size();j++){
                    if((i+"").equals(week.get(j))){
                        weekString=weekString+weekArr[i-1]+",";
                        break;
                    }
                }
            }

            // Drops the trailing comma that each match adds. If no day matched, the text stays as
            // the prefix alone.
            if (weekString.endsWith(",")){
                weekString=weekString.substring(0,weekString.length()-1);
            }

            holder.activityDateTv.setText(weekString);
        }else if(item.getLimittype().equals("3")){
            holder.activityDateTv.setText(item.getStarttime()+" 至 "+item.getEndtime());
        }

        // 创建时间
        holder.createDateTv.setText(item.getCreattime());

        //平台活动
        if(item.getParentid().equals("0")){
            holder.platformTv.setVisibility(View.GONE);
        }else {
            holder.activityDeleteImv.setVisibility(View.GONE);
            holder.activityEditImv.setVisibility(View.GONE);
            holder.platformTv.setVisibility(View.VISIBLE);
        }

        // 编辑
        holder.activityEditImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen receives the mode "edit", the rule id and the current tab code.
                Intent intent=new Intent();
                intent.setClass(context, NewPromotionActivity.class);
                intent.putExtra("type","edit");
                intent.putExtra("id",item.getId());
                intent.putExtra("state",type);
                context.startActivity(intent);
          }
        });

        // 删除
        holder.activityDeleteImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a fresh dialog. Its window is configured after show(), and
                // setContentView replaces the default content with the alert_operation layout.
                alertDialog= new AlertDialog.Builder(context).create();
                alertDialog.show();
                // Clearing these window flags lets the dialog take focus and the soft keyboard.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_operation);

                okTv = (TextView) window.findViewById(R.id.tv_ok);
                cancelTv = (TextView) window.findViewById(R.id.tv_cancel);
                noticeTv=(TextView) window.findViewById(R.id.tv_notice);
                noticeTv.setText("确认删除此活动吗?");

                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards against repeated taps sending duplicate delete requests. The
                        // dialog stays open until handler receives SUCCESS.
                        if (!Util.isFastDoubleClick()) {
                            deleteActivity(item.getId());
                        }
                    }
                });

                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Replaces the list and the tab code together and redraws. The list is kept by reference, not
     * copied.
     */
    public void setData(List<ActivityListBean.MsgBean.CxrulelistBean> list, String type) {
        this.list = list;
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * Caches one row's views, which are looked up once per inflated row.
     */
    class ViewHolder {
        private TextView activityTypeTv;
        private TextView activityRuleTv;
        private TextView activityDateTv;
        private TextView activityStatusTv;
        private TextView createDateTv;
        private ImageView activityEditImv;
        private ImageView activityDeleteImv;
        private TextView platformTv;
    }

    /**
     * 删除活动
     *
     * @param id 活动id
     */
    public void deleteActivity(final String id) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                final String account = preferences.getString("uid", "");
                final String password = preferences.getString("pass", "");

                String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=delcx&datatype=json&uid="
                        + account + "&id="+id;
                Log.e("delete--activity_url", url);

                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("pwd", password);

                // The callback inspects the JSON body. An "error" value equal to "true" posts
                // ERROR with the server's "msg" text. Any other value posts SUCCESS, and an
                // unparseable body posts NETWORK_ERROR.
                RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());

                        Message msg = new Message();

                        try {
                            JSONObject json = new JSONObject(result.toString());

                            if (json.getString("error").equals("true")) {
                                // Util.dismisDialog is called only on this error path, before the
                                // message is posted.
                                Util.dismisDialog();
                                msg.obj = json.getString("msg");
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(SUCCESS);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                    }
                });
            }

            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();
    }

    /**
     * Created at field initialization without an explicit Looper, so it runs callbacks on the
     * looper of the thread that constructs the adapter. This is where messages from the worker
     * thread are handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    ToastUtil.showToastByThread(context, msg.obj + "");
                    break;
                case SUCCESS:
                    // Dismisses the dialog before reloading, so the refreshed list is not hidden
                    // behind it.
                    alertDialog.dismiss();
                    ToastUtil.showToastByThread(context, "删除成功");
                    //重新获取列表
                    fragment.getHttpData();
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context, "网络连接错误,请稍后重试或联系客服");
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
