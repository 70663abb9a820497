package com.tornerix.mobilelib.cafebazaarstore.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Products the store described in one inventory query, in the order it answered.
 */
public class Inventory {
	private Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	public List<SkuDetails> getAllProducts() {
		return new ArrayList<SkuDetails>(mSkuMap.values());
	}
}
