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
			String text = s.toString();
			String filtered = this.screen.sceneManager.filterName(text);
			int rc = this.screen.renderer.validate(text, filtered);
			if (rc != 0) {
				this.screen.nameInput.setText(filtered);
				this.screen.nameInput.setSelection(filtered.length());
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
