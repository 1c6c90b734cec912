/*
 * Builds a two-button choice dialog sized from a design size times game.scale. The constructor
 * sets game.dialogResult to 0, and it stays 0 while the dialog is open. On closing it becomes 1
 * for the first button, 2 for the second, and 1 for a close without either button, so that case
 * looks the same as the first button.
 */
package jp.ralvavex.ooformation.king8.main;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class TwoButtonDialog extends Dialog {
    public final GameCanvas game;
    private TextView titleView;
    private TextView textView;
    private Button button1;
    private Button button2;
    /**
     * 0 until a button is pressed, then 1 for button1 or 2 for button2.
     */
    int selectedButton;

    /**
     * aButton2Label comes before aButton1Label in the parameter list.
     */
    public TwoButtonDialog(GameCanvas aGame, String aTitle, String aMessage, String aButton2Label, String aButton1Label) {
        super(aGame.view.context, R.style.Theme_CustomDialog);

        setContentView(R.layout.seldialog2);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        game = aGame;
        game.dialogResult = 0;
        selectedButton = 0;

        // Uses a 1038x428 design size multiplied by game.scale. For example, scale 0.5 gives
        // 519x214 px.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int)(1038.0f * game.scale);
        layoutParams.height = (int)(428.0f * game.scale);
        getWindow().setAttributes(layoutParams);

        titleView = (TextView)findViewById(R.id.SELDIALOG2_TITLE);
        textView = (TextView)findViewById(R.id.SELDIALOG2_TEXT);
        button1 = (Button)findViewById(R.id.SELDIALOG2_BTN1);
        button2 = (Button)findViewById(R.id.SELDIALOG2_BTN2);

        // All text uses pixel sizes times scale; at scale 0.5 the buttons and message get 12 px
        // and the title 13 px.
        button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.scale * 24.0f);
        button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.scale * 24.0f);

        titleView.setHeight((int)(70.0f * game.scale));
        titleView.setText(aTitle);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26.0f * game.scale);
        titleView.setShadowLayer(1, 1, 1, Color.rgb(0, 0, 0));

        textView.setText(aMessage);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.scale * 24.0f);

        // The first label parameter goes to button2, which reports 2, and the second to button1,
        // which reports 1.
        button2.setText(aButton2Label);
        button1.setText(aButton1Label);

        button1.setShadowLayer(1, 1, 1, Color.rgb(0, 0, 0));
        button2.setShadowLayer(1, 1, 1, Color.rgb(0, 0, 0));

        // Both buttons get the same size: at scale 0.5 they are 45 px high and 20 px wide.
        button1.setHeight((int)(game.scale * 90.0f));
        button1.setWidth((int)(game.scale * 40.0f));
        button2.setHeight((int)(game.scale * 90.0f));
        button2.setWidth((int)(game.scale * 40.0f));

        button1.setOnClickListener(new TwoButtonFirstClickListener(this));
        button2.setOnClickListener(new TwoButtonSecondClickListener(this));
        setOnDismissListener(new TwoButtonDismissListener(this));
    }
}
