/*
 * Reacts only when the broadcast carries EXTRA_NO_CONNECTIVITY set to true. It then calls
 * SceneManager.stop, which flags the request in flight so that its next poll fails. The chain of
 * null checks lets the receiver fire before the view, its game state or the scene manager exist.
 */
package jp.ralvavex.ooformation.king8.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Cancels the network request in flight when the connection is lost.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
    final aman activity;

    NetworkChangeReceiver(aman activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                && activity.gameView != null && activity.gameView.gameState != null
                && activity.gameView.gameState.sceneManager != null) {
            activity.gameView.gameState.sceneManager.stop();
        }
    }
}
