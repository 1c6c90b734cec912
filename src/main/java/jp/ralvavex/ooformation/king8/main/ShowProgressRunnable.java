package jp.ralvavex.ooformation.king8.main;

import android.view.WindowManager;

class ShowProgressRunnable implements Runnable {
    final GameCanvas owner;
    final GameCanvas game;
    final String     first;
    final String     second;
    final String     third;

    ShowProgressRunnable(GameCanvas gamecanvas1, GameCanvas gamecanvas, String s, String s1, String s2) {
        owner = gamecanvas1;
        game = gamecanvas;
        first = s;
        second = s1;
        third = s2;
    }

    @Override
    public void run() {
        // Builds the web dialog from the stored strings and sizes it to 80% of screen width and
        // 90% of height. A 1280 by 720 screen gives 1024 by 648.
        owner.webDialog = new WebViewDialog(game, first, second, third);
        WindowManager.LayoutParams layoutparams = owner.webDialog.getWindow().getAttributes();
        layoutparams.height = (int) ((double) owner.screenHeight * 0.90000000000000002D);
        layoutparams.width = (int) ((double) owner.screenWidth * 0.80000000000000004D);
        owner.webDialog.getWindow().setAttributes(layoutparams);
    }
}
