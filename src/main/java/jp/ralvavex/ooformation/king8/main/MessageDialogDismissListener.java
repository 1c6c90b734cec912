package jp.ralvavex.ooformation.king8.main;

import android.content.DialogInterface;

class MessageDialogDismissListener implements DialogInterface.OnDismissListener {
    final MessageDialog dialog;

    MessageDialogDismissListener(MessageDialog d) {
        dialog = d;
    }

    /**
     * Any dismissal, including the back key, is reported as 1, so a nonzero dialogResult means the
     * dialog has closed.
     */
    public void onDismiss(DialogInterface dialogInterface) {
        dialog.activity.dialogResult = dialog.result;
        if (dialog.activity.dialogResult == 0) {
            dialog.activity.dialogResult = 1;
        }
    }
}
