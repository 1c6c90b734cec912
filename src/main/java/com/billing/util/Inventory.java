/*
 * Holds purchases keyed by SKU and SKU details keyed by product id in two hash maps, so adding an
 * entry whose key is already present replaces the earlier one. getPurchase returns null for an
 * unknown SKU. getPurchaseIdsOfType lists the SKUs of stored purchases whose item type equals the
 * given one, in no set order.
 */
package com.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map skuDetails;
    Map purchases;

    Inventory() {
        skuDetails = new HashMap();
        purchases = new HashMap();
    }

    public Purchase getPurchase(String sku) {
        return (Purchase)purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getProductId(), details);
    }

    List getPurchaseIdsOfType(String type) {
        List skus = new ArrayList();
        for (Iterator iterator = purchases.values().iterator(); iterator.hasNext();) {
            Purchase purchase = (Purchase)iterator.next();
                if (purchase.getItemType().equals(type)) {
                    skus.add(purchase.getSku());
                }
        }
        return skus;
    }
}
