/*
 * Runnable that has its MenuScreen create its input fields when run.
 */
package jp.ralvavex.ooformation.king8.main;

class CreateInputFieldsTask implements Runnable {
	final MenuScreen screen;

	CreateInputFieldsTask(MenuScreen ms) {
		this.screen = ms;
	}

	@Override
	public void run() {
		this.screen.createInputFields();
	}
}
