/*
 * Wraps one dynamically registered receiver. begin registers it on the stored context for three
 * screen broadcasts and turns each into a call on the given listener; end unregisters it from that
 * same context. begin must come before end, and only the receiver holds the listener.
 */
package com.Galdarex.Task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the system's screen-on, screen-off and user-present (unlocked) broadcasts.
 */
public class ScreenListener {
	private Context context;
	private BroadcastReceiver receiver;

	public interface ScreenStateListener {
		void onScreenOn();
		void onScreenOff();
		void onUserPresent();
	}

	public ScreenListener(Context context) {
		this.context = context;
	}

	public void begin(final ScreenStateListener listener) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					listener.onScreenOn();
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					listener.onScreenOff();
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					listener.onUserPresent();
				}
			}
		};
		// Registered on the context given to the constructor, which end uses too.
		context.registerReceiver(receiver, filter);
	}

	/** Stops the reports that begin started. */
	public void end() {
		// The null check lets end run before begin or run twice; clearing the field makes a second
		// call do nothing.
		if (receiver != null) context.unregisterReceiver(receiver);
		receiver = null;
	}
}
