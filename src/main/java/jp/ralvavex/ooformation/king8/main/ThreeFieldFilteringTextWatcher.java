package jp.ralvavex.ooformation.king8.main;

import android.text.Editable;
import android.text.TextWatcher;

class ThreeFieldFilteringTextWatcher implements TextWatcher {
	final SceneManager manager;

	ThreeFieldFilteringTextWatcher(SceneManager sm) {
		this.manager = sm;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filters with filterName and writes the result back into firstView. setText re-enters
		// this watcher until validate returns 0.
		if (s != null) {
			String ns = s.toString();
			String filtered = this.manager.filterName(ns);
			int rc = this.manager.menu.validate(ns, filtered);
			if (rc != 0) {
				this.manager.firstView.setText(filtered);
				this.manager.firstView.setSelection(filtered.length());
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence cs, int i1, int i2, int i3) {
	}

	@Override
	public void onTextChanged(CharSequence cs, int i1, int i2, int i3) {
	}
}
