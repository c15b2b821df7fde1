/*
 * Binds customer evaluations into list rows: avatar, user name, date, one EvaluateContentView per
 * comment entry, and either a reply button or the shop's stored reply. Reply taps are not handled
 * here; they post a message with what set to EvaluateActivity.REPLY and the evaluation's order id
 * as obj to the Handler the caller supplied, leaving the reply flow to whoever owns that Handler.
 * setData swaps the list and redraws.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.UserEvaluateBean;

import com.dalrolin.sj.EvaluateActivity;
import com.dalrolin.sj.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import myapp.MyApp;

import view.EvaluateContentView;

public class EvaluateAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports no rows.
     */
    private List<UserEvaluateBean.MsgBean> list;
    private Context context;
    private MyApp myApp;
    private Handler handler;

    public EvaluateAdapter(List<UserEvaluateBean.MsgBean> list, Context context, Handler handler) {
        this.list = list;
        this.context = context;
        myApp = (MyApp) context.getApplicationContext();
        this.handler = handler;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_evaluate, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Views are looked up on every bind, not just on inflation, so the holder always points at
        // this row's views.
        viewHolder.logoCimv = (CircleImageView) convertView.findViewById(R.id.cimv_logo);
        viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
        viewHolder.dateEvaTv = (TextView) convertView.findViewById(R.id.tv_eva_date);
        viewHolder.replyEvaTv = (TextView) convertView.findViewById(R.id.tv_eva_reply);
        viewHolder.contentEvaLlay = (LinearLayout) convertView.findViewById(R.id.llay_eva_content);
        viewHolder.replyEvaLlay = (LinearLayout) convertView.findViewById(R.id.llay_eva_reply);
        viewHolder.replyEvaContentTv = (TextView) convertView.findViewById(R.id.tv_eva_reply_content);
        viewHolder.replyEvaDateTv = (TextView) convertView.findViewById(R.id.tv_eva_reply_date);
        // Kept final so the reply listener below sends this row's order id even after the row is
        // reused.
        final UserEvaluateBean.MsgBean bean = list.get(position);
        ImageLoader.getInstance().displayImage(MyApp.ImgUrl(bean.getLogo()), viewHolder.logoCimv);
        viewHolder.nameTv.setText(bean.getUsername());
        viewHolder.dateEvaTv.setText(bean.getAddtime());
        // When repstatus is "1" the reply button shows and the reply block hides; any other value
        // shows the stored reply content and time instead.
        if (bean.getRepstatus().equals("1")) {
            viewHolder.replyEvaLlay.setVisibility(View.GONE);
            viewHolder.replyEvaTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.replyEvaLlay.setVisibility(View.VISIBLE);
            viewHolder.replyEvaTv.setVisibility(View.GONE);
            viewHolder.replyEvaContentTv.setText(bean.getReplycontent());
            viewHolder.replyEvaDateTv.setText(bean.getReplytime());
        }
        // One params object is shared by all comment views: full width, height wrapping each
        // view's content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A recycled row still holds the comment views of its last use; without clearing, a row
        // first bound with 2 comments and then with 3 would show 5.
        viewHolder.contentEvaLlay.removeAllViews();
        // One EvaluateContentView is added per comment entry, in list order; an empty list leaves
        // the block empty.
        for (int i = 0; i < bean.getCommentinfo().size(); i++) {
            EvaluateContentView evaluateContentView = new EvaluateContentView(context);
            UserEvaluateBean.MsgBean.CommentinfoBean commentinfoBean = bean.getCommentinfo().get(i);
            evaluateContentView.setFormat(commentinfoBean);
            viewHolder.contentEvaLlay.addView(evaluateContentView, layoutParams);
        }
        viewHolder.replyEvaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Message is built on each tap, since a Message object cannot be sent to a
                // Handler twice while it is in use.
                Message message = new Message();
                message.obj = bean.getOrderid();
                message.what = EvaluateActivity.REPLY;
                handler.sendMessage(message);
            }
        });
        return convertView;
    }


    /**
     * Replaces the backing list and redraws; passing null shows an empty list.
     */
    public void setData(List<UserEvaluateBean.MsgBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ViewHolder {
        private CircleImageView logoCimv;
        private TextView nameTv;
        private TextView dateEvaTv;
        private TextView replyEvaTv;
        private LinearLayout contentEvaLlay;
        private LinearLayout replyEvaLlay;
        private TextView replyEvaContentTv;
        private TextView replyEvaDateTv;
    }
}
