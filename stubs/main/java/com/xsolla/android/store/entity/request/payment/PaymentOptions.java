/*
 * Stand-in for Xsolla Store SDK's PaymentOptions (com.xsolla.android:store): currency, locale,
 * sandbox flag and pay station settings of an order.
 */
package com.xsolla.android.store.entity.request.payment;

public class PaymentOptions {
    public final String currency;
    public final String locale;
    public final boolean isSandbox;
    public final PaymentProjectSettings settings;
    public final Object customParameters;

    public PaymentOptions(String currency, String locale, boolean isSandbox, PaymentProjectSettings settings, Object customParameters) {
        this.currency = currency;
        this.locale = locale;
        this.isSandbox = isSandbox;
        this.settings = settings;
        this.customParameters = customParameters;
    }
}
