/*
 * Detaches firstView, secondView and thirdView from the parent screen's rootLayout and sets each
 * field to null. Each view is checked on its own, so a run with only some views present removes
 * just those, and a repeat run does nothing.
 */
package jp.ralvavex.ooformation.king8.main;

class RemoveThreeViewsTask implements Runnable {
	final SceneManager manager;

	RemoveThreeViewsTask(SceneManager sm) {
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

		if (this.manager.thirdView != null) {
			this.manager.parentScreen.host.activity.rootLayout.removeView(this.manager.thirdView);
			this.manager.thirdView = null;
		}

	}
}
