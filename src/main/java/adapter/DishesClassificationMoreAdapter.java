/*
 * Lists the SontypeBean children of one first-level category as plain name rows in item_name. The
 * list is fixed at construction because there is no setter, so showing another parent's children
 * needs a new adapter.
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
 * 选择商品分类:一级分类下的二级分类
 */
public class DishesClassificationMoreAdapter extends BaseAdapter {

    private Context context;
    private List<DishesNavigationBean.MsgBean.TypeinfoBean.SontypeBean> list;

    public DishesClassificationMoreAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean.SontypeBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so a parent whose sontype is null renders empty.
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
