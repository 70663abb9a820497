package com.tornerix.mobilelib.cafebazaarstore.util;

import org.json.JSONException;

/**
 * A purchase as Bazaar's purchase screen returned it, read as Myket's helper reads one. itemType
 * is the helper's ITEM_TYPE_* constant itself, so callers may compare it with ==.
 */
public class Purchase extends com.tornerix.mobilelib.myketstore.utils.Purchase {
	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		super(itemType, jsonPurchaseInfo);
	}
}
