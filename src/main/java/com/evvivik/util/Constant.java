/*
 * Holds app-wide strings: the feed and API endpoints, the app and database names, and the
 * shared-preference file name and keys.
 */
package com.evvivik.util;

public class Constant {
	public static String	URL					= "https://news.google.com/news?pz=1&cf=all&hl=en&output=rss";
	public static String	API					= "http://newsapi.example/api/?";
	public static String	AppName				= "Country News";
	public static String	DatabaseName		= "evvivik.sqlite";
	public static String	network_error		= "Check your network connectivity.";

	public static class SHRED_PR {
		/**
		 * Derived from AppName, giving "Country News_preferences".
		 */
		public static final String	SHARE_PREF				= Constant.AppName + "_preferences";
		public static final String	KEY_CURRENT_POS			= "current_pos";
		public static final String	KEY_FIRSTTIME			= "firsttime";
		public static final String	KEY_DELETE				= "delete";
		public static final String	KEY_CURRENT_COUNTRY_ID	= "current_country_id";
	}
}
