package com.tornerix.mobilelib.cafebazaarstore.util;

import org.json.JSONException;

/**
 * One product as Bazaar describes it, read as Myket's helper reads one. The price is Bazaar's own
 * text, in rials.
 */
public class SkuDetails extends com.tornerix.mobilelib.myketstore.utils.SkuDetails {
	public SkuDetails(String json) throws JSONException {
		super(json);
	}
}
