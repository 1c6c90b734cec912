/*
 * Declares the single callback through which an inventory query reports its outcome to the caller.
 */
package com.billing.util;

/**
 * Receives the result of an inventory query and the inventory (null on failure).
 */
public interface InventoryListener {
    public abstract void onInventoryFinished(PurchaseResult result, Inventory inventory);
}
