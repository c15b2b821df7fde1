/*
 * Creates count separate month views that share one listener; each starts on the current month
 * until showMonth moves it.
 */
package calendar;

import android.content.Context;

/**
 * 生成日历翻页用的月视图
 */
public class CalendarViewBuilder {

	public static CalendarView[] createMonthCalendarViews(Context context, int count, OnCalenderListener listener) {
		CalendarView[] views = new CalendarView[count];
		for (int i = 0; i < count; i++) {
			views[i] = new CalendarView(context, listener);
		}
		return views;
	}
}
