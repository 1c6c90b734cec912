/*
 * Parses one product entry from JSON text and keeps the raw text, the item type passed in, and the
 * productId, type, price, title and description fields. optString gives a default instead of
 * throwing for a missing field, while text that isn't a JSON object throws JSONException.
 */
package com.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String description;
    String itemType;
    String json;
    String price;
    String productId;
    String title;
    String type;

    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        JSONObject jsonobject = new JSONObject(json);
        productId = jsonobject.optString("productId");
        type = jsonobject.optString("type");
        price = jsonobject.optString("price");
        title = jsonobject.optString("title");
        description = jsonobject.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
