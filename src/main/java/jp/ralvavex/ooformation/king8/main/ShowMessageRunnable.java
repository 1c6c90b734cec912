/*
 * Builds and shows a TwoButtonDialog from the stored title and text, passing label2 ahead of
 * label1 to the constructor.
 */
package jp.ralvavex.ooformation.king8.main;

class ShowMessageRunnable implements Runnable {
    final GameCanvas owner;
    final GameCanvas game;
    final String     title;
    final String     text;
    final String label2;
    final String label1;

    ShowMessageRunnable(GameCanvas owner, GameCanvas game, String title, String text, String label2, String label1) {
        this.owner = owner;
        this.game = game;
        this.title = title;
        this.text = text;
        this.label2 = label2;
        this.label1 = label1;
    }

    @Override
    public void run() {
        new TwoButtonDialog(game, title, text, label2, label1).show();
    }
}
