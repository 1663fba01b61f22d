/*
 * Client-side entry to push messaging. registerPushMessage checks the OpenFlag preference, builds
 * a signed PushAppInfo and starts ServerPushService with it. NotifyMessage separately posts a
 * local status-bar notification that launches the builder's configured activity. The PushMessage
 * preferences file and its OpenFlag key are shared with ServerPushService, whose setEanbled and
 * isEanbled read and write the same value.
 */
package com.ixralin.std.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixralin.DeLanSDK.R;

import java.util.Date;
import java.util.List;

public class PushManager {

	public static boolean registerPushMessage(Context context,
			String corpId, String corpKey, String appId,
			String sDefLogo, String activityName, String intentFilterAction) {

		// Push counts as enabled while no OpenFlag is stored. Registration proceeds until false is
		// written under that key.
		if(!isPushEnabled(context)){
			return false;
		}
		// corpId, appId and the fixed suffix are joined with no separator before signing, with
		// corpKey passed alongside. For example, corpId c1 and appId a2 give c1a2XDeLan-Push.
		String sSign = MD5Util.getMD5String(corpId + appId + "XDeLan-Push",
				"", corpKey);
		//创建应用信息
		PushAppInfo appInfo = new PushAppInfo(appId, corpId, sSign,
				context.getPackageName(),sDefLogo);
		//app信息请求启动服务
		return startWork(context,appInfo,activityName,intentFilterAction);
	}

	public static boolean unRegisterPushMessage(Context context, String corpId,
			String appId) {
		return true;
	}

	public static void setTags(Context context, List<String> tags) {

	}

	public static void delTags(Context context, List<String> tags) {

	}

	public static void activityStarted(Activity activity) {

	}

	public static void activityStoped(Activity activity) {

	}

	public static boolean startWork(Context context, PushAppInfo appInfo,
			String notifyIntent, String intentFilterAction) {
		//创建intent 对象
		Intent intent = new Intent(context, ServerPushService.class);
		intent.putExtra("appInfo", appInfo);
		// If the service is already running, startService delivers this intent to its
		// onStartCommand and creates no new instance. That method acts only on a CMD extra, and
		// this intent sets none, so a live connection is not reset.
		context.startService(intent);
		// The result is true whenever startService returns without throwing.
		return true;
	}

	/**
	 * commit writes synchronously, so a later isPushEnabled call sees the new value at once.
	 */
	private static boolean updateOpenFlag(Context context, boolean bOpen) {

		SharedPreferences sp = context.getSharedPreferences("PushMessage",
				Context.MODE_PRIVATE);
		if (sp == null)
			return false;

		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("OpenFlag", bOpen);
		editor.commit();
		return true;
	}

	public static boolean isPushEnabled(Context context) {

		SharedPreferences sp = context.getSharedPreferences("PushMessage",
				Context.MODE_PRIVATE);
		// A missing preferences object is treated as enabled, the same as the default in the
		// getBoolean call below.
		if (sp == null)
			return true;
		return sp.getBoolean("OpenFlag", true);
	}

	public static void setNotificationBuilder(Context context, int id,
			PushNotificationBuilder push_builder) {

	}

	public static void setDefaultNotificationBuilder(
			Context context, PushNotificationBuilder push_builder) {

	}

	public static void setMediaNotificationBuilder(Context context,
			PushNotificationBuilder notification_builder) {

	}

	
	/**
	 * Any exception, including a null notification_builder, is printed and the method returns
	 * false.
	 */
	public static boolean NotifyMessage(Context context, PushNotificationBuilder notification_builder,
			 String sMsgId, String sTitle, String sLable, String sBrief) {
		boolean success = false;
		try {
			Intent intent2 = new Intent();
			// sBrief travels under the key extra. putExtras copies it into the launch intent when
			// the PendingIntent is built.
			intent2.putExtra("extra",sBrief);
			
			//消息id唯一标识，如需要更新已有的通知消息，使用相同的notifyId
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(context
					.getPackageName(), notification_builder
					.getNotifyClass().getName()));// 与配置的构建容器关联

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			Date cur = new Date();
			// The id is the epoch milliseconds cast to int, which keeps only the low 32 bits; for
			// example, 4294967297 becomes 1. Two calls in the same millisecond get the same id, so
			// the later notification replaces the earlier one.
			int notifyid = (int) cur.getTime();

			// Using the id as the request code gives each notification its own PendingIntent.
			// Without it, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier one.
			PendingIntent contentIntent = PendingIntent
					.getActivity(context, notifyid, intent.putExtras(intent2),
							PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification notification = new Notification();
			// An mIcon of 0 means no icon was configured, so the SDK launcher icon is used.
			if(notification_builder.mIcon==0){
				notification.icon =R.drawable.ic_launcher;
			}else{
				notification.icon =notification_builder.mIcon;
			}
			notification.tickerText = notification_builder
					.getTickerText();// 状态栏显示的通知文本提示
			notification.defaults |= Notification.DEFAULT_SOUND;// 默认是调用通知系统的声音
			// 设置拉下状态栏显示的信息
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, sTitle);
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, sLable);
			// DEFAULT_SOUND and FLAG_AUTO_CANCEL are or-ed in, so any defaults or flags already
			// set on the Notification are kept.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;// 单击之后移除通知的图标
			notification.contentIntent = contentIntent;
			NotificationManager messageNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			messageNotificationManager.notify(notifyid, notification);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
}
