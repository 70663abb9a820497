/*
 * Stand-in for Xsolla Store SDK's PaymentProjectSettings (com.xsolla.android:store): pay station
 * look, preselected payment method, return URL and redirect policy of an order.
 */
package com.xsolla.android.store.entity.request.payment;

public class PaymentProjectSettings {
    public final UiProjectSetting ui;
    public final Integer paymentMethod;
    public final String returnUrl;
    public final SettingsRedirectPolicy redirectPolicy;

    public PaymentProjectSettings(UiProjectSetting ui, Integer paymentMethod, String returnUrl, SettingsRedirectPolicy redirectPolicy) {
        this.ui = ui;
        this.paymentMethod = paymentMethod;
        this.returnUrl = returnUrl;
        this.redirectPolicy = redirectPolicy;
    }
}
