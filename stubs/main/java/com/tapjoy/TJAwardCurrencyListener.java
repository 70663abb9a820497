/*
 * Stand-in for Tapjoy's TJAwardCurrencyListener (com.tapjoy:tapjoy-android-sdk): the balance after
 * awarding Tapjoy-managed currency to the user.
 */
package com.tapjoy;

public interface TJAwardCurrencyListener {
    void onAwardCurrencyResponse(String currencyName, int balance);

    void onAwardCurrencyResponseFailure(String error);
}
