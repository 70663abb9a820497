/*
 * Stand-in for Xsolla Payments SDK's AccessToken (com.xsolla.android:payments): the payment token
 * an order was created with.
 */
package com.xsolla.android.payments.data;

public class AccessToken {
    private final String value;

    public AccessToken(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
