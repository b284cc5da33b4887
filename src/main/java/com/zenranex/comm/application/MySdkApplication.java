/*
 * Keeps the running Application in a static field from onCreate on, so getInstance returns null
 * before that.
 */
package com.zenranex.comm.application;

import android.app.Application;

public class MySdkApplication extends Application
{
	private static MySdkApplication instance = null;

	public static MySdkApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}
}
