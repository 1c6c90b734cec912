/*
 * Copies the text of firstView, secondView and thirdView into the SceneManager's nameB, date and
 * levelB when run.
 */
package jp.ralvavex.ooformation.king8.main;

class ReadThreeFieldsTask implements Runnable {
	final SceneManager manager;

	ReadThreeFieldsTask(SceneManager sm) {
		this.manager = sm;
	}

	@Override
	public void run() {
		this.manager.nameB = this.manager.firstView.getText().toString();
		this.manager.date = this.manager.secondView.getText().toString();
		this.manager.levelB = this.manager.thirdView.getText().toString();
		// flags[2] becomes 1 only after all three strings are stored.
		this.manager.flags[2] = 1;
	}
}
