/*
 * Handles Xiaomi push callbacks for pass-through messages, notification clicks and registration
 * results. A pass-through message is dropped unless it has content and a message id; its JSON
 * becomes a Bundle, is tagged and counted, goes through the dispatcher chain, and is then either
 * posted as a PushEvent or logged, depending on pushId and language. A click shows the
 * notification for the message's type when the payload is complete; otherwise it falls back to
 * ClickMessageRunnable on the main thread. A registration result updates the stored token only
 * when registration succeeded and the token changed.
 */
package com.belvalin.push.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.belvalin.event.EventDispatcher;
import com.belvalin.event.push.EventLogger;
import com.belvalin.event.push.PushEvent;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.push.manager.PushConfig;
import com.belvalin.push.PushUtils;
import com.belvalin.push.common.PushChannel;
import com.belvalin.push.common.PushManager;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.push.common.notification.BasePushNotifier;
import com.belvalin.push.common.notification.PushHandlerFactory;
import com.belvalin.push.log.PushLogger;
import com.belvalin.push.notification.PushStatsReporter;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.support.DebugLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 1. 接收透传消息，
 * 2. 注册回调
 * 3. 点击消息
 */
public class MiMessageReceiver extends PushMessageReceiver {

	/**
	 * Static and bound to the main looper, so every receiver instance posts its click fallback to
	 * the main thread, whatever thread the callback arrives on.
	 */
	private static Handler sHandler = new Handler(Looper.getMainLooper());

	/**
	 * 通知栏消息点击回调
	 */
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		clickMiMsg(context, message);
	}

	/**
	 * The notifier path needs non-null extras, a pushId, the current language and a type; if any
	 * one is missing, control goes to the fallback branch instead.
	 */
	private void clickMiMsg(Context context, MiPushMessage message) {
		try {
			String content = message.getContent();
			Bundle extras = PushUtils.parseJsonToBundle(content);
			if (extras != null && !TextUtils.isEmpty(PushUtils.getPushId(extras)) && PushUtils.isCurrentLanguage(extras) && !TextUtils.isEmpty(PushUtils.getType(extras))) {
				BasePushNotifier notifier = PushHandlerFactory.forType(PushUtils.getType(extras));
				// forType can return null for a type it does not map; then nothing is shown and
				// the fallback branch is not taken either.
				if (notifier != null)
					notifier.showPushNotification(extras, true);
			} else {
				// The language event is logged only for a parsed payload in another language; a
				// null parse result goes straight to the fallback without logging.
				if (extras != null && !PushUtils.isCurrentLanguage(extras))
					FlurryAgent.logEvent("mi_notify_lang_error");
				sHandler.post(new ClickMessageRunnable(this, context));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flag is required because the context here comes from a broadcast receiver, not an
	 * Activity, and Android refuses to start an activity from a non-Activity context without a new
	 * task.
	 */
	final void goMainActivity(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		super.onCommandResult(context, message);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		super.onNotificationMessageArrived(context, message);
	}

	/**
	 * 透传消息入口
	 */
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

		// Returning before setCurrentChannel means an ignored message leaves the current channel
		// unchanged.
		if (ScreenUtils.shouldIgnorePush())
			return;

		//指定当前属于小米推送管道
		PushManager.setCurrentChannel(PushChannel.XIAOMI);

		// Each nested check silently drops the message: a null message, empty content or an empty
		// Xiaomi message id all end handling here.
		if (message != null) {
			String content = message.getContent();
			if (!TextUtils.isEmpty(content)) {
				String miMessageId = message.getMessageId();
				if (!TextUtils.isEmpty(miMessageId)) {
					try {
						Bundle extras = PushUtils.parseJsonToBundle(content);
						if (extras != null) {
							extras.putString("mi_msg_id", miMessageId);
							// prependTitle's result replaces extras, so mi_msg_id must be put
							// before this call and every later step reads the returned bundle.
							extras = PushUtils.prependTitle(extras, "<XIAOMI>");

							extras.putString("push_sdk", "mi");
							PushStatsReporter.recordArrival(PushChannel.XIAOMI.getCode());
							//收到推送之后先走拦截链
							PushDispatcher.getInstance().receive(extras);
							// Here the channel is bound after the dispatcher chain has run,
							// whereas GcmPushService binds it before.
							PushManager.bindChannel(extras, PushChannel.XIAOMI);
							//拦截链结束，为过滤
							String pushId = PushUtils.getPushId(extras);

							if (!TextUtils.isEmpty(pushId)) {
								if (PushUtils.isCurrentLanguage(extras)) {
									PushEvent pushEvent = EventLogger.createPushEvent("mi", pushId);
									EventDispatcher.getInstance().post(pushEvent);
								} else {
									PushLogger.logBundle(extras, "mi");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 注册成功且token有变化时才更新token
	 */
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

		if (message != null) {
			String command = message.getCommand();
			List<String> arguments = message.getCommandArguments();
			// The token is the first command argument; if there are no arguments it is null.
			String token = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
			DebugLog.logDebug("", "### mtk received");
			// Only a register command with result code 0 counts as success; any other command or
			// code, including a failed register, goes to the error log.
			if ("register".equals(command) && message.getResultCode() == 0) {
				// getMiToken() must be non-null because it is the receiver of equals. A null
				// token is unequal and is passed to updateToken.
				if (!PushConfig.getInstance().getXiaomiToken().equals(token)) {
					PushManager.getInstance().updateToken(PushChannel.XIAOMI, token);
				}
			} else {
				android.util.Log.e("", "### xiaomi token \u6ce8\u518c\u5931\u8d25\u5931\u8d25>>>: " + message.getReason());
			}
		}

	}
}
