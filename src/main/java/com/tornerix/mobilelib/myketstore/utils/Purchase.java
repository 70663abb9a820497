/*
 * Parses one purchase record from the store's JSON text into separate fields, and keeps the text
 * itself unchanged beside them. The item type is not read from the JSON: the caller passes it in
 * and it is stored as given.
 */
package com.tornerix.mobilelib.myketstore.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store's purchase screen returned it (INAPP_PURCHASE_DATA). mItemType is the
 * helper's ITEM_TYPE_* constant itself, so callers may compare it with ==.
 */
public class Purchase {
    private String mItemType;
    private String mOrderId;
    private String mSku;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Throws JSONException when the text isn't a JSON object, so no Purchase is built from
        // malformed data; optString below turns any missing key into an empty string instead of
        // failing.
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
