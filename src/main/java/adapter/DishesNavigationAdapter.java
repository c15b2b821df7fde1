/*
 * Shows the manager screen's dish categories, where each top-level category row carries a nested
 * ListView of its subcategories. Only the row at currentItem is expanded and highlighted;
 * setCurrentItem moves that choice and redraws. Tapping a subcategory marks it, puts its name in
 * the activity's nameTv and asks the activity to show a DishesManagerFragment built from the
 * subcategory's id and the type given at construction, so the content list follows the navigation
 * choice.
 */
package adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.dalrolin.sj.DishesManagerActivity;
import com.dalrolin.sj.R;

import fragment.DishesManagerFragment;

import java.util.ArrayList;
import java.util.List;

import view.ScrollViewAndListView;

public class DishesNavigationAdapter extends BaseAdapter {

    private Context context;
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> list = new ArrayList<>();
    /**
     * Starts at 0, so the first category is expanded before the user picks one.
     */
    private int currentItem = 0;
    private DishesManagerActivity activity;
    private String type = "";

    public DishesNavigationAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean> list, DishesManagerActivity activity, String type) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        this.type = type;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new sub-adapter is built on every bind, so the highlighted subcategory goes back to
        // the first entry whenever the list redraws, for example after setCurrentItem.
        final DishesNavigationMoreAdapter dishesNavigationMoreAdapter = new DishesNavigationMoreAdapter(context, list.get(position).getSontype());
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dishes_navigation, null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_navigation_name);
            holder.dishesMoreLv = (ListView) convertView.findViewById(R.id.lv_dishes_more);
            holder.splitView = convertView.findViewById(R.id.view_split);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.dishesMoreLv.setAdapter(dishesNavigationMoreAdapter);
        // Called after the adapter is set so the height is worked out from the new subcategory
        // rows.
        ScrollViewAndListView.setListViewHeightBasedOnChildren(holder.dishesMoreLv);
        dishesNavigationMoreAdapter.setCurrent(0);
        // position is the category row, captured by the listener; position1 is the index inside
        // that category's subcategory list.
        holder.dishesMoreLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                dishesNavigationMoreAdapter.setCurrent(position1);
                activity.nameTv.setText(list.get(position).getSontype().get(position1).getName());
                DishesManagerFragment dishesManagerFragment = DishesManagerFragment.getInstance(list.get(position).getSontype().get(position1).getId(), type);
                activity.showFragment(dishesManagerFragment);
            }
        });
        holder.nameTv.setText(list.get(position).getName());
        if (position == currentItem) {
            holder.dishesMoreLv.setVisibility(View.VISIBLE);
            holder.splitView.setVisibility(View.VISIBLE);
            holder.nameTv.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.nameTv.setTextColor(ContextCompat.getColor(context, R.color.top));
        } else {
            holder.dishesMoreLv.setVisibility(View.GONE);
            holder.splitView.setVisibility(View.GONE);
            holder.nameTv.setBackgroundColor(ContextCompat.getColor(context, R.color.shop_navigation_unselect_background));
            holder.nameTv.setTextColor(ContextCompat.getColor(context, R.color.shop_navigation_unselect_text));
        }
        return convertView;
    }

    public void setData(List<DishesNavigationBean.MsgBean.TypeinfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private TextView nameTv;
        private ListView dishesMoreLv;
        private View splitView;
    }
}
