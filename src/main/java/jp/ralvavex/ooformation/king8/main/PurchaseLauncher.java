/*
 * Keeps the SKU so the launch can be posted as a task; the activity's purchaseCallback receives
 * the outcome of the flow.
 */
package jp.ralvavex.ooformation.king8.main;

/**
 * Starts the purchase flow for one SKU; the result comes back with request code 10001.
 */
class PurchaseLauncher implements Runnable {
    final aman activity;
    final String sku;

    PurchaseLauncher(aman activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public void run() {
        activity.billingHelper.launchPurchaseFlow(sku, 10001, activity.purchaseCallback);
    }
}
