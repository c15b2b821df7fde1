/*
 * Displays one spec group from a DishesFormatBean as a name plus a flow of tappable tags, and
 * tracks which tags are selected for the format-selection activity. setFormatBean starts with
 * nothing selected, while setFormatName preselects the details whose ids appear in a given list;
 * both then rebuild the view. Tag clicks toggle the selected array, consulting the activity's
 * msgIdList and getFormatResource before a new selection is allowed. The getters report the chosen
 * details and, when at least one is chosen, the group's id and name.
 */
package view;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.DishesFormatBean;

import com.dalrolin.sj.DishesFormatActivity;
import com.dalrolin.sj.R;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;
import util.MyFlowLayout;
import util.ToastUtil;

/**
 * 商品规格
 */

public class DishesFormatView extends LinearLayout {
    private TextView formatTv;
    private MyFlowLayout formatFlay;
    private DishesFormatBean.MsgBean formatBean = new DishesFormatBean.MsgBean();
    private DishesFormatActivity mContext;
    /**
     * Parallel to formatBean.getDet(): selected[i] is whether detail i is selected. It stays null
     * until setFormatBean or setFormatName runs, and the getters need it set.
     */
    private boolean[] selected = null;
    /**
     * getDetBeans clears and refills this list on every call, so a caller that keeps the returned
     * list sees it change on the next call.
     */
    private ArrayList<DishesFormatBean.MsgBean.DetBean> listFormat = new ArrayList<DishesFormatBean.MsgBean.DetBean>();

    public DishesFormatView(DishesFormatActivity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setFormatBean(DishesFormatBean.MsgBean bean) {
        this.formatBean = bean;
        selected = new boolean[bean.getDet().size()];
        // Java arrays start all false, so this loop only restates the default.
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        addView();

    }

    /**
     * Matches by id equality: a detail is selected if its getId equals any string in idList. For
     * example, details with ids "3" and "7" and an idList of ["7"] give selected {false, true}.
     * Each detail needs a non-null id.
     */
    public void setFormatName(DishesFormatBean.MsgBean bean, ArrayList<String> idList) {
        this.formatBean = bean;
        selected = new boolean[bean.getDet().size()];
        for (int i = 0; i < selected.length; i++) {
            boolean flagFormatSelect = false;
            for (int j = 0; j < idList.size(); j++) {
                if (bean.getDet().get(i).getId().equals(idList.get(j))) {
                    flagFormatSelect = true;
                    break;
                }
            }
            if (flagFormatSelect) {
                selected[i] = true;
            } else {
                selected[i] = false;
            }
        }
        addView();
    }

    public DishesFormatView(DishesFormatActivity context) {
        this(context, null);
    }

    public void addView() {
        // Rebuilding from scratch reapplies the selected array to fresh tags, so both setters must
        // fill selected before calling this.
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dishes_format, null);
        formatTv = (TextView) view.findViewById(R.id.tv_format);
        formatFlay = (MyFlowLayout) view.findViewById(R.id.flly_format);
        formatTv.setText(formatBean.getName());
        initFlowLayoutView(formatFlay, formatBean.getDet(), formatBean.getId());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);
    }

    public ArrayList<DishesFormatBean.MsgBean.DetBean> getDetBeans() {
        listFormat.clear();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                listFormat.add(formatBean.getDet().get(i));
            }
        }
        return listFormat;
    }

    public String getMsgId() {
        String id = "";
        // Returns the group id as soon as any detail is selected, otherwise "".
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                id = formatBean.getId();
                break;
            }
        }
        return id;
    }

    public String getMsgName() {
        String name = "";
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                name = formatBean.getName();
                break;
            }
        }
        return name;
    }

    private void initFlowLayoutView(MyFlowLayout myFlowLayout, List<DishesFormatBean.MsgBean.DetBean> textList, final String id) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A single LayoutParams instance is shared by all the tags; each gets a 10dp left and
        // bottom margin, converted to pixels.
        lp.setMargins(DensityUtil.dip2px(mContext, 10), 0, 0, DensityUtil.dip2px(mContext, 10));
        for (int i = 0; i < textList.size(); i++) {
            final TextView tv = new TextView(mContext);
            tv.setText(textList.get(i).getName());
            tv.setTextColor( ContextCompat.getColor(mContext,R.color.format_unselect));
            tv.setTextSize(12);
            // The tag and finalI are the index into selected and getDet(), in list order.
            tv.setTag(i);
            tv.setPadding(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5));
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.text_not_select);
            tv.setLayoutParams(lp);
            // Initial colors come from selected, so ids preselected through setFormatName appear
            // highlighted as soon as the view is built.
            if (selected[i]) {
                tv.setTextColor( ContextCompat.getColor(mContext,R.color.white));
                tv.setBackgroundResource(R.drawable.text_select);
            } else {
                tv.setTextColor( ContextCompat.getColor(mContext,R.color.format_unselect));
                tv.setBackgroundResource(R.drawable.text_not_select);
            }
            final int finalI = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselecting is always allowed and needs no check by the activity.
                    if (selected[finalI]) {
                        selected[finalI] = false;
                        tv.setTextColor( ContextCompat.getColor(mContext,R.color.format_unselect));
                        tv.setBackgroundResource(R.drawable.text_not_select);
                    } else {
                        // New selections are considered only while msgIdList has at most two
                        // entries; otherwise a toast refuses the tap. If this group's id is
                        // already in msgIdList, the tag is selected at once without asking the
                        // activity.
                        if (mContext.msgIdList.size() <= 2) {
                            boolean select = false;
                            for (int j = 0; j < mContext.msgIdList.size(); j++) {
                                if (mContext.msgIdList.get(j).equals(id)) {
                                    selected[finalI] = true;
                                    select = true;
                                    tv.setTextColor( ContextCompat.getColor(mContext,R.color.white));
                                    tv.setBackgroundResource(R.drawable.text_select);
                                    break;
                                }
                            }
                            if (!select) {
                                // The selection is set before the activity check and cleared when it
                                // returns false, so a refused item ends unselected.
                                selected[finalI] = true;
                                if (mContext.getFormatResource()) {
                                    tv.setTextColor( ContextCompat.getColor(mContext,R.color.white));
                                    tv.setBackgroundResource(R.drawable.text_select);
                                } else {
                                    selected[finalI] = false;
                                }
                            }
                        } else {
                            ToastUtil.showToastByThread(mContext, "最多添加两种规格类型");
                        }
                        // After every selection attempt, accepted or refused, the activity's
                        // getFormatResource runs again with the final state of selected. When the
                        // activity was already asked above, this is its second call.
                        mContext.getFormatResource();
                    }

                }
            });
            myFlowLayout.addView(tv);
        }
    }

}
