/*
 * Handles the outcome of the flow that PurchaseLauncher starts. A successful result for a SKU
 * other than activity.pendingSku still counts as a failure, so a stale or unrelated purchase can't
 * set 1.
 */
package jp.ralvavex.ooformation.king8.main;

import com.billing.util.Purchase;
import com.billing.util.PurchaseListener;
import com.billing.util.PurchaseResult;

/**
 * previousState becomes 1 when the pending SKU was bought, -1 otherwise.
 */
class PurchaseFinishedListener implements PurchaseListener {
    final aman activity;

    PurchaseFinishedListener(aman activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(PurchaseResult result, Purchase purchase) {
        if (result.isSuccess() && purchase.getSku().equals(activity.pendingSku)) {
            activity.previousState = 1;
        } else {
            activity.previousState = -1;
        }
    }
}
