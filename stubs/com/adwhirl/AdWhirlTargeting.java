// Stand-in for the AdWhirl ad SDK, which no registry serves: its placeholder ads have no test mode.
package com.adwhirl;

public class AdWhirlTargeting {

	public static void setTestMode(boolean mode) {
	}
}
