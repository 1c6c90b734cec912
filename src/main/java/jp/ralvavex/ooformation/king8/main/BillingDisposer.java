/*
 * Releases the activity's billing helper when there is one and always clears the reference, so a
 * later setup starts from null.
 */
package jp.ralvavex.ooformation.king8.main;

/**
 * Disposes the billing helper, as onDestroy does.
 */
class BillingDisposer implements Runnable {
    final aman activity;

    BillingDisposer(aman activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.billingHelper != null) {
            activity.billingHelper.dispose();
        }
        activity.billingHelper = null;
    }
}
