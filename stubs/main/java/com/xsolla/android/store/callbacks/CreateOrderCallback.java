/*
 * Stand-in for Xsolla Store SDK's CreateOrderCallback (com.xsolla.android:store): the result of XStore.createOrderByItemSku.
 */
package com.xsolla.android.store.callbacks;

import com.xsolla.android.store.entity.response.payment.CreateOrderResponse;

public interface CreateOrderCallback {
    void onSuccess(CreateOrderResponse createOrderResponse);

    void onError(Throwable throwable, String errorMessage);
}
