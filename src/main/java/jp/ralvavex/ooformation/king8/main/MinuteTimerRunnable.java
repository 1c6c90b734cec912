/*
 * Each run posts a new MinuteTickRunnable to view.handler instead of changing minuteCount itself,
 * which moves the increment onto the handler's thread.
 */
package jp.ralvavex.ooformation.king8.main;

/**
 * Fires every 60 seconds on the timer thread and hands the increment over to the view's handler.
 */
class MinuteTimerRunnable implements Runnable {
    final GameSurfaceView view;

    MinuteTimerRunnable(GameSurfaceView surfaceView) {
        view = surfaceView;
    }

    @Override
    public void run() {
        view.handler.post(new MinuteTickRunnable(this));
    }
}
