/*
 * Callback contract for reporting either an integer billing-support response code or an IabResult
 * describing a remote exception.
 */
package com.tornerix.mobilelib.cafebazaarstore.util.communication;

import com.tornerix.mobilelib.cafebazaarstore.util.IabResult;

public interface BillingSupportCommunication {
	void onBillingSupportResult(int billingResponseSupported);
	void remoteExceptionHappened(IabResult result);
}
