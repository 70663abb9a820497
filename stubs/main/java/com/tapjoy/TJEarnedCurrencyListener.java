/*
 * Stand-in for Tapjoy's TJEarnedCurrencyListener (com.tapjoy:tapjoy-android-sdk): currency the
 * user earned since the last balance check.
 */
package com.tapjoy;

public interface TJEarnedCurrencyListener {
    void onEarnedCurrency(String currencyName, int amount);
}
