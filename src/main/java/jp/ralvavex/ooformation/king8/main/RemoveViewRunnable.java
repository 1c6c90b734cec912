/*
 * Takes the overlay out of the root layout and clears the reference, so the other overlay
 * runnables find none.
 */
package jp.ralvavex.ooformation.king8.main;

class RemoveViewRunnable implements Runnable {
    final GameCanvas owner;

    RemoveViewRunnable(GameCanvas owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.view.activity.rootLayout.removeView(owner.overlayView);
        owner.overlayView = null;
    }
}
