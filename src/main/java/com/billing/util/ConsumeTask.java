/*
 * Consumes each purchase in order through BillingHelper and builds one PurchaseResult per
 * purchase. A success gives code 0 with a message naming the SKU, and a BillingException gives the
 * exception's own result, so one failure doesn't stop the rest. Afterwards it ends the helper's
 * async operation. Unless the helper was disposed in the meantime, it then posts the results to
 * the handler, once for the per-purchase listener and once for the batch listener, each only when
 * that listener is set.
 */
package com.billing.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConsumeTask implements Runnable {
    final  BatchListener batchListener;
    final  BillingHelper helper;
    final  Handler        handler;
    final  ConsumeListener      listener;
    final  List                  purchases;

    ConsumeTask(BillingHelper billingHelper, List purchaseList, ConsumeListener consumeListener, Handler handler, BatchListener batchListener) {
        helper = billingHelper;
        purchases = purchaseList;
        listener = consumeListener;
        this.handler = handler;
        this.batchListener = batchListener;
    }

    @Override
    public void run() {
        List results = new ArrayList();
        for (Iterator iterator = purchases.iterator(); iterator.hasNext();)
            try {
                Purchase purchase = (Purchase)iterator.next();
                helper.consume(purchase);
                results.add(new PurchaseResult(0, "Successful consume of sku " + purchase.getSku()));
            }
            catch (BillingException e) {
                results.add(e.getResult());
            }

        helper.endAsyncOperation();
        // Both posted runnables share the same results list, whose entries line up with purchases
        // by index.
        if (!helper.disposed && listener != null){
            handler.post(new ConsumeFinishedRunnable(this, results));
        }
        if (!helper.disposed && batchListener != null){
            handler.post(new ConsumeCallbackRunnable(this, results));
        }
    }
}
