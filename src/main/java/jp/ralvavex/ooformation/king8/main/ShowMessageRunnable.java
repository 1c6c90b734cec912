package jp.ralvavex.ooformation.king8.main;

class ShowMessageRunnable implements Runnable {
    final GameCanvas owner;
    final GameCanvas game;
    final String     title;
    final String     text;
    final String button1;
    final String button2;

    ShowMessageRunnable(GameCanvas gamecanvas1, GameCanvas gamecanvas, String s, String s1, String s2, String s3) {
        owner = gamecanvas1;
        game = gamecanvas;
        title = s;
        text = s1;
        button1 = s2;
        button2 = s3;
    }

    @Override
    public void run() {
        // Each run builds and shows a new two-button dialog from the stored title, text and both
        // button labels.
        new TwoButtonDialog(game, title, text, button1, button2).show();
    }
}
