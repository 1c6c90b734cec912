package jp.ralvavex.ooformation.king8.main;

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

}
