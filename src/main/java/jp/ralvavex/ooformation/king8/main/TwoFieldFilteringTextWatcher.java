/*
 * Keeps the text of SceneManager's firstView limited to what filterName allows while the user
 * types. After each edit the raw and filtered text go to validate, and when it reports a change,
 * the filtered text replaces the field's text and the cursor moves to its end.
 */
package jp.ralvavex.ooformation.king8.main;

import android.text.Editable;
import android.text.TextWatcher;

class TwoFieldFilteringTextWatcher implements TextWatcher {
	final SceneManager manager;

	TwoFieldFilteringTextWatcher(SceneManager sm) {
		this.manager = sm;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filters with filterName and writes the result into firstView. setText re-enters this
		// watcher until validate returns 0.
		if (s != null) {
			String text = s.toString();
			String filtered = this.manager.filterName(text);
			int changed = this.manager.game.validate(text, filtered);
			if (changed != 0) {
				this.manager.firstView.setText(filtered);
				// The cursor is placed after the last character, for example at index 5 for a
				// five-character result.
				this.manager.firstView.setSelection(filtered.length());
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
