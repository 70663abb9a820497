/*
 * Stand-in for Xsolla Store SDK's SettingsRedirectPolicy (com.xsolla.android:store): when and how
 * the pay station sends the user back to the game.
 */
package com.xsolla.android.store.entity.request.payment;

public class SettingsRedirectPolicy {
    public final String redirectConditions;
    public final int delay;
    public final String statusForManualRedirection;
    public final String redirectButtonCaption;

    public SettingsRedirectPolicy(String redirectConditions, int delay, String statusForManualRedirection, String redirectButtonCaption) {
        this.redirectConditions = redirectConditions;
        this.delay = delay;
        this.statusForManualRedirection = statusForManualRedirection;
        this.redirectButtonCaption = redirectButtonCaption;
    }
}
