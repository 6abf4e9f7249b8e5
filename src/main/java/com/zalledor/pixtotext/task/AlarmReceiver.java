/*
 * Handles a scheduled broadcast by marking the daily coin reward as available, storing when that
 * happened, sending a "coin" broadcast, and posting a notification that opens SplashActivity when
 * tapped.
 */
package com.zalledor.pixtotext.task;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.dimostudio.catchwords.R;
import com.zalledor.pixtotext.SplashActivity;
import com.zalledor.pixtotext.helpers.GameConstants;
import com.zalledor.pixtotext.helpers.PrefsManager;

public class AlarmReceiver extends BroadcastReceiver {
	private boolean enabled = true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The flag and time are written before the notification is posted, so they are already set
		// when the user taps it.
		PrefsManager.getInstance(context.getApplicationContext()).setBoolean(GameConstants.coinDailyKey, true);
		PrefsManager.getInstance(context.getApplicationContext()).setLong(GameConstants.alarmFireTimeKey, System.currentTimeMillis());
		// This is a plain broadcast with only an action string, and any receiver registered for
		// "coin" gets it.
		context.sendBroadcast(new Intent("coin"));
		// The KEY_TYPE extra becomes the notification id, so different types show separate
		// notifications and a repeat of one type replaces the earlier one. A missing extra gives
		// 0.
		int type = intent.getIntExtra("KEY_TYPE", 0);
		Intent notifyIntent = new Intent(context, SplashActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a SplashActivity already on top instead of stacking a
		// new copy.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With the fixed request code and FLAG_UPDATE_CURRENT, every notification shares one
		// PendingIntent whose extras are refreshed from this intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 99999, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		        .setSmallIcon(R.mipmap.ic_launcher)
		        .setContentTitle(context.getString(R.string.app_name))
		        .setContentText("Login the app to get free coins")
		        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
		        .setPriority(NotificationCompat.PRIORITY_HIGH)
		        .setAutoCancel(true)
		        .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
		        .setVibrate(new long[]{600, 600, 600, 600, 600})
		        .setContentIntent(pendingIntent);
		 
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(type, mBuilder.build());
	}
}
