package jp.ralvavex.ooformation.king8.main;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final TextInputDialog dialog;

	ConfirmClickListener(TextInputDialog textInputDialog) {
		dialog = textInputDialog;
	}

	@Override
	public void onClick(View view) {
		// Button 1 is recorded together with the current contents of the input field.
		dialog.game.dialogButton = 1;
		dialog.game.dialogText = dialog.inputField.getText().toString();
		dialog.dismiss();
	}
}
