/*
 * Page-load callbacks for WebViewDialog. The dialog stays hidden behind its progress spinner until
 * a page finishes; it is then shown if no error was recorded, or dismissed with result 3 if one
 * was. An error callback only records errorFlag and the finish callback acts on it, and both treat
 * a dialogResult of 0 as still undecided.
 */
package jp.ralvavex.ooformation.king8.main;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * クラス名:PageLoadClient
 * 機能　:ウェブビュー読み込み処理
 */
class PageLoadClient extends WebViewClient {
	final WebViewDialog dialog;

	/**
	 * コンストラクタ
	 * @param prmdialog
	 */
	PageLoadClient(WebViewDialog prmdialog) {
		this.dialog = prmdialog;
	}

	/**
	 * 関数名:onPageFinished
	 * 機能　:ページ読み込み完了時の処理
	 * 　　　　終了フラグをtrue にする
	 * 　　　　エラーが発生してない場合、アクション未完了な場合
	 * 　　　　ダイアログを表示する
	 * 　　　　エラー発生時は、エラー (3) を設定し、
	 * 　　　　ダイアログを破棄する
	 *
	 * @param prmView ページ読み込みを行ったViewのObject
	 * @param prmUrl ページのURL
	 */
	public void onPageFinished(WebView prmView, String prmUrl) {
		// レンダリング後のHTMLを取得する
		prmView.loadUrl("javascript:window.webViewLogger.log(document.documentElement.outerHTML);");
		// Marked first so that the pending TimeoutTask does nothing once any finish, good or
		// failed, has been seen.
		dialog.finished = true;
		if(dialog.errorFlag == 0){
			if(dialog.game.dialogResult == 0){
				super.onPageFinished(prmView, prmUrl);
				dialog.progressDialog.dismiss();
				dialog.show();
			}
		}else{
			if(dialog.game.dialogResult == 0){
				dialog.progressDialog.dismiss();
				dialog.game.dialogResult = 3;
				dialog.self.dismiss();
			}
		}
	}

	/**
	 * 関数名:onPageStarted
	 * @param prmView ページ読み込みを行ったViewのObject
	 * @param prmUrl ページのURL
	 * @param prmFavicon ページのFavicon
	 */
	public void onPageStarted(WebView prmView, String prmUrl, Bitmap prmFavicon) {
	}

	/**
	 * 関数名:onReceivedError
	 * 機能　:エラー受信時の処理
	 * 　　　　プログレスダイアログを破棄し、
	 * 　　　　結果が未設定の場合はエラーフラグを立てる
	 *
	 * @param prmView ページ読み込みを行ったViewのObject
	 * @param prmErrorCode Webサーバが返したエラーコード
	 * @param prmDescription エラーの詳細
	 * @param prmFailingUrl エラーを発生させたURL
	 */
	public void onReceivedError(WebView prmView, int prmErrorCode, String prmDescription, String prmFailingUrl) {
		dialog.progressDialog.dismiss();
		if(dialog.game.dialogResult == 0){
		dialog.errorFlag = 1;
		}
	}

	/**
	 * 関数名:shouldOverrideUrlLoading
	 * 機能　:URLの読み込みをWebView自身に任せる
	 *
	 * @param prmView ページ読み込みを行ったViewのObject
	 * @param prmUrl ページのURL
	 * @return 常に false
	 */
	@Override
    public boolean shouldOverrideUrlLoading(WebView prmView, String prmUrl){
        // Returning false keeps followed links loading inside this WebView instead of handing them
        // elsewhere.
        return false;
    }
}
