/*
 * Holds one calendar day with its month counted from 1; every value passes through
 * java.util.Calendar, so out-of-range parts roll into neighbouring periods.
 */
package calendar;

import java.util.Calendar;

/**
 * 日历中的一天: 年、月(1-12)、日
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		// 月份越界时折算到前后年份
		Calendar c = Calendar.getInstance();
		c.clear();
		// The default lenient Calendar also rolls excess days forward, so day 32 of a 31-day month
		// becomes day 1 of the next month.
		c.set(year, month - 1, day);
		this.year = c.get(Calendar.YEAR);
		this.month = c.get(Calendar.MONTH) + 1;
		this.day = c.get(Calendar.DAY_OF_MONTH);
	}

	/** 今天 */
	public static CustomDate today() {
		Calendar c = Calendar.getInstance();
		return new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** 星期: 1 = 周一 … 7 = 周日 */
	public int getWeek() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; subtracting one and mapping 0 to 7 gives
		// Monday=1 through Sunday=7.
		int week = c.get(Calendar.DAY_OF_WEEK) - 1;
		return week == 0 ? 7 : week;
	}

	/** 当月天数 */
	public int getMonthDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d", year, month, day);
	}
}
