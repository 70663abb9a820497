package com.tornerix.mobilelib.googleplaystore.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that Google Play signed a purchase: the purchase JSON is signed with SHA1withRSA by the
 * app's private key, whose public half is the app's Base64 license key.
 */
public class Security {

	private static final String TAG = "Security";

	/**
	 * @param base64PublicKey the app's Base64-encoded (X.509) RSA public key
	 * @param signedData      the purchase JSON as Google Play sent it
	 * @param signature       the Base64-encoded signature of signedData
	 * @return true only when the signature verifies; missing or malformed input gives false
	 */
	public static boolean verifyPurchase( String base64PublicKey, String signedData, String signature )
	{
		if ( TextUtils.isEmpty( base64PublicKey ) || TextUtils.isEmpty( signedData ) || TextUtils.isEmpty( signature ) )
		{
			Log.e( TAG, "verifyPurchase(): missing key, data or signature." );
			return false;
		}

		try
		{
			PublicKey key = KeyFactory.getInstance( "RSA" ).generatePublic(
					new X509EncodedKeySpec( Base64.decode( base64PublicKey, Base64.DEFAULT ) ) );
			Signature verifier = Signature.getInstance( "SHA1withRSA" );
			verifier.initVerify( key );
			verifier.update( signedData.getBytes( StandardCharsets.UTF_8 ) );
			if ( verifier.verify( Base64.decode( signature, Base64.DEFAULT ) ) )
			{
				return true;
			}
			Log.e( TAG, "verifyPurchase(): signature does not match." );
		}
		catch ( GeneralSecurityException | IllegalArgumentException e )
		{
			Log.e( TAG, "verifyPurchase(): " + e );
		}
		return false;
	}
}
