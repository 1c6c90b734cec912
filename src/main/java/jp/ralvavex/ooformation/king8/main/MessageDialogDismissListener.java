/*
 * Runs on each dismissal of a MessageDialog and copies its result into game.dialogResult. A result
 * of 0 means the dialog closed without the button, and it is mapped to 1.
 */
package jp.ralvavex.ooformation.king8.main;

import android.content.DialogInterface;

class MessageDialogDismissListener implements DialogInterface.OnDismissListener {
    final MessageDialog dialog;

    MessageDialogDismissListener(MessageDialog d) {
        dialog = d;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        dialog.game.dialogResult = dialog.result;
        if (dialog.game.dialogResult == 0) {
            dialog.game.dialogResult = 1;
        }
    }
}
