/*
 * Background service that keeps one MessageThread connected to the push server named by IConstants
 * and shows the messages it receives as notifications that open PushActivity. onCreate schedules a
 * five-minute repeating alarm to TickAlarmReceiver and starts the first thread. TICK and RESET
 * commands take the partial wake lock and rebuild the thread, while onUnbind and onDestroy stop
 * it. The enable flag and common status live in the PushMessage preferences shared with
 * PushManager, and bound clients reach them through the IServicePush stub. NotificatioMessage
 * gives each notification the next value of a per-instance counter.
 */
package com.ixralin.std.push;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixralin.DeLanSDK.R;
import com.ixralin.std.activity.PushActivity;
import com.ixralin.std.config.Common;
import com.ixralin.std.config.IConstants;
import com.ixralin.std.push.receiver.TickAlarmReceiver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ServerPushService extends ServerPushServiceBase {
	public final static String remoteAddress = IConstants.PushAddress;
	//对应云端调度，监听的网络端口
	public final static int remotePort = IConstants.PushPort;
	private static final String TAG = "ServerPushService";

	private String activityName;
	KeyguardManager.KeyguardLock kl;
	private String mDefLogo;
	/**
	 * Created in onCreate, this lock is acquired on TICK or RESET only when not already held.
	 * tryReleaseWakeLock releases it. The isHeld checks keep the counted lock from being acquired
	 * or released more than once.
	 */
	PowerManager.WakeLock wakeLock;
	//服务或推送线程对象
	private ServerPushServiceBase.MessageThread messageThread = null;
	//aidl对应的stub对象
	IServicePush.Stub stub = new IServicePush.Stub() {
		@Override
		public void iSetEanbled(boolean bRun) throws RemoteException {

			// Each binder method forwards to a static helper with this service as context. Bound
			// clients therefore read and write the same PushMessage preferences as PushManager.
			setEanbled(ServerPushService.this, bRun);
		}

		@Override
		public boolean iIsEanbled() throws RemoteException {

			return isEanbled(ServerPushService.this);
		}

		@Override
		public boolean iGetCommonStatus() throws RemoteException {		
			return getCommonStatus(ServerPushService.this);
		}

		@Override
		public void iSetCommonStatus(boolean status)
				throws RemoteException {
			setCommonStatus(ServerPushService.this,status);
			
		}

		@Override
		public String iGetPushTokenId() throws RemoteException {
			
			return getPushTokenId(ServerPushService.this);
		}
	};
	//亮屏后恢复锁屏并注销自身
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		// The receiver unregisters itself on the first broadcast it gets, so it acts once per
		// registration.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (kl != null) {
				kl.reenableKeyguard();
			}
			unregisterReceiver(screenReceiver);
		}
	};
	//获取推送信息 
	public static boolean  getCommonStatus(Context context) {
		// CommonStatus defaults to false, whereas OpenFlag defaults to true.
		SharedPreferences sp = context.getSharedPreferences(
				"PushMessage", Context.MODE_PRIVATE);
		boolean commonStatus = sp.getBoolean("CommonStatus", false);
		Log.i("hw", commonStatus+"CommonStatus");
		return commonStatus;
	}
		//设置推送信息
		public static void setCommonStatus(Context context, boolean status) {
			// commit writes synchronously, so a following getCommonStatus from any component sees
			// the new value.
			SharedPreferences sp = context.getSharedPreferences(
					"PushMessage", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("CommonStatus", status);
			editor.commit();	
		}
	//绑定服务
	@Override
	public IBinder onBind(Intent intent) {

		// Every bind gets the same stub instance.
		return stub;
	}
	//设置是否开启推送
	public static void setEanbled(Context ctx, boolean bRun) {

		// This writes the OpenFlag key that PushManager.isPushEnabled reads. Storing false makes
		// later registerPushMessage calls return false without starting this service.
		SharedPreferences sp = ctx.getSharedPreferences("PushMessage",
				Context.MODE_PRIVATE);
		if (sp == null)
			return;
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("OpenFlag", bRun);
		editor.commit();
	}
	//获取是否开启推送(true开启 false 否)
	public static boolean isEanbled(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("PushMessage",
				Context.MODE_PRIVATE);
		if (sp == null)
			return true;
		// Like PushManager, this treats an absent flag as enabled.
		boolean isFlag=sp.getBoolean("OpenFlag", true);
		Log.i("hw", "推送值"+ctx.toString()+isFlag);
		return isFlag;
	}	
	//创建时调用
	@Override
	public void onCreate() {
		// The alarm is set first, then the wake lock object is created, then the thread starts.
		// The lock is only created here; it is not acquired until a TICK or RESET arrives.
		super.onCreate();
		//唤醒定时器创建
		setTickAlarm();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"OnlineService");
		resetClient();
	
	}
	
	// 启动唤醒定时器，每隔5分钟唤醒一次
	protected PendingIntent tickPendIntent;
		//设置唤醒定时器
	protected void setTickAlarm() {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ServerPushService.this,
				TickAlarmReceiver.class);
		// With a fixed request code 0 and FLAG_UPDATE_CURRENT, repeated onCreate calls reuse one
		// PendingIntent. setRepeating with an equal PendingIntent replaces the earlier alarm
		// instead of adding a second.
		int requestCode = 0;
		tickPendIntent = PendingIntent.getBroadcast(ServerPushService.this,
				requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long startTimeMillis = System.currentTimeMillis();
		// 5 * 60 * 1000 = 300000 ms, five minutes. RTC_WAKEUP wakes the device for each tick, and
		// the first tick is due at the current time.
		long intervalTimeMillis = 5 * 60 * 1000;
		int type = AlarmManager.RTC_WAKEUP;
		alarmMgr.setRepeating(type, startTimeMillis, intervalTimeMillis,
				tickPendIntent);
	}
		//开启

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("test", "on statr Command=1");
		// A null intent, as sent when the system restarts a sticky service, returns without
		// touching the thread or the lock.
		if (intent == null)
			return START_STICKY;
		String cmd = intent.getStringExtra("CMD");
		if (cmd == null) {
			cmd = "";
		}
		//唤醒定时器发送过来的步骤
		if (cmd.equals("TICK")) {
			if (wakeLock != null) {
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
			}
			// 解绑后推送线程已停止，由定时唤醒重建
			if (messageThread == null)
				resetClient();
		} else if (cmd.equals("RESET")) {//重置连接

			if (wakeLock != null) {
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
			}

			resetClient();
		}
		//当系统因内存不足手动杀死该Service ，系统回收内存后再次创建该Service
		flags = START_REDELIVER_INTENT;
		// The result is whatever ServerPushServiceBase.onStartCommand decides when given the
		// overwritten flags value.
		return super.onStartCommand(intent, flags, startId);
	}
	//解绑
	@Override
	public boolean onUnbind(Intent intent) {
		// Exceptions while stopping the thread are swallowed, so unbinding always reaches
		// super.onUnbind.
		try {
			Log.d("test", "push service is unbind");
			// After clients unbind, no MessageThread runs until the next TICK, RESET or onCreate.
			if (messageThread != null) {
				messageThread.userStop();
				messageThread.stop();
				messageThread = null;
			}
		} catch (Exception e) {
		}
		return super.onUnbind(intent);
	}

	// 设备接收PUSH消息前使用
	
	protected void resetClient() {
		try {
			// The old thread is stopped and dropped first, so only the new thread is referenced
			// once this returns.
			if (messageThread != null) {
				messageThread.userStop();
				messageThread.stop();
				messageThread = null;
			}
		} catch (Exception e) {
		}
		Log.d("test", "rest client");
		// The inherited sTokenId is refreshed from the stored token each time the connection is
		// rebuilt.
		sTokenId = getPushTokenId(ServerPushService.this);
		String sAddress = getServerAddress();
		// A failure while building or starting the thread is swallowed and the method returns
		// without retrying. A later RESET rebuilds it.
		try {
			Log.d("test", "test ip=" + sAddress);
			messageThread = new MessageThread(ServerPushService.this,
					sAddress);
			// The thread is registered with the Clean app and corp ids and the one-argument MD5 of
			// the Clean key. PushManager instead signs the corp and app ids with the key.
			messageThread.addNotify(new PushAppInfo(
					Common.CleanPushAppId,
					Common.CleanPushCorpId,
					MD5Util.getMD5String(Common.CleanPushKey),
					this.getPackageName(), ""));
			messageThread.start();
		} catch (Exception e) {
			return;
		}

	}

	//销毁
	@Override
	public void onDestroy() {
		try {
			if (messageThread != null) {
				messageThread.userStop();
				messageThread.stop();
				messageThread = null;
			}
		} catch (Exception e) {
		}
		// tryReleaseWakeLock does nothing when the lock was never created or is not held.
		tryReleaseWakeLock();
		Log.i("hw", "onDestroy");
		super.onDestroy();
	}

	protected void tryReleaseWakeLock() {
		if (wakeLock != null) {
			if (wakeLock.isHeld())
				wakeLock.release();
		}
	}
	//判断是否有网络
	@Override
	public boolean isNetworkAvailable() {
		// The result is true as soon as any network of any type reports CONNECTED. A missing
		// ConnectivityManager or network list counts as offline.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			//获取网络结构信息
			NetworkInfo[] aNetworkInfo = cm.getAllNetworkInfo();
			if (aNetworkInfo != null) {
				int i;
				for (i = 0; i < aNetworkInfo.length; i++) {

					if (NetworkInfo.State.CONNECTED == aNetworkInfo[i]
							.getState()) {
						return true;
					}
				}
			}
		}
		return false;
	}
    //推送服务器地址
	private String getServerAddress() {
		// Joins the http scheme, the PushAddress host, a colon and PushPort. For port 13121 the
		// URL ends in :13121.
		return "http://" + remoteAddress + ":" + remotePort;
	}
	
/**
 * 解析xml
 */
	public static Document getXmlDoc(byte[] code, int offset, int length)
			throws Exception {
		// DOCTYPE declarations are refused. If the parser does not support that feature, the error
		// is printed and parsing goes on without it. If creating the builder fails, dombuilder
		// stays null and the parse call throws a NullPointerException to the caller.
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try {
			// 禁止DOCTYPE，防止外部实体注入
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder dombuilder = null;
		try {
			//定义 DocumentBuilderFactory 生成解析器 DocumentBuilder
			dombuilder = domfac.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		// Only the slice of code from offset, length bytes long, is parsed.
		InputStream is = new ByteArrayInputStream(code, offset, length);

		Document doc;
		try {
			doc = dombuilder.parse(is);
		} catch (SAXException e) {
			// Parse errors are rethrown as new exceptions with no message or cause. Their detail
			// appears only in the printed stack trace.
			e.printStackTrace();
			throw new SAXException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		}
		return doc;
	}
	//获取xml文档，解析
	public static Document getXmlDoc(String strXml) throws Exception {

		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try {
			// 禁止DOCTYPE，防止外部实体注入
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder dombuilder = null;
		try {
			dombuilder = domfac.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// The string is encoded as UTF-8. With no encoding declaration, the parser reads these
		// bytes as UTF-8 too, so the two agree.
		InputStream is = new ByteArrayInputStream(strXml.getBytes("UTF-8"));
		Document doc;
		try {
			doc = dombuilder.parse(is);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new SAXException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		}

		return doc;
	}
	//释放唤醒锁
	public void trySystemSleep() {
		// Lets other components release the wake lock taken on TICK or RESET.
		tryReleaseWakeLock();
	}
	/**
	 * notifyId is both the notification id and the PendingIntent request code. Reusing an id
	 * replaces that notification and, through FLAG_UPDATE_CURRENT, the extras its PendingIntent
	 * delivers to PushActivity.
	 */
	@Override
	protected void postNotifyMessage(final int notifyId, final String sLocalId,
			final String activityName, final String notifyLogo,
			final String localIds, final String tickerText, final String msg_title,
			final String msg_content, final String extra, final String msgId) {
		try {
			//创建intent 对象，用于提示推送消息
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(this.getPackageName(),
					PushActivity.class.getName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.putExtra("extra", extra);
			intent.putExtra("msgId", msgId);
			intent.putExtra("localId", sLocalId);

			PendingIntent contentIntent = PendingIntent
					.getActivity(this, notifyId, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			
			//创建通知对象Notification 参数 1，标题图标。参数2，通知时在状态栏显示的内容。tickerText跑马灯形式的显示内容。参数3：通知的时间
			Notification notify = new Notification(R.drawable.ic_launcher,
					Common.CleanPushAppTitle,System.currentTimeMillis() );
			// The custom layout shows the SDK launcher icon, msg_title, msg_content and the
			// current time. The constructor above sets the status-bar icon and ticker from the
			// Clean configuration.
			RemoteViews remoteView = new RemoteViews(this.getPackageName(),
					com.ixralin.std.clean.smartcontrol.R.layout.item_push_notification);
			remoteView.setImageViewResource(com.ixralin.std.clean.smartcontrol.R.id.image, R.drawable.ic_launcher);
			
			remoteView.setTextViewText(com.ixralin.std.clean.smartcontrol.R.id.notificat_context, msg_content);
			remoteView.setTextViewText(com.ixralin.std.clean.smartcontrol.R.id.notificat_title, msg_title);
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// Hours and minutes are zero-padded to two digits, so 9:05 shows as 09:05 and 14:30
			// stays 14:30.
			remoteView.setTextViewText(com.ixralin.std.clean.smartcontrol.R.id.notificat_time,(hour<10?"0"+hour:hour)+":"+(minute<10?"0"+minute:minute));
			notify.contentView = remoteView;

			if (tickerText == null || tickerText.length() == 0) {
				Locale l = Locale.getDefault();
				String s = l == null ? "" : l.getCountry();
				s = s == null ? "" : s;
				if (s.compareToIgnoreCase("cn") == 0) {// 中国区域暂不处理
				}
			}
			// These are assigned rather than or-ed, so only sound and auto-cancel remain set.
			notify.defaults = Notification.DEFAULT_SOUND;
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			notify.contentIntent = contentIntent; // 此intent 是定义的Activity
			
			// 获得消息通知管理类对象
			NotificationManager messageNotificationManager = (NotificationManager) getSystemService(
					NOTIFICATION_SERVICE);
			messageNotificationManager.notify(notifyId, notify);
		} catch (Exception e) {
			Log.d("postNotifyMessage", e.getMessage());
		}
	}
	/**
	 * subject becomes msg_title, body becomes msg_content, content becomes the intent extra, and
	 * localIds is passed empty. The id is the current counter, then the counter increases, so
	 * calls get 0, 1, 2 and so on. A recreated service starts again at 0, so its notifications
	 * replace earlier ones that share an id.
	 */
	@Override
	protected void NotificatioMessage(final String sLocalId,
			final String activityName, final String notifyLogo,
			final String sTickMsg, final String corpId, final String appId,
			final String subject, final String body, final String content, final String msgId){
		postNotifyMessage(notifyId, sLocalId, activityName, notifyLogo, "", sTickMsg, 
				subject, body, content, msgId);
		notifyId ++;
	}
	int notifyId = 0;

}
