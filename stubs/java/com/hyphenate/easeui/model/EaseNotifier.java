// Stand-in for the Hyphenate chat UI kit (the screens of a chat service that can't be reached here): the
// new-message notifier.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;

/**
 * 新消息提醒：震动加提示音，或状态栏通知
 */
public class EaseNotifier {
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat_message";
	private final Context appContext;

	public EaseNotifier(Context appContext) {
		this.appContext = appContext;
	}

	/**
	 * 短震动并播放默认通知提示音
	 */
	@SuppressWarnings("deprecation")
	public void vibrateAndPlayTone(EMMessage message) {
		Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
		Ringtone ringtone = RingtoneManager.getRingtone(appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/**
	 * 状态栏通知：标题为发送者昵称，内容为消息文本
	 */
	@SuppressWarnings("deprecation")
	public void onNewMsg(EMMessage message) {
		// The notification is posted whether or not the app is in front and sets no tap action;
		// the kit's notifier posts only while the app is in the background and opens the app on
		// tap.
		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(appContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(appContext);
		}
		EaseUser user = EaseUserUtils.getUserInfo(message.getFrom());
		String sender = user == null ? message.getFrom() : user.getNickname();
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(sender).setContentText(message.getText()).setAutoCancel(true);
		manager.notify(NOTIFY_ID, builder.build());
	}
}
