/*
 * Game entry screen that creates the channel SDK, gives it this activity and initialises it for
 * the channel "mi". Only an init result equal to LJ_INIT_SUCCESS starts a login of type 0, and
 * that login's result is only logged. Resume and destroy are passed on to the SDK, and the back
 * key goes to the SDK's destroy.
 */
package com.zenranex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.zenranex.sdk.ZenranexSDK;

/**
 * 游戏主界面：创建渠道SDK，初始化成功后登录
 */
public class IamMT extends Activity {
	/**
	 * Stays null until onCreate runs; the tests reach the SDK of a launched activity through this
	 * field.
	 */
	public ZenranexSDK sdk = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdk = new ZenranexSDK();
		sdk.onCreate(this);
		ZenranexSDK.InitBundle initBundle = new ZenranexSDK.InitBundle();
		initBundle.channelId = "mi";
		sdk.init(initBundle, new Handler(), new ZenranexSDK.InitResultListener() {
			@Override
			public void onInitResult(int resultCode) {
				Log.d("LJ", "LJ IamMT onInitResult:->" + resultCode);
				if (resultCode == ZenranexSDK.ResultCode.LJ_INIT_SUCCESS) {
					sdk.login(new ZenranexSDK.LoginResultListener() {
						@Override
						public void onLoginResult(ZenranexSDK.LoginResultBundle bundle) {
							Log.d("LJ", "LJ IamMT onLoginResult:->" + bundle.resultCode + " " + bundle.userId);
						}
					}, 0);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume();
	}

	@Override
	protected void onDestroy() {
		sdk.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super is never called, so back does not close the activity by itself; the SDK's destroy
		// decides whether to ask, exit or do nothing.
		sdk.destroy(new ZenranexSDK.AppExistListener() {
		});
	}
}
