/*
 * Wraps the asynchronous inventory query as a Runnable; the activity's inventoryCallback receives
 * the result.
 */
package jp.ralvavex.ooformation.king8.main;

/**
 * Queries the store's inventory; the result goes to the inventory listener.
 */
class InventoryQueryTask implements Runnable {
    final aman activity;

    InventoryQueryTask(aman activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.billingHelper.queryInventoryAsync(activity.inventoryCallback);
    }
}
