/*
 * Replaces the fade overlay. Any existing overlay is removed, overlayBitmap is filled with the
 * screen's fadeColor, and a new ImageView showing it is added at index getChildCount(), above
 * every other child such as the game view. The view fills the whole layout and uses the same
 * fadeAlpha / 256 alpha as AlphaUpdateRunnable.
 */
package jp.ralvavex.ooformation.king8.main;

import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class SnapshotViewRunnable implements Runnable {
	final GameCanvas owner;

	SnapshotViewRunnable(GameCanvas owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.overlayView != null) {
			owner.view.activity.rootLayout.removeView(owner.overlayView);
			owner.overlayView = null;
		}

		if (owner.overlayView == null) {
			Canvas canvas = new Canvas(owner.overlayBitmap);
			canvas.drawColor(owner.screen.fadeColor);
			owner.overlayView = new ImageView(owner.view.context);
			owner.overlayView.setBackgroundColor(0);
			owner.overlayView.setImageBitmap(owner.overlayBitmap);
			owner.overlayView.setAlpha(owner.fadeAlpha / 256 & 0xff);
			int childCount = owner.view.activity.rootLayout.getChildCount();
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutparams.setMargins(0, 0, 0, 0);
			owner.view.activity.rootLayout.addView(owner.overlayView, childCount, layoutparams);
		}
	}
}
