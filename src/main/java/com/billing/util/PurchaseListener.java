/*
 * Declares the single callback through which a purchase flow reports its outcome to the caller.
 */
package com.billing.util;

/**
 * Receives the result of a purchase flow and the purchase (null on failure).
 */
public interface PurchaseListener {
    public abstract void onPurchaseFinished(PurchaseResult result, Purchase purchase);
}
