/*
 * Wraps an operation the store refused as a checked exception; getResult returns a PurchaseResult
 * that holds the same response code and message.
 */
package com.billing.util;

/**
 * Thrown when the store refuses an operation; carries the store's result.
 */
public class BillingException extends Exception {
    PurchaseResult result;

    public BillingException(int response, String message) {
        super(message);
        result = new PurchaseResult(response, message);
    }

    public PurchaseResult getResult() {
        return result;
    }
}
