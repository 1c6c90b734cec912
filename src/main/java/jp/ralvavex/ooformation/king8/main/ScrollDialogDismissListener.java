/*
 * Copies ScrollMessageDialog.dismissResult into game.dialogResult on each dismissal, turning 0
 * (closed without the button) into 1. The field was zeroed when the dialog was built, so it is
 * nonzero after any close.
 */
package jp.ralvavex.ooformation.king8.main;

import android.content.DialogInterface;

class ScrollDialogDismissListener implements DialogInterface.OnDismissListener {
    final ScrollMessageDialog dialog;

    ScrollDialogDismissListener(ScrollMessageDialog aDialog) {
        dialog = aDialog;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        dialog.game.dialogResult = dialog.dismissResult;
        if (dialog.game.dialogResult == 0) dialog.game.dialogResult = 1;
    }
}
