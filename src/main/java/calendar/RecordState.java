/*
 * Marks a date's record state; setSignDateStatus returns one of these values for a date.
 */
package calendar;

 // 用来标记日期
	public enum RecordState {
		Sign, UnSign, Buckle, Unkown
	};
