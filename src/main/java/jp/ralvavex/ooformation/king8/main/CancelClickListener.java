/*
 * Stores button 2 and the field's current text on the GameCanvas before dismissing; in state 6 the
 * game loop answers 2 by moving to state 4.
 */
package jp.ralvavex.ooformation.king8.main;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final TextInputDialog dialog;

	CancelClickListener(TextInputDialog textInputDialog) {
		dialog = textInputDialog;
	}

	@Override
	public void onClick(View view) {
		dialog.game.dialogButton = 2;
		dialog.game.dialogText = dialog.inputField.getText().toString();
		dialog.dismiss();
	}
}
