/*
 * Covers the ads consent flow. Outside the EEA the request finishes after one settle, with no form
 * and no privacy options, and a failed request also finishes. Under a German locale the form waits
 * for a button press and then makes privacy options available as a separate dialog. Completion is
 * read from isAdsUserConsentRequestFinished and needShowPrivacyOption.
 */
package com.tornerix.mobilelib.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLibActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class AdsConsentTest extends GameTestBase {

    @Test
    public void consentOutsideTheEeaFinishesWithoutAForm() throws Exception {
        assertFalse(MobileLibActivity.needShowPrivacyOption());
        MobileLibActivity.requestAdsUserConsent();
        // The request completes only after the looper runs, so it is still open right after the
        // call.
        assertFalse(MobileLibActivity.isAdsUserConsentRequestFinished());
        settle();
        assertTrue(MobileLibActivity.isAdsUserConsentRequestFinished());
        assertFalse(MobileLibActivity.needShowPrivacyOption());
        MobileLibActivity.showPrivacyOptionsForm();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void consentFinishesWhenTheRequestFails() throws Exception {
        // With no active network the consent request fails, and it still has to count as finished.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MobileLibActivity.requestAdsUserConsent();
        settle();
        assertTrue(MobileLibActivity.isAdsUserConsentRequestFinished());
        assertFalse(MobileLibActivity.needShowPrivacyOption());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentInTheEeaWaitsForTheUserAndOffersPrivacyOptions() throws Exception {
        MobileLibActivity.requestAdsUserConsent();
        settle();
        assertFalse(MobileLibActivity.isAdsUserConsentRequestFinished());
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(MobileLibActivity.isAdsUserConsentRequestFinished());
        assertTrue(MobileLibActivity.needShowPrivacyOption());
        MobileLibActivity.showPrivacyOptionsForm();
        settle();
        Dialog options = ShadowDialog.getLatestDialog();
        // The options dialog is a new one, not the consent form shown again.
        assertNotSame(form, options);
        assertTrue(options.isShowing());
    }
}
