/*
 * After each edit it trims the field with truncateToLimit and puts the cursor at the end. The
 * setText call fires afterTextChanged again, which then finds the text unchanged and stops.
 */
package jp.ralvavex.ooformation.king8.main;

import android.text.Editable;
import android.text.TextWatcher;

class LengthLimitWatcher implements TextWatcher {
	final TextInputDialog dialog;

	LengthLimitWatcher(TextInputDialog textInputDialog) {
		dialog = textInputDialog;
	}

	@Override
	public void afterTextChanged(Editable editable) {
    	if (editable != null) {
			final String original = editable.toString();
			final String truncated = dialog.truncateToLimit(original);
			if (!original.equals(truncated)) {
				dialog.inputField.setText(truncated);
				dialog.inputField.setSelection(truncated.length());
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
	}
}
