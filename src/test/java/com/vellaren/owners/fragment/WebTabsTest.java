/*
 * Tests the three web tabs built by TabFragment2, TabFragment5 and TabFragment4 in tab_content.
 * For each one it checks the page and title, that a Refresh event reloads its own URL, and that
 * its fragment is the pull-to-refresh listener that reloads the WebView. It also checks that the
 * user agent carries the session and one uid, and that a finished page ends refreshing. Last it
 * checks that a resume with InitClass.isWebLoadBoolean set clears the flag and returns only the
 * first tab to its page.
 */
package com.vellaren.owners.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.vellaren.owners.AppTest;
import com.vellaren.owners.R;
import com.vellaren.owners.activity.MainActivtiy;
import com.vellaren.owners.datas.WebViewEvent;
import com.vellaren.utils.InitClass;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WebTabsTest extends AppTest {

	@Test
	public void webTabsShowTheirPageAndReloadOnRefreshPullAndResume() throws Exception {
		// Built directly rather than with launch so the test can pause and resume it; the finally
		// block destroys it.
		ActivityController<MainActivtiy> c = Robolectric.buildActivity(MainActivtiy.class).setup();
		try {
			MainActivtiy m = c.get();
			m.findViewById(R.id.tab5).performClick();
			// Clicking tab5 then tab4 adds their views after tab2's, giving the order of the
			// arrays below.
			m.findViewById(R.id.tab4).performClick();
			idle();
			ViewGroup content = (ViewGroup) m.findViewById(R.id.tab_content);
			String[] urls = { InitClass.TradeUrl, InitClass.ZPZGUrl, InitClass.MyUrl };
			String[] titles = { "上门检测", "正品直购", "" };
			Class<?>[] owners = { TabFragment2.class, TabFragment5.class, TabFragment4.class };
			// The listener is a private field of PullToRefreshBase, so it is read by reflection.
			Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			listener.setAccessible(true);
			// Set so the user agent can be checked; the finally block resets it.
			InitClass.SESSION = "s-tabs";
			for (int i = 0; i < 3; i++) {
				View tab = content.getChildAt(i);
				WebView web = web(content, i);
				assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
				assertEquals(titles[i], ((TextView) tab.findViewById(R.id.apptitle)).getText().toString());

				// The page is moved away first so the reload back to urls[i] can be seen.
				web.loadUrl(InitClass.SITE_URL + "/h5/other");
				EventBus.getDefault().post(new WebViewEvent("Refresh", "", ""));
				assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());

				PullToRefreshBase<?> pull = tab.findViewById(R.id.pull_refresh_webview);
				assertTrue(owners[i].isInstance(listener.get(pull)));
				int reloads = shadowOf(web).getReloadInvocations();
				((PullToRefreshBase.OnRefreshListener) listener.get(pull)).onRefresh(pull);
				assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
				String ua = web.getSettings().getUserAgentString();
				// uid must appear once, so setting the user agent again must not append it a
				// second time.
				assertTrue(ua, ua.endsWith(" session/s-tabs") && ua.indexOf(" uid/") == ua.lastIndexOf(" uid/"));
				pull.setRefreshing();
				// Finishing a page must end the pull's refreshing state.
				shadowOf(web).getWebViewClient().onPageFinished(web, urls[i]);
				assertFalse(pull.isRefreshing());
			}

			for (int i = 0; i < 3; i++) {
				web(content, i).loadUrl(InitClass.SITE_URL + "/h5/other");
			}
			InitClass.isWebLoadBoolean = true;
			c.pause().resume();
			assertFalse(InitClass.isWebLoadBoolean);
			// Only the first tab went back to its page; the second still shows the other page.
			assertEquals(InitClass.TradeUrl, shadowOf(web(content, 0)).getLastLoadedUrl());
			assertEquals(InitClass.SITE_URL + "/h5/other", shadowOf(web(content, 1)).getLastLoadedUrl());
		} finally {
			InitClass.SESSION = "";
			c.pause().stop().destroy();
		}
	}

	private static WebView web(ViewGroup content, int i) {
		return content.getChildAt(i).findViewById(R.id.webview);
	}
}
