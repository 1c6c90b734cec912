package com.billing.util;

/**
 * The store's response code for one operation (0 = success) and a message describing it.
 */
public class PurchaseResult {
    int response;
    String message;

    public PurchaseResult(int response1, String message1) {
        response = response1;
        message = message1;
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
