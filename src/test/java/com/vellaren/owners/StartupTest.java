/*
 * Checks a cold start of the app with a user id and phone number already stored in preferences.
 * Re-running the application's onCreate must sign that user in to the chat client. The launcher
 * activity must open on the tab2 page and show the page at InitClass.MyUrl once tab4 is clicked.
 */
package com.vellaren.owners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.vellaren.base.BaseApplication;
import com.vellaren.owners.activity.MainActivtiy;
import com.vellaren.ta.util.config.TAPreferenceConfig;
import com.vellaren.utils.InitClass;

import org.junit.Test;

public class StartupTest extends AppTest {

	@Test
	public void startSignsInTheStoredUserAndShowsTheTabs() throws Exception {
		Intent launch = BaseApplication.getInstance().getPackageManager()
				.getLaunchIntentForPackage(BaseApplication.getInstance().getPackageName());
		assertEquals(MainActivtiy.class.getName(), launch.getComponent().getClassName());
		// Logging out first means the later getCurrentUser check can only pass if onCreate itself
		// signed the stored user in.
		EMClient.getInstance().logout(true);
		TAPreferenceConfig.getPreferenceConfig(BaseApplication.getInstance()).setInt("uid", 5);
		TAPreferenceConfig.getPreferenceConfig(BaseApplication.getInstance()).setString("username", "13900000001");
		// Called again by hand so that it reads the preferences just written; the application
		// object was created before they existed.
		BaseApplication.getInstance().onCreate();
		assertEquals(5, InitClass.UID);
		assertEquals("13900000001", EMClient.getInstance().getCurrentUser());
		MainActivtiy main = launch(MainActivtiy.class, launch);

		assertEquals("上门检测", ((TextView) main.findViewById(R.id.tab2)).getText().toString());
		assertTrue(main.findViewById(R.id.tab2).isSelected());
		WebView web = (WebView) main.findViewById(R.id.webview);
		assertEquals(InitClass.SITE_URL + "/h5/trade", shadowOf(web).getLastLoadedUrl());
		assertTrue(InitClass.SITE_URL.startsWith("http://127.0.0.1:"));

		main.findViewById(R.id.tab4).performClick();
		idle();
		assertTrue(main.findViewById(R.id.tab4).isSelected());
		ViewGroup content = (ViewGroup) main.findViewById(R.id.tab_content);
		// tab2's view stays in tab_content and tab4's is added next to it, so a tab switch hides
		// the old page rather than replacing it.
		assertEquals(2, content.getChildCount());
		WebView my = (WebView) content.getChildAt(1).findViewById(R.id.webview);
		assertEquals(InitClass.MyUrl, shadowOf(my).getLastLoadedUrl());
		assertTrue(my.isShown() && !web.isShown());
	}
}
