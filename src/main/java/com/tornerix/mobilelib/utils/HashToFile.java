/*
 * Records and checks a SHA-1 fingerprint of a file in the app's private files directory.
 * UpdateHash reads the file as text, hashes it and stores the lowercase hex digest in preferences
 * named after the app label, keyed by the SHA-1 of the file name. VerifyHash reads and hashes the
 * file the same way and compares the result with the stored digest. Both go through
 * getContentOfFile, so the same line normalisation applies on each side.
 */
package com.tornerix.mobilelib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashToFile {

	public static void UpdateHash(Context context, String theFile)
	{
		setSavedHashForFile(context, theFile);
	}
	
	/**
	 * False for a file never passed to UpdateHash, because the missing entry reads as an empty
	 * string and never equals a 40-character digest.
	 */
	public static boolean VerifyHash(Context context, String theFile)
	{
		String content =  getContentOfFile(context, theFile);
		String by_file = SHA1(content);
		String saved = getSavedHashForFile(context, theFile);

		return by_file.equals(saved);
	}
	
	/**
	 * Each line is appended with "\n", so "\r\n" endings and a missing final newline are
	 * normalised; a file that cannot be opened or fully read yields empty text.
	 */
	private static String getContentOfFile(Context context, String theFile)
	{
		String text = "";
		
		try {
			InputStream is = context.openFileInput(theFile);
			
			if ( is != null )
			{
			    InputStreamReader isr = new InputStreamReader(is);
				BufferedReader bufferedReader = new BufferedReader( isr );
				
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ( (line = bufferedReader.readLine()) != null )
				{
					stringBuilder.append(line).append("\n");
				}
				is.close();
				text = stringBuilder.toString();
			}
		} catch (IOException e) {
		}
		
		return text;
	}
	
	private static String getSavedHashForFile(Context context, String theFile)
	{
		SharedPreferences sp = getSharedPrefs(context);
		
		if (sp != null)
		{
			// The file name is hashed for the key, so the name itself is not stored.
			String key = SHA1(theFile);
			return sp.getString(key, "");
		}
		
		return "";
	}
	
	private static void setSavedHashForFile(Context context, String theFile)
	{
		SharedPreferences sp = getSharedPrefs(context);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			String key = SHA1(theFile);
			String content = getContentOfFile(context, theFile);
			String hash = SHA1(content);
			editor.putString(key, hash);
			// apply() writes to disk asynchronously, but the in-memory value is visible to a
			// following VerifyHash at once.
			editor.apply();
		}
	}
	
	private static SharedPreferences getSharedPrefs(Context context)
	{
        ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			
			// The preferences file is named after the app label, so a different label reads a
			// different store.
			return context.getSharedPreferences((String) context.getPackageManager().getApplicationLabel(appInfo), Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
			// Null makes the save do nothing and the lookup return an empty string.
			return null;
		}
	}
	
	/**
	 * Emits two lowercase hex digits per byte, high nibble first; the do-while runs twice. Byte
	 * 0x3f gives '3' then 'f', and the mask after >>> strips sign extension, so 0xff gives
	 * 'f','f'.
	 */
	private static String convertToHex(byte[] data) {
 	    StringBuilder buf = new StringBuilder();
 	    for (byte b : data) {
 	        int halfbyte = (b >>> 4) & 0x0F;
 	        int two_halfs = 0;
 	        do {
 	            buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
 	            halfbyte = b & 0x0F;
 	        } while (two_halfs++ < 1);
 	    }
 	    return buf.toString();
 	}

 	private static String SHA1(String text)
 	{
 		try {
 			MessageDigest md = MessageDigest.getInstance("SHA-1");
 			// UTF-8 bytes keep the digest independent of the platform charset; 20 digest bytes
 			// give 40 hex characters.
 			md.update(text.getBytes("UTF-8"));
 			byte[] sha1hash = md.digest();
 			return convertToHex(sha1hash);
 		}
 		catch (NoSuchAlgorithmException  e)
 		{}
 		catch (UnsupportedEncodingException e)
 		{}
 		
 		return "";
 	}
}
