/*
 * Feeds a spinner with plain unit strings, each shown in an item_name row. setData swaps the list
 * and redraws. The spinner can therefore start with a null list, which gives zero items, and be
 * filled once the units are known.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolin.sj.R;

import java.util.List;

/**
 * 商品单位的下拉列表
 */
public class UnitSpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public UnitSpinnerAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the String itself, so the selected unit can be read straight from getItem.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_name, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position));
        return convertView;
    }
}
