// Stand-in for the AdWhirl ad SDK, which no registry serves: only stores the config timeout.
package com.adwhirl;

public class AdWhirlManager {

	private static long configExpireTimeout;

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}

	public static long getConfigExpireTimeout() {
		return configExpireTimeout;
	}
}
