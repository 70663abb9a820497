/*
 * Answers the game's device queries and shows a native alert dialog whose button press is reported
 * back asynchronously. Settings are stored as strings, ints or booleans in one app-wide
 * preferences file.
 */
package com.tornerix.mobilelib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings.Secure;

import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;

/**
 * Device helpers behind MobileLib's utils_ calls. They read the application context that
 * MobileLibActivity keeps from its onCreate.
 */
public class Utils {
	/**
	 * 0: no network; 1: Wi-Fi and 2: Ethernet, the unmetered kinds; 3: cellular; 4: any other
	 * transport.
	 */
	public static int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) MobileLibActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null capabilities object, as when no network is active, gives 0.
		NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
		if (caps == null)
			return 0;
		// Transports are tested in this order, so a network that reports both Wi-Fi and cellular
		// returns 1.
		if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
			return 1;
		if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
			return 2;
		if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
			return 3;
		return 4;
	}

	/**
	 * Shows a dialog with each non-empty button; the pressed one is reported by its index (0 for
	 * button1, 1 for button2, 2 for button3) through utilsOnSystemMessageBoxClosed.
	 */
	public static void showSystemMessageBox(final String title, final String message, final String button1, final String button2, final String button3) {
		final Activity activity = MobileLib.getActivity();
		// The dialog is built and shown on the UI thread, as Android requires, whichever thread
		// calls this.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not cancelable, so back or a tap outside can't close it without a button report.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false);
				if (button1 != null && button1.length() > 0)
					builder.setPositiveButton(button1, closedWith(0));
				if (button2 != null && button2.length() > 0)
					builder.setNegativeButton(button2, closedWith(1));
				if (button3 != null && button3.length() > 0)
					builder.setNeutralButton(button3, closedWith(2));
				builder.show();
			}
		});
	}

	private static DialogInterface.OnClickListener closedWith(final int buttonIndex) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The captured index is reported rather than which. Android passes -1, -2 or -3
				// for the positive, negative and neutral buttons, so the negative button gives 1
				// here, not -2.
				MobileLib.utilsOnSystemMessageBoxClosed(buttonIndex);
			}
		};
	}

	public static String getInternalStoragePath() {
		return MobileLibActivity.getContext().getFilesDir().getAbsolutePath();
	}

	public static String getDeviceId() {
		return Secure.getString(MobileLibActivity.getContext().getContentResolver(), Secure.ANDROID_ID);
	}

	public static long getTotalRam() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) MobileLibActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		// totalMem is in bytes.
		return memoryInfo.totalMem;
	}

	/**
	 * One preferences file named after the app, as TwitterService keeps its tokens.
	 */
	private static SharedPreferences prefs() {
		Context context = MobileLibActivity.getContext();
		return context.getSharedPreferences(AppInfo.GetSimpleName(context), Context.MODE_PRIVATE);
	}

	public static void setSharedPrefs(String key, String value) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// read right after this sees the new value.
		prefs().edit().putString(key, value).apply();
	}

	public static void setSharedPrefs(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static void setSharedPrefs(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	/**
	 * A missing key reads as "", 0 or false.
	 */
	public static String getSharedPrefsString(String key) {
		return prefs().getString(key, "");
	}

	public static int getSharedPrefsInt(String key) {
		// Each key must be read with the type it was written with; reading a string key as an int
		// throws ClassCastException.
		return prefs().getInt(key, 0);
	}

	public static boolean getSharedPrefsBoolean(String key) {
		return prefs().getBoolean(key, false);
	}
}
