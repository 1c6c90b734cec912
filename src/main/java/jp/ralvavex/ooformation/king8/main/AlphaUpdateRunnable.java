/*
 * Applies the GameCanvas fade level to the overlay when one exists: fadeAlpha 32768 gives 32768 /
 * 256 = 128, which is then masked to 0–255.
 */
package jp.ralvavex.ooformation.king8.main;

class AlphaUpdateRunnable implements Runnable {
    final GameCanvas owner;

    AlphaUpdateRunnable(GameCanvas owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.overlayView != null) {
            owner.overlayView.setAlpha(owner.fadeAlpha / 256 & 0xff);
        }
    }
}
