/*
 * Close-button handler for WebViewDialog: it records result 1 in the game's dialogResult before it
 * asks the dialog to dismiss, so the result is already set when the dismissal is handled.
 */
package jp.ralvavex.ooformation.king8.main;

import android.view.View;

/**
 * クラス名:CloseClickListener
 * 機能　:閉じるボタンのクリックリスナー
 */
class CloseClickListener implements View.OnClickListener {
	final WebViewDialog dialog;

	/**
	 * コンストラクタ
	 *
	 * @param dispatchDialog
	 */
	CloseClickListener(WebViewDialog dispatchDialog) {
		this.dialog = dispatchDialog;
	}

	/**
	 * 関数名:onClick
	 * 機能　:閉じるボタンが押下された場合に、アクション完了 (1) を設定し
	 * 　　　　ダイアログを破棄する
	 *
	 * @param view onClick ViewのObject
	 */
	public void onClick(View view) {
		dialog.game.dialogResult = 1;
		dialog.self.dismiss();
	}
}
