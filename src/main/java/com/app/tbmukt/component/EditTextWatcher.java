/*
 * Text watcher that clears the error shown on a TextInputLayout once the watched field holds text
 * that Utility.isValidString accepts. Only afterTextChanged acts; the other two callbacks are
 * empty.
 */
package com.app.tbmukt.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;

import com.app.tbmukt.util.Utility;
import com.google.android.material.textfield.TextInputLayout;

public class EditTextWatcher implements TextWatcher {
	private TextInputLayout ttl;
	private AppCompatEditText editText;
	@SuppressWarnings("unused")
	private int maxLength;
	private Context context;


	public EditTextWatcher(Context context,TextInputLayout ttl, AppCompatEditText editText, int maxLength) {
		this.context = context;
		this.ttl = ttl;
		this.editText = editText;
		this.maxLength = maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {

		// Nothing here sets an error, so text that fails the check leaves any error already shown
		// in place. A null layout is skipped.
		boolean isValidString = Utility.isValidString(editable.toString());
		if (isValidString && ttl != null) {
			ttl.setError(null);
		}
	}
}
