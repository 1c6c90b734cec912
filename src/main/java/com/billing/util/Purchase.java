/*
 * Holds one purchase: the caller supplies the item type, and the sku and token are read from a
 * receipt JSON string.
 */
package com.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store's receipt JSON describes it.
 */
public class Purchase {
    String itemType;
    String sku;
    String token;

    public Purchase(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        // Only malformed JSON throws; the optString calls below return an empty string for a
        // missing key.
        JSONObject jsonobject = new JSONObject(json);
        sku = jsonobject.optString("productId");
        token = jsonobject.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
