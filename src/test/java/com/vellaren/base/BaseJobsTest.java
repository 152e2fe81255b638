/*
 * Checks the behaviour that the app's screens share through their base activity, application and
 * fragment, using LoginActivtiy and MainActivtiy started through AppTest.launch so that each is
 * torn down after its test. The tests cover config lookups, meta-data fallbacks, the one-time read
 * of version and phone info, the progress dialog, the application's activity stack and exit paths,
 * and the fragment helpers. InitClass and BaseApplication keep static state across tests, so the
 * version test resets the InitClass flags before it launches.
 */
package com.vellaren.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;

import com.vellaren.owners.R;
import com.vellaren.owners.activity.LoginActivtiy;
import com.vellaren.owners.activity.MainActivtiy;
import com.vellaren.owners.AppTest;
import com.vellaren.ta.util.config.TAPreferenceConfig;
import com.vellaren.ta.util.config.TAPropertiesConfig;
import com.vellaren.ta.util.layoutloader.TALayoutLoader;
import com.vellaren.utils.InitClass;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class BaseJobsTest extends AppTest {

	@Test
	public void screenServices() {
		LoginActivtiy a = launch(LoginActivtiy.class);
		// Each config getter also makes its result the current config, and the assertions depend
		// on this order: the current config starts as the preference config, reading the
		// properties config makes that current, getPreferenceConfig switches back, and getConfig
		// with 7 returns the properties config again.
		assertTrue(a.getCurrentConfig() instanceof TAPreferenceConfig);
		assertTrue(a.getPropertiesConfig().isLoadConfig());
		assertTrue(a.getCurrentConfig() instanceof TAPropertiesConfig);
		assertSame(a.getPreferenceConfig(), a.getCurrentConfig());
		assertSame(a.getPropertiesConfig(), a.getConfig(7));
		assertSame(a.getPropertiesConfig(), a.getCurrentConfig());
		// APPKEY is read through the current config, which at this point is the properties config.
		assertEquals("vellaren-owners", a.getCurrentConfig().getString("APPKEY", ""));

		assertEquals("login", a.getModuleName());
		assertEquals("login", a.getLayouName());
		assertSame(a.getFileCache(), a.getFileCache());
		// Launching the screen leaves a "vellaren" folder under the cache dir.
		assertTrue(new File(a.getCacheDir(), "vellaren").isDirectory());
		assertSame(TALayoutLoader.getInstance(a), a.getLayoutLoader());

		a.showMsg("m1");
		assertEquals("m1", ShadowToast.getTextOfLatestToast());
		// The only difference between showMsgCenter and showMsg is that showMsgCenter centres the
		// toast, which is checked through its gravity.
		a.showMsgCenter("m2");
		assertEquals("m2", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
	}

	@Test
	public void metaDataLookupsFallBackToTheDefault() {
		LoginActivtiy a = launch(LoginActivtiy.class);
		// With no meta-data installed, both lookups return the default. The Bundle is then set on
		// the application info and on a registered ActivityInfo for this screen. After that the
		// same key returns "v", and an unknown key still returns the default.
		assertEquals("d", a.getApplicationMetaData("k", "d"));
		assertEquals("d", a.getActivityMetaData("k", "d"));
		Bundle md = new Bundle();
		md.putString("k", "v");
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		pm.getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData = md;
		ActivityInfo info = new ActivityInfo();
		info.name = LoginActivtiy.class.getName();
		info.packageName = a.getPackageName();
		info.metaData = md;
		pm.addOrUpdateActivity(info);
		assertEquals("v", a.getApplicationMetaData("k", "d"));
		assertEquals("v", a.getActivityMetaData("k", "d"));
		assertEquals("d", a.getApplicationMetaData("x", "d"));
		assertEquals("d", a.getActivityMetaData("x", "d"));
	}

	@Test
	public void versionInfoIsReadOncePerProcess() {
		// InitClass keeps these statics for the whole process, so they are reset first. Without
		// the reset, an earlier test could already have set IS_GET_PHONE_INFO, and this launch
		// would read nothing.
		InitClass.IS_GET_PHONE_INFO = false;
		InitClass.APP_VERSION = "";
		InitClass.PHONE_INFO.clear();
		shadowOf(BaseApplication.getInstance().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		MainActivtiy m = launch(MainActivtiy.class);
		assertEquals("860000000000001", InitClass.PHONE_INFO.get("IMEI"));
		// The device id must reach PHONE_INFO, but it must not appear in any log message.
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			assertFalse(l.msg, l.msg.contains("860000000000001"));
		}
		assertEquals("1.0", InitClass.APP_VERSION);
		assertEquals(1, InitClass.APP_VERSION_CODE);
		assertEquals("1", InitClass.PHONE_INFO.get("AppVersionCode"));
		assertTrue(InitClass.IS_GET_PHONE_INFO);
		// Now that IS_GET_PHONE_INFO is true, a further getVersonInfo call leaves the sentinel "x"
		// in place, so the read happens only once per process.
		InitClass.APP_VERSION = "x";
		m.getVersonInfo();
		assertEquals("x", InitClass.APP_VERSION);
	}

	@Test
	public void progressDialog() {
		LoginActivtiy a = launch(LoginActivtiy.class);
		ShadowActivity s = shadowOf(a);
		a.showProgress();
		Dialog d = s.getDialogById(s.getLastShownDialogId());
		assertTrue(d.isShowing());
		// hideProgress dismisses the dialog and also forgets it, so the last shown id no longer
		// resolves to a dialog.
		a.hideProgress();
		assertFalse(d.isShowing());
		assertNull(s.getDialogById(s.getLastShownDialogId()));
		assertNull(a.onCreateDialog(7));
	}

	@Test
	public void activityStack() {
		BaseApplication app = BaseApplication.getInstance();
		LoginActivtiy a = launch(LoginActivtiy.class), b = launch(LoginActivtiy.class);
		MainActivtiy m = launch(MainActivtiy.class);
		assertEquals(3, app.size());
		assertSame(m, app.currentActivity());
		// finishActivity with a class finishes the stacked activities of that class, which here
		// are both logins. BaseA.class matches none of the three, so the count stays 3.
		app.finishActivity(BaseA.class);
		assertEquals(3, app.size());
		app.finishActivity(LoginActivtiy.class);
		assertTrue(a.isFinishing() && b.isFinishing() && !m.isFinishing());
		assertSame(m, app.currentActivity());
		// Without an argument, finishActivity finishes the current activity, the one launched
		// last, and this empties the stack.
		app.finishActivity();
		assertTrue(m.isFinishing());
		assertEquals(0, app.size());

		a = launch(LoginActivtiy.class);
		b = launch(LoginActivtiy.class);
		LoginActivtiy c = launch(LoginActivtiy.class);
		// finishOther keeps only the activity launched last, c, and finishes the two before it.
		app.finishOther();
		assertTrue(a.isFinishing() && b.isFinishing() && !c.isFinishing());
		assertEquals(1, app.size());
		app.finishActivity(c);
		assertTrue(c.isFinishing());
		assertEquals(0, app.size());

		a = launch(LoginActivtiy.class);
		b = launch(LoginActivtiy.class);
		app.AppExit();
		assertTrue(a.isFinishing() && b.isFinishing());
		assertEquals(0, app.size());
	}

	@Test
	public void exitCalls() {
		LoginActivtiy a = launch(LoginActivtiy.class), b = launch(LoginActivtiy.class);
		// Moving the task to the back finishes nothing. exitApp finishes every activity and then
		// calls System.exit(0), which assertExits traps.
		b.exitAppToBackground();
		assertTrue(shadowOf(b).isTaskMovedToBack());
		assertFalse(a.isFinishing() || b.isFinishing());
		assertExits(b::exitApp);
		assertTrue(a.isFinishing() && b.isFinishing());
		assertEquals(0, BaseApplication.getInstance().size());
	}

	@Test
	public void fragmentLoginMessagesAndMsgBox() {
		ActivityController<MainActivtiy> c = Robolectric.buildActivity(MainActivtiy.class).setup();
		MainActivtiy m = c.get();
		BaseFragment f = (BaseFragment) m.getSupportFragmentManager().findFragmentById(R.id.tab_content);
		f.showLgoin();
		ShadowActivity.IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(LoginActivtiy.class.getName(), r.intent.getComponent().getClassName());
		// A request started from a fragment carries fragment bookkeeping in the upper 16 bits of
		// the request code, so only the low 16 bits hold the code, 4.
		assertEquals(4, r.requestCode & 0xffff);
		BaseFragment.showMsg("f1");
		assertEquals("f1", ShadowToast.getTextOfLatestToast());
		BaseFragment.showMsgCenter("f2");
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
		// newMsgBox only builds the dialog without showing it. The test shows it here so it can
		// read the message and the cancelable flag.
		f.newMsgBox();
		assertFalse(f.progressDialog.isShowing());
		f.progressDialog.show();
		assertEquals("加载中，请稍后......", shadowOf(f.progressDialog).getMessage());
		assertTrue(shadowOf(f.progressDialog).isCancelable());
		c.pause().stop().destroy();
		// objContent still holds the application context after the fragment's screen has been
		// destroyed.
		assertSame(m.getApplicationContext(), BaseFragment.objContent);
	}
}
