package jp.ralvavex.ooformation.king8.main;

import android.content.DialogInterface;

class TwoButtonDismissListener implements DialogInterface.OnDismissListener {
    final TwoButtonDialog dialog;

    TwoButtonDismissListener(TwoButtonDialog aDialog) {
        dialog = aDialog;
    }

    /**
     * 0 means neither button was pressed, and that case is reported as 1, the same as the first
     * button.
     */
    public void onDismiss(DialogInterface dialogInterface) {
        dialog.activity.dialogResult = dialog.selectedButton;
        if (dialog.activity.dialogResult == 0) dialog.activity.dialogResult = 1;
    }
}
