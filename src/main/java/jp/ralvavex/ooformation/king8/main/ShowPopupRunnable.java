/*
 * Builds and shows a ScrollMessageDialog with the stored title and text, passing the mode and
 * align values through unchanged.
 */
package jp.ralvavex.ooformation.king8.main;

class ShowPopupRunnable implements Runnable {
    final GameCanvas owner;
    final GameCanvas game;
    final String     title;
    final String     text;
    final int        mode;
    final int        align;

    ShowPopupRunnable(GameCanvas owner, GameCanvas game, String title, String text, int mode, int align) {
        this.owner = owner;
        this.game = game;
        this.title = title;
        this.text = text;
        this.mode = mode;
        this.align = align;
    }

    @Override
    public void run() {
        new ScrollMessageDialog(game, title, text, mode, align).show();
    }
}
