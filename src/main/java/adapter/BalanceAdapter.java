/*
 * Binds a list of Blanbaen records to list rows, one row per record. Each row shows the name, the
 * date, a signed cost, the status and a "余额:" line. Row views are recycled through a ViewHolder
 * stored as the view's tag, so the five child lookups run only when a row is first inflated.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Blanbaen;

import com.dalrolin.sj.R;

import java.util.List;

/**
 * 结算明细列表(商家结算、账号明细)
 */
public class BalanceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and never replaced, since the adapter has no setter, so every call reads
	 * the list given to the constructor. A null list yields a count of zero.
	 */
	private List<Blanbaen> list;

	public BalanceAdapter(Context context, List<Blanbaen> list) {
		this.context = context;
		this.list = list;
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
		// The position doubles as the id, so ids follow row order rather than the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder is attached. Otherwise the holder saved in the tag from an earlier inflation is
		// reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_balance, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_balance_name);
			holder.date = (TextView) convertView.findViewById(R.id.tv_balance_date);
			holder.cost = (TextView) convertView.findViewById(R.id.tv_balance_cost);
			holder.status = (TextView) convertView.findViewById(R.id.tv_balance_status);
			holder.yue = (TextView) convertView.findViewById(R.id.tv_balance_yue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Blanbaen bb = list.get(position);
		holder.name.setText(bb.getName());
		holder.date.setText(bb.getDate());
		// sztype 1-收入 2-支出
		holder.cost.setText(("1".equals(bb.getSztype()) ? "+" : "-") + bb.getCost());
		holder.status.setText(bb.getStatus());
		holder.yue.setText("余额:" + bb.getYue());
		return convertView;
	}

	/**
	 * Caches the five TextViews of one row so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView name;
		private TextView date;
		private TextView cost;
		private TextView status;
		private TextView yue;
	}
}
