/*
 * Shows Bluetooth devices found by a search, where each list entry is a map with "show" text and
 * an "address". At construction it reads the address stored under "temString" in the "blueInfo"
 * preferences. Rows whose address matches it are labelled as connected. Each row's button posts a
 * message to FindBluetoothPrintActivity's static handler carrying a code, the row position and the
 * tapped view, and the activity decides what to do with it.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolin.sj.FindBluetoothPrintActivity;
import com.dalrolin.sj.R;

import java.util.List;
import java.util.Map;

import myclass.Util;

/**
 *
 * 设备搜索结果适配器
 *
 */
public class BluetoothDeviceAdapter extends BaseAdapter{
	
	private Context context;
	private List<Map<String, String>> list;
	/**
	 * Public and overwritten on every getView, so it holds the views of the row bound most
	 * recently.
	 */
	public HolderView holder;
    /**
     * Read only once, in the constructor. A change to the stored address after that is not
     * reflected until a new adapter is created.
     */
    private String lianjie="";

	public BluetoothDeviceAdapter(List<Map<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
        SharedPreferences sp = context.getSharedPreferences("blueInfo",Context.MODE_PRIVATE);
        lianjie=sp.getString("temString","");
	}
	
	@Override
	public int getCount() {
		return list != null?list.size():0;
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
		if(convertView == null){
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.searchTv = (TextView) convertView.findViewById(R.id.tv_search);
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		holder.nameTv.setText(list.get(position).get("show"));

		// The row's address is compared with the stored value to choose both the label and the
		// message code.
		if(lianjie.equals(list.get(position).get("address"))) {
            holder.searchTv.setText("已连接");
            holder.searchTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Util.isFastDoubleClick()) {
                        Message message=new Message();
                        // Code 3 is sent for the matching device and code 0 for the others. arg1
                        // carries the row position and obj the tapped view.
                        message.what=3;
                        message.arg1=position;
                        message.obj=v;
                        FindBluetoothPrintActivity.handler.sendMessage(message);
                    }

                }
            });
        }else{
            holder.searchTv.setText("连接");
            holder.searchTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores rapid repeat taps so the activity does not receive the same connect
                    // request twice.
                    if (!Util.isFastDoubleClick()) {
                        Message message=new Message();
                        message.what=0;
                        message.arg1=position;
                        message.obj=v;
                        FindBluetoothPrintActivity.handler.sendMessage(message);
                    }
                }
            });
        }

        return convertView;
	}
	public class HolderView{
		private TextView nameTv;
		public TextView searchTv;
	}
}
