/*
 * Builds one month grid from nested linear layouts: each row is a horizontal layout of seven
 * equal-width text cells, and every fill removes all views and rebuilds them. The listener works
 * in both directions. It supplies each day's sign state, which picks the background. It receives
 * the clicked day, and after each fill it is told the row count and the cell height. showMonth
 * moves the grid relative to the current month and reports the new date as if it had been clicked.
 */
package calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一个月的日历: 每周一行(周一在前), 点击某天回调 OnCalenderListener.clickDate
 */
public class CalendarView extends LinearLayout {
	private OnCalenderListener mListener;
	private CustomDate mShowDate;
	private int mCellHeight;

	public CalendarView(Context context, OnCalenderListener listener) {
		super(context);
		this.mListener = listener;
		setOrientation(VERTICAL);
		mCellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		mShowDate = CustomDate.today();
		fillDate();
	}

	/** 显示今天所在月份之后第 offset 个月(负数为之前) */
	public void showMonth(int offset) {
		CustomDate today = CustomDate.today();
		CustomDate first = new CustomDate(today.year, today.month + offset, 1);
		// The clamp keeps today's day number valid: day 31 moved into a 30-day month becomes 30.
		mShowDate = new CustomDate(first.year, first.month, Math.min(today.day, first.getMonthDays()));
		fillDate();
		mListener.clickDate(mShowDate);
	}

	private void fillDate() {
		removeAllViews();
		int days = mShowDate.getMonthDays();
		// Leading empty cells are the weekday of the 1st minus one, so a month that starts on
		// Wednesday (3) gets 2 blanks.
		int blank = new CustomDate(mShowDate.year, mShowDate.month, 1).getWeek() - 1;
		// Ceiling division: 2 blanks plus 31 days gives (2+31+6)/7 = 5 rows.
		int rows = (blank + days + 6) / 7;
		CustomDate today = CustomDate.today();
		for (int r = 0; r < rows; r++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			for (int c = 0; c < 7; c++) {
				TextView cell = new TextView(getContext());
				cell.setGravity(Gravity.CENTER);
				int day = r * 7 + c - blank + 1;
				if (day >= 1 && day <= days) {
					final CustomDate date = new CustomDate(mShowDate.year, mShowDate.month, day);
					cell.setText(String.valueOf(day));
					// Dates compare as zero-padded yyyy-MM-dd strings. Equal strings mean today,
					// and a greater string means a later day, which gets its own colour.
					if (date.toString().equals(today.toString())) {
						cell.setTextColor(Color.parseColor("#FFE8453C"));
					} else if (date.toString().compareTo(today.toString()) > 0) {
						cell.setTextColor(Color.parseColor("#FFBBBBBB"));
					} else {
						cell.setTextColor(Color.parseColor("#FF333333"));
					}
					if (mListener.setSignDateStatus(date) == RecordState.Sign) {
						cell.setBackgroundColor(Color.parseColor("#FFF3F3F3"));
					}
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mListener.clickDate(date);
						}
					});
				}
				row.addView(cell, new LayoutParams(0, mCellHeight, 1));
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, mCellHeight));
		}
		mListener.changeRowCount(rows);
		mListener.onMeasureCellHeight(mCellHeight);
	}
}
