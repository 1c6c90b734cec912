/*
 * Runnable that calls showThreeFieldForm on its SceneManager when run.
 */
package jp.ralvavex.ooformation.king8.main;

class ShowThreeFieldFormTask implements Runnable {
	final SceneManager manager;

	ShowThreeFieldFormTask(SceneManager sm) {
		this.manager = sm;
	}

	@Override
	public void run() {
		this.manager.showThreeFieldForm();
	}
}
