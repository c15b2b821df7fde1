/*
 * Lists the goods in a cart, each row with a name, a quantity, a cost and add and remove buttons.
 * The type string set at construction picks which one of three screens receives button taps,
 * through that screen's static handler. An add tap sends the goods id and the row index, and a
 * remove tap sends only the row index. The screen then changes the cart list itself, reached
 * through getList or replaced with setList.
 */
package adapter;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.GoodsBean2;

import com.dalrolin.sj.DishesActivity22;
import com.dalrolin.sj.DishesParticularActivity22;
import com.dalrolin.sj.R;

import fragment.FramentOrder2;

import java.util.List;

/**
 * Uses one Holder per recycled row view, stored in the view's tag.
 */
public class PupCarAdapter extends BaseAdapter{

	private Context context;
	private List<GoodsBean2> listbean;
	/**
	 * Must equal "FramentOrder2", "DishesParticularActivity22" or "DishesActivity22" for taps to
	 * reach a screen; any other value makes both buttons do nothing.
	 */
	private String type ;

	public PupCarAdapter(Context context, List<GoodsBean2> listbean,String type) {
		super();
		this.context = context;
		this.listbean = listbean;
		this.type=type;
	}

	public List<GoodsBean2> getList() {
		return listbean;
	}
	/**
	 * Only replaces the reference. The caller has to call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setList(List<GoodsBean2> listbean) {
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

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		Holder holder=null;
		if (view==null) {
			holder = new Holder();
			view = LayoutInflater.from(context).inflate(R.layout.itempup_car, null);
			holder.nameTv=view.findViewById(R.id.name);
			holder.costTv=view.findViewById(R.id.goodscoust);
			holder.totalTv=view.findViewById(R.id.goodscost);
			holder.addbtn=view.findViewById(R.id.addgdbtn);
			holder.delbtn=view.findViewById(R.id.delgdbtn);
			view.setTag(holder);
		} else {
			holder= (Holder) view.getTag();
		}
		// Held as final so that both click listeners read the goods id of the row as it was bound.
		final GoodsBean2 bean1=listbean.get(position);
		holder.nameTv.setText(bean1.getname());
		// A row with a spec id shows the spec quantity, and a row without one shows the plain
		// count; exactly one of the two checks matches.
		if (bean1.getGgid()!=null){
			holder.costTv.setText(bean1.getGgnum());
		}
		if (bean1.getGgid()==null){
			holder.costTv.setText(bean1.getcounts());
		}
		holder.totalTv.setText(""+bean1.getcost());
		// The positions are stored as strings and parsed back on click, so recycled buttons always
		// report the row index of their latest bind.
		holder.addbtn.setTag(String.valueOf(position));
		holder.delbtn.setTag(String.valueOf(position));
		holder.addbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Add posts the item's id with arg1 33 and the row index in arg2 to every target;
				// spec rows have no goods id, so the row index is what finds them.
				Integer i = Integer.parseInt(view.getTag().toString().trim());
				if(type.equals("FramentOrder2")){

						Message msg = new Message();
						msg.obj = bean1.getId();
						msg.arg1=33;
						msg.arg2=i;
						FramentOrder2.handler.sendMessage(msg);

				}else if(type.equals("DishesParticularActivity22")){
					Message msg = new Message();
					msg.obj = bean1.getId();
					msg.arg1=33;
					msg.arg2=i;
					DishesParticularActivity22.h.sendMessage(msg);
				}else if (type.equals("DishesActivity22")){
					Message msg = new Message();
					msg.obj = bean1.getId();
					msg.arg1=33;
					msg.arg2=i;
					DishesActivity22.h.sendMessage(msg);
				}

			}
		});
		holder.delbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("78","78");
				// The removal message carries the row index in obj rather than a goods id.
				// FramentOrder2 receives arg1 = 34, and both dish screens receive arg1 = 100.
				Integer i = Integer.parseInt(view.getTag().toString().trim());
				if(type.equals("FramentOrder2")){

						Message msg = new Message();
						msg.obj = i;
						msg.arg1=34;
						FramentOrder2.handler.sendMessage(msg);

				}else if(type.equals("DishesParticularActivity22")){
					Message msg = new Message();
					msg.obj = i;
					msg.arg1=100;
					DishesParticularActivity22.h.sendMessage(msg);
				}else if (type.equals("DishesActivity22")){
					Message msg = new Message();
					msg.obj = i;
					msg.arg1=100;
					DishesActivity22.h.sendMessage(msg);
				}

			}
		});
		return view;
	}
	/**
	 * Each view field is filled once, when the row is inflated, and is reused on every later bind.
	 */
	public final class Holder{
		TextView nameTv;
		TextView totalTv;
		TextView costTv;
		 public ImageView addbtn;
		 public ImageView delbtn;
	}
}
