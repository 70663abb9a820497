/*
 * Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms:play-services-ads): a view
 * that keeps its size, ad unit and loaded request, and follows pause/resume/destroy. It logs the ad
 * request and each change of visibility. No ad network is reached, so the view stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "AdView";
    private AdSize adSize;
    private String adUnitId;
    private AdRequest request;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        Log.i(TAG, "loadAd(unit: " + adUnitId + ", size: " + adSize + ")");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Log.i(TAG, "setVisibility(" + (visibility == VISIBLE ? "visible" : "hidden") + ")");
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        request = null;
    }
}
