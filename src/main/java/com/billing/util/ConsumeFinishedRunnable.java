/*
 * Hands a finished consume to the task's listener. Only the task's first purchase and the first
 * result are passed on, so both lists must hold at least one entry.
 */
package com.billing.util;

import java.util.List;

/**
 * Passes the single consumed purchase and its result to the consume listener.
 */
class ConsumeFinishedRunnable implements Runnable {
    final ConsumeTask task;
    final List results;

    ConsumeFinishedRunnable(ConsumeTask consumeTask, List resultList) {
        task = consumeTask;
        results = resultList;
    }

    @Override
    public void run() {
        task.listener.onPurchaseResult((Purchase)task.purchases.get(0), (PurchaseResult)results.get(0));
    }
}
