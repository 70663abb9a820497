/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform):
 * one ConsentInformation per application; the consent and privacy-options forms are a dialog
 * whose buttons give or refuse consent, and their listener hears when it is dismissed.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class UserMessagingPlatform {
    private static final Map<Context, ConsentInformation> infos = Collections.synchronizedMap(new WeakHashMap<>());

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return infos.computeIfAbsent(context.getApplicationContext(), k -> new ConsentInformation());
    }

    /**
     * The real call checks the consent status, not privacy options; here a region needing privacy
     * options with no answer yet shows the form.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                && info.consented == null) {
            showForm(activity, info, listener);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            showForm(activity, info, listener);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(
                    new FormError(3, "Privacy options form is not required.")));
        }
    }

    private static void showForm(Activity activity, ConsentInformation info, ConsentForm.OnConsentFormDismissedListener listener) {
        Log.i("UMP", "consent form shown");
        // The real form is a web page configured for the app; here it is a plain two-button
        // dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("May this app and its partners use your data for personalised ads?")
                .setPositiveButton("Consent", (dialog, which) -> info.consented = true)
                .setNegativeButton("Do not consent", (dialog, which) -> info.consented = false)
                .setCancelable(false)
                .setOnDismissListener(dialog -> {
                    Log.i("UMP", "consent form dismissed, consented: " + info.consented);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
