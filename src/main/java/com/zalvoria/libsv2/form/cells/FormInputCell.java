/*
 * Shows an input box for one form row; a watcher attached once in bindView sends each change to
 * mForm.edit, while bindData refills the box from the row every time it is bound.
 */
package com.zalvoria.libsv2.form.cells;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zalvoria.libsv2.R;

/** Style 1: a line of input; what is typed is the form's value of the row's key. */
public class FormInputCell extends FormBaseCell {

	protected EditText mInput;
	private boolean mBinding = false;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.form_input_cell;
	}

	@Override
	public void bindView() {
		super.bindView();
		mInput = (EditText) findViewById(R.id.form_cell_input);
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!mBinding) {
					mForm.edit(s.toString());
				}
			}
		});
	}

	@Override
	public void bindData() {
		super.bindData();
		// The flag covers the setText below, which also fires afterTextChanged; without it,
		// filling the box would be reported as an edit.
		mBinding = true;
		mInput.setInputType(inputType());
		// An intFlag above zero caps the length, e.g. 11 allows at most 11 characters; otherwise
		// an empty filter array replaces any cap set by an earlier bind.
		mInput.setFilters(mForm.intFlag() > 0
				? new InputFilter[]{new InputFilter.LengthFilter(mForm.intFlag())} : new InputFilter[0]);
		mInput.setHint(mForm.hint(getContext()));
		mInput.setText(mForm.value());
		mBinding = false;
	}

	/**
	 * FormMultiInputCell overrides this to get several lines.
	 */
	protected int inputType() {
		return mForm.inputNumber() ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
	}
}
