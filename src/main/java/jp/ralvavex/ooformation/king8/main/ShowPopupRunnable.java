package jp.ralvavex.ooformation.king8.main;

class ShowPopupRunnable implements Runnable {
    final GameCanvas owner;
    final GameCanvas game;
    final String     first;
    final String     second;
    final int        third;
    final int        fourth;

    ShowPopupRunnable(GameCanvas gamecanvas1, GameCanvas gamecanvas, String s, String s1, int i, int j) {
        owner = gamecanvas1;
        game = gamecanvas;
        first = s;
        second = s1;
        third = i;
        fourth = j;
    }

    @Override
    public void run() {
        // Each run builds and shows a new scroll message dialog, passing both strings and both
        // numbers through unchanged.
        new ScrollMessageDialog(game, first, second, third, fourth).show();
    }
}
