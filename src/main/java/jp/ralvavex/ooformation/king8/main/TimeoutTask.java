/*
 * Runs on the dialog's handler 20 seconds after loading starts. If no page finish has been seen by
 * then, it stops the load, hides the spinner and closes the dialog with result 3, the same code a
 * load error gets.
 */
package jp.ralvavex.ooformation.king8.main;

/**
 * クラス名:TimeoutTask
 * 機能　:ウェブビュー起動タイムアウト時の処理
 */
class TimeoutTask implements Runnable {
	final WebViewDialog dialog;

	/**
	 * コンストラクタ
	 * @param prmdialog
	 */
	TimeoutTask(WebViewDialog prmdialog) {
		this.dialog = prmdialog;
	}

	/**
	 * 関数名:run
	 * 機能　:終了フラグが false の時、webviewを停止し、
	 * 　　　　タイムアウトエラー(3)を設定して、ダイアログを破棄する
	 */
	public void run() {
		if (!dialog.finished) {
			dialog.webView.stopLoading();
			dialog.progressDialog.dismiss();
			dialog.finished = true;
			dialog.game.dialogResult = 3;
			dialog.self.dismiss();
		}
	}
}
