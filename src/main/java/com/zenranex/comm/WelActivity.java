/*
 * Welcome screen base: onCreate asks tryShowUserPrivateDlg whether an agreement dialog was put up
 * and, when it was not, opens the main screen at once through doCheckUpdate, which also finishes
 * this activity. In this base the hook always returns false. The main class must be set before
 * super.onCreate runs.
 */
package com.zenranex.comm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * 欢迎界面基类：启动时先询问是否需要展示协议对话框，不需要时直接进入游戏主界面
 */
public class WelActivity extends Activity
{
	private Class<?> mainActivityClass = null;
	private Application application = null;

	protected void SetMainActivityClass(Class<?> mainActivityClass_)
	{
		mainActivityClass = mainActivityClass_;
	}

	protected void SetApplication(Application application_)
	{
		application = application_;
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// When the dialog shows, its agree button continues startup with doCheckUpdate.
		if (!tryShowUserPrivateDlg())
		{
			doCheckUpdate();
		}
	}

	protected boolean tryShowUserPrivateDlg()
	{
		return false;
	}

	/**
	 * 打开游戏主界面并关闭欢迎界面
	 */
	protected void doCheckUpdate()
	{
		// A null mainActivityClass makes this Intent constructor throw.
		startActivity(new Intent(this, mainActivityClass));
		finish();
	}
}
