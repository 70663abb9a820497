/*
 * Holds named groups of string settings, each parsed from tab-separated text into a key-to-value
 * table. initSubject parses a text and stores it under a subject name. Lookups return null or the
 * caller's default when the subject or key is absent. Parsing needs a leading "//!//" marker and
 * skips "//" lines. It takes the first other line as a header to find the column named "value",
 * and takes keys from the first column of later lines.
 */
package com.tornerix.mobilelib.utils;

import android.util.Log;

import java.util.Hashtable;

public class Settings {
	private static final String TAG = "Settings";
	private static boolean m_useDebugLog;
	
	private static void log(String text)
	{
		if (m_useDebugLog)
			Log.i(TAG, text);
	}

	
	/**
	 * A Hashtable, so a null subject name throws NullPointerException.
	 */
	private Hashtable<String, AbstractSetingsData> htSubjects = new Hashtable<String, AbstractSetingsData>();

	public Settings() {
	}

	/**
	 * A second call with the same subject replaces the earlier data; data must be non-null.
	 */
	public void initSubject(final String subject, final String data) {
		log("create subject: '" + subject + "';");
		final AbstractSetingsData sdata = new AbstractSetingsData(data);
		htSubjects.put(subject, sdata);
		log("add subject: '" + subject + "'; \n-----------");
	}

	public boolean containsSubject(final String subjectName) {
		return htSubjects.containsKey(subjectName);
	}

	public boolean containsKey(final String subjectName, final String key) {
		if (htSubjects.containsKey(subjectName))
			return htSubjects.get(subjectName).containsKey(key);

		return false;
	}

	/**
	 * Null for an unknown subject, not an empty array; key order follows the Hashtable, not the
	 * text.
	 */
	public String[] getSettingsKeys(final String subjectName) {
		if (!containsSubject(subjectName))
			return null;

		return htSubjects.get(subjectName).getKeys();
	}

	public String getProperty(final String subjectName, final String key) {
		if (htSubjects.containsKey(subjectName))
			return htSubjects.get(subjectName).getProperty(key);
		return null;
	}

	public boolean getProperty(final String subjectName, final String key, final boolean defvalue) {
		if (htSubjects.containsKey(subjectName))
			return htSubjects.get(subjectName).getProperty(key, defvalue);
		return defvalue;
	}

	public int getProperty(final String subjectName, final String key, final int defvalue) {
		if (htSubjects.containsKey(subjectName))
			return htSubjects.get(subjectName).getProperty(key, defvalue);
		return defvalue;
	}

	public static final char LINE_DELIMITER = '\n';
	public static final char DELIMITER = '\t';

	public static final String SETTINGS = "settings";
	public static final String ShopSettings = "shop_settings";
	public static final String SDKsSettings = "sdks_settings";

	class AbstractSetingsData {
		private Hashtable<String, String> htData = new Hashtable<String, String>();

		public AbstractSetingsData(final String data) {
			// Without the marker the whole text is ignored and the table stays empty.
			if (!data.startsWith("//!//")) {
				log("  ignore config file, signature not exists...");
				return;
			}

			final String[] lines = StringUtils.splitValue(data, LINE_DELIMITER);

			int index = -1;
			for (String line : lines) {
				// Trimming also removes tabs at the ends, so a line whose last column is empty has
				// one column fewer.
				line = line.trim(); 

				// The marker line itself starts with "//", so it is skipped here too.
				if (line.startsWith("//")) {
					log("  ignore line (comment): '" + line + "'");
				} else {
					// Until a header containing "value" is found, each non-comment line is tried
					// as the header, so no row before it is stored.
					if (index == -1) {
						final String[] values = StringUtils.splitValue(line, DELIMITER);

						for (int i = 0; i < values.length; i++) {
							if (values[i].equals("value")) {
								index = i;
								log("  found value index: " + index);
								break;
							}
						}
					} else {
						final String[] values = StringUtils.splitValue(line, DELIMITER);

						if (index >= values.length)
							log("  ignore line (uncorrected data): " + arrToStr(values));
						else if (values[0].length() == 0)
							log("  ignore line (empty key): '" + line + "'");
						else
						{
							// Example: header "key\tnote\tvalue" sets index 2, then
							// "music\ton\ttrue" stores music -> true; a repeated key keeps its
							// last row.
							htData.put(values[0], values[index]);
							log("  add: '" + values[0] + "': '" + values[index] + "';");
						}
					}
				}
			}
		}

		public String[] getKeys() {
			return htData.keySet().toArray(new String[0]);
		}

		public String getProperty(final String key) {
			return htData.get(key);
		}

		/**
		 * Boolean.parseBoolean never throws: "true" in any case gives true and any other text
		 * false, so defvalue applies only to a missing key.
		 */
		public boolean getProperty(final String key, final boolean defvalue) {
			String strVal = htData.get(key);
			if (strVal == null)
				return defvalue;

			try {
				return Boolean.parseBoolean(strVal);
			} catch (Exception ex) {
				return defvalue;
			}
		}

		/**
		 * Non-numeric or out-of-range text throws NumberFormatException and returns defvalue, e.g.
		 * "12" gives 12 and "12a" gives defvalue.
		 */
		public int getProperty(final String key, final int defvalue) {
			String strVal = htData.get(key);
			if (strVal == null)
				return defvalue;

			try {
				return Integer.parseInt(strVal);
			} catch (Exception ex) {
				return defvalue;
			}
		}

		public boolean containsKey(final String key) {
			return htData.containsKey(key);
		}

		private String arrToStr(final String[] values) {
			String str = "";
			for (String value : values) {
				if (str.length() > 0)
					str += " : ";

				str += "'" + value + "'";
			}
			return str;
		}
	}
}
