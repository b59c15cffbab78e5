/*
 * A date picker dialog limited to minDate..maxDate: the picker's own min and max are set, and any
 * change outside the range is moved back to the nearer bound instead of reaching DatePickerDialog.
 */
package cn.tornenia.view.component;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 只能选择minDate到maxDate之间日期的日期选择框
 */
public class LimitedRangeDatePickerDialog extends DatePickerDialog {

	private final Calendar minDate;
	private final Calendar maxDate;

	public LimitedRangeDatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth, Calendar minDate, Calendar maxDate) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		this.minDate = minDate;
		this.maxDate = maxDate;
		getDatePicker().setMinDate(minDate.getTimeInMillis());
		getDatePicker().setMaxDate(maxDate.getTimeInMillis());
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		Calendar selected = Calendar.getInstance();
		// Month is zero-based as in Calendar; the chosen day is taken at midnight.
		selected.set(year, month, day, 0, 0, 0);
		// 超出范围时回到最近的边界
		if (selected.before(startOfDay(minDate))) {
			// Compared with the start of minDate's day, so that whole day is allowed even when
			// minDate has a later time.
			view.updateDate(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
			return;
		}
		// maxDate is compared at its exact time, not at the end of its day.
		if (selected.after(maxDate)) {
			view.updateDate(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
			return;
		}
		super.onDateChanged(view, year, month, day);
	}

	private static Calendar startOfDay(Calendar c) {
		Calendar day = Calendar.getInstance();
		day.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
