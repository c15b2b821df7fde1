/*
 * Shows shop categories with a checkbox-like icon each, and keeps the checked state in a boolean
 * array that runs parallel to the list. setData loads the categories and builds that array from a
 * list of selected indices. Taps flip entries in the array, and the owner reads the result back
 * through getFlag. setData must run before rows are drawn, because flag stays null until then.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ShopTypesBean;

import com.dalrolin.sj.R;

import java.util.List;

public class ShopTypeAdapter extends BaseAdapter{

    private Context context;
    private List<ShopTypesBean.MsgBean> list;
    /**
     * flag[i] is true when row i is selected; it always has the same length as the list set by
     * setData.
     */
    public boolean[] flag ;

    /**
     * Returns the live array rather than a copy, so it reflects every tap made so far.
     */
    public boolean[] getFlag() {
        return flag;
    }

    public ShopTypeAdapter(Context context, List<ShopTypesBean.MsgBean> list) {
        this.context = context;
        this.list=list;
    }

    @Override
    public int getCount() {
        return list!=null?list.size():0;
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
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shop_type, null);
            holder = new ViewHolder();
            holder.typeSelectImv = view.findViewById(R.id.imv_type_select);
            holder.typeNameTv = view.findViewById(R.id.tv_type_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Sets the icon on every bind, because a recycled view still shows the previous row's
        // state.
        if (flag[i]) {
            holder.typeSelectImv.setImageResource(R.drawable.shop_type_select);
        } else {
            holder.typeSelectImv.setImageResource(R.drawable.shop_type_not_select);
        }
        holder.typeNameTv.setText(list.get(i).getName());

        holder.typeSelectImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored state first and then redraws only this icon, without notifying
                // the adapter.
                flag[i] = !flag[i];
                if (flag[i]) {
                    holder.typeSelectImv.setImageResource(R.drawable.shop_type_select);
                } else {
                    holder.typeSelectImv.setImageResource(R.drawable.shop_type_not_select);
                }
            }
        });
        return view;
    }
    /**
     * Marks row i as selected when i appears in selectList. For a list of 3 and selectList [0, 2],
     * flag becomes {true, false, true}. Duplicate indices change nothing, and indices outside the
     * list are ignored.
     */
    public void setData(List<ShopTypesBean.MsgBean> list, List<Integer> selectList){
        this.list=list;
        flag = new boolean[list.size()];
        for (int i=0;i<list.size();i++){
            boolean flagSelect=false;
            for (int j=0;j<selectList.size();j++){
                if (i==selectList.get(j)){
                    flagSelect=true;
                    break;
                }
            }
            flag[i]=flagSelect;
        }
        notifyDataSetChanged();
    }
    class ViewHolder {
        private TextView typeNameTv;
        private ImageView typeSelectImv;
    }
}
