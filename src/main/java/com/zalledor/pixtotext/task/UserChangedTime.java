/*
 * Saves the current wall-clock time in milliseconds under the user-change preference key each time
 * this receiver gets a broadcast, whatever the intent contains.
 */
package com.zalledor.pixtotext.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalledor.pixtotext.helpers.GameConstants;
import com.zalledor.pixtotext.helpers.PrefsManager;

public class UserChangedTime extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        PrefsManager.getInstance(context.getApplicationContext()).setLong(GameConstants.userChangeTimeKey, System.currentTimeMillis());
    }
}
