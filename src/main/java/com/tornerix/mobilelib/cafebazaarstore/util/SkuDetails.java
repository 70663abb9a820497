package com.tornerix.mobilelib.cafebazaarstore.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store describes it (a JSON string of getSkuDetails). The price is the store's
 * own text, e.g. Persian digits and a currency word.
 */
public class SkuDetails {
	private String mSku;
	private String mType;
	private String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getType() {
		return mType;
	}

	public String getPrice() {
		return mPrice;
	}
}
