/*
 * Object exposed to page scripts under the name webViewLogger; its one method writes the text it
 * is passed to the debug log.
 */
package jp.ralvavex.ooformation.king8.main;

import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * クラス名:JsLogBridge
 * 機能　:JavaScript から "webViewLogger" として参照されるオブジェクト
 */
class JsLogBridge {
	final WebViewDialog dialog;

	/**
	 * コンストラクタ
	 * @param prmdialog
	 */
	JsLogBridge(WebViewDialog prmdialog) {
		this.dialog = prmdialog;
	}

	/**
	 * 関数名:log
	 * 機能　:ページから渡された文字列をログに出力する
	 * @param prmText
	 */
	@JavascriptInterface
	public void log(String prmText) {
		// PageLoadClient sends the full rendered HTML here after each page load.
		Log.d("webViewLogger", prmText);
	}

}
