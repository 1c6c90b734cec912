/*
 * Runnable that calls showSecondForm on its SceneManager when run.
 */
package jp.ralvavex.ooformation.king8.main;

class ShowSecondFormTask implements Runnable {
	final SceneManager manager;

	ShowSecondFormTask(SceneManager sm) {
		this.manager = sm;
	}

	@Override
	public void run() {
		this.manager.showSecondForm();
	}
}
