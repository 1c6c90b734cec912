package com.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String description;
    String itemJson;
    String json;
    String price;
    String productId;
    String title;
    String type;

    /**
     * Missing fields become empty strings through optString, so only malformed JSON throws. The
     * first argument is stored as is and not parsed.
     */
    public SkuDetails(String type1, String json2) throws JSONException {
        itemJson = type1;
        json = json2;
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
        return (new StringBuilder()).append("SkuDetails:").append(json).toString();
    }
}
