/*
 * A TimePickerDialog with no behaviour of its own; the constructor forwards context, listener,
 * starting hour, minute and 24-hour mode unchanged.
 */
package myclass;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * 时间选择对话框：选定后通过 listener 回调所选的小时和分钟
 */
public class NewDateDialog extends TimePickerDialog {

    public NewDateDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                         boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
