/*
 * On each broadcast, starts ServerPushService with the extra CMD set to TICK. It does nothing when
 * ServerPushService.isEanbled reports push as disabled.
 */
package com.ixralin.std.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixralin.std.push.ServerPushService;

/**
 * 唤醒定时器：每5分钟向推送服务发送TICK
 */
public class TickAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 推送关闭时不再拉起服务
		if (!ServerPushService.isEanbled(context))
			return;
		Intent i = new Intent(context, ServerPushService.class);
		i.putExtra("CMD", "TICK");
		context.startService(i);
	}
}
