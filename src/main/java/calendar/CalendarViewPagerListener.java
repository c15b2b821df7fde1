/*
 * Keeps the selected page and the shown month in step: page 1000 is the current month, and each
 * page away shifts the month by one.
 */
package calendar;

import android.support.v4.view.ViewPager;

/**
 * 翻页时让新的一页显示相应月份(第1000页为本月)
 */
public class CalendarViewPagerListener implements ViewPager.OnPageChangeListener {
	public int mCurrIndex = 1000;
	private CalendarView[] views;

	public CalendarViewPagerListener(ViewPager viewPager, CalendarViewPagerAdapter<CalendarView> adapter) {
		this.views = adapter.getAllItems();
	}

	@Override
	public void onPageSelected(int position) {
		// Page 1002 with three views uses views[0] and shows the month two ahead.
		views[position % views.length].showMonth(position - 1000);
		mCurrIndex = position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
