/*
 * Static string helpers: delimiter splitting that keeps empty fields, digit normalisation, random
 * strings and MD5 hex. It also maps a country code to a locale, its language and its currency.
 * Both country lookups go through countryCodeToLocale, which splits its built-in list with
 * splitValue.
 */
package com.tornerix.mobilelib.utils;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.Locale;
import java.util.Random;

public class StringUtils {

	static final String strGeneratingChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	static final Random random = new Random();

	/**
	 * n delimiters give n+1 fields, cut from the end. Example: "a\t\tb" gives rv[2]="b", rv[1]="",
	 * rv[0]="a". Unlike String.split, trailing empty fields are kept and no regex is involved.
	 */
	public static final String[] splitValue(final String data, final char delimiter) {
		int cnt = 1;
		for (int i = 0; i < data.length(); i++)
			if (data.charAt(i) == delimiter)
				cnt++;

		final String[] rv = new String[cnt];
		int isr = -1;
		String tmpdata = data;

		// split from the end, one delimiter at a time
		while (--cnt > 0) {
			isr = tmpdata.lastIndexOf(delimiter);
			rv[cnt] = tmpdata.substring(isr + 1);
			tmpdata = tmpdata.substring(0, isr);
		}

		rv[0] = tmpdata;

		return rv;
	}

	/**
	 * Chars 1776..1785 shift down by 1728 onto '0'..'9' (1777 becomes 49, '1'), ASCII digits are
	 * kept and every other char is dropped, e.g. "a1b" gives "1".
	 */
	public static String farsi2Number(final String value) {
		String rv = "";
		for (int i = 0; i < value.length(); i++) {
			int ch = value.charAt(i);

			if (ch >= 1776 && ch < 1786) {
				ch = ch - 1728;
				rv += (char) ch;
			} else if (ch >= 48 && ch < 58) // english
			{
				rv += (char) ch;
			}
		}

		return rv;
	}

	/**
	 * Each char comes from the 62 letters and digits above; a length of 0 or less gives an empty
	 * string.
	 */
	public static String getRandomString(int length) {

		int len = strGeneratingChars.length();
		String rv = "";
		while (length-- > 0)
			rv += strGeneratingChars.charAt(Math.abs(random.nextInt()) % len);

		return rv;
	}

	public static String createMD5(final String text) {
		byte[] digest = new byte[0];

		try {
			// Create MD5 Hash
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.reset();
			digester.update(text.getBytes());
			digest = digester.digest();
		} catch (NoSuchAlgorithmException e) {
			Log.e("StringUtils", e.toString());
		}

		// BigInteger drops leading zeros, so the loop pads back to 32 digits; a digest starting
		// 0x0a yields 31 digits and gets one "0".
		String md5 = new BigInteger(1, digest).toString(16);
		while (md5.length() < 32) {
			md5 = "0" + md5; // Pad with leading zeros
		}

		return md5;
	}

	private static Locale countryCodeToLocale(String countryCode) {
		String availableLocales = "ar_AE,ar_JO,ar_SY,hr_HR,fr_BE,es_ES,mt_MT,es_VE,zh_TW,da_DK," +
				"es_PR,vi_VN,en_US,sr_ME,sv_SE,es_BO,zh_SG,ar_BH,ar_SA,ar_YE," +
				"hi_IN,en_MT,fi_FI,sr_BA,uk_UA,fr_CH,es_AR,ar_EG,ja_JA,es_SV," +
				"pt_BR,is_IS,cs_CZ,pl_PL,es_PA,sr_CS,ms_MY,ca_ES,es_CO,bg_BG," +
				"sr_BA,es_PY,es_EC,es_US,ar_SD,ro_RO,en_PH,ar_TN,sr_ME,es_GT," +
				"ko_KR,el_CY,es_MX,ru_RU,es_HN,zh_HK,no_NO,hu_HU,th_TH,ar_IQ," +
				"es_CL,ar_MA,ga_IE,tr_TR,et_EE,ar_QA,pt_PT,fr_LU,ar_OM,sq_AL," +
				"es_DO,es_CU,en_NZ,sr_RS,de_CH,es_UY,el_GR,iw_IL,en_ZA,th_TH," +
				"fr_FR,de_AT,no_NO,en_AU,nl_NL,fr_CA,lv_LV,de_LU,es_CR,ar_KW," +
				"ar_LY,it_CH,de_DE,ar_DZ,sk_SK,lt_LT,it_IT,en_IE,en_SG,en_CA," +
				"nl_BE,zh_CN,ja_JP,de_GR,sr_RS,en_IN,ar_LB,es_NI,mk_MK,be_BY," +
				"sl_SI,es_PE,in_ID,en_GB";

		Locale defLoc = Locale.getDefault();
		String deflocalStr = defLoc.getCountry().toLowerCase();
		// The default locale wins when its country starts with the code, ignoring case, so "US" or
		// "us" with a US default returns the default.
		if (deflocalStr.startsWith(countryCode.toLowerCase()))
			return defLoc;

		String[] locales = StringUtils.splitValue(availableLocales, ',');

		int size = locales.length;

		for (int i = 0; i < size; i++) {
			String[] lang = StringUtils.splitValue(locales[i], '_');
			String localStr = lang[0];
			String countryStr = lang[1].toLowerCase();
			// countryCode is compared as given with a lowercased country, so only a lowercase code
			// matches here; the first match decides, e.g. "ch" gives fr_CH.
			if (countryCode.equals(countryStr)) {

				return new Locale(localStr, countryStr);
			}
		}

		return new Locale("en", "us");
	}

	public static String countryCodeToLocaleCode(String countryCode) {
		return countryCodeToLocale(countryCode).getLanguage();
	}

	public static String countryCodeToCurrencyCode(String countryCode) {
		Locale currentLocale = countryCodeToLocale(countryCode);

		// Currency.getInstance throws IllegalArgumentException when the locale's country has no
		// ISO 4217 currency.
		return Currency.getInstance(currentLocale).getCurrencyCode();
	}
}
