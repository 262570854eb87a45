package com.zalvoria.libsv2.form;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.view.DataPopupWindow;

/** The choice list of a form's picker row: add the choices, then show it over the screen. */
public class FormPopupPicker {

	public static DataPopupWindow build() {
		// The window is made with the application context, not a screen's.
		return new DataPopupWindow(AppMain.getApp());
	}
}
