/*
 * Robolectric tests of the first-run agreement flow of the app's launcher activity. Each test
 * starts whichever activity the manifest marks as launcher, finds the dialog's views by resource
 * name and reads the "IsFirstEnterApp" preference, which is empty before any choice, "1" after
 * agreeing and "0" after cancelling. Agreeing needs the read box ticked, then opens IamMT and
 * finishes the launcher. Cancelling finishes without opening anything, and a stored "1" skips the
 * dialog.
 */
package com.zenranex.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zenranex.IamMT;
import com.zenranex.comm.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IamMTWelActivityTest {

	/** Starts the activity that the manifest names as the launcher, as Android would. */
	private Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/**
	 * The id is looked up by name at run time. An unknown name gives 0, which matches no view.
	 */
	private static <V extends View> V view(Dialog dialog, String name) {
		Context app = RuntimeEnvironment.getApplication();
		return dialog.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
	}

	private static String stored() {
		return Utils.getZenranexPrivateValueByKey(RuntimeEnvironment.getApplication(), "IsFirstEnterApp");
	}

	@Test
	public void firstLaunchShowsAgreementWhoseLinksOpenTheirPages() throws Exception {
		Activity activity = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView content = view(dialog, "tv_content");
		assertTrue(content.getText().toString().contains("小米游戏联运SDK"));

		Spanned text = (Spanned) content.getText();
		// The test relies on getSpans returning the links in text order, so titles[i] and pages[i]
		// pair with the i-th link. getNextStartedActivity consumes each intent, so every pass of
		// the loop sees only the intent from its own click.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		String[] titles = { "《隐私政策》", "《用户协议》", "《小米隐私政策》" };
		String[] pages = { "private.html", "agreement_detail.html", "dev.mi.com/distribute/doc/details?pId=1402" };
		assertEquals(3, links.length);
		for (int i = 0; i < links.length; i++) {
			assertEquals(titles[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
			links[i].onClick(content);
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertTrue(opened.getDataString().endsWith(pages[i]));
		}
	}

	@Test
	public void agreeNeedsTheBoxTickedThenOpensTheGame() throws Exception {
		Activity activity = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();

		((TextView) view(dialog, "tv_agree")).performClick();
		assertEquals("请先勾选我已同意《隐私政策》和《用户协议》", ShadowToast.getTextOfLatestToast());
		assertEquals("", stored());
		assertTrue(dialog.isShowing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		((TextView) view(dialog, "tv_read")).performClick();
		((TextView) view(dialog, "tv_agree")).performClick();
		assertEquals("1", stored());
		assertFalse(dialog.isShowing());
		assertEquals(IamMT.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelClosesAndTheNextLaunchAsksAgain() throws Exception {
		Activity activity = launch();
		((TextView) view(ShadowDialog.getLatestDialog(), "tv_cancel")).performClick();
		// Cancel writes "0", not an empty value, yet the next launch still shows the dialog, so
		// only "1" counts as agreed.
		assertEquals("0", stored());
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// Preferences persist within one test, so this second launch reads the "0" stored just
		// above.
		launch();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void laterLaunchOpensTheGameAtOnce() throws Exception {
		Utils.setZenranexPrivateValueByKey(RuntimeEnvironment.getApplication(), "IsFirstEnterApp", "1");
		Activity activity = launch();
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(IamMT.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
