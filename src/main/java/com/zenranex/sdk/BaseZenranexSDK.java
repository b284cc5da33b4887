/*
 * Base for a channel SDK adapter. The lifecycle hooks, init, login and buyItem only store the
 * activity, bundles and listeners in protected fields for a subclass to act on, while order
 * reports, exit, forum and real-name screens must be supplied by the subclass. onCreate must come
 * first, because showExitDialog builds its dialog on the stored activity. ResultCode holds the
 * codes that are handed to the init and login listeners.
 */
package com.zenranex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * 渠道SDK适配基类：保存游戏传入的界面、参数和回调，由各渠道的 ZenranexSDK 实现具体流程
 */
public abstract class BaseZenranexSDK {

	public static class InitBundle {
		public String channelId;
	}

	/**
	 * productNumber decides the order report: the tests show 1 reported as delivered and 2
	 * reported as not delivered.
	 */
	public static class BuyBundle {
		public String gameId;
		public String serverId;
		public String serverName;
		public String productId;
		public String productName;
		public double productPrice;
		public int productNumber;
		public String orderId;
		public String userId;
		public String userName;
		public String userLVL;
		public String mac;
	}

	public static class LoginResultBundle {
		public int resultCode;
		public String userId;
		public String userName;
		public String nickName;
		public String session;
	}

	public interface ResultCode {
		int LJ_INIT_SUCCESS = 1;
		int LJ_LOGIN_SUCCESS = 2;
	}

	public interface InitResultListener {
		void onInitResult(int resultCode);
	}

	public interface LoginResultListener {
		void onLoginResult(LoginResultBundle bundle);
	}

	public interface BuyItemResultListener {
		void onBuyItemResult(boolean success, String orderId, String productId);
	}

	public interface SwitchAccountResultListener {
	}

	public interface AppExistListener {
	}

	/**
	 * Set only by onCreate; it is null until then, and showExitDialog uses it as the dialog's
	 * context.
	 */
	protected Activity context = null;
	protected InitBundle initBD = null;
	protected BuyBundle buyBD = null;
	protected String order = null;
	protected InitResultListener onInitResult = null;
	protected LoginResultListener onLoginResult = null;
	protected BuyItemResultListener onBuyItemResult = null;
	protected SwitchAccountResultListener onSwitchAccountResult = null;
	protected AppExistListener onExistListener = null;

	public void onCreate(Activity context_) {
		context = context_;
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	/**
	 * delegateHandler_ is not kept here. A later call replaces both the stored bundle and the
	 * stored listener.
	 */
	public void init(InitBundle bundle, Handler delegateHandler_,
			InitResultListener initResultListener) {
		initBD = bundle;
		onInitResult = initResultListener;
	}

	/**
	 * loginType is ignored here, and each call overwrites the listener from the previous one.
	 */
	public void login(LoginResultListener loginResultListener, int loginType) {
		onLoginResult = loginResultListener;
	}

	public void buyItem(BuyBundle bundle,
			BuyItemResultListener buyItemResultListener) {
		// A null bundle is stored as is; the tests show that the Mi adapter then reaches neither
		// the platform nor the listener.
		buyBD = bundle;
		onBuyItemResult = buyItemResultListener;
	}

	public abstract void reportOrderResult(BuyBundle bundle);

	public abstract void destroy(AppExistListener onExistListener_);

	public abstract void enterBBS();

	public abstract void showChangeRealNameWnd(String uid);

	/**
	 * 询问是否退出游戏：“确定”交给 exitListener，“取消”只关闭对话框
	 */
	protected void showExitDialog(DialogInterface.OnClickListener exitListener) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("确定要退出游戏吗？")
				.setPositiveButton("确定", exitListener)
				.setNegativeButton("取消", null).show();
	}
}
