/*
 * Forwards every broadcast it receives to one Listener set at construction, ignoring the context
 * and intent.
 */
package com.zalledor.pixtotext.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface Listener {
        void onBroadcast(); // called whenever this receiver gets a broadcast
    }
    private final Listener listener;
    
    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	// A null listener is allowed and turns every broadcast into a no-op.
    	if (listener != null) {
    		listener.onBroadcast();
    	}
    }
}
