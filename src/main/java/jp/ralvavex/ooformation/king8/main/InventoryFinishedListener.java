/*
 * Handles the result of the store inventory query that InventoryQueryTask starts. The inventory is
 * stored on the activity before purchaseResultCode is set. A failure leaves the inventory held
 * earlier unchanged and only sets the code.
 */
package jp.ralvavex.ooformation.king8.main;

import com.billing.util.Inventory;
import com.billing.util.InventoryListener;
import com.billing.util.PurchaseResult;

/**
 * Keeps the queried inventory; purchaseResultCode becomes 1 on success, -1 on failure.
 */
class InventoryFinishedListener implements InventoryListener {
    final aman activity;

    InventoryFinishedListener(aman activity) {
        this.activity = activity;
    }

    @Override
    public void onInventoryFinished(PurchaseResult result, Inventory inventory) {
        if (result.isSuccess()) {
            activity.inventory = inventory;
            activity.purchaseResultCode = 1;
        } else {
            activity.purchaseResultCode = -1;
        }
    }
}
