/*
 * Checks the library's core jobs against a MainActivity that GameTestBase starts under
 * Robolectric. The jobs covered are lifecycle forwarding to services and native code, TSV config
 * tables, manifest metadata, device and shared-preference queries, network type, the system
 * message box, expansion-file paths, file hashing and string helpers. Each test drives the static
 * MobileLib entry points and reads the result back from the activity or from
 * ShadowMobileLib.calls, the list of native callbacks the game would receive. Tests whose work is
 * posted to the UI thread call settle() before asserting, because the dialog and its click report
 * only appear once the main looper has run.
 */
package com.tornerix.mobilelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings.Secure;

import com.tornerix.mobilelib.game.ShadowMobileLib;
import com.tornerix.mobilelib.utils.HashToFile;
import com.tornerix.mobilelib.utils.StringUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoreJobsTest extends GameTestBase {

    @Test
    public void servicesFollowTheActivityLifecycle() {
        assertSame(activity, MobileLib.getActivity());
        assertSame(activity.getAssets(), MobileLib.getAssetManager());

        final List<String> seen = new ArrayList<>();
        activity.addService(new MobileLibService() {
            @Override public void onPause() { seen.add("pause"); }
            @Override public void onStop() { seen.add("stop"); }
            @Override public void onRestart() { seen.add("restart"); }
            @Override public void onStart() { seen.add("start"); }
            @Override public void onResume() { seen.add("resume"); }
            @Override public void onDestroy() { seen.add("destroy"); }
        });
        // restart() drives both onRestart and onStart, which is why "restart" is followed by
        // "start" in the expected list. Only pause and resume reach native code, so the three
        // native lines match the two pauses and the one resume.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(List.of("pause", "stop", "restart", "start", "resume", "pause", "stop", "destroy"), seen);
        assertEquals(List.of("native onPause()", "native onResume()", "native onPause()"), ShadowMobileLib.calls);
    }

    @Test
    public void configTablesFollowTheSettingsRules() {
        // The first line //!// is the signature and the // line is skipped. The key header is not
        // stored, "\tlost" has an empty key and "broken" has no tab. That leaves only speed, name,
        // flag and bad, which the count of 4 below checks.
        MobileLib.utils_sendTsvToJava("game", "//!//\n// a comment\nkey\tvalue\tnote\nspeed\t5\tfast\nname\tHero\n\tlost\nbroken\nflag\tTRUE\nbad\tx5\n");
        assertEquals("5", activity.getSettingsProperty("game", "speed"));
        assertEquals("Hero", activity.getSettingsProperty("game", "name", "none"));
        // "broken" was dropped, so the String default comes back.
        assertEquals("none", activity.getSettingsProperty("game", "broken", "none"));
        assertEquals(5, activity.getSettingsProperty("game", "speed", 1));
        // "x5" does not parse as an int, so the default 7 is returned instead of an error.
        assertEquals(7, activity.getSettingsProperty("game", "bad", 7));
        assertTrue(activity.getSettingsProperty("game", "flag", false));
        // The stored "Hero" is not a boolean true, and a stored value wins over the default true,
        // so the result is false.
        assertFalse(activity.getSettingsProperty("game", "name", true));
        assertTrue(activity.getSettingsProperty("game", "missing", true));
        assertEquals(4, activity.getSettingsKeys("game").length);

        // Without the signature the table stays empty.
        MobileLib.utils_sendTsvToJava("game", "key\tvalue\nspeed\t5\n");
        // speed existed after the first send, so its absence shows that a new send replaces the
        // table rather than adding to it. A table name that was never sent gives null keys, not an
        // empty array.
        assertFalse(activity.containsKey("game", "speed"));
        assertNull(activity.getSettingsKeys("other"));
    }

    @Test
    public void manifestMetaDataKeepsDefaultsForMissingKeys() {
        // Found keys come back typed from the manifest. NoSuchKey falls back to the given default
        // for the int and boolean forms, and to null for the String form.
        assertEquals(1, MobileLib.utils_getMetaData("ContentVersion", 9));
        assertEquals(9, MobileLib.utils_getMetaData("NoSuchKey", 9));
        assertTrue(MobileLib.utils_getMetaData("NoSuchKey", true));
        assertEquals("local", MobileLib.utils_getMetaData("buildID"));
        assertNull(MobileLib.utils_getMetaData("NoSuchKey"));
    }

    @Test
    public void utilsAnswerFromTheDevice() {
        assertEquals("MobileLib", MobileLib.utils_getSimpleName());
        assertEquals(activity.getFilesDir().getAbsolutePath(), MobileLib.utils_getInternalStoragePath());
        // ANDROID_ID is written into the shadow settings first, so the device id can be checked
        // against a known value.
        Secure.putString(activity.getContentResolver(), Secure.ANDROID_ID, "device-1");
        assertEquals("device-1", MobileLib.utils_getDeviceId());
        // 4L << 30 is 4 × 2^30, that is 4,294,967,296.
        assertEquals(4L << 30, MobileLib.utils_getTotalRam());

        MobileLib.utils_setSharedPrefs("s", "text");
        MobileLib.utils_setSharedPrefs("i", 42);
        MobileLib.utils_setSharedPrefs("b", true);
        assertEquals("text", MobileLib.utils_getSharedPrefsString("s"));
        assertEquals(42, MobileLib.utils_getSharedPrefsInt("i"));
        assertTrue(MobileLib.utils_getSharedPrefsBoolean("b"));
        // Unset keys read back as the empty string and zero, not null or an error.
        assertEquals("", MobileLib.utils_getSharedPrefsString("none"));
        assertEquals(0, MobileLib.utils_getSharedPrefsInt("none"));
    }

    @Test
    public void networkTypeAndVpnFollowTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each pair is a transport and the type code expected for it: Wi-Fi 1, Ethernet 2,
        // cellular 3, VPN 4.
        int[][] cases = {{NetworkCapabilities.TRANSPORT_WIFI, 1}, {NetworkCapabilities.TRANSPORT_ETHERNET, 2},
                {NetworkCapabilities.TRANSPORT_CELLULAR, 3}, {NetworkCapabilities.TRANSPORT_VPN, 4}};
        for (int[] c : cases) {
            // A fresh capabilities object per case holds exactly one transport, so an earlier
            // case's transport cannot carry into the next.
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(c[0]);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            assertEquals(c[1], MobileLib.utils_getNetworkType());
            assertEquals(c[0] == NetworkCapabilities.TRANSPORT_VPN, MobileLibActivity.isVpnInUse());
        }
        // With no active default network and no network info, the type falls to 0 and no VPN is
        // reported.
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, MobileLib.utils_getNetworkType());
        assertFalse(MobileLibActivity.isVpnInUse());
    }

    @Test
    public void messageBoxReportsThePressedButton() throws Exception {
        // The empty second label hides its button, and the third label goes on the neutral button.
        MobileLib.utils_systemMessageBox("Title", "Text", "Yes", "", "Later");
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 8 is View.GONE.
        assertEquals(8, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        // The neutral button is reported to native code as index 2.
        assertTrue(called("native utilsOnSystemMessageBoxClosed(2)"));
    }

    @Test
    public void expansionFilePathsComeFromTheManifest() {
        String pkg = activity.getPackageName();
        // false gives the bare name main.1.<package>.obb, and true prefixes the
        // /Android/obb/<package>/ directory.
        assertEquals("main.1." + pkg + ".obb", MobileLib.obb_getAPKExpansionMainFilePath(false));
        assertEquals("patch.1." + pkg + ".obb", MobileLib.obb_getAPKExpansionPatchFilePath(false));
        assertTrue(MobileLib.obb_getAPKExpansionMainFilePath(true).endsWith("/Android/obb/" + pkg + "/main.1." + pkg + ".obb"));
    }

    @Test
    public void hashToFileSeesAChangedNonAsciiTail() throws Exception {
        // The second write changes only the trailing digits of a text holding non-ASCII
        // characters, and VerifyHash still has to notice the change.
        write("save.dat", "золото 100");
        HashToFile.UpdateHash(activity, "save.dat");
        assertTrue(HashToFile.VerifyHash(activity, "save.dat"));
        write("save.dat", "золото 999");
        assertFalse(HashToFile.VerifyHash(activity, "save.dat"));
        // A file with no stored hash fails verification rather than passing.
        assertFalse(HashToFile.VerifyHash(activity, "never-saved.dat"));
    }

    @Test
    public void stringUtilsPreferTheDeviceLocale() {
        // The default locale is French with the US as its country, so "us" yields the device
        // language fr instead of en. "de" maps to its own language and the unknown "zz" falls back
        // to en.
        Locale.setDefault(new Locale("fr", "US"));
        assertEquals("fr", StringUtils.countryCodeToLocaleCode("us"));
        assertEquals("de", StringUtils.countryCodeToLocaleCode("de"));
        assertEquals("en", StringUtils.countryCodeToLocaleCode("zz"));
        assertEquals("USD", StringUtils.countryCodeToCurrencyCode("us"));
        // The non-ASCII digits become "12" and the trailing word is dropped.
        assertEquals("12", StringUtils.farsi2Number("۱۲ تومان"));
        // Empty fields between separators are kept, so "a,,b" splits into three parts.
        assertEquals(3, StringUtils.splitValue("a,,b", ',').length);
    }

    /**
     * MODE_PRIVATE overwrites the file, so the second write in the hash test replaces the first
     * instead of appending.
     */
    private void write(String name, String text) throws Exception {
        try (FileOutputStream out = activity.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
