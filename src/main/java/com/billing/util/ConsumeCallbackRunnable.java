/*
 * Hands a finished ConsumeTask's purchase list and results to its BatchListener, on the thread of
 * the handler that ConsumeTask posts it to.
 */
package com.billing.util;

import java.util.List;

class ConsumeCallbackRunnable implements Runnable {
    final ConsumeTask task;
    final List results;

    ConsumeCallbackRunnable(ConsumeTask consumeTask, List resultList) {
        task = consumeTask;
        results = resultList;
    }

    @Override
    public void run() {
        task.batchListener.onBatchResult(task.purchases, results);
    }
}
