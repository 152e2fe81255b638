/*
 * Tests the chat pieces with ME signed in to the chat client before each test and the user map
 * cleared. newCat opens a page, drives its start and calls the page's NewCat by reflection,
 * returning the intent it started. receive injects incoming messages through the chat manager, so
 * the app's listeners run as for a server message. The tests check the chat screen, the message
 * list on tab3, the users the app's listener keeps from message attributes, and the user
 * provider's fallbacks.
 */
package com.vellaren.owners.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.vellaren.base.BaseApplication;
import com.vellaren.owners.AppTest;
import com.vellaren.owners.R;
import com.vellaren.owners.activity.*;
import com.vellaren.utils.InitClass;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChatJobsTest extends AppTest {
	static final String ME = "13900000001", PEER = "13900000002";
	BaseApplication app;
	MainActivtiy main;

	@Before
	public void signIn() {
		app = BaseApplication.getInstance();
		InitClass.Logout();
		InitClass.USERNAME = ME;
		InitClass.EasemobLogin(ME);
		EaseUserUtils.setUserMap(new HashMap<String, EaseUser>());
	}

	/**
	 * Walks child indexes from v, e.g. at(root, 0, 1, 0) is child 0 of child 1 of root's child 0;
	 * the cast is unchecked, so a wrong type fails in the caller.
	 */
	@SuppressWarnings("unchecked")
	static <T extends View> T at(View v, int... path) {
		for (int i : path) {
			v = ((ViewGroup) v).getChildAt(i);
		}
		return (T) v;
	}

	/**
	 * Joins the values with "|" and drops the leading bar; a missing extra shows as "null", and at
	 * least one key is needed or substring(1) throws.
	 */
	static String extras(Intent i, String... keys) {
		String s = "";
		for (String k : keys) {
			s += "|" + i.getStringExtra(k);
		}
		return s.substring(1);
	}

	/**
	 * attrs are key, value pairs, so their count must be even.
	 */
	static void receive(String text, String from, String... attrs) {
		EMMessage m = EMMessage.createTxtReceiveMessage(text, from);
		for (int i = 0; i < attrs.length; i += 2) {
			m.setAttribute(attrs[i], attrs[i + 1]);
		}
		EMClient.getInstance().chatManager().receiveMessage(m);
	}

	/**
	 * The page is opened with a relative URL and its start is simulated at SITE_URL plus the same
	 * path; one String parameter type is built per argument so the matching NewCat overload is
	 * found.
	 */
	Intent newCat(String... args) throws Exception {
		WebViewActivtiy page = launch(WebViewActivtiy.class, new Intent().putExtra("URL", "/h5/x"));
		WebView w = page.findViewById(R.id.webview);
		shadowOf(w).getWebViewClient().onPageStarted(w, InitClass.SITE_URL + "/h5/x", null);
		Object js = shadowOf(w).getJavascriptInterface("JsInterface");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = js.getClass().getMethod("NewCat", types);
		m.setAccessible(true);
		m.invoke(js, (Object[]) args);
		Intent started = shadowOf(page).getNextStartedActivity();
		// The page must finish exactly when NewCat sent the user to login.
		assertEquals(started != null && started.getComponent().getClassName().equals(LoginActivtiy.class.getName()), page.isFinishing());
		return started;
	}

	ListView tab3() {
		main = launch(MainActivtiy.class);
		main.findViewById(R.id.tab3).performClick();
		idle();
		return at(main.findViewById(R.id.containerlist), 0, 0);
	}

	@Test
	public void newCatFromPage() throws Exception {
		Intent i = newCat(PEER);
		assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(EMMessage.ChatType.Chat, i.getSerializableExtra("chatType"));
		// With only an id, fromNickname defaults to ME, toAvatar to InitClass.AVATAR_DEF and
		// toNickname to the id.
		assertEquals(PEER + "|" + ME + "|" + InitClass.AVATAR_DEF + "|" + PEER, extras(i, "userId", "fromNickname", "toAvatar", "toNickname"));
		// The id " 7 " arrives trimmed as "7".
		assertEquals("7|a.png|七", extras(newCat(" 7 ", "a.png", "七"), "userId", "toAvatar", "toNickname"));
		// Chatting with oneself starts nothing and shows a toast.
		assertNull(newCat(ME));
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
		InitClass.Logout();
		assertEquals(LoginActivtiy.class.getName(), newCat(PEER).getComponent().getClassName());
	}

	@Test
	public void chatScreen() throws Exception {
		ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("userId", PEER).putExtra("fromAvatar", "me.png")
				.putExtra("fromNickname", "老司机").putExtra("toAvatar", "p.png").putExtra("toNickname", "小王"));
		assertEquals("小王", ((TextView) chat.findViewById(R.id.apptitle)).getText().toString());
		View root = chat.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		ListView list = at(root, 0, 0);
		// The fragment's layout puts the list at 0,0, the input at 0,1,0 and the send button at
		// 0,1,1.
		EditText input = at(root, 0, 1, 0);
		input.setText("你好");
		at(root, 0, 1, 1).performClick();
		EMMessage sent = EMClient.getInstance().chatManager().getConversation(PEER).getLastMessage();
		assertEquals(ME + ":你好", sent.getFrom() + ":" + sent.getText());
		String attrs = "";
		for (String k : new String[] { "fromAvatar", "fromNickname", "toAvatar", "toNickname" }) {
			attrs += sent.getStringAttribute(k, "") + "|";
		}
		// The sent message carries the four names and avatars from the intent as attributes.
		assertEquals("me.png|老司机|p.png|小王|", attrs);
		assertEquals(1, list.getCount());

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A message from a third user does not enter this chat's list and does not vibrate, but
		// posts a notification titled with its fromNickname.
		receive("喂", "13900000003", "fromAvatar", "c.png", "fromNickname", "老张");
		assertEquals(1, list.getCount());
		assertFalse(shadowOf(vibrator).isVibrating());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("老张:喂", shadowOf(n).getContentTitle() + ":" + shadowOf(n).getContentText());

		receive("在", PEER);
		// A message sent from ME's other device in PEER's conversation also enters the list: 3
		// rows, vibration, no new notification.
		EMClient.getInstance().chatManager().receiveMessage(EMMessage.createTxtSendMessage("另一台手机发的", PEER));
		assertEquals(3, list.getCount());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void appListenerKeepsUsers() throws Exception {
		ListView list = tab3();
		assertEquals(0, list.getCount());
		// Receiving a message with all four attributes stores ME from the to-attributes and PEER
		// from the from-attributes, and saves a userlist in the config.
		receive("在吗", PEER, "fromAvatar", "p.png", "fromNickname", "小王", "toAvatar", "me.png", "toNickname", "老司机");
		assertEquals(1, list.getCount());
		assertEquals("老司机", EaseUserUtils.getUserMap(ME).getNickname());
		assertEquals("p.png", EaseUserUtils.getUserMap(PEER).getAvatar());
		assertTrue(app.getCurrentConfig().getString("userlist", "").contains("小王"));
		EaseUserUtils.setUserMap(new HashMap<String, EaseUser>());
		// initCat rebuilds the cleared map from the saved userlist; getContactList below does the
		// same.
		app.initCat(app);
		assertEquals("小王", EaseUserUtils.getUserInfo(PEER).getNickname());
		EaseUserUtils.setUserMap(new HashMap<String, EaseUser>());
		assertEquals("me.png", app.getContactList().get(ME).getAvatar());
		assertEquals("老司机", EaseUserUtils.getUserMap(ME).getNickname());
	}

	@Test
	public void messagesTab() throws Exception {
		EaseUserUtils.setUserMap(PEER, "p.png", "小王");
		receive("在吗", PEER);
		ListView list = tab3();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小王", ((TextView) at(row, 0)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(PEER + "|p.png|小王|" + ME, extras(i, "userId", "toAvatar", "toNickname", "fromNickname"));
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment lists = fm.findFragmentById(R.id.containerlist), t3 = fm.findFragmentById(R.id.tab_content);
		// Detaching and attaching tab3 recreates its list fragment: the old one is no longer added
		// and the new list still shows the one conversation.
		fm.beginTransaction().detach(t3).commit();
		idle();
		fm.beginTransaction().attach(t3).commit();
		idle();
		assertFalse(lists.isAdded());
		assertEquals(1, ChatJobsTest.<ListView>at(main.findViewById(R.id.containerlist), 0, 0).getCount());
	}

	@Test
	public void providerFallsBackToUsername() {
		EaseUserUtils.setUserMap(PEER, "", "小王");
		EaseUserUtils.setUserMap("3", "c.png", "老张");
		// An empty avatar makes the provider give the username as nickname, while an entry with an
		// avatar keeps its nickname.
		assertEquals(PEER, EaseUserUtils.getUserInfo(PEER).getNickname());
		assertEquals("老张", EaseUserUtils.getUserInfo("3").getNickname());
		EaseUser u = EaseUserUtils.getUserInfo("zed");
		// An unknown user gets its username as nickname, an upper-case initial letter and no
		// avatar.
		assertEquals("zed|Z|null", u.getNickname() + "|" + u.getInitialLetter() + "|" + u.getAvatar());
	}

	@Test
	public void listenerNeedsAvatarAndNickname() {
		// Only a message with both a non-empty fromAvatar and a fromNickname adds its sender to
		// the map.
		receive("a", PEER, "fromAvatar", "p.png", "toNickname", "老司机");
		receive("b", PEER, "fromNickname", "小王", "toAvatar", "me.png");
		receive("d", "3", "fromAvatar", new String(""), "fromNickname", "老张");
		assertTrue(EaseUserUtils.getUserMap().isEmpty());
		receive("c", PEER, "fromAvatar", "p.png", "fromNickname", "小王");
		assertEquals("[" + PEER + "]", EaseUserUtils.getUserMap().keySet().toString());
	}
}
