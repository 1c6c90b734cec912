/*
 * A Runnable that ScrollMessageDialog posts to scroll the given ScrollView to its bottom. The
 * dialog reference is stored but not read by run.
 */
package jp.ralvavex.ooformation.king8.main;

import android.view.View;
import android.widget.ScrollView;

class ScrollToBottomTask implements Runnable {
    final ScrollMessageDialog dialog;
    final ScrollView scrollView;

    ScrollToBottomTask(ScrollMessageDialog aDialog, ScrollView aScrollView) {
        dialog = aDialog;
        scrollView = aScrollView;
    }

    public void run() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
