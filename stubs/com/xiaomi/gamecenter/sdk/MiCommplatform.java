/*
 * Stand-in for the Xiaomi game SDK's platform entry, which can't be had here. It is a sign-in and
 * billing service and is not rebuilt: login hands out a local account, payment answers unpaid and
 * exit answers 10001 unless a test sets another answer code; the last order and report it was
 * handed stay readable.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.util.UUID;

public class MiCommplatform {
	private static final MiCommplatform instance = new MiCommplatform();

	public int loginCode = 0;
	public int payCode = -18004;
	public int exitCode = 10001;
	public boolean userAgreed = false;
	public boolean loggedIn = false;
	public MiAccountInfo account = null;
	public MiBuyInfo lastBuyInfo = null;
	public MiReportOrder lastReportOrder = null;

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void onUserAgreed(Activity activity) {
		userAgreed = true;
	}

	/**
	 * Answers at once with loginCode and a made-up account built from the app's uid and a random
	 * session id; the Xiaomi SDK signs the user in through its own screens before it calls back.
	 */
	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		loggedIn = loginCode == 0;
		account = loggedIn ? new MiAccountInfo(activity.getApplicationInfo().uid,
				UUID.randomUUID().toString()) : null;
		listener.finishLoginProcess(loginCode, account);
	}

	public boolean isIsLoggedIn() {
		return loggedIn;
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		lastBuyInfo = buyInfo;
		listener.finishPayProcess(payCode);
	}

	public void miReportOrder(MiReportOrder reportOrder) {
		lastReportOrder = reportOrder;
	}

	public void miAppExit(Activity activity, OnExitListner listener) {
		listener.onExit(exitCode);
	}
}
