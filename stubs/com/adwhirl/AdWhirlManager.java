// Stand-in for the AdWhirl ad SDK, which no registry serves: there is no ad config to expire.
package com.adwhirl;

public class AdWhirlManager {

	public static void setConfigExpireTimeout(long timeout) {
	}
}
