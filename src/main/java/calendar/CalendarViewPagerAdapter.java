/*
 * Serves an effectively endless pager from a small fixed view array by mapping each page position
 * to a view by remainder.
 */
package calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 无限翻页的日历适配器: 第 position 页复用第 position % 视图数 个视图(从第1000页开始)
 */
public class CalendarViewPagerAdapter<V extends View> extends PagerAdapter {
	private V[] views;

	public CalendarViewPagerAdapter(V[] views) {
		this.views = views;
	}

	public V[] getAllItems() {
		return views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A reused view may still be attached for an earlier page, so it is detached before being
		// added again.
		V view = views[position % views.length];
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Skips removal once the view is no longer a child of this container, as happens after it
		// has been moved to another page.
		if (((View) object).getParent() == container && views[position % views.length] == object) {
			container.removeView((View) object);
		}
	}
}
