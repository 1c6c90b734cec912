/*
 * Builds a one-button message dialog whose window, fonts and button are sized from a design size
 * times game.scale. The OK button sets result to 1 and dismisses the dialog. The dismiss listener
 * then copies result into game.dialogResult, so any way of closing reaches the game through that
 * one field.
 */
package jp.ralvavex.ooformation.king8.main;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Single-button dialog. Closing it always leaves game.dialogResult at 1.
 */
public class MessageDialog extends Dialog {

    public final GameCanvas game;
    private TextView titleView;
    private TextView textView;
    private Button okButton;
    /**
     * 0 until the OK button is pressed, then 1.
     */
    int result;

    public MessageDialog(final GameCanvas aGame, String aTitle, String aMessage, String aOkCaption) {
        super(aGame.view.context, R.style.Theme_CustomDialog);

        setContentView(R.layout.dialog2);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        game = aGame;
        // Unlike the scroll and two-button dialogs, this one leaves game.dialogResult unchanged
        // until it is dismissed.
        result = 0;

        // Sizes come from a 1038x450 design multiplied by game.scale. For example, scale 0.5
        // gives 519x225 px.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int)(1038.0f * game.scale);
        layoutParams.height = (int)(450.0f * game.scale);
        getWindow().setAttributes(layoutParams);

        titleView = (TextView)findViewById(R.id.DIALOG2_TITLE);
        textView = (TextView)findViewById(R.id.DIALOG2_TEXT);
        okButton = (Button)findViewById(R.id.DIALOG2_BTN);

        // Text sizes are given in pixels so they follow the same factor as the window: at scale
        // 0.5 the title is 13 px and the message 12 px.
        titleView.setHeight((int)(70.0f * game.scale));
        titleView.setText(aTitle);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26.0f * game.scale);
        titleView.setShadowLayer(1, 1, 1, Color.rgb(0, 0, 0));

        textView.setText(aMessage);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24.0f * game.scale);

        okButton.setHeight((int)(90.0f * game.scale));
        okButton.setWidth((int)(40.0f * game.scale));
        okButton.setText(aOkCaption);
        okButton.setShadowLayer(1, 1, 1, Color.rgb(0, 0, 0));

        okButton.setOnClickListener(new MessageDialogClickListener(this));
        setOnDismissListener(new MessageDialogDismissListener(this));
    }
}
