/*
 * Runnable that calls showNextForm on its SceneManager when run.
 */
package jp.ralvavex.ooformation.king8.main;

class ShowNextFormTask implements Runnable {
	final SceneManager manager;

	ShowNextFormTask(SceneManager sm) {
		this.manager = sm;
	}

	@Override
	public void run() {
		this.manager.showNextForm();
	}
}
