/*
 * Game dialog that shows a web page or inline HTML over the game. The constructor builds the whole
 * thing: it sizes the window, wires the close button, the dismiss listener, the script log bridge
 * and the page client, shows a progress spinner, starts the load and posts the timeout.
 * PageLoadClient shows the dialog itself later. The outcome lands in game.dialogResult: 1 for
 * close, 3 for an error or a timeout, and 0 while undecided.
 */
package jp.ralvavex.ooformation.king8.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

public class WebViewDialog extends Dialog {

	public final GameCanvas game;
	public final WebViewDialog self;
	public int errorFlag;

	/**
	 * Created during construction, so it posts to the looper of the constructing thread, which
	 * must have one.
	 */
	final Handler handler = new Handler();
	final Runnable timeoutTask = new TimeoutTask(this);
	/**
	 * Shared flag: PageLoadClient and TimeoutTask each set it, and the timeout acts only while it
	 * is false.
	 */
	Boolean finished = false;

	public ProgressDialog progressDialog;
	WebView webView;

	/**
	 * コンストラクタ
	 * @param game
	 * @param WebTitle
	 * @param url
	 * @param html
	 */
	public WebViewDialog(final GameCanvas game, String WebTitle,
			final String url, String html) {

		super(game.view.context, R.style.Theme_CustomDialog);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.webviewdialog);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams attr = getWindow().getAttributes();
		// The width is 1038 scaled by game.scale, so scale 1.5 gives 1557; the height is 98% of
		// screenHeight, so 1080 gives 1058.
		attr.width = (int) (1038F * game.scale);
		attr.height = (int) (game.screenHeight * 0.98D);
		getWindow().setAttributes(attr);

		this.game = game;
		this.self = this;
		this.errorFlag = 0;

		Button btn = (Button) findViewById(R.id.WEBVIEWDIALOG_BTN);
		btn.setOnClickListener(new CloseClickListener(this));
		setOnDismissListener(new WebViewDismissListener(this));

		// プログレスダイアログ生成
		this.progressDialog = new ProgressDialog(game.view.context);
		// プログレスダイアログスタイルを設定する
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(game.strings[54]);
		progressDialog.show();

		webView = (WebView) findViewById(R.id.WEBVIEWDIALOG_WEBVIEW);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.clearCache(true);

		// テキストサイズ設定
		webView.getSettings().setDefaultFontSize((int) (14F * game.scale));

		JsLogBridge bridge = new JsLogBridge(self);
		webView.addJavascriptInterface(bridge, "webViewLogger");

		webView.setWebViewClient(new PageLoadClient(this));
		if (url != null) {
			webView.loadUrl(url);
		} else {
			// With no url, html is loaded with a null base URL, so relative links in it have
			// nothing to resolve against.
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF8", null);
		}

		// タイムアウト通知タイマー開始
		handler.postDelayed(timeoutTask, 20000L);
	}

}
