/*
 * Builds and shows a MessageDialog for the given GameCanvas with a title, text and one button
 * label, wherever it is run, such as on the UI thread.
 */
package jp.ralvavex.ooformation.king8.main;

class ShowConfirmRunnable implements Runnable {
    final GameCanvas owner;
    final GameCanvas game;
    final String     title;
    final String     text;
    final String okLabel;

    ShowConfirmRunnable(GameCanvas owner, GameCanvas game, String title, String text, String okLabel) {
        this.owner = owner;
        this.game = game;
        this.title = title;
        this.text = text;
        this.okLabel = okLabel;
    }

    @Override
    public void run() {
        new MessageDialog(game, title, text, okLabel).show();
    }
}
