/*
 * Single callback, connected(), which takes no arguments and returns nothing.
 */
package com.tornerix.mobilelib.cafebazaarstore.util.communication;

public interface OnConnectListener {
	void connected();
}
