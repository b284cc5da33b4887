/*
 * Helpers that keep string values in one private SharedPreferences file, named by PREFS_NAME, and
 * that open a URL with an ACTION_VIEW intent.
 */
package com.zenranex.comm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils
{
	private static final String PREFS_NAME = "zenranex_private";

	/**
	 * 读取保存的值，未保存时返回 ""
	 */
	public static String getZenranexPrivateValueByKey(Context context, String key)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setZenranexPrivateValueByKey(Context context, String key, String value)
	{
		// apply writes to disk in the background, but a read made right after it already sees the
		// new value.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/**
	 * 用浏览器打开网址
	 */
	public static void openURL(Activity activity, String url)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
