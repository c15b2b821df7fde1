/*
 * Shows one evaluation entry as a single inflated row: setFormat stores the comment bean and then
 * rebuilds the row, filling a name label, a rating bar and an optional content text from it.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import bean.UserEvaluateBean;

import com.dalrolin.sj.R;

import util.JudgeNum;

/**
 * 已完成服务自定义view
 */

public class EvaluateContentView extends LinearLayout {
    private Context mContext;
    private TextView shopNameTv;
    private RatingBar scoreRb;
    private TextView replyContentTv;
    private UserEvaluateBean.MsgBean.CommentinfoBean bean;

    public EvaluateContentView(Context context) {
        this(context,null);
    }

    public EvaluateContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }


    /**
     * The rebuild reads every field from this bean, so it is stored before addViewFormat runs; a
     * later call replaces the earlier row.
     */
    public void setFormat(UserEvaluateBean.MsgBean.CommentinfoBean bean) {
        this.bean = bean;
        addViewFormat();
    }


    public void addViewFormat() {
        removeAllViews();
        View item_view = LayoutInflater.from(mContext).inflate(R.layout.item_evaluate_content, null);
        shopNameTv = item_view.findViewById(R.id.tv_shop_name);
        scoreRb = item_view.findViewById(R.id.rb_score);
        replyContentTv = item_view.findViewById(R.id.tv_eva_content);

        shopNameTv.setText(bean.getName());
        // A point string such as "4" that JudgeNum.isInteger accepts is parsed and becomes the
        // bar's progress; any other string leaves the bar at 0.
        if (JudgeNum.isInteger(bean.getPoint())){
            scoreRb.setProgress(Integer.valueOf(bean.getPoint()));
        }else {
            scoreRb.setProgress(0);
        }
        // An empty content string hides the text view altogether instead of leaving a blank line.
        if (bean.getContent().equals("")){
            replyContentTv.setVisibility(GONE);
        }else {
            replyContentTv.setVisibility(VISIBLE);
            replyContentTv.setText(bean.getContent());
        }
        // The row was inflated with a null parent, so its own root layout attributes are dropped;
        // these params make it fill this view.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(item_view, params);
    }


}
