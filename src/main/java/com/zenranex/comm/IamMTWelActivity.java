/*
 * Sets up the app's entry screen and, on a first launch, shows a consent dialog before startup
 * continues. onCreate registers the main activity class and the application object, then hands
 * over to the base class. tryShowUserPrivateDlg reads a stored flag: if it is empty or "0", it
 * builds a non-cancelable dialog whose text links three bracketed document titles to web pages.
 * The Agree button works only after the checkbox is ticked; it then stores "1" and calls
 * doCheckUpdate. Cancel stores "0" and closes the activity.
 */
package com.zenranex.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenranex.IamMT;
import com.zenranex.comm.application.MySdkApplication;

public class IamMTWelActivity extends WelActivity 

{
	/**
	 * Written only by the checkbox listener and read by the Agree handler, so the checkbox state
	 * survives between those two callbacks.
	 */
	private boolean bHasReadUserAgreementPrivate = false;   //用户有无勾选阅读了用户隐私和服务协议
	
    @Override
    protected void onCreate(Bundle bundle)
    {
    	// Both setters run before super.onCreate, so their values are already set when the base
    	// class's creation code runs.
    	SetMainActivityClass(IamMT.class);

		SetApplication(MySdkApplication.getInstance());
    	
        super.onCreate(bundle);
    }
    
    /**
     * 首次进入应用时展示隐私政策和用户协议对话框，已展示时返回 true
     */
    @Override
    protected boolean tryShowUserPrivateDlg()
    {
    	//应用第一次启动需要展示欢迎和用户隐私政策弹框
		String strIsFirstEnterApp = com.zenranex.comm.utils.Utils.getZenranexPrivateValueByKey(IamMTWelActivity.this, "IsFirstEnterApp");
		// An empty value and "0" are handled the same way, so the dialog comes back on every
		// launch until the user agrees.
		if(strIsFirstEnterApp.equalsIgnoreCase("")||strIsFirstEnterApp.equalsIgnoreCase("0"))
		{
			final Activity pActivity = this;
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			// A non-cancelable dialog cannot be dismissed with Back or an outside tap, so the user
			// must choose Cancel or Agree.
			alertDialog.setCancelable(false);
			Window window = alertDialog.getWindow();
			if (window != null) {
				// The layout and view ids are looked up by resource name at runtime instead of
				// through compile-time R constants.
				int layoutId = getResources().getIdentifier("activity_agreementprivate", "layout", this.getPackageName());
				window.setContentView(layoutId);

				// 让Dialog居中显示
				window.setGravity(Gravity.CENTER);

				TextView tv_content = window.findViewById(
						getResources().getIdentifier("tv_content","id", this.getPackageName()));
				TextView tv_cancel = window.findViewById(
						getResources().getIdentifier("tv_cancel","id", this.getPackageName()));
				TextView tv_agree = window.findViewById(
						getResources().getIdentifier("tv_agree", "id", this.getPackageName()));
				CheckBox cb_tv_read = window.findViewById(
						getResources().getIdentifier("tv_read", "id", this.getPackageName()));

				SpannableStringBuilder builder = new SpannableStringBuilder();
				String welcomeText = "        感谢您对本公司的支持!本公司非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款。\n        为向您提供良好的游戏服务，我们集成了小米游戏联运SDK，相关信息具体如下\n开发者名称: \n北京瓦力网络科技有限公司\n使用目的: \n提供游戏账号登录、支付、实名制与防沉迷管理\n共享的个人信息类型: \n设备标识【OAID、加密的Android ID、IMEI号(针对安卓P及之前)】、设备信息(设备厂商、型号、归属地、运营商名称等)、软件相关信息(Android系统和SDK版本号、Android ID、游戏服务版本号、wifi 的 SSID/BSSID、MIUI版本号等)、个人信息【姓名和身份证号码(用于实名制、防沉迷功能)、第三方账号信息（用于实现登录账号）、游戏的ID、游戏包名、游戏版本号、游戏商品名称、商品金额和安装来源（用于实现支付功能）】。\n可能调用的权限: \n访问网络状态、获取设备信息、写入设备存储、获取传感器、读取应用列表、相机。\n《小米隐私政策》\n        如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!";
				builder.append(welcomeText);
				//隐私政策
				int keyStart =welcomeText.indexOf("《", 0 );
				int keyEnd = keyStart+"《隐私政策》".length();
				ClickableSpan clickableSpan = new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						com.zenranex.comm.utils.Utils.openURL(pActivity,"http://portal.example/api/mtreg/private.html");
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.BLUE);
						ds.setUnderlineText(true);// 设置下划线
					}
				};
				builder.setSpan(clickableSpan,  keyStart,keyEnd, 0);
				// Searching from the previous keyEnd finds the next "《", so the three titles must
				// appear in the text in the same order as these searches.
				keyStart = welcomeText.indexOf("《", keyEnd);
				keyEnd = keyStart+"《用户协议》".length();
				clickableSpan = new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						com.zenranex.comm.utils.Utils.openURL(pActivity,"http://portal.example/api/mtreg/agreement_detail.html");
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.BLUE);
						ds.setUnderlineText(true);// 设置下划线
					}
				};
				builder.setSpan(clickableSpan, keyStart, keyEnd, 0);

				keyStart = welcomeText.indexOf("《", keyEnd);
				// The third title is eight characters long, so this span is two characters longer
				// than the first two.
				keyEnd = keyStart+"《小米隐私政策》".length();
				clickableSpan = new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						com.zenranex.comm.utils.Utils.openURL(pActivity,"https://dev.mi.com/distribute/doc/details?pId=1402");
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.BLUE);
						ds.setUnderlineText(true);// 设置下划线
					}
				};
				builder.setSpan(clickableSpan,  keyStart,keyEnd, 0);


				// Without LinkMovementMethod, taps on the TextView would not reach the
				// ClickableSpan onClick handlers.
				tv_content.setMovementMethod(LinkMovementMethod.getInstance());
				tv_content.setText(builder, TextView.BufferType.SPANNABLE);

				tv_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Storing "0" means the dialog appears again on the next launch, and
						// finish() closes this screen without continuing startup.
						com.zenranex.comm.utils.Utils.setZenranexPrivateValueByKey(pActivity,"IsFirstEnterApp", "0");

						alertDialog.cancel();
						pActivity.finish();
					}
				});

				tv_agree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Agreement is refused, with a toast, until the checkbox has set the flag
						// to true.
						if(bHasReadUserAgreementPrivate!=true)
						{
							Toast.makeText(pActivity, "请先勾选我已同意《隐私政策》和《用户协议》", Toast.LENGTH_LONG).show();
							return;
						}
						com.zenranex.comm.utils.Utils.setZenranexPrivateValueByKey(pActivity,"IsFirstEnterApp", "1");

						alertDialog.cancel();

						// Startup continues through doCheckUpdate only after consent has been
						// stored as "1".
						IamMTWelActivity.this.doCheckUpdate();
					}
				});

				cb_tv_read.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						bHasReadUserAgreementPrivate = isChecked;
					}
				});
			}
			// The return value is true whenever the stored flag calls for the dialog, and false
			// when the dialog was not needed.
			return true;
		}
		else{
			return false;
		}
    }


}
