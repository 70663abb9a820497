/*
 * Stand-in for Tapjoy's TJGetCurrencyBalanceListener (com.tapjoy:tapjoy-android-sdk): the user's
 * balance of Tapjoy-managed currency.
 */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
