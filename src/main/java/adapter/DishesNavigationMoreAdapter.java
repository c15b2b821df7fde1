/*
 * Shows second-level categories as a navigation list in which one row is highlighted. The row at
 * position current is drawn in the top colour and every other row in the unselected colour.
 * setCurrent moves the highlight and redraws, and the first row stays highlighted until it is
 * called.
 */
package adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.dalrolin.sj.R;

import java.util.List;

/**
 * 商品管理左侧导航中一级分类下的二级分类
 */
public class DishesNavigationMoreAdapter extends BaseAdapter {

    private Context context;
    private List<DishesNavigationBean.MsgBean.TypeinfoBean.SontypeBean> list;
    /**
     * Index of the highlighted row, starting at 0. A value outside 0..count-1 leaves every row in
     * the unselected colour.
     */
    private int current = 0;

    public DishesNavigationMoreAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean.SontypeBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The redraw is needed because colours are applied only inside getView.
     */
    public void setCurrent(int current) {
        this.current = current;
        notifyDataSetChanged();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_name, null);
        }
        TextView nameTv = (TextView) convertView.findViewById(R.id.tv_name);
        nameTv.setText(list.get(position).getName());
        // The colour is set on every bind in both cases. This way a recycled row that was
        // highlighted earlier loses the highlight when it is reused for another position.
        nameTv.setTextColor(ContextCompat.getColor(context, position == current ? R.color.top : R.color.shop_navigation_unselect_text));
        return convertView;
    }
}
