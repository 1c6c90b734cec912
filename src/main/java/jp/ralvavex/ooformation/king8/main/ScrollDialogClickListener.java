/*
 * Handles the OK button of ScrollMessageDialog: it sets dismissResult to 1 and dismisses, which
 * triggers ScrollDialogDismissListener.
 */
package jp.ralvavex.ooformation.king8.main;

import android.view.View;

class ScrollDialogClickListener implements View.OnClickListener {
    final ScrollMessageDialog dialog;

    ScrollDialogClickListener(ScrollMessageDialog aDialog) {
        dialog = aDialog;
    }

    public void onClick(View v) {
        dialog.dismissResult = 1;
        dialog.dismiss();
    }
}
