package jp.ralvavex.ooformation.king8.main;

class ReadEditTextsTask implements Runnable {
	final MenuScreen screen;

	ReadEditTextsTask(MenuScreen ms) {
		this.screen = ms;
	}

	@Override
	public void run() {
		// Copies userIdInput, nameInput and levelInput into userIdText, nameText and levelText;
		// cellFlags[2] is set last, after all three.
		this.screen.userIdText = this.screen.userIdInput.getText().toString();
		this.screen.nameText = this.screen.nameInput.getText().toString();
		this.screen.levelText = this.screen.levelInput.getText().toString();
		this.screen.cellFlags[2] = 1;
	}
}
