/*
 * Supplies list rows for a list of ShoptypeBean items and styles each row by the item's selected
 * flag. getView reuses or inflates the item layout, picks colors and backgrounds from the flag,
 * then sets the label to the item's name. The flag is read from the shared list on every call, so
 * a changed flag only shows once rows are requested again.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.ShoptypeBean;

import com.dalrolin.sj.R;

import java.util.List;

public class ShoptTypeAdapter2 extends BaseAdapter {

	/**
	 * The list is held by reference, not copied, so getCount and getView reflect later changes
	 * made by the caller.
	 */
	List<ShoptypeBean> ls;
	Context c;
	LayoutInflater lf;
	
	public ShoptTypeAdapter2(Context c,List<ShoptypeBean> ls){
		this.c=c;
		this.ls=ls;
		lf=LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(c).inflate(R.layout.item_shoptype, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.areaname);
		// Both branches set the text color, row background and text background, so a reused view
		// never keeps styling from its previous row.
		if (ls.get(position).getIsselected()) {
			textView.setTextColor(c.getResources().getColor(R.color.hearbackground));
			convertView.setBackgroundResource(R.drawable.selectoron);
			textView.setBackgroundColor(c.getResources().getColor(R.color.white));
		}else {
			textView.setTextColor(c.getResources().getColor(R.color.gray));
			convertView.setBackgroundResource(R.drawable.selector);
			textView.setBackgroundColor(c.getResources().getColor(R.color.split));

		}
		textView.setText(ls.get(position).getname());
		return convertView;
	}

}
