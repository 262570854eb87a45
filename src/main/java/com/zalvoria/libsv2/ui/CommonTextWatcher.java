package com.zalvoria.libsv2.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/** Shows a field's clean button while the field holds text; tapping the button empties the field. */
public class CommonTextWatcher implements TextWatcher {

	private final View mCleanView;

	private CommonTextWatcher(View cleanView) {
		mCleanView = cleanView;
	}

	/** Binds the field to the clean view with that id in the same screen. */
	public static void bind(final EditText editText, int cleanViewId) {
		// The clean view is found from the field's root view, so it must be in the same view tree
		// as the field.
		View cleanView = editText.getRootView().findViewById(cleanViewId);
		cleanView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		CommonTextWatcher watcher = new CommonTextWatcher(cleanView);
		editText.addTextChangedListener(watcher);
		// Run once by hand so the button matches any text already in the field before the first
		// change.
		watcher.afterTextChanged(editText.getText());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// GONE rather than INVISIBLE: the button takes no space while the field is empty.
		mCleanView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
