/*
 * Handles the first button: it records 1 in selectedButton and then dismisses, so the dismiss
 * listener passes 1 to the game.
 */
package jp.ralvavex.ooformation.king8.main;

import android.view.View;

class TwoButtonFirstClickListener implements View.OnClickListener {
    final TwoButtonDialog dialog;

    TwoButtonFirstClickListener(TwoButtonDialog aDialog) {
        dialog = aDialog;
    }

    public void onClick(View v) {
        dialog.selectedButton = 1;
        dialog.dismiss();
    }
}
