/*
 * Stand-in for Google's User Messaging Platform ConsentForm (com.google.android.ump:user-messaging-platform):
 * only its dismissal listener is used.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
