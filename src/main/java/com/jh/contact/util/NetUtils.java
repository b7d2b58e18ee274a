/*
 * Two static device checks: whether the keyguard is locking the screen, and whether a network is
 * available. The network check is passed straight to NetStatus.
 */
package com.jh.contact.util;

import android.app.KeyguardManager;
import android.content.Context;

import com.jh.net.NetStatus;

public class NetUtils {

	/** Whether the screen is locked. */
	public static boolean isKeyguard(Context context) {
		KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A missing KeyguardManager counts as unlocked.
		return manager != null && manager.isKeyguardLocked();
	}

	public static boolean isNetworkConnected(Context context) {
		return NetStatus.isNetworkAvailable(context);
	}
}
