package jp.ralvavex.ooformation.king8.main;

import android.text.Editable;
import android.text.TextWatcher;

class FilteringTextWatcher implements TextWatcher {
	final MenuScreen screen;

	FilteringTextWatcher(MenuScreen ms) {
		this.screen = ms;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filters with filterName; a nonzero validate result replaces the text and puts the cursor
		// at the end. setText calls this watcher again, so it repeats until validate returns 0.
		if (s != null) {
			String ns = s.toString();
			String filtered = this.screen.dialog.filterName(ns);
			int rc = this.screen.renderer.validate(ns, filtered);
			if (rc != 0) {
				this.screen.nameInput.setText(filtered);
				this.screen.nameInput.setSelection(filtered.length());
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
