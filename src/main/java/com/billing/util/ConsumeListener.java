/*
 * Callback that takes one purchase with the outcome of consuming it.
 */
package com.billing.util;

public interface ConsumeListener {
    public abstract void onPurchaseResult(Purchase purchase, PurchaseResult result);
}
