/*
 * Asks for one line of text and reports the result to the GameCanvas. game.dialogButton becomes 1
 * or 2 from the buttons, or 1 when the dialog is closed some other way, and game.dialogText gets
 * the field's text. Length is limited in two stages. An InputFilter caps the character count at
 * twice the given limit, and LengthLimitWatcher trims the text until its weighted byte count fits
 * that same cap, with multi-byte characters counting 2.
 */
package jp.ralvavex.ooformation.king8.main;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TextInputDialog extends Dialog {

	private TextView titleView;
	private TextView messageView;
	EditText inputField;
	private Button okButton;
	private Button cancelButton;

	public final GameCanvas game;
	public final String initialText;
	public final int maxLength;

	// コンストラクタ
	public TextInputDialog(GameCanvas game, String title, String message,
			String initialText, int maxLength) {
		// コンストラクタ呼び出し
		super(game.view.context, R.style.Theme_CustomDialog);
		// レイアウトの指定
		setContentView(R.layout.textdialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// GameCanvasを参照
		this.game = game;
		// Reset to 0 so DismissListener can tell whether a button was pressed before the dialog
		// closed.
		this.game.dialogButton = 0;

		// ダイアログサイズの調整
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sizes scale from a 1038×450 base, so at game.scale 0.5 the window is 519×225 px.
		lp.width = (int) (1038 * game.scale);
		lp.height = (int) (450 * game.scale);
		getWindow().setAttributes(lp);
		// 半角バイト数で int maxLength を定義しているため全角何文字までに対応させるために2倍する
		this.maxLength = maxLength * 2;
		this.initialText = initialText;

		// 入力エリア
		titleView = (TextView) findViewById(R.id.TEXTDIALOG_TITLE);
		messageView = (TextView) findViewById(R.id.TEXTDIALOG_TEXT);
		inputField = (EditText) findViewById(R.id.TEXTDIALOG_EDIT_TEXT);
		okButton = (Button) findViewById(R.id.TEXTDIALOG_BTN1);
		cancelButton = (Button) findViewById(R.id.TEXTDIALOG_BTN2);
		okButton.setHeight((int) (90 * game.scale));
		okButton.setWidth((int) (40 * game.scale));
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * game.scale);
		cancelButton.setHeight((int) (90 * game.scale));
		cancelButton.setWidth((int) (40 * game.scale));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * game.scale);

		titleView.setHeight((int) (80 * game.scale));
		// タイトルの設定
		titleView.setText(title);
		// メッセージの設定
		messageView.setText(message);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * game.scale);
		// 初期文字列の設定
		inputField.setText(initialText);
		// 1行で入力する
		inputField.setMaxLines(1);
		// 入力タイプの設定(テキスト)
		inputField.setInputType(InputType.TYPE_CLASS_TEXT);
		// 入力文字数をこちらで指定した文字数までに制限する
		InputFilter filters[] = new InputFilter[1];
		// With maxLength 8 the cap is 16: sixteen ASCII letters pass both checks, while sixteen
		// kana weigh 32 and the watcher trims them to eight.
		filters[0] = new InputFilter.LengthFilter(this.maxLength);
		inputField.setFilters(filters);
		// 入力がバイト数の上限を超えたら切り詰める
		inputField.addTextChangedListener(new LengthLimitWatcher(this));

		okButton.setOnClickListener(new ConfirmClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		setOnDismissListener(new DismissListener(this));
	}

	/**
	 * Drops one character from the end at a time until byteLength is at most maxLength; null or
	 * empty input is returned unchanged.
	 */
	public String truncateToLimit(String input) {
		if (input != null && input.length() >= 1) {
			while (byteLength(input) > maxLength) {
				int truncatedLength = input.length() - 1;
				input = input.substring(0, truncatedLength);
			}
		}
		return input;
	}

	/*
	 * 1バイトと全角文字で2バイトで数える
	 */
	public int byteLength(String input) {
		int count = 0;
		int byteCount = 0;
		// getBytes uses the default charset, which is UTF-8 on Android, so each character is
		// judged by its lead byte; "aあ" encodes to 61 E3 81 82 and gives 1 + 2 = 3.
		final byte[] bytes = input.getBytes();
		final int len = bytes.length;
		// The do-while reads bytes[0] before any test, so the input must not be empty;
		// truncateToLimit checks this before its loop.
		do {
			int c = bytes[count];
			if (c < 0)
				c += 256;
			// A lead byte of 224 or more starts a 3-byte sequence and 192 to 223 a 2-byte one, and
			// each counts 2; any other byte counts 1.
			if (c >= 224) {
				count += 3;
				byteCount += 2;
			} else if (c >= 192) {
				count += 2;
				byteCount += 2;
			} else {
				count++;
				byteCount++;
			}
		} while (count < len);
		return byteCount;
	}
}
