/*
 * Stand-in for Xsolla Store SDK's GetOrderCallback (com.xsolla.android:store): the result of XStore.getOrder.
 */
package com.xsolla.android.store.callbacks;

import com.xsolla.android.store.entity.response.order.OrderResponse;

public interface GetOrderCallback {
    void onSuccess(OrderResponse orderResponse);

    void onError(Throwable throwable, String errorMessage);
}
