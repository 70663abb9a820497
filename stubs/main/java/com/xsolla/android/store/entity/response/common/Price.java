/*
 * Stand-in for Xsolla Store SDK's Price (com.xsolla.android:store): an amount as the store sends
 * it ("0.99") and its currency.
 */
package com.xsolla.android.store.entity.response.common;

import java.math.BigDecimal;

public class Price {
    private final String amount;
    private final String currency;

    public Price(String amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public String getAmountRaw() {
        return amount;
    }

    public BigDecimal getAmountDecimal() {
        return amount == null ? null : new BigDecimal(amount);
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return amount + " " + currency;
    }
}
