/*
 * Shows a list of delivery time slots, each with a start and end time, and highlights the chosen
 * one. The owning screen hands the list in through the constructor or setData. getView draws each
 * row from the same list, and a tap on a row posts that row's position to ShopPsActivity's static
 * handler, so the screen does the actual choosing.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.Pstimebean;

import com.dalrolin.sj.R;
import com.dalrolin.sj.ShopPsActivity;

import java.util.List;

/**
 * Recycles row views through a Holder kept in each view's tag, so findViewById runs only when a
 * row is first inflated.
 */
public class PsAdapter extends BaseAdapter{

	private Context context;
	private List<Pstimebean> listbean;


	public PsAdapter(Context context, List<Pstimebean> listbean) {
		super();
		this.context = context;
		this.listbean = listbean;
	}
	@Override
	public int getCount() {

		return listbean.size();
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		// Both branches set every color and the background, because a recycled view still carries
		// the look of the row it showed before.
		Holder holder=null;
		if (view==null) {
			holder = new Holder();
			view = LayoutInflater.from(context).inflate(R.layout.item_pstime, null);
			holder.startTimeTv=view.findViewById(R.id.stime);
			holder.endTimeTv=view.findViewById(R.id.etime);
			holder.tvline=view.findViewById(R.id.line);
			holder.container=view.findViewById(R.id.ll);
			view.setTag(holder);
		} else {
			holder= (Holder) view.getTag();
		}
		holder.startTimeTv.setText(listbean.get(position).getStime());
		holder.endTimeTv.setText(listbean.get(position).getEtime());
		// A choice of exactly "0" gets the unselected colors and no background; any other value
		// gets the selected colors and frame. getChoice must not be null here.
		if (listbean.get(position).getChoice().equals("0")){
			holder.startTimeTv.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
			holder.endTimeTv.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
			holder.tvline.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
			holder.container.setBackground(null);
		}else {
			holder.container.setBackgroundResource(R.drawable.balancekuab);
			holder.startTimeTv.setTextColor(ContextCompat.getColor(context, R.color.select));
			holder.endTimeTv.setTextColor(ContextCompat.getColor(context, R.color.select));
			holder.tvline.setTextColor(ContextCompat.getColor(context, R.color.select));
		}
		// The position is written into the tag on every bind, so a recycled view reports the row
		// it shows now and not the one it was made for.
		holder.container.setTag(position);
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Posts obj = the row position and arg1 = 42; the receiving handler reads both.
				Message msg = new Message();
				msg.obj = view.getTag();
				msg.arg1 = 42;
				ShopPsActivity.h.sendMessage(msg);
			}
		});
		return view;
	}
	/**
	 * Swaps in a new list and redraws, so the screen can change which slot is marked after
	 * handling a tap.
	 */
	public void setData(List<Pstimebean> listbean){
		this.listbean=listbean;
		notifyDataSetChanged();
	}
	public static final class Holder{
		TextView startTimeTv,endTimeTv,tvline;
		LinearLayout container;
	}
}
