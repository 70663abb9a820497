/*
 * Stand-in for Google's User Messaging Platform ConsentInformation (com.google.android.ump:user-messaging-platform):
 * an update decides from the device's region (its locale's country) whether consent and privacy
 * options are required there (EEA, UK, Switzerland); the user's answer in the consent form is kept.
 * Without a network the update fails.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus {UNKNOWN, NOT_REQUIRED, REQUIRED}

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final List<String> CONSENT_REGION = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");

    private PrivacyOptionsRequirementStatus privacyOptions = PrivacyOptionsRequirementStatus.UNKNOWN;
    /** The user's answer in the consent form; null until answered. */
    Boolean consented;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        if (((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetwork() == null) {
            new Handler(Looper.getMainLooper()).post(() -> onFailure.onConsentInfoUpdateFailure(new FormError(2, "No network")));
            return;
        }
        String country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
        privacyOptions = CONSENT_REGION.contains(country) ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        Log.i("UMP", "consent info for region '" + country + "', under age " + params.isTagForUnderAgeOfConsent()
                + ": privacy options " + privacyOptions);
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptions;
    }
}
