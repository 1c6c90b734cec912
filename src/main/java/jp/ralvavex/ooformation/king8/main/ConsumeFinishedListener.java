/*
 * Reports a finished consume by writing the activity's shared purchaseResultCode. It writes 1 for
 * a success response (code 0) and -1 for any other code; the purchase argument is not used.
 */
package jp.ralvavex.ooformation.king8.main;

import com.billing.util.ConsumeListener;
import com.billing.util.Purchase;
import com.billing.util.PurchaseResult;

/**
 * purchaseResultCode becomes 1 when the purchase was consumed, -1 otherwise.
 */
class ConsumeFinishedListener implements ConsumeListener {
    final aman activity;

    ConsumeFinishedListener(aman activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseResult(Purchase purchase, PurchaseResult result) {
        activity.purchaseResultCode = result.isSuccess() ? 1 : -1;
    }
}
