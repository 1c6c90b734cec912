/*
 * Runs after every dismissal, including those made by the two buttons, which set dialogButton
 * first, so their choice is kept.
 */
package jp.ralvavex.ooformation.king8.main;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
	final TextInputDialog dialog;

	DismissListener(TextInputDialog textInputDialog) {
		dialog = textInputDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialoginterface) {
		// ボタン未選択で閉じられた場合はボタン1扱い
		if (dialog.game.dialogButton == 0)
			dialog.game.dialogButton = 1;
	}
}
