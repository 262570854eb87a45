package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker shown at once by buildDatePicker; its OK button hands the date as "yyyy-MM-dd"
 * to the listener. showStrDate moves it to a given date, the set*IsToday calls bound it.
 */
public class DatePickerDialog {

	public interface OnCustomDialogListener {
		void back(String date);
	}

	private static final String FORMAT = "yyyy-MM-dd";
	private final android.app.DatePickerDialog mDialog;

	private DatePickerDialog(Activity activity, String title, final OnCustomDialogListener listener) {
		Calendar today = Calendar.getInstance();
		// The picker starts at today. No date-set callback is passed; OK reads the picker instead.
		mDialog = new android.app.DatePickerDialog(activity, null, today.get(Calendar.YEAR),
				today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		mDialog.setTitle(title);
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker picker = mDialog.getDatePicker();
				Calendar date = Calendar.getInstance();
				// Calendar months are 0-based, like the picker's, so they pass through unchanged.
				// Only the date part is formatted.
				date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				// Locale.US keeps the digits ASCII whatever the device's language.
				listener.back(new SimpleDateFormat(FORMAT, Locale.US).format(date.getTime()));
			}
		});
		// Cancel only closes the dialog, and the listener is not called.
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	public static DatePickerDialog buildDatePicker(Activity activity, String title, OnCustomDialogListener listener) {
		DatePickerDialog dialog = new DatePickerDialog(activity, title, listener);
		dialog.mDialog.show();
		return dialog;
	}

	/** Shows the date "yyyy-MM-dd"; an empty or other text leaves the date as it is. */
	public void showStrDate(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(date));
			mDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		} catch (ParseException e) {
			// keeps the date shown
		}
	}

	/** Shows the date the given number of days before today (0: today). */
	public void showPastDay(int days) {
		Calendar c = Calendar.getInstance();
		// add() carries over into months and years. A negative count moves forward.
		c.add(Calendar.DAY_OF_MONTH, -days);
		mDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public void setMaxDateIsToday() {
		// The limit is this moment, so today is the last day that can be picked.
		mDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
	}

	public void setMinDateIsToday() {
		Calendar today = Calendar.getInstance();
		// The limit is today's local midnight, so today itself stays pickable.
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		mDialog.getDatePicker().setMinDate(today.getTimeInMillis());
	}
}
