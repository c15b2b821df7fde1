/*
 * Supplies KuaiDibaen entries to a dropdown, one item_name row per entry showing its name. Ids are
 * positions, and the list is fixed at construction because there is no setter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.KuaiDibaen;

import com.dalrolin.sj.R;

import java.util.List;

/**
 * 发货时选择快递公司的下拉列表
 */
public class KuaiDiAdapter extends BaseAdapter {
    private Context context;
    private List<KuaiDibaen> list;

    public KuaiDiAdapter(Context context, List<KuaiDibaen> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
        if (convertView == null) {
            // Inflating against parent with attachToRoot false lets the row take its layout params
            // from the parent without being added to it. The adapter view adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_name, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getName());
        return convertView;
    }
}
