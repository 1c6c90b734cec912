/*
 * Creates a WebViewDialog from a title, URL and HTML and stores it in owner.webDialog. Its window
 * is sized to 80% of the screen width and 90% of the height, so a 1280×720 screen gives 1024×648.
 */
package jp.ralvavex.ooformation.king8.main;

import android.view.WindowManager;

class ShowProgressRunnable implements Runnable {
    final GameCanvas owner;
    final GameCanvas game;
    final String     title;
    final String     url;
    final String     html;

    ShowProgressRunnable(GameCanvas owner, GameCanvas game, String title, String url, String html) {
        this.owner = owner;
        this.game = game;
        this.title = title;
        this.url = url;
        this.html = html;
    }

    @Override
    public void run() {
        owner.webDialog = new WebViewDialog(game, title, url, html);
        WindowManager.LayoutParams layoutparams = owner.webDialog.getWindow().getAttributes();
        layoutparams.height = (int) (owner.screenHeight * 0.9);
        layoutparams.width = (int) (owner.screenWidth * 0.8);
        owner.webDialog.getWindow().setAttributes(layoutparams);
    }
}
