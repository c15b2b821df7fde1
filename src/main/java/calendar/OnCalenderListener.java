/*
 * Callbacks a calendar view raises for cell height, row count and date clicks, and asks for each
 * date's record state.
 */
package calendar;

public interface OnCalenderListener {
	void onMeasureCellHeight(int cellSpace);
	void changeRowCount(int rowCount);
	void clickDate(CustomDate date);
	RecordState setSignDateStatus(CustomDate date);
}
