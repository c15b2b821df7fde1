/*
 * Lists dish categories so the user can pick one and return it to DishesClassificationActivity.
 * The type string fixes the row style for the life of the adapter. Type "0" or "3" rows only
 * highlight the current row's icon. Other types expand the current row into a nested ListView of
 * its subcategories, backed by DishesClassificationMoreAdapter. Tapping a subcategory puts its
 * name and id into an Intent, returns it with result code 1 and finishes the activity. setCurrent
 * selects the highlighted or expanded row, and setData replaces the categories.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.dalrolin.sj.DishesClassificationActivity;
import com.dalrolin.sj.R;

import java.util.ArrayList;
import java.util.List;

import view.ScrollViewAndListView;

/**
 *
 * 商品信息列表中分类适配器
 *
 */
public class DishesClassificationAdapter extends BaseAdapter {
    private Context context;
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> list=new ArrayList<>();
    private DishesClassificationActivity activity;
    /**
     * Position of the highlighted or expanded row. It starts at 0, so the first category is
     * selected before any setCurrent call.
     */
    private int current=0;
    private String type="";
    /**
     * Result code that the receiving activity sees in onActivityResult when a subcategory is
     * picked.
     */
    private static final int resultClassificationCode=1;

    public DishesClassificationAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean> list, DishesClassificationActivity activity,String type){
        this.context=context;
        this.list=list;
        this.activity=activity;
        this.type=type;
    }

    /**
     * Selects a row and redraws all rows, which collapses the previously expanded row. A value
     * outside the list leaves no row selected.
     */
    public void setCurrent(int current){
        this.current=current;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list!=null?list.size():0;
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
        ViewHolder holder=null;

        // New rows cache their views in a ViewHolder. Recycled rows must have every view's
        // visibility and background set again, because the earlier row may have been expanded.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_dishes_classification,null);
            holder.nameTv=(TextView)convertView.findViewById(R.id.tv_classification_name);
            holder.selectImv=(ImageView) convertView.findViewById(R.id.imv_select);
            holder.moreImv=(ImageView) convertView.findViewById(R.id.imv_classification_more);
            holder.dishesMoreLv=(ListView) convertView.findViewById(R.id.lv_dishes_more);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        holder.nameTv.setText(list.get(position).getName());

        // In these two modes the nested list is always hidden, and only the icon background shows
        // which row is current.
        if(type.equals("0") ||type.equals("3")){
            holder.selectImv.setVisibility(View.GONE);
            holder.moreImv.setVisibility(View.VISIBLE);

            if(current==position){
                holder.moreImv.setBackgroundResource(R.drawable.new_default_choice);
            }else{
                holder.moreImv.setBackgroundResource(R.drawable.new_default);
            }

            holder.dishesMoreLv.setVisibility(View.GONE);
        }else{

            Log.e("current",current+" current");

            // Only the current row gets a subcategory adapter, so at most one row is expanded at a
            // time.
            if(current==position){
                holder.selectImv.setBackgroundResource(R.drawable.pack_up);
                holder.dishesMoreLv.setVisibility(View.VISIBLE);

                // A new adapter is built on each bind of the current row, from that category's
                // subcategory list.
                DishesClassificationMoreAdapter adapter=new DishesClassificationMoreAdapter(context,list.get(position).getSontype());
                holder.dishesMoreLv.setAdapter(adapter);

                //动态设置listview高度
                ScrollViewAndListView.setListViewHeightBasedOnChildren(holder.dishesMoreLv);

                holder.dishesMoreLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int sontypePosition, long id) {
                        // The returned title and typeId come from the subcategory at
                        // sontypePosition inside the category at the outer row's position.
                        Intent intent=new Intent();

                        String title=list.get(position).getSontype().get(sontypePosition).getName();
                        String typeId=list.get(position).getSontype().get(sontypePosition).getId();

                        intent.putExtra("title",title);
                        intent.putExtra("typeId",typeId);
                        // setResult must come before finish() so that the Intent is delivered to
                        // the caller.
                        activity.setResult(resultClassificationCode,intent);
                        activity.finish();
                    }
                });

            }else{
                // Rows other than the current one show the collapsed icon and hide their nested
                // list, clearing any expansion left from a recycled view.
                holder.selectImv.setBackgroundResource(R.drawable.pack_down);
                holder.dishesMoreLv.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public static class ViewHolder{
        private TextView nameTv;
        private ImageView selectImv,moreImv;
        private ListView dishesMoreLv;
    }

    /**
     * The selected position is not reset, so after loading a shorter list an old current value may
     * match no row.
     */
    public void setData(List<DishesNavigationBean.MsgBean.TypeinfoBean> list){
        this.list=list;
        notifyDataSetChanged();
    }
}
