/*
 * Connects the base SDK wrapper to the MiCommplatform game-center SDK: it checks a stored
 * agreement value at startup, runs login through MiCommplatform, and maps payment, order reports
 * and exit onto platform calls. onCreate posts the agreement dialog only while "miagreementvalue"
 * is empty or "0". Pressing agree stores "1", calls onUserAgreed and posts a login message.
 * login() posts the same message, so both paths reach dologin through mHandler. finishLoginProcess
 * turns the platform's login code into a login result or a notice dialog. Exit runs through
 * destroy or exitOcl, which finish the activity and kill the process when nobody is logged in or
 * when the platform exit callback reports 10001.
 */
package com.zenranex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenranex.comm.utils.Utils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

/**
 * Implements OnLoginProcessListener itself so dologin can pass this to miLogin. context, initBD,
 * buyBD, order and the listener fields are not declared here; they come from BaseZenranexSDK.
 */
public class ZenranexSDK extends BaseZenranexSDK implements
		OnLoginProcessListener {
	/**
	 * Message codes read by mHandler; the two values only need to differ from each other.
	 */
	private static final int message_ShowUserPrivate = 3;
	private static final int message_MiLogin = 4;
	/**
	 * Holds the most recent "logging in" box so finishLoginProcess can dismiss it on the next
	 * login report. It is not cleared after dismissal.
	 */
	private Dialog DialogMi = null;
	/**
	 * Mirrors the agreement checkbox. The agree button only shows a toast until this is true, and
	 * the value is never reset.
	 */
	private boolean bHasReadUserAgreementPrivate = false;

	/**
	 * message_ShowUserPrivate shows the agreement dialog and message_MiLogin starts the platform
	 * login. Both run on the looper of the thread that created this object.
	 */
	private Handler mHandler = new Handler() {

		// Any other what value matches no case and is ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case message_ShowUserPrivate:
				tryShowUserPrivateDlg();
				break;
			case message_MiLogin:
				dologin();
				break;
			}
		}

	};

	@Override
	public void onCreate(Activity context_) {
		Log.d("LJ", "LJ miZenranexSDK onCreate:->");
		super.onCreate(context_);
		// The dialog is posted rather than shown here, so it opens after onCreate returns.
		if (needShowUserPrivateDlg()) {
			mHandler.sendEmptyMessage(message_ShowUserPrivate);
		}
	}

	@Override
	public void onDestroy() {
		Log.d("LJ", "LJ miZenranexSDK onDestroy");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("LJ", "LJ miZenranexSDK onResume");
	}

	/**
	 * True when the stored value is empty or "0", compared ignoring case. Any other value, such as
	 * the "1" written by the agree button, skips the dialog.
	 */
	protected boolean needShowUserPrivateDlg() {
		String isAgree = Utils.getZenranexPrivateValueByKey(context,
				"miagreementvalue");
		return (isAgree.equalsIgnoreCase("") || isAgree.equalsIgnoreCase("0"));
	}

	/**
	 * Repeats the same check when the message is handled and returns false without showing
	 * anything if agreement is already stored. Otherwise it builds the dialog and returns true,
	 * even when the window is null.
	 */
	protected boolean tryShowUserPrivateDlg() {
		String isAgree = Utils.getZenranexPrivateValueByKey(context,
				"miagreementvalue");
		final boolean ret = (isAgree.equalsIgnoreCase("") || isAgree
				.equalsIgnoreCase("0"));
		if (!ret) {
			return ret;
		}

		// 自己实现对话框
		final Activity self = context;
		// The dialog is shown before its window content is set, so the layout set below replaces
		// the default AlertDialog content.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCancelable(false); // 不可以用“返回键”取消
		Window window = dialog.getWindow();
		if (window != null) {
			// 设置窗口的内容页面,activity_agreementprivate布局中定义view内容
			window.setContentView(self.getResources().getIdentifier(
					"activity_agreementprivate", "layout",
					self.getPackageName()));
			window.setGravity(Gravity.CENTER);

			// View ids are resolved by name with getIdentifier, so these names must exist in the
			// host package; a missing name resolves to 0.
			TextView tvcontent = window.findViewById(self
					.getResources().getIdentifier("tv_content", "id",
							self.getPackageName()));
			TextView tvcancel = window.findViewById(self
					.getResources().getIdentifier("tv_cancel", "id",
							self.getPackageName()));
			TextView tvagree = window.findViewById(self
					.getResources().getIdentifier("tv_agree", "id",
							self.getPackageName()));
			CheckBox cbread = window.findViewById(self
					.getResources().getIdentifier("tv_read", "id",
							self.getPackageName()));

			// The clickable ranges below are found by searching for the 《 bracket rather than by
			// fixed offsets, so edits to this text must keep the three bracketed titles in the
			// same order and with the same lengths.
			String content = "    感谢您对本公司的支持!"
					+ "本公司非常重视您的个人信息和隐私保护。"
					+ "为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，"
					+ "为向您提供良好的游戏服务，我们集成了小米游戏联运SDK，相关信息具体如下："
					+ "SDK名称: 小米游戏联运SDK" + "开发者名称: 北京瓦力网络科技有限公司"
					+ "使用目的: 提供游戏账号登录、支付、实名制与防沉迷管理" + "共享的个人信息类型: 设备标识"
					+ "【OAID、加密的Android ID、IMEI号(针对安卓P及之前)】、"
					+ "设备信息(设备厂商、型号、归属地、运营商名称等)、"
					+ "软件相关信息(Android系统和SDK版本号、Android ID、游戏服务版本号、wifi 的 SSID/BSSID、MIUI版本号等)、"
					+ "个人信息【姓名和身份证号码(用于实名制、防沉迷功能)"
					+ "、第三方账号信息（用于实现登录账号）"
					+ "、游戏的ID、游戏包名、游戏版本号、游戏商品名称、商品金额和安装来源（用于实现支付功能）】"
					+ "可能调用的权限: 访问网络状态、获取设备信息、写入设备存储、获取传感器、读取应用列表、相机"
					+ "《隐私政策链接》如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!";
			SpannableStringBuilder spanner = new SpannableStringBuilder(
					content);
			// 设置要点击的位置，让其可以点击
			int firstidx = content.indexOf("《", 0);
			// firstidx is the first 《, and the span covers six characters: the bracket, a
			// four-character title and the closing bracket, as in 《隐私政策》.
			spanner.setSpan(new ClickableSpan() {
				public void onClick(View widget) {
					Utils.openURL(self,
							"http://sdk-portal.example/api/mtreg/private.html");
				}

				// Calling super first keeps the default link drawing, then the text is forced to
				// blue and underlined; the other two spans do the same.
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.BLUE);
					ds.setUnderlineText(true);
				}
			}, firstidx, firstidx + 6, 0);
			// Searching from firstidx + 1 skips the match just used and lands on 《用户协议》, which is
			// also six characters.
			int secondidx = content.indexOf("《", firstidx + 1);
			spanner.setSpan(new ClickableSpan() {
				public void onClick(View widget) {
					Utils.openURL(self,
							"http://sdk-portal.example/api/mtreg/agreement_detail.html");
				}

				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.BLUE);
					ds.setUnderlineText(true);
				}
			}, secondidx, secondidx + 6, 0);
			// The third match is 《隐私政策链接》 near the end: 1 + 6 + 1 = 8 characters, hence the wider
			// span.
			int thirdidx = content.indexOf("《", secondidx + 1);
			spanner.setSpan(new ClickableSpan() {
				public void onClick(View widget) {
					Utils.openURL(self,
							"https://dev.mi.com/distribute/doc/details?pId=1402");
				}

				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.BLUE);
					ds.setUnderlineText(true);
				}
			}, thirdidx, thirdidx + 8, 0);

			// LinkMovementMethod routes taps to the ClickableSpans; without it the spans are drawn
			// but do not respond.
			tvcontent.setMovementMethod(LinkMovementMethod.getInstance());
			tvcontent.setText(spanner, TextView.BufferType.SPANNABLE);

			// Declining writes "0" under IsFirstEnterApp, leaves miagreementvalue unchanged so the
			// dialog returns on the next start, and finishes the activity.
			tvcancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Utils.setZenranexPrivateValueByKey(self, "IsFirstEnterApp",
							"0");
					dialog.cancel();
					self.finish();
				}
			});
			tvagree.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reads the field set by the checkbox listener below; agreement cannot be
					// recorded until the box has been ticked.
					if (bHasReadUserAgreementPrivate == false) {
						Toast.makeText(self, "请先勾选我已同意《隐私政策》和《用户协议》",
								Toast.LENGTH_LONG).show();
						return;
					}

					// 设置agreementPrivate信息
					Utils.setZenranexPrivateValueByKey(
							self,
							"miagreementvalue",
							"1");

					dialog.cancel();
					MiCommplatform.getInstance().onUserAgreed(context);
					// Login is posted rather than called directly, so it runs after this click
					// handler returns and goes through the same handler path as login().
					Message vmessage = new Message();
					vmessage.what = message_MiLogin;
					mHandler.sendMessage(vmessage);
				}
			});
			cbread.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					bHasReadUserAgreementPrivate = isChecked;
				}
			});
		}
		return true;
	}

	/**
	 * Reports success as soon as super.init returns, with no platform call here. If onInitResult
	 * is null, nothing is reported.
	 */
	@Override
	public void init(InitBundle bundle, Handler delegateHandler_,
			InitResultListener initResultListener) {
		super.init(bundle, delegateHandler_, initResultListener);
		if (onInitResult != null) {
			onInitResult.onInitResult(ResultCode.LJ_INIT_SUCCESS);
		}

	}

	/**
	 * A non-cancelable notice whose only button runs exitOcl, so closing it leads into the exit
	 * path. The auto-link mask makes the web address in the text tappable.
	 */
	private void miLoginFailedBox() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", exitOcl);

		TextView tv = new TextView(context);
		tv.setText("小米账户登录失败，请重新登陆。反馈地址 http://game.xiaomi.com/feedback/?t=a");
		tv.setTextSize(20);
		tv.setPadding(10, 10, 10, 10);
		tv.setSelected(false);
		tv.setAutoLinkMask(Linkify.WEB_URLS);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		android.view.ViewGroup.LayoutParams vl = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		tv.setLayoutParams(vl);
		builder.setView(tv);
		Dialog mDialog = builder.create();
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * Has no button and is not cancelable, so it stays until finishLoginProcess dismisses DialogMi
	 * on a later report. Each call replaces the reference.
	 */
	private void miLoggingInBox() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context);
		builder.setTitle("提示");

		TextView tv = new TextView(context);
		tv.setText("登陆小米账户正在登陆，请稍后");
		tv.setTextSize(20);
		tv.setPadding(10, 10, 10, 10);
		tv.setSelected(false);
		tv.setAutoLinkMask(Linkify.WEB_URLS);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		android.view.ViewGroup.LayoutParams vl = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		tv.setLayoutParams(vl);
		builder.setView(tv);
		DialogMi = builder.create();
		DialogMi.setCancelable(false);
		DialogMi.setCanceledOnTouchOutside(false);
		DialogMi.show();
	}

	/**
	 * The same exit-only dialog as the failure box, but with a plain message instead of a custom
	 * view.
	 */
	private void miNetworkErrorBox() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context);
		builder.setTitle("提示");
		builder.setMessage("您的网络不可用，请检查后再试");
		builder.setPositiveButton("请退出", exitOcl);
		Dialog mDialog = builder.create();
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * The listener is handed to super, and the platform login is deferred to the handler;
	 * loginType is only logged.
	 */
	@Override
	public void login(LoginResultListener loginResultListener, int loginType) {
		super.login(loginResultListener, loginType);
		Log.d("LJ", "LJ MI login begin:->>" + loginType);
		Message vmessage = new Message();
		vmessage.what = message_MiLogin;
		mHandler.sendMessage(vmessage);

	}

	/**
	 * onUserAgreed is called before every miLogin, not only after the agree button, so login also
	 * proceeds on starts where the dialog was skipped. Results arrive in finishLoginProcess
	 * because this object is the listener.
	 */
	private void dologin() {

		Log.d("LJ", "LJ MI dologin:->>");
		MiCommplatform.getInstance().onUserAgreed(context);
		MiCommplatform.getInstance().miLogin(context, this);
	}

	@Override
	public void buyItem(BuyBundle bundle,
			BuyItemResultListener buyItemResultListener) {
		// A null bundle returns before super.buyItem, so nothing is stored and no result is ever
		// reported.
		if (bundle == null) {
			return;
		}
		super.buyItem(bundle, buyItemResultListener);

		// Apart from the order id, the purchase data is read from buyBD and initBD, not from
		// bundle. Six fields are joined with '|'; for example game 7, server 2, product 30, user
		// 99, mac m and channel c give "7|2|30|99|m|c".
		String cpUserInfo = buyBD.gameId + "|" + buyBD.serverId + "|"
				+ buyBD.productId + "|" + buyBD.userId + "|" + buyBD.mac + "|"
				+ initBD.channelId;
		// The callback reads the order field, so it reports whichever buyItem call set it last.
		order = bundle.orderId;
		MiBuyInfo miPayInfo = new MiBuyInfo();
		miPayInfo.setCpOrderId(order);// 订单号
		miPayInfo.setCpUserInfo(cpUserInfo);
		miPayInfo.setAmount((int) buyBD.productPrice);
		miPayInfo.setPurchaseName(buyBD.productName);

		Bundle mBundle = new Bundle();
		// 此参数是应用方选填参数，用户余额
		mBundle.putString("balance", "1000");
		// 此参数是应用方选填参数，游戏当前vip等级
		mBundle.putString("vip", "vip0");
		// 此参数是应用方选填参数，游戏当前等级
		mBundle.putString("lv", buyBD.userLVL);
		// 此参数是应用方选填参数，仙盟
		mBundle.putString("partyName", "");
		// 此参数是应用方选填参数，角色名
		mBundle.putString("roleName", buyBD.userName);
		// 此参数是应用方选填参数，角色ID
		mBundle.putString("roleId", buyBD.userId);
		// 此参数是应用方选填参数，当前所在服务器
		mBundle.putString("serverName", buyBD.serverName);
		miPayInfo.setExtraInfo(mBundle);

		// Any exception while starting the payment is only printed, so the buy listener gets no
		// result in that case.
		try {
			MiCommplatform.getInstance().miUniPay(context, miPayInfo,
					new OnPayProcessListener() {
						// 支付平台支付完毕后的回调接口。
						@Override
						public void finishPayProcess(int code) {
							Log.e("LJ requespurchase",
									"LJ Mi finishPayProcess---arg0=" + code);

							// Only code 0 reports success. Every other code, listed or not,
							// reports failure with the same order and product id, so the separate
							// cases differ only in the code logged above.
							switch (code) {
							case 0:

								// 支付成功
								onBuyItemResult
										.onBuyItemResult(true, order,
												buyBD.productId);

								break;
							case -12:
							case -18004:
								onBuyItemResult
										.onBuyItemResult(false, order,
												buyBD.productId);

								break;
							case -18003:
							case -18005:
								onBuyItemResult
										.onBuyItemResult(false, order,
												buyBD.productId);

								break;
							case -18006:
								onBuyItemResult
										.onBuyItemResult(false, order,
												buyBD.productId);

								break;
							case -102:
								onBuyItemResult
										.onBuyItemResult(false, order,
												buyBD.productId);
								break;
							default:
								onBuyItemResult
										.onBuyItemResult(false, order,
												buyBD.productId);
								break;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void reportOrderResult(BuyBundle bundle) {
		// Delivery counts as successful only when productNumber is exactly 1; any other count,
		// including 0 or 2, is reported as failed with the matching message.
		MiReportOrder reportOrder = new MiReportOrder();
		reportOrder.setCpOrderId(bundle.orderId);
		reportOrder
				.setDelivery(bundle.productNumber == 1);
		reportOrder
				.setErrMsg(bundle.productNumber == 1 ? "发货成功"
						: "发货失败");
		MiCommplatform.getInstance().miReportOrder(reportOrder);
	}

	@Override
	public void destroy(AppExistListener onExistListener_) {
		// The listener is stored before branching so both exit paths have it. With nobody logged
		// in, the base exit dialog is shown with exitOcl as its handler; otherwise the platform
		// exit flow decides.
		this.onExistListener = onExistListener_;
		if (!MiCommplatform.getInstance().isIsLoggedIn()) {// 没有登陆
			showExitDialog(exitOcl);
			return;
		}
		MiCommplatform.getInstance().miAppExit(context, new OnExitListner() {
			@Override
			public void onExit(int code) {
				Log.e("LJ", "LJ miZenranexSDK onExit Code:->"
						+ code);
				// Only 10001 tears down: the activity finishes, shared fields and listeners are
				// cleared, and the process is killed. Any other code just logs and the app keeps
				// running.
				if (code == 10001) {
					context.finish();
					if (initBD != null) {
						initBD = null;
					}
					if (buyBD != null) {
						buyBD = null;
					}
					if (onInitResult != null) {
						onInitResult = null;
					}
					if (onLoginResult != null) {
						onLoginResult = null;
					}
					if (onBuyItemResult != null) {
						onBuyItemResult = null;
					}
					if (onSwitchAccountResult != null) {
						onSwitchAccountResult = null;
					}
					context = null;
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					Log.e("LJ",
							"LJ miZenranexSDK onExit Code:->" + code);
				}

			}
		});
	}

	/**
	 * Follows the same rule as destroy: when logged out, it tears down at once; when logged in, it
	 * asks the platform and tears down only on 10001.
	 */
	private DialogInterface.OnClickListener exitOcl = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (!MiCommplatform.getInstance().isIsLoggedIn()) {
				context.finish();
				if (initBD != null) {
					initBD = null;
				}
				if (buyBD != null) {
					buyBD = null;
				}
				if (onInitResult != null) {
					onInitResult = null;
				}
				if (onLoginResult != null) {
					onLoginResult = null;
				}
				if (onBuyItemResult != null) {
					onBuyItemResult = null;
				}
				if (onSwitchAccountResult != null) {
					onSwitchAccountResult = null;
				}
				context = null;
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {

				MiCommplatform.getInstance().miAppExit(context,
						new OnExitListner() {
							@Override
							public void onExit(int code) {
								Log.e("LJ",
										"LJ miZenranexSDK onExit Code:->"
												+ code);
								if (code == 10001) {
									context.finish();
									if (initBD != null) {
										initBD = null;
									}
									if (buyBD != null) {
										buyBD = null;
									}
									if (onInitResult != null) {
										onInitResult = null;
									}
									if (onLoginResult != null) {
										onLoginResult = null;
									}
									if (onBuyItemResult != null) {
										onBuyItemResult = null;
									}
									if (onSwitchAccountResult != null) {
										onSwitchAccountResult = null;
									}
									context = null;
									android.os.Process.killProcess(android.os.Process
											.myPid());
								} else {
									Log.e("LJ",
											"LJ miZenranexSDK onExit Code:->"
													+ code);
								}

							}
						});

			}

		}
	};

	@Override
	public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
		Log.d("LJ", "LJ MI dologin finishLoginProcess arg0:->>"
				+ code);
		// Code 0 reports success. -12 and -18003 stay silent, -18006 shows the "logging in" box,
		// and any other code shows the failure box. The login listener is called only on success.
		// A "logging in" box from an earlier report is closed first, whatever this code is, so at
		// most one stays on screen.
		if (DialogMi != null) {
			DialogMi.dismiss();
		}
		if (code == 0) {
			// userName stays empty, and nickName is filled with the session id, so nickName and
			// session carry the same value.
			String userId = String.valueOf(accountInfo.getUid());
			String userName = "";
			String session = accountInfo.getSessionId();

			LoginResultBundle loginResultBundle = new LoginResultBundle();

			loginResultBundle.resultCode = ResultCode.LJ_LOGIN_SUCCESS;
			loginResultBundle.userId = userId;
			loginResultBundle.userName = userName;
			loginResultBundle.nickName = accountInfo.getSessionId();
			loginResultBundle.session = session;

			Log.d("LJ", "LJ MI dologin ok:->>" + userId);
			if (onLoginResult != null) {
				onLoginResult.onLoginResult(loginResultBundle);
			}
		} else if (-12 != code) {
			if (-18006 == code) {
				// 正在登陆,请稍候...
				miLoggingInBox();
			} else if (-18003 != code) {
				miLoginFailedBox();
			}
		}
	}

	/**
	 * Does nothing on this platform; showChangeRealNameWnd below is empty as well.
	 */
	@Override
	public void enterBBS() {
	}

	@Override
	public void showChangeRealNameWnd(String uid) {
	}

}
