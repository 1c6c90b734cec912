package jp.ralvavex.ooformation.king8.main;

class FrameTickRunnable implements Runnable {
    final FrameTimerRunnable parent;

    FrameTickRunnable(FrameTimerRunnable frameTimerRunnable) {
        parent = frameTimerRunnable;
    }

    @Override
    public void run() {
        // Adds one minute to the counter, running on the handler's thread.
        parent.view.frameTicks++;
    }
}
