/*
 * Captures one purchase so the consume call can be posted as a task. The billing helper consumes
 * it asynchronously, and the activity's consumeCallback receives the result.
 */
package jp.ralvavex.ooformation.king8.main;

import com.billing.util.Purchase;

/**
 * Consumes a purchase the game has delivered; the result goes to the consume listener.
 */
class PurchaseRunnable implements Runnable {
    final aman activity;
    final Purchase purchase;

    PurchaseRunnable(aman activity, Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        activity.billingHelper.consumeAsync(purchase, activity.consumeCallback);
    }
}
