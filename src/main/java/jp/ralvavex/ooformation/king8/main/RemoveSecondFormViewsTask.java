/*
 * Detaches firstView and secondView from the parent screen's rootLayout and sets each field to
 * null. Null fields are skipped, so running it again does nothing.
 */
package jp.ralvavex.ooformation.king8.main;

class RemoveSecondFormViewsTask implements Runnable {
	final SceneManager manager;

	RemoveSecondFormViewsTask(SceneManager sm) {
		this.manager = sm;
	}

	@Override
	public void run() {
		if (this.manager.firstView != null) {
			this.manager.parentScreen.host.activity.rootLayout.removeView(this.manager.firstView);
			this.manager.firstView = null;
		}

		if (this.manager.secondView != null) {
			this.manager.parentScreen.host.activity.rootLayout.removeView(this.manager.secondView);
			this.manager.secondView = null;
		}

	}
}
