package jp.ralvavex.ooformation.king8.main;

class ShowConfirmRunnable implements Runnable {
    final GameCanvas owner;
    final GameCanvas game;
    final String     title;
    final String     text;
    final String okLabel;

    ShowConfirmRunnable(GameCanvas gamecanvas1, GameCanvas gamecanvas, String s, String s1, String s2) {
        owner = gamecanvas1;
        game = gamecanvas;
        title = s;
        text = s1;
        okLabel = s2;
    }

    @Override
    public void run() {
        // Each run builds and shows a new message dialog from the stored title, text and OK label.
        new MessageDialog(game, title, text, okLabel).show();
    }
}
