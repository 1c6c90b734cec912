/*
 * Callback that takes a list of purchases and their matching results.
 */
package com.billing.util;

import java.util.List;

public interface BatchListener {
    public abstract void onBatchResult(List purchases, List results);
}
