/*
 * Runnable that calls showFirstForm on its SceneManager when run.
 */
package jp.ralvavex.ooformation.king8.main;

class ShowFirstFormTask implements Runnable {
	final SceneManager manager;

	ShowFirstFormTask(SceneManager sm) {
		this.manager = sm;
	}

	@Override
	public void run() {
		this.manager.showFirstForm();
	}
}
