/*
 * Shows merchant payment orders, each with a daily code, the phone, the time, the order number and
 * three money amounts. Each amount is prefixed with ShorderActivity's static currency sign. The
 * list given to the constructor is kept by reference and read directly on every getView.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Shanhuibean;

import com.dalrolin.sj.R;
import com.dalrolin.sj.ShorderActivity;

import java.util.List;

public class ShanhuiOrderAdapter extends BaseAdapter {

	/**
	 * Nothing here calls notifyDataSetChanged; the owner must do so after changing this list.
	 */
	List<Shanhuibean> mData;
	private Context context;

	public ShanhuiOrderAdapter(Context context,List<Shanhuibean> mData) {
		super();
		this.context=context;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the seven text views only for a new row; a recycled row takes them
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shanhuiorder, null);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.dno = (TextView) convertView.findViewById(R.id.dno);
			holder.yhmoney = (TextView) convertView.findViewById(R.id.money1);
			holder.xfmoney = (TextView) convertView.findViewById(R.id.money2);
			holder.sfmoney = (TextView) convertView.findViewById(R.id.money3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Shanhuibean bb= mData.get(position);
		holder.code.setText("#"+bb.getCode());
		holder.phone.setText(bb.getPhone());
		holder.time.setText(bb.getTime());
		holder.dno.setText(bb.getDno());
		// Amounts are joined to the sign as strings with no formatting, so they appear exactly as
		// the bean returns them.
		holder.yhmoney.setText(ShorderActivity.moneysign+bb.getYhcost());
		holder.xfmoney.setText(ShorderActivity.moneysign+bb.getXfcost());
		holder.sfmoney.setText(ShorderActivity.moneysign+bb.getSjcost());
		return convertView;
	}

	public final class ViewHolder {
		public TextView code;
		public TextView phone;
		public TextView time;
		public TextView dno;
		public TextView yhmoney;
		public TextView xfmoney;
		public TextView sfmoney;
	}
}
