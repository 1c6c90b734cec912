package jp.ralvavex.ooformation.king8.main;

class ReadDateFieldsTask implements Runnable {
	final SceneManager manager;

	ReadDateFieldsTask(SceneManager sm) {
		this.manager = sm;
	}

	@Override
	public void run() {
		this.manager.title = this.manager.firstView.getText().toString();
		this.manager.subtitle = this.manager.secondView.getText().toString();
		// updateClock runs before the stamp is built. The stamp zero-pads to 4+2+2 digits: year
		// 123, month 4, day 5 give 01230405. flags[2] is set last.
		this.manager.game.updateClock();
		this.manager.stamp = String.format("%04d%02d%02d", this.manager.game.clock.year,
				this.manager.game.clock.month, this.manager.game.clock.day);
		this.manager.flags[2] = 1;
	}
}
