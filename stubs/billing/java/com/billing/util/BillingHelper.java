// A stand-in for the app store's billing service: nothing is paid for, so nothing is owned unless a test marks it.
package com.billing.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingHelper {
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    boolean setupDone;
    boolean disposed;
    boolean asyncInProgress;
    String asyncOperation = "";
    int purchaseRequestCode;
    PurchaseListener purchaseListener;
    Map owned = new HashMap();
    Handler handler = new Handler();

    public PurchaseResult startSetup() {
        if (setupDone || disposed) {
            throw new IllegalStateException("Billing helper is already set up or disposed.");
        }
        setupDone = true;
        return new PurchaseResult(0, "Setup successful.");
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        purchaseListener = null;
    }

    public void queryInventoryAsync(InventoryListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsyncOperation("refresh inventory");
        Inventory inventory = new Inventory();
        for (Iterator iterator = owned.values().iterator(); iterator.hasNext();) {
            inventory.addPurchase((Purchase)iterator.next());
        }
        endAsyncOperation();
        listener.onInventoryFinished(new PurchaseResult(0, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(String sku, int requestCode, PurchaseListener listener) {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsyncOperation("launchPurchaseFlow");
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        // No store screen is shown; the flow ends at once as a refused one would.
        handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        endAsyncOperation();
        listener.onPurchaseFinished(new PurchaseResult(RESULT_ITEM_UNAVAILABLE, "Purchase refused."), null);
        return true;
    }

    public void consumeAsync(Purchase purchase, ConsumeListener listener) {
        List purchases = new ArrayList();
        purchases.add(purchase);
        consumeAsync(purchases, listener, null);
    }

    public void consumeAsync(List purchases, BatchListener listener) {
        consumeAsync(purchases, null, listener);
    }

    void consumeAsync(List purchases, ConsumeListener listener, BatchListener batchListener) {
        checkSetupDone("consume");
        flagStartAsyncOperation("consume");
        new Thread(new ConsumeTask(this, purchases, listener, handler, batchListener)).start();
    }

    void consume(Purchase purchase) throws BillingException {
        if (owned.remove(purchase.token) == null) {
            throw new BillingException(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        }
    }

    /** Test hook: the store records the purchase as paid for and owned. */
    public void markOwned(Purchase purchase) {
        owned.put(purchase.token, purchase);
    }

    void flagStartAsyncOperation(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start " + operation + " while " + asyncOperation + " is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    void endAsyncOperation() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up, can't " + operation + ".");
        }
    }
}
