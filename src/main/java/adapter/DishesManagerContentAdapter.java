/*
 * Lists a shop's dishes for management, showing each one's image, name, HTML intro and price, plus
 * an extra title and second price when the type given at construction is "3". Each row's shelf
 * label and delete label open a confirmation dialog. Confirming calls operationResource or
 * deleteResource, which send a request carrying the stored uid and password and route the parsed
 * reply to the handler. On success the handler shows a toast, resets the owning fragment to page
 * 1, reloads it through getHttpData and closes the dialog. The dialog, its text views and the
 * operation label are fields shared by all rows, so the handler always closes whichever dialog was
 * opened last.
 */
package adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.DishesContentBean;

import com.dalrolin.sj.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import fragment.DishesManagerFragment;

import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class DishesManagerContentAdapter extends BaseAdapter {

    private Context context;
    private List<DishesContentBean.MsgBean> list;
    private MyApp myApp;
    private DishesManagerFragment dishesManagerFragment;
    private AlertDialog alertDialog;
    private TextView okTv;
    private TextView cancelTv;
    private TextView noticeTv;
    /**
     * Filled once in the constructor from the "userInfo" preferences, so a later change to the
     * stored uid or pass is not seen by an existing adapter; missing keys leave empty strings,
     * which are still put in requests.
     */
    private String account = "";
    private String password = "";
    /**
     * Codes for handler messages: ERROR carries the server's msg value in obj, while SUCCESS and
     * NETWORK_ERROR carry nothing.
     */
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;
    private static final int NETWORK_ERROR = 2;

    /**
     * Set whenever a dialog opens, before any request can be sent, because the SUCCESS branch
     * joins it with the success text to build the toast.
     */
    private String operation = "";
    /**
     * Compared with "3" in getView to decide whether the title and second-price views are filled.
     */
    private String type = "";

    public DishesManagerContentAdapter(Context context, List<DishesContentBean.MsgBean> list, DishesManagerFragment dishesManagerFragment,String type) {
        this.context = context;
        this.type = type;
        this.myApp = (MyApp) context.getApplicationContext();
        this.dishesManagerFragment = dishesManagerFragment;
        this.list = list;
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        this.account = sharedPreferences.getString("uid", "");
        this.password = sharedPreferences.getString("pass", "");
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setData(null) shows no rows instead of failing here.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; the dish id used in requests comes from the bean's getId
        // when a dialog is confirmed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_diashes_manager_content, null);
            viewHolder.shopImv = (ImageView) convertView.findViewById(R.id.imv_shop);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_shop_name);
            viewHolder.introductionTv = (TextView) convertView.findViewById(R.id.tv_shop_introduction);
            viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.tv_shop_money);
            viewHolder.upLowShelvesTv = (TextView) convertView.findViewById(R.id.tv_up_low_shelves);
            viewHolder.deleteTv = (TextView) convertView.findViewById(R.id.tv_delete);
            viewHolder.shelvesTv = (TextView) convertView.findViewById(R.id.tv_shelves);

            viewHolder.tv_shop_title = (TextView) convertView.findViewById(R.id.tv_shop_title);
            viewHolder.menshiinstro = (TextView) convertView.findViewById(R.id.menshiinstro);
            viewHolder.menshicost = (TextView) convertView.findViewById(R.id.menshicost);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(MyApp.ImgUrl(list.get(position).getImg()), viewHolder.shopImv);
        viewHolder.nameTv.setText(list.get(position).getName());
        viewHolder.introductionTv.setText(Html.fromHtml(list.get(position).getInstro()));
        viewHolder.moneyTv.setText(myApp.getMoneysign() + list.get(position).getCost());

        // For type "3" the title is parsed as HTML and the second price gets the same money-sign
        // prefix as the main price.
        if(type.equals("3")){
            viewHolder.tv_shop_title.setVisibility(View.VISIBLE);
            viewHolder.tv_shop_title.setText(Html.fromHtml(list.get(position).getTitle()));
            viewHolder.menshiinstro.setVisibility(View.VISIBLE);
            viewHolder.menshicost.setVisibility(View.VISIBLE);
            viewHolder.menshicost.setText(myApp.getMoneysign() + list.get(position).getMsjcost());

        }

        // An is_live of "0" makes the label offer putting the dish on sale and shows shelvesTv;
        // any other value offers taking it off sale and hides shelvesTv.
        if (list.get(position).getIs_live().equals("0")) {
            viewHolder.upLowShelvesTv.setText("上架");
            viewHolder.shelvesTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.upLowShelvesTv.setText("下架");
            viewHolder.shelvesTv.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind so that a recycled row acts on its current
        // position, not the one it was first built for.
        viewHolder.upLowShelvesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                // Clearing these two flags and asking for visible soft input let the dialog window
                // take focus and bring up the keyboard.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_operation);
                okTv = (TextView) window.findViewById(R.id.tv_ok);
                cancelTv = (TextView) window.findViewById(R.id.tv_cancel);
                noticeTv = (TextView) window.findViewById(R.id.tv_notice);
                // Uses the same is_live test as the row label, so the dialog text and the
                // operation label always match the action the row offered.
                if (list.get(position).getIs_live().equals("0")) {
                    noticeTv.setText("确认上架此商品?");
                    okTv.setText("上架");
                    operation = "上架";
                } else {
                    noticeTv.setText("确认下架此商品?");
                    okTv.setText("下架");
                    operation = "下架";
                }
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A request is sent only when Util.isFastDoubleClick returns false.
                        if (!Util.isFastDoubleClick()) {
                            // The status sent is the opposite of the current one: a dish with
                            // is_live "0" is sent is_live=1, and one with "1" (or any other value)
                            // is sent is_live=0.
                            if (list.get(position).getIs_live().equals("0")) {
                                operationResource(list.get(position).getId(), "1");
                            } else {
                                operationResource(list.get(position).getId(), "0");
                            }
                        }
                    }
                });
            }
        });

        viewHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_operation);
                okTv = (TextView) window.findViewById(R.id.tv_ok);
                cancelTv = (TextView) window.findViewById(R.id.tv_cancel);
                noticeTv = (TextView) window.findViewById(R.id.tv_notice);
                // Delete reuses the same dialog layout; setting operation here makes a successful
                // delete's toast use the delete wording.
                noticeTv.setText("确认删除此商品?");
                okTv.setText("删除");
                operation = "删除";
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Util.isFastDoubleClick())
                            deleteResource(list.get(position).getId());
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Created while the adapter is constructed, so it uses that thread's Looper; request callbacks
     * post here and the toasts, fragment reload and dismiss run on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    ToastUtil.showToastByThread(context, operation + "成功");
                    // The fragment's isFlag and page are reset before getHttpData so the reload
                    // starts again from page 1.
                    dishesManagerFragment.isFlag = false;
                    dishesManagerFragment.page = 1;
                    dishesManagerFragment.getHttpData();
                    // Only the success branch closes the dialog; on ERROR or NETWORK_ERROR it
                    // stays open for another try or cancel.
                    alertDialog.dismiss();
                    break;
                case ERROR:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络错误,请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        }
    });

    private void operationResource(String id, String status) {
        // Goods id, target is_live and uid travel in the query string, while the password goes in
        // the map handed to requestAsyn.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=editgoodslive&goodsid=" + id + "&is_live=" + status + "&uid=" + account + "&datatype=json";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, hashMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Success only when "error" reads as the string "false"; any other value posts
                    // ERROR with "msg". A body that is not JSON, or lacks "error" or "msg", throws
                    // JSONException and posts NETWORK_ERROR.
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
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

    private void deleteResource(String id) {
        // Same request and reply handling as operationResource, but calls the delgoos action with
        // the dish id in the id parameter.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=delgoos&id=" + id + "&uid=" + account + "&datatype=json";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, hashMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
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
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
            }
        });
    }

    /**
     * Replaces the backing list and redraws; a null list is allowed and shows as empty.
     */
    public void setData(List<DishesContentBean.MsgBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one inflated row so that rebinding does not search the layout again.
     */
    private static class ViewHolder {
        private ImageView shopImv;
        private TextView nameTv;
        private TextView introductionTv;
        private TextView moneyTv;
        private TextView upLowShelvesTv;
        private TextView deleteTv;
        private TextView shelvesTv;
        private TextView tv_shop_title;
        private TextView menshiinstro;
        private TextView menshicost;

    }
}
