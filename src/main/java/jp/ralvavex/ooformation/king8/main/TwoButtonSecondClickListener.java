/*
 * Handles the second button: it records 2 in selectedButton and then dismisses, so the dismiss
 * listener passes 2 to the game.
 */
package jp.ralvavex.ooformation.king8.main;

import android.view.View;

class TwoButtonSecondClickListener implements View.OnClickListener {
    final TwoButtonDialog dialog;

    TwoButtonSecondClickListener(TwoButtonDialog aDialog) {
        dialog = aDialog;
    }

    public void onClick(View v) {
        dialog.selectedButton = 2;
        dialog.dismiss();
    }
}
