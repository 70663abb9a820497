package com.tornerix.mobilelib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

public class AppInfo {
	/**
	 * Filled by the first successful metadata read; -1 means not loaded yet.
	 */
	private static int m_MainFileVersion = -1;
	private static int m_PatchFileVersion = -1;

	public static int GetApplicationVersion(Context ctx)
	{
		// -1 is returned when the package cannot be found.
		int version = -1;
		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		    version = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) 
		{
		}
		
		return version;
	}

	// 0: patch, 1: main
	public static int GetExpansionFileVersion(Activity act, boolean type)
	{
		// true selects the main version, false the patch version. Both are loaded together, so one
		// lookup fills both caches.
		if (m_MainFileVersion > -1 && type)
		{
			return m_MainFileVersion;
		}
		else if (m_PatchFileVersion > -1 && !type)
		{
			return m_PatchFileVersion;
		}
		else
		{
			int version = -1;
			try {
				ApplicationInfo ai = act.getApplicationContext().getPackageManager().getApplicationInfo(act.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
				// A missing key reads as 0, which is then cached like any other version.
				m_MainFileVersion = ai.metaData.getInt("ContentVersion");
				m_PatchFileVersion = ai.metaData.getInt("ConfigVersion");
				version = type ? m_MainFileVersion : m_PatchFileVersion;
			} catch (PackageManager.NameNotFoundException e)
			{
			}

			// Stays -1 on lookup failure, and the caches remain unset so the next call tries
			// again.
			return version;
		}
	}

	/**
	 * Takes the version from the manifest metadata and passes it to the four-argument overload.
	 */
	public static String GetExpansionFilePath(Activity act, boolean fullPath, boolean type) {
		return GetExpansionFilePath(act, fullPath, type, GetExpansionFileVersion(act, type));
	}
	
	// fullPath, whether you need a full path, or only the file name
	// 0: patch, 1: main
	// Get the path to the content directory on the sdcard
    public static String GetExpansionFilePath(Activity activity, boolean fullPath, boolean type, int version) {
            // If there is an Android external data directory and we are able to
            // read from external storage
            String expansionDirectory = "";
    		// Without mounted external storage the directory stays empty, and the full path is
    		// just the file name.
    		if (Environment.MEDIA_MOUNTED.equals(Environment
                            .getExternalStorageState())) {
        		expansionDirectory = Environment.getExternalStorageDirectory()
                .toString()
                +
                // Select a path below the Android external data directory
                "/Android/obb/" + activity.getPackageName() + "/";
    		}

            String mainPatchPath = type ? "main." : "patch.";
            // Example: type true, version 5 and package com.example.app give
            // main.5.com.example.app.obb.
            String pname = mainPatchPath + version + "." + activity.getPackageName() + ".obb";

            // Return the full name 
            if (fullPath) {
                    return expansionDirectory + pname;
            }
            // Return a relative path (just the file name)
            else {
                    return pname;
            }
    }
	    
    public static String GetSimpleName(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo =  context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {}
        // Empty label when the package lookup fails.
        return (String)(applicationInfo != null ? context.getPackageManager().getApplicationLabel(applicationInfo) : "");
     }
}
