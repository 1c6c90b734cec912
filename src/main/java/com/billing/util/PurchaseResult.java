/*
 * Pairs a store response code with its message. isSuccess treats only code 0 as success, so any
 * other value, negative or positive, counts as a failure.
 */
package com.billing.util;

/**
 * The store's response code for one operation (0 = success) and a message describing it.
 */
public class PurchaseResult {
    int response;
    String message;

    public PurchaseResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
