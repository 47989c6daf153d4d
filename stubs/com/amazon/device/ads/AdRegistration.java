// Stand-in for the Amazon mobile ads SDK, which no registry serves: only stores the app key.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {

	private static String appKey;

	public static void setAppKey(Context context, String key) {
		appKey = key;
	}

	public static String getAppKey() {
		return appKey;
	}
}
