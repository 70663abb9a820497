/*
 * Stand-in for Xsolla Store SDK's GetVirtualItemsCallback (com.xsolla.android:store): the result of XStore.getVirtualItems.
 */
package com.xsolla.android.store.callbacks;

import com.xsolla.android.store.entity.response.items.VirtualItemsResponse;

public interface GetVirtualItemsCallback {
    void onSuccess(VirtualItemsResponse virtualItemsResponse);

    void onError(Throwable throwable, String errorMessage);
}
