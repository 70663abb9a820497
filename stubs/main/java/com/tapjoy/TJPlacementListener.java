/*
 * Stand-in for Tapjoy's TJPlacementListener (com.tapjoy:tapjoy-android-sdk): the steps of a
 * placement's content request and display.
 */
package com.tapjoy;

public interface TJPlacementListener {
    void onRequestSuccess(TJPlacement placement);

    void onRequestFailure(TJPlacement placement, TJError error);

    void onContentReady(TJPlacement placement);

    void onContentShow(TJPlacement placement);
}
