/*
 * Feeds a spinner with TypeinfoBean entries, showing each one's name in an item_name row. setData
 * replaces the list and triggers a redraw, so the adapter can be built before the categories exist
 * and be filled later. Ids are plain positions.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.dalrolin.sj.R;

import java.util.List;

/**
 * 父级分类下拉框:第0项为"一级分类"(不指定父级),其后为各一级分类
 */
public class ClassificationSpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> list;

    public ClassificationSpinnerAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the reference without copying the items. Passing null empties the spinner, because
     * getCount then returns zero.
     */
    public void setData(List<DishesNavigationBean.MsgBean.TypeinfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null is allowed here and gives an empty spinner until setData supplies data.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_name, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getName());
        return convertView;
    }
}
