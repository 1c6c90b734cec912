/*
 * Detaches userIdInput, nameInput and levelInput from the host activity's rootLayout and sets each
 * field to null. Fields that are already null are skipped, so a second run removes nothing and
 * does nothing.
 */
package jp.ralvavex.ooformation.king8.main;

class RemoveEditViewsTask implements Runnable {
	final MenuScreen screen;

	RemoveEditViewsTask(MenuScreen ms) {
		this.screen = ms;
	}

	@Override
	public void run() {
		if (this.screen.userIdInput != null) {
			this.screen.gameState.host.activity.rootLayout.removeView(this.screen.userIdInput);
			this.screen.userIdInput = null;
		}

		if (this.screen.nameInput != null) {
			this.screen.gameState.host.activity.rootLayout.removeView(this.screen.nameInput);
			this.screen.nameInput = null;
		}

		if (this.screen.levelInput != null) {
			this.screen.gameState.host.activity.rootLayout.removeView(this.screen.levelInput);
			this.screen.levelInput = null;
		}

	}
}
