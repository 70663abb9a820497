package com.tornerix.mobilelib.cafebazaarstore.util;

/**
 * Outcome of a billing operation. Bazaar's billing service speaks the same in-app billing v3 as
 * Myket's, so the result is Myket's helper's.
 */
public class IabResult extends com.tornerix.mobilelib.myketstore.utils.IabResult {
	public IabResult(int response, String message) {
		super(response, message);
	}
}
