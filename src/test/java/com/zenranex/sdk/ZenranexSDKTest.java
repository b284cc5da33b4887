/*
 * Robolectric tests of the Mi channel ZenranexSDK as IamMT drives it, with the platform from
 * MiCommplatform.getInstance scripted through its public code fields. That platform is a single
 * static instance, so resetPlatform restores every field first. The tests cover the agreement kept
 * under "miagreementvalue", init and login results, the login codes that retry, prompt or quit,
 * how a BuyBundle becomes the platform's order, order reports and the back-key exit paths. Login
 * outcomes are checked only after the main looper has been idled.
 */
package com.zenranex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.zenranex.IamMT;
import com.zenranex.comm.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZenranexSDKTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final MiCommplatform mi = MiCommplatform.getInstance();

	@Before
	public void resetPlatform() {
		mi.loginCode = 0;
		// Defaults: login succeeds, payment answers -18004 and exit answers 10001, the same values
		// the platform class starts with.
		mi.payCode = -18004;
		mi.exitCode = 10001;
		mi.userAgreed = false;
		mi.loggedIn = false;
		mi.account = null;
		mi.lastBuyInfo = null;
		mi.lastReportOrder = null;
	}

	/** Starts the game's main activity with the agreement already given, unless told otherwise. */
	private IamMT start(boolean agreed) {
		if (agreed) {
			Utils.setZenranexPrivateValueByKey(app, "miagreementvalue", "1");
		}
		return Robolectric.buildActivity(IamMT.class).setup().get();
	}

	private TextView view(Dialog dialog, String name) {
		return dialog.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
	}

	/**
	 * Counts the dialogs still on screen among all that were ever shown, because getLatestDialog
	 * alone cannot tell whether an earlier dialog is still up.
	 */
	private int showingDialogs() {
		int showing = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			showing += dialog.isShowing() ? 1 : 0;
		}
		return showing;
	}

	@Test
	public void agreementIsAskedOnceThenTellsThePlatformAndLogsIn() {
		IamMT game = start(false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cleared after the dialog appears, so the checks below prove that agreeing, not start-up,
		// tells the platform and logs in.
		mi.userAgreed = false;
		mi.account = null;

		view(dialog, "tv_agree").performClick();
		assertEquals("请先勾选我已同意《隐私政策》和《用户协议》", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals("", Utils.getZenranexPrivateValueByKey(app, "miagreementvalue"));

		view(dialog, "tv_read").performClick();
		view(dialog, "tv_agree").performClick();
		assertEquals("1", Utils.getZenranexPrivateValueByKey(app, "miagreementvalue"));
		assertFalse(dialog.isShowing());
		assertTrue(mi.userAgreed);
		// The login that follows agreeing runs only once queued work is idled, so the account is
		// checked after this call.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mi.account != null);
		assertFalse(game.isFinishing());

		// A second start with nothing seeded shows no dialog, because the "1" saved by agreeing is
		// read back.
		start(false);
		assertEquals(0, showingDialogs());
	}

	@Test
	public void agreementLinksCoverTheirTitlesAndCancelClosesTheGame() {
		IamMT game = start(false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spanned text = (Spanned) view(dialog, "tv_content").getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(3, links.length);
		// Here the third link reads 《隐私政策链接》, unlike the launcher's dialog, whose third link is
		// 《小米隐私政策》.
		assertEquals("《隐私政策链接》", text.subSequence(text.getSpanStart(links[2]), text.getSpanEnd(links[2])).toString());

		view(dialog, "tv_cancel").performClick();
		assertEquals("0", Utils.getZenranexPrivateValueByKey(app, "IsFirstEnterApp"));
		assertEquals("", Utils.getZenranexPrivateValueByKey(app, "miagreementvalue"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void initReportsSuccess() {
		final int[] result = { 0 };
		// The success code arrives before init returns, even with a null Handler and an empty
		// InitBundle.
		start(true).sdk.init(new ZenranexSDK.InitBundle(), null, new ZenranexSDK.InitResultListener() {
			public void onInitResult(int resultCode) {
				result[0] = resultCode;
			}
		});
		assertEquals(ZenranexSDK.ResultCode.LJ_INIT_SUCCESS, result[0]);
	}

	@Test
	public void loginSuccessFillsTheBundleFromTheAccount() {
		final ZenranexSDK.LoginResultBundle[] result = { null };
		start(true).sdk.login(new ZenranexSDK.LoginResultListener() {
			public void onLoginResult(ZenranexSDK.LoginResultBundle bundle) {
				result[0] = bundle;
			}
		}, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ZenranexSDK.ResultCode.LJ_LOGIN_SUCCESS, result[0].resultCode);
		// userId is the account uid written as a decimal string, and both session and nickName
		// carry the session id.
		assertEquals(String.valueOf(mi.account.getUid()), result[0].userId);
		assertEquals(mi.account.getSessionId(), result[0].session);
		assertEquals(mi.account.getSessionId(), result[0].nickName);
		assertTrue(mi.isIsLoggedIn());
	}

	@Test
	public void loginFailureCodes() {
		// Neither -12 at start nor -18003 afterwards leaves a dialog showing, and a null listener
		// is accepted for these codes.
		mi.loginCode = -12;
		IamMT game = start(true);
		mi.loginCode = -18003;
		game.sdk.login(null, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, showingDialogs());

		// Two logins with -18006 still leave only one dialog showing, so a repeat does not stack a
		// second prompt; a later login with code 0 closes it.
		mi.loginCode = -18006;
		game.sdk.login(null, 0);
		game.sdk.login(null, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, showingDialogs());
		mi.loginCode = 0;
		game.sdk.login(null, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, showingDialogs());

		// -102 raises an alert whose positive button finishes the activity and kills the process;
		// ShadowProcess only records the kill, so the test keeps running.
		mi.loginCode = -102;
		game.sdk.login(null, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(failed.isShowing());
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Fixed order used by the buy and report tests; productNumber stays 0 unless a test sets it.
	 */
	private ZenranexSDK.BuyBundle order() {
		ZenranexSDK.BuyBundle bundle = new ZenranexSDK.BuyBundle();
		bundle.gameId = "7";
		bundle.serverId = "2";
		bundle.serverName = "s2";
		bundle.productId = "p1";
		bundle.productName = "gems";
		bundle.productPrice = 6.99;
		bundle.orderId = "o42";
		bundle.userId = "u9";
		bundle.userName = "hero";
		bundle.userLVL = "30";
		bundle.mac = "m";
		return bundle;
	}

	@Test
	public void purchaseSendsTheOrderAndReportsThePayResult() {
		ZenranexSDK sdk = start(true).sdk;
		final String[] result = { null };
		ZenranexSDK.BuyItemResultListener listener = new ZenranexSDK.BuyItemResultListener() {
			public void onBuyItemResult(boolean success, String orderId, String productId) {
				result[0] = success + " " + orderId + " " + productId;
			}
		};
		sdk.buyItem(order(), listener);
		// The default pay code -18004 is reported as a failure before buyItem returns, together
		// with the bundle's own order and product ids.
		assertEquals("false o42 p1", result[0]);
		assertEquals("o42", mi.lastBuyInfo.cpOrderId);
		// cpUserInfo joins gameId, serverId, productId, userId and mac with "|" and appends the
		// channel "mi". amount is 6 for a price of 6.99, so the fraction is dropped, not rounded.
		assertEquals("7|2|p1|u9|m|mi", mi.lastBuyInfo.cpUserInfo);
		assertEquals(6, mi.lastBuyInfo.amount);
		assertEquals("gems", mi.lastBuyInfo.purchaseName);
		Bundle extra = mi.lastBuyInfo.extraInfo;
		// extraInfo carries the level, the role name, the userId as role id and the server name
		// under these four keys.
		assertEquals("30 hero u9 s2", extra.getString("lv") + " " + extra.getString("roleName") + " "
				+ extra.getString("roleId") + " " + extra.getString("serverName"));

		mi.payCode = 0;
		sdk.buyItem(order(), listener);
		assertEquals("true o42 p1", result[0]);

		result[0] = null;
		mi.lastBuyInfo = null;
		// A null bundle is dropped before the platform or the listener is reached.
		sdk.buyItem(null, listener);
		assertNull(result[0]);
		assertNull(mi.lastBuyInfo);
	}

	@Test
	public void orderReportIsDeliveredOnlyForOneProduct() {
		ZenranexSDK sdk = start(true).sdk;
		ZenranexSDK.BuyBundle bundle = order();
		bundle.productNumber = 1;
		sdk.reportOrderResult(bundle);
		assertEquals("o42", mi.lastReportOrder.cpOrderId);
		assertTrue(mi.lastReportOrder.delivery);
		assertEquals("发货成功", mi.lastReportOrder.errMsg);

		bundle.productNumber = 2;
		sdk.reportOrderResult(bundle);
		assertFalse(mi.lastReportOrder.delivery);
		assertEquals("发货失败", mi.lastReportOrder.errMsg);
	}

	@Test
	public void backKeyWhenNotLoggedInAsksThenExits() {
		// With -12 the game stays logged out, so back raises a confirm dialog: its negative button
		// only closes it, and its positive button finishes the activity and kills the process.
		mi.loginCode = -12;
		IamMT game = start(true);
		game.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(game.isFinishing());

		game.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backKeyWhenLoggedInFollowsThePlatformsExitCode() {
		IamMT game = start(true);
		assertTrue(mi.isIsLoggedIn());
		// When logged in, back goes to the platform's exit. Code 0 leaves the game running with
		// its listeners, while 10001 finishes it, clears onLoginResult and onInitResult and kills
		// the process.
		mi.exitCode = 0;
		game.onBackPressed();
		assertFalse(game.isFinishing());
		// The protected listener fields are readable here because the test sits in the sdk
		// package.
		assertTrue(game.sdk.onLoginResult != null);

		mi.exitCode = 10001;
		game.onBackPressed();
		assertTrue(game.isFinishing());
		assertNull(game.sdk.onLoginResult);
		assertNull(game.sdk.onInitResult);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
