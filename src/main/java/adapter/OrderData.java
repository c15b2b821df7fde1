/*
 * Binds a list of order beans to rows of a ListView, showing shop name, cost, time, status text,
 * logo and delivery type, and choosing which action buttons a row shows from the order's string
 * status codes. Every clickable view in a row shares one listener class. After a double-click
 * guard, that listener posts a Message to the Handler given at construction: arg1 is 100, obj is a
 * string naming the action, and arg2 is the row position. The owner of the Handler maps that
 * position back to its own list. The showdel flag picks between two button sets: inline cancel,
 * refund and delete buttons, or a bottom bar with pay and confirm buttons.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bean.OrderBean2;

import com.dalrolin.sj.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import myapp.MyApp;
import myapp.Mylog;

import myclass.Util;

public class OrderData extends BaseAdapter {
	/**
	 * When true, rows show the inline cancel, refund and delete buttons and hide the bottom bar;
	 * when false, they show the bottom bar instead.
	 */
	boolean showdel;
	int showdisticnt;
	Context c;
	List<OrderBean2> ls;
	Handler h;
	MyApp m;
	private ListView mListView;
	LayoutInflater lf;

	/**
	 * cc is cast to MyApp, so passing any other Context throws ClassCastException. The list is
	 * kept by reference, so the owner's changes appear after notifyDataSetChanged.
	 */
	public OrderData(Context context, List<OrderBean2> ls, Context cc, ListView ll, Handler hd, boolean showdel) {
		m = (MyApp) cc;
		this.c = context;
		this.ls = ls;
		mListView = ll;
		this.showdel = showdel;
		h = hd;
	}

	@Override
	public int getCount() {
		// The row count follows the shared list, so the owner must keep it non-null.
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A fresh row is inflated once and its view lookups are cached in a holder stored as the
		// view's tag; recycled rows reuse that holder.
		if (convertView == null) {
			Mylog.d("当前行数", "" + position);
			holder = new ViewHolder();
			// from is a static method, so this call does not depend on the value of the lf field.
			convertView = lf.from(c).inflate(R.layout.item_order, null);
			holder.myshopname = (TextView) convertView.findViewById(R.id.myshopname);
			holder.myshopnameaddress = (TextView) convertView.findViewById(R.id.myshopnameaddress);
			holder.shoplogo = (ImageView) convertView.findViewById(R.id.shoplogo);
			holder.order_main = (LinearLayout) convertView.findViewById(R.id.order_main);
			holder.ordercost = (TextView) convertView.findViewById(R.id.ordercost);
			holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
			holder.pstypename = (TextView) convertView.findViewById(R.id.pstypename);
			holder.seestatus = (TextView) convertView.findViewById(R.id.seestatus);
			holder.surebutton = (Button) convertView.findViewById(R.id.surebutton);

			holder.bt_again_order = (Button) convertView.findViewById(R.id.bt_again_order);

			holder.bottomlay = (LinearLayout) convertView.findViewById(R.id.bottomlay);
			holder.bt_order_delete = (Button) convertView.findViewById(R.id.bt_order_delete);

			holder.bt_order_un = (Button) convertView.findViewById(R.id.bt_order_un);
			holder.sureping = (Button) convertView.findViewById(R.id.sureping);
			holder.bt_order_reback = (Button) convertView.findViewById(R.id.bt_order_reback);
			holder.gotopay = (Button) convertView.findViewById(R.id.gotopay);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/* 初始化数据 */
		OrderBean2 bb = ls.get(position);

		// Listeners are rebound on every call because a recycled row still carries listeners bound
		// to an earlier position.
		holder.bt_order_reback.setOnClickListener(new GO_Oder(position));
		holder.sureping.setOnClickListener(new GO_Oder(position));
		holder.bt_order_delete.setOnClickListener(new GO_Oder(position));
		holder.bt_again_order.setOnClickListener(new GO_Oder(position));
		holder.bt_order_un.setOnClickListener(new GO_Oder(position));
		holder.surebutton.setOnClickListener(new GO_Oder(position));
		holder.order_main.setOnClickListener(new GO_Oder(position));
		holder.gotopay.setOnClickListener(new GO_Oder(position));

		holder.myshopname.setText(bb.getShopname());
		holder.ordercost.setText(bb.getAllcost());
		holder.addtime.setText(bb.getAddtime());
		holder.seestatus.setText(bb.getseestatus());

		// All three inline buttons are hidden first so a recycled row keeps none from its last
		// order. For example, status "1", is_make "0", paystatus "1" and is_reback "0" shows only
		// the refund button.
		if (showdel) {
			holder.bt_order_un.setVisibility(View.GONE);
			holder.bt_order_reback.setVisibility(View.GONE);
			holder.bt_order_delete.setVisibility(View.GONE);
			if (bb.getStatus().equals("0")) {
				holder.bt_order_un.setVisibility(View.VISIBLE);
			} else if (bb.getStatus().equals("1")) {
				if (bb.getIs_make().equals("0")) {
					if (bb.getPaystatus().equals("0")) {
						holder.bt_order_un.setVisibility(View.VISIBLE);
					} else if (bb.getPaystatus().equals("1")) {
						if (bb.getIs_reback().equals("0")) {
							holder.bt_order_reback.setVisibility(View.VISIBLE);
						}
					}
				} else if (bb.getIs_make().equals("2")) {
					holder.bt_order_un.setVisibility(View.VISIBLE);
				}
			} else if (bb.getStatus().equals("4")) {
				holder.bt_order_delete.setVisibility(View.VISIBLE);
			} else if (bb.getStatus().equals("5")) {
				holder.bt_order_delete.setVisibility(View.VISIBLE);
			}

			holder.bottomlay.setVisibility(View.GONE);
		} else {
			{

				// The bottom buttons are reset to GONE, then one is shown by status. For example,
				// status "0" with paytype "1" and paystatus "0" shows only the pay button.
				holder.bottomlay.setVisibility(View.VISIBLE);
				holder.gotopay.setVisibility(View.GONE);
				holder.surebutton.setVisibility(View.GONE);
				holder.sureping.setVisibility(View.GONE);
				if (bb.getStatus().equals("0")) {
					if (bb.getPaytype().equals("1") && bb.getPaystatus().equals("0")) {
						holder.gotopay.setVisibility(View.VISIBLE);
					}

				} else if (bb.getStatus().equals("1")) {

					if (bb.getIs_make().equals("0") || bb.getIs_make().equals("1")) {

						if (bb.getPaytype().equals("1") && bb.getPaystatus().equals("0")) {
							holder.gotopay.setVisibility(View.VISIBLE);
						}

					}

				} else if (bb.getStatus().equals("2")) {
					holder.surebutton.setVisibility(View.VISIBLE);
				} else if (bb.getStatus().equals("3")) {
					if (bb.getIs_ping().equals("0")) {
						holder.sureping.setVisibility(View.GONE);
					}
				}
			}

		}
		// A pending refund overrides the status text set above, in both modes.
		if (bb.getIs_reback().equals("1")) {
			holder.seestatus.setText("退款中");
		}
		// MyApp.ImgUrl turns the logo value into the address that ImageLoader loads into the view.
		ImageLoader.getInstance().displayImage(m.ImgUrl(bb.getshoplogo()), holder.shoplogo);

		// Only "1" selects the shop-delivery text; every other value, including empty, shows the
		// site-delivery text.
		if (bb.getpstype().equals("1")) {
			holder.pstypename.setText("店铺自行提供配送服务");
		} else {
			holder.pstypename.setText("网站提供配送服务");

		}

		return convertView;
	}

	/**
	 * Holds a row's view references so getView avoids repeated findViewById calls.
	 */
	public final class ViewHolder {
		public LinearLayout order_main;
		public TextView pstypename;
		public TextView myshopname;
		public TextView myshopnameaddress;
		public TextView ordercost;
		public TextView addtime;
		public TextView seestatus;
		public Button surebutton;
		public Button bt_order_un;
		public Button bt_order_delete;
		public Button gotopay;
		public Button bt_again_order;
		public LinearLayout bottomlay;
		public ImageView shoplogo;
		public ImageLoader myimageloser;
		public Button bt_order_reback;
		public Button sureping;
	}

	/**
	 * Each instance remembers the adapter position it was created for, which is sent as arg2.
	 */
	class GO_Oder implements View.OnClickListener {
		public int position;

		public GO_Oder(int p) {
			position = p;
		}

		@Override
		public void onClick(View v) {
			// Clicks that the guard rejects are dropped without sending anything.
			if (!Util.isFastDoubleClick()) {
				Mylog.d("点击空白部分", "跳转到订单详情");

				// A new Message is built per click; arg1 100 marks these as row actions for the
				// Handler, and obj tells which action.
				Message msg = new Message();
				switch (v.getId()) {
				case R.id.order_main:

					Mylog.d("点击空白部分", "跳转到订单详情");

					msg.arg1 = 100;
					msg.obj = "seeorder";
					msg.arg2 = position;
					h.sendMessage(msg);

					break;
				case R.id.bt_order_delete:
					msg.arg1 = 100;
					msg.obj = "delorder";
					msg.arg2 = position;
					h.sendMessage(msg);

					break;
				case R.id.bt_order_un:
					msg.arg1 = 100;
					msg.obj = "closeorder";
					msg.arg2 = position;
					h.sendMessage(msg);

					break;
				case R.id.bt_order_reback:
					Mylog.d("申请退款", "申请退款");
					msg.arg1 = 100;
					msg.obj = "reback";
					msg.arg2 = position;
					h.sendMessage(msg);

					break;
				case R.id.surebutton:

					msg.arg1 = 100;
					msg.obj = "sureorder";
					msg.arg2 = position;
					h.sendMessage(msg);

					break;
				case R.id.sureping:
					// This button only hides itself and sends no message.
					v.setVisibility(View.GONE);
					break;

				case R.id.gotopay:

					msg.arg1 = 100;
					msg.obj = "gotopay";
					msg.arg2 = position;
					h.sendMessage(msg);

					break;
				case R.id.bt_again_order:

					msg.arg1 = 100;
					msg.obj = "reone";
					msg.arg2 = position;
					h.sendMessage(msg);

					break;
				// Any other view with this listener sends nothing.
				default:

					break;

				}

			}

		}

	}

}
