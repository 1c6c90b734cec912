/*
 * Handles a press of the OK button: it stores 1 in dialog.result before dismissing, so the dismiss
 * listener finds it there.
 */
package jp.ralvavex.ooformation.king8.main;

import android.view.View;

class MessageDialogClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    MessageDialogClickListener(MessageDialog d) {
        dialog = d;
    }

    public void onClick(View v) {
        dialog.result = 1;
        dialog.dismiss();
    }
}
