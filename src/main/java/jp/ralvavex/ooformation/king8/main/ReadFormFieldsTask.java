/*
 * Copies the text of firstView and secondView into the SceneManager's name and date when run.
 */
package jp.ralvavex.ooformation.king8.main;

class ReadFormFieldsTask implements Runnable {
	final SceneManager manager;

	ReadFormFieldsTask(SceneManager sm) {
		this.manager = sm;
	}

	@Override
	public void run() {
		this.manager.name = this.manager.firstView.getText().toString();
		this.manager.date = this.manager.secondView.getText().toString();
		// flags[2] becomes 1 only after both strings are stored.
		this.manager.flags[2] = 1;
	}
}
