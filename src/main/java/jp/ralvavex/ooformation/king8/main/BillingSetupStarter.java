/*
 * Disposes any existing helper, then creates a fresh BillingHelper and runs its setup inside run.
 * It reports the outcome through the activity's shared purchaseResultCode: 1 when the setup result
 * is a success, -1 otherwise.
 */
package jp.ralvavex.ooformation.king8.main;

import com.billing.util.BillingHelper;

/**
 * Replaces the billing helper with a new one and sets it up; purchaseResultCode becomes 1 or -1.
 */
class BillingSetupStarter implements Runnable {
    final aman activity;

    BillingSetupStarter(aman activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.billingHelper != null) {
            activity.billingHelper.dispose();
        }
        activity.billingHelper = new BillingHelper();
        activity.purchaseResultCode = activity.billingHelper.startSetup().isSuccess() ? 1 : -1;
    }
}
