/*
 * Posted by MinuteTimerRunnable to the view's handler, so this increment of minuteCount runs on
 * the handler's thread.
 */
package jp.ralvavex.ooformation.king8.main;

class MinuteTickRunnable implements Runnable {
    final MinuteTimerRunnable parent;

    MinuteTickRunnable(MinuteTimerRunnable minuteTimerRunnable) {
        parent = minuteTimerRunnable;
    }

    @Override
    public void run() {
        // Adds one minute to the counter, running on the handler's thread.
        parent.view.minuteCount++;
    }
}
