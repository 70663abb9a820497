/*
 * Stand-in for Tapjoy's TJSpendCurrencyListener (com.tapjoy:tapjoy-android-sdk): the balance left
 * after spending Tapjoy-managed currency, or why it could not be spent.
 */
package com.tapjoy;

public interface TJSpendCurrencyListener {
    void onSpendCurrencyResponse(String currencyName, int balance);

    void onSpendCurrencyResponseFailure(String error);
}
