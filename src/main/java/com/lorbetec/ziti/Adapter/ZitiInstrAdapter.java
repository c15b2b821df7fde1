/*
 * List adapter over a fixed string array that inflates one text row per entry and reuses rows the
 * list hands back.
 */
package com.lorbetec.ziti.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolin.sj.R;

/**
 * 到店自取说明：每条一行
 */
public class ZitiInstrAdapter extends BaseAdapter {
    private Context context;
    private String[] strs;

    public ZitiInstrAdapter(Context context, String[] strs) {
        this.context = context;
        this.strs = strs;
    }

    @Override
    public int getCount() {
        // A null array shows an empty list.
        return strs != null ? strs.length : 0;
    }

    @Override
    public Object getItem(int i) {
        return strs[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows skip inflation; the text is always reset below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ziti_instr, null);
        }
        TextView instrTv = view.findViewById(R.id.tv_instr);
        // Rows are numbered from one: position 0 with text A shows 1、A.
        instrTv.setText((i + 1) + "、" + strs[i]);
        return view;
    }
}
