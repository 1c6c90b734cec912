/*
 * Shows a long message in a scroll view with one OK button. The window is 80% of the screen wide
 * and 98% high, and only the title and button heights follow game.scale. The constructor zeroes
 * game.dialogResult, and the listeners set it to 1 on closing, so 0 means the dialog is still
 * open.
 */
package jp.ralvavex.ooformation.king8.main;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Scrollable message dialog sized from the screen rather than from game.scale.
 */
public class ScrollMessageDialog extends Dialog {
    public final GameCanvas game;
    private Button okButton;
    int dismissResult;

    public ScrollMessageDialog(final GameCanvas aGame, String aTitle, String aMessage, int aMode, int aAlign) {
        super(aGame.view.context, R.style.Theme_CustomDialog);

        setContentView(R.layout.scrolldialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        game = aGame;
        game.dialogResult = 0;
        dismissResult = 0;

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // On a 1920x1080 screen the window is 1536x1058 px; the casts truncate.
        layoutParams.width = (int)(game.screenWidth * 0.8);
        layoutParams.height = (int)(game.screenHeight * 0.98);
        getWindow().setAttributes(layoutParams);

        TextView dialogTitle = (TextView)findViewById(R.id.scroll_dialog_title);
        TextView dialogText = (TextView)findViewById(R.id.scroll_dialog_text);

        dialogTitle.setHeight((int)(80.0f * game.scale));

        dialogTitle.setText(aTitle);
        dialogText.setText(aMessage);
        // aAlign is a bit set checked in the order 1 (center), 2 (left), 4 (right), and the first
        // set bit wins: 3 gives center, and 0 keeps the gravity from the layout.
        if ((aAlign & 1) != 0)
            dialogText.setGravity(Gravity.CENTER);
        else if ((aAlign & 2) != 0)
            dialogText.setGravity(Gravity.LEFT);
        else if ((aAlign & 4) != 0)
            dialogText.setGravity(Gravity.RIGHT);

        ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_dialog_scroll);

        okButton = (Button)findViewById(R.id.scroll_dialog_btn);
        okButton.setHeight((int)(90.0f * game.scale));
        okButton.setWidth((int)(40.0f * game.scale));

        okButton.setOnClickListener(new ScrollDialogClickListener(this));
        setOnDismissListener(new ScrollDialogDismissListener(this));

        // スクロールの最下部へ移動
        if (aMode == 1) {
            scrollView.post(new ScrollToBottomTask(this, scrollView));
        }
    }
}
