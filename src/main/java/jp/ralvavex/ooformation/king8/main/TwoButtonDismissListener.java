/*
 * Copies TwoButtonDialog.selectedButton into game.dialogResult on each dismissal. 0, from closing
 * without a button, becomes 1, the same value as the first button.
 */
package jp.ralvavex.ooformation.king8.main;

import android.content.DialogInterface;

class TwoButtonDismissListener implements DialogInterface.OnDismissListener {
    final TwoButtonDialog dialog;

    TwoButtonDismissListener(TwoButtonDialog aDialog) {
        dialog = aDialog;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        dialog.game.dialogResult = dialog.selectedButton;
        if (dialog.game.dialogResult == 0) dialog.game.dialogResult = 1;
    }
}
