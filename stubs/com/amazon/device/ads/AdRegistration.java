// Stand-in for the Amazon mobile ads SDK, which no registry serves: its placeholder ads need no key.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {

	public static void setAppKey(Context context, String key) {
	}
}
