/*
 * Runs cleanup whenever a WebViewDialog is dismissed, whatever closed it. It records completion in
 * the shared game result, stops the pending timeout task so it cannot fire later, and closes a
 * progress dialog that is still on screen.
 */
package jp.ralvavex.ooformation.king8.main;

import android.content.DialogInterface;

/**
 * クラス名:WebViewDismissListener
 * 機能　:Dismiss通知リスナー
 */
class WebViewDismissListener implements DialogInterface.OnDismissListener {
	final WebViewDialog dialog;

	/**
	 * コンストラクタ
	 *
	 * @param prmdialog
	 */
	WebViewDismissListener(WebViewDialog prmdialog) {
		this.dialog = prmdialog;
	}

	/**
	 * 関数名:onDismiss
	 * 機能　:結果が未設定の場合に、アクション完了 (1) を設定し、
	 * 　　　　ハンドラーの処理を削除し、プログレスバーが存在し表示されている場合に、
	 * 　　　　プログレスバーを破棄する
	 *
	 * @param dialogInterface onDismiss 呼び出し元 DialogのObject
	 */
	public void onDismiss(DialogInterface dialogInterface) {
		// Any nonzero result set before the dismiss is kept; only 0 is replaced.
		if (dialog.game.dialogResult == 0) {
			dialog.game.dialogResult = 1; // アクション完了
		}

		dialog.handler.removeCallbacks(dialog.timeoutTask);

		if ((dialog.progressDialog != null) && (dialog.progressDialog.isShowing())) {
			dialog.progressDialog.dismiss();
		}
	}
}
