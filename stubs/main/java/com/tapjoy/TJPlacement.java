/*
 * Stand-in for Tapjoy's TJPlacement (com.tapjoy:tapjoy-android-sdk): a named placement of the app.
 * Once Tapjoy is connected, a content request makes its content ready; showing it opens Tapjoy's
 * content screen (com.tapjoy.TJAdUnitActivity) over the activity given to Tapjoy.setActivity.
 * Listener calls arrive later on the main thread.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(-1, "Tapjoy is not connected"));
                return;
            }
            contentReady = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public void showContent() {
        Activity activity = Tapjoy.getActivity();
        if (!contentReady || activity == null) {
            Log.w("Tapjoy", "showContent(" + name + "): no content ready");
            return;
        }
        contentReady = false;
        activity.startActivity(new Intent().setClassName(activity, "com.tapjoy.TJAdUnitActivity").putExtra("placement", name));
        listener.onContentShow(this);
    }
}
