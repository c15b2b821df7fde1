/*
 * List adapter over pickup preparation time options: each row shows the option text and a ticked
 * or unticked icon based on its select flag. setData swaps the whole list and redraws.
 */
package com.lorbetec.ziti.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolin.sj.R;
import com.lorbetec.ziti.Bean.ZitiTimeBean;

import java.util.List;

/**
 * 备餐时间列表：选中的一项显示勾选图标
 */
public class ZitiTimeAdapter extends BaseAdapter {
    private Context context;
    private List<ZitiTimeBean.MsgBean> list;

    public ZitiTimeAdapter(Context context, List<ZitiTimeBean.MsgBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Keeps the passed list itself, so later changes to that list show after the next redraw.
     */
    public void setData(List<ZitiTimeBean.MsgBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Reuses the shop type row layout and its view ids.
            view = LayoutInflater.from(context).inflate(R.layout.item_shop_type, null);
        }
        TextView nameTv = view.findViewById(R.id.tv_type_name);
        ImageView selectImv = view.findViewById(R.id.imv_type_select);
        ZitiTimeBean.MsgBean bean = list.get(i);
        nameTv.setText(bean.getText());
        // Only the string 1 counts as selected; null or any other value shows the unselected icon.
        // Both branches set the image because rows are recycled.
        if ("1".equals(bean.getIs_select())) {
            selectImv.setImageResource(R.drawable.shop_type_select);
        } else {
            selectImv.setImageResource(R.drawable.shop_type_not_select);
        }
        return view;
    }
}
